/*
 * Keeps the albums in its own ArrayList, filled by setList and emptied by init, and binds each
 * PhotoAlbumModel to a list_album row, with Picasso loading the cover from a local file. Every
 * change to the list ends in notifyDataSetChanged, so the list view redraws.
 */
package com.drabeno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltevel.www.R;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.entity.PhotoAlbumModel;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Rows of the album picker: cover picture, album name and "(count)". Pressing a row hands its
 * album to the OnAlbumListener.
 */
public class PhotoAlbumAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Never null: setList copies the elements into it with addAll instead of keeping the caller's
	 * list.
	 */
	private ArrayList<DrabenoEntity_I> albums = new ArrayList<DrabenoEntity_I>();
	private OnAlbumListener onAlbumListener;

	public PhotoAlbumAdapter(Context context) {
		this.context = context;
	}

	/** Starts with no albums. */
	public void init() {
		albums.clear();
		notifyDataSetChanged();
	}

	/** Replaces the albums, or with append true adds them after the ones shown. */
	public void setList(ArrayList<DrabenoEntity_I> list, boolean append) {
		if (!append)
			albums.clear();
		// A null list adds nothing, but without append the list is still cleared, so setList(null,
		// false) empties the adapter.
		if (list != null)
			albums.addAll(list);
		notifyDataSetChanged();
	}

	public void setOnAlbumListener(OnAlbumListener onAlbumListener) {
		this.onAlbumListener = onAlbumListener;
	}

	@Override
	public int getCount() {
		return albums.size();
	}

	@Override
	public Object getItem(int position) {
		return albums.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_album, parent, false);
		}
		// The cast requires every element to be a PhotoAlbumModel.
		final PhotoAlbumModel album = (PhotoAlbumModel) albums.get(position);
		((TextView) convertView.findViewById(R.id.album_name)).setText(album.name);
		((TextView) convertView.findViewById(R.id.album_count)).setText("(" + album.count + ")");
		ImageView cover = (ImageView) convertView.findViewById(R.id.album_cover);
		if (album.path != null) {
			// Covers are decoded at 150x150 and cropped to fill that square instead of being
			// loaded at full size.
			Picasso.with(context).load(new File(album.path)).resize(150, 150).centerCrop().into(cover);
		}
		// The listener is set on every bind, so it always refers to this row's album, even on a
		// recycled view.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onAlbumListener != null)
					onAlbumListener.onAlbumSelected(album);
			}
		});
		return convertView;
	}

	public interface OnAlbumListener {
		void onAlbumSelected(PhotoAlbumModel album);
	}
}
