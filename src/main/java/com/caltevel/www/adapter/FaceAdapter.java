/*
 * Backs a set of emotion icons from a list passed in at construction rather than from the
 * inherited items. Each cell shows the emotion's drawable, and only cells for a titled emotion get
 * the Emotion object as the image's tag for later reading; the update entry and untitled entries
 * carry no tag.
 */
package com.caltevel.www.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drabeno.contract.DrabenoEntity_I;
import com.caltevel.www.R;
import com.caltevel.www.entity.Emotion;

import java.util.ArrayList;

public class FaceAdapter extends BasicAdapter {

	private LayoutInflater inflater2;

	private ArrayList<DrabenoEntity_I> emotions = null;

	public FaceAdapter(Context context, ArrayList<DrabenoEntity_I> emotions) {
		// Inflation uses the context passed in, not the application context the base class uses.
		this.inflater2 = LayoutInflater.from(context);
		this.emotions = emotions;
	}

	@Override
	public int getCount() {
		return emotions.size();
	}

	@Override
	public Object getItem(int position) {
		return emotions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int i, View view, ViewGroup parent) {

		Emotion e = (Emotion) emotions.get(i);

		ViewHolder holder;

		if (view == null) {
			holder = new ViewHolder(this);
			view = inflater2.inflate(R.layout.list_item_face, null);
			holder.imageView = (ImageView) view
					.findViewById(R.id.item_face_icon);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// The tag is cleared first so a recycled cell never keeps the previous emotion.
		holder.imageView.setTag(null);
		// The update entry shows its drawable with no tag, and an untitled entry leaves the cell
		// blank.
		if (e.drawable == R.drawable.update) {
			view.setBackgroundResource(0);
			holder.imageView.setImageResource(e.drawable);
		} else if (TextUtils.isEmpty(e.title)) {
			view.setBackgroundResource(0);
			holder.imageView.setImageDrawable(null);
		} else {
			holder.imageView.setTag(e);
			holder.imageView.setImageResource(e.drawable);
		}
		return view;
	}

	static class ViewHolder {
		final FaceAdapter adapter;
		public ImageView imageView;

		ViewHolder(FaceAdapter adapt) {
			adapter = adapt;
		}
	}
}
