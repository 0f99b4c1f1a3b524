/*
 * Shows a user's photo addresses as grid cells, capped by maxCount, with every cell forwarding
 * taps to one listener. getCount limits the grid to the smaller of the list size and the cap; 7
 * addresses with maxCount 4 show 4. release() swaps in an empty list and drops the listener, and
 * the refresh it triggers empties the grid.
 */
package com.caltevel.www.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caltevel.www.R;
import com.drabeno.widget.RemoteImageView;

import java.util.ArrayList;

/**
 * Grid of a user's nearby photos on the profile screen: at most maxCount pictures from the given
 * addresses; tapping any of them tells the listener (the profile opens the user's posts).
 */
public class NearbyGridViewAdapter extends BasicAdapter {

	public interface NearbyGridViewAdapterListener {
		/** A photo of the grid was tapped. */
		void onPhotoClick();
	}

	private Context context2;
	private ArrayList<String> urls;
	private int maxCount;
	private NearbyGridViewAdapterListener listener;

	public NearbyGridViewAdapter(Context context2, ArrayList<String> urls, int maxCount,
			NearbyGridViewAdapterListener listener) {
		this.context2 = context2;
		// A null list becomes an empty one, so getCount and getView never dereference null.
		this.urls = urls != null ? urls : new ArrayList<String>();
		this.maxCount = maxCount;
		this.listener = listener;
	}

	/**
	 * Lets go of the photo list and the listener when the screen closes; the grid shows nothing
	 * afterwards and taps are no longer passed on.
	 */
	public void release() {
		// A new list is assigned rather than clearing the old one, so the list the caller passed
		// in is left as it was.
		urls = new ArrayList<String>();
		listener = null;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return Math.min(urls.size(), maxCount);
	}

	@Override
	public Object getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context2).inflate(R.layout.nearby_grid_view_item, parent, false);
		}
		RemoteImageView image = (RemoteImageView) convertView.findViewById(R.id.iv_nearby_gv_item);
		image.setImageUrl(urls.get(position));
		// The listener field is read at click time, so cells bound before release() stop
		// forwarding taps once it is null.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onPhotoClick();
				}
			}
		});
		return convertView;
	}
}
