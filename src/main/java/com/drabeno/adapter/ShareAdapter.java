/*
 * Feeds a list view with share targets. setList fills or extends the adapter's PageList and asks
 * for a redraw. getView inflates a share_item cell, or reuses one, and fills its icon and name
 * from the Share at that position. Every element must be a Share, because getView casts it without
 * checking.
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
import com.drabeno.entity.PageList;
import com.drabeno.entity.Share;

/**
 * Cells of the share sheet: icon and name of each share target.
 */
public class ShareAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Created once and never replaced; setList only clears or appends to this same instance.
	 */
	private PageList list = new PageList();

	public ShareAdapter(Context context) {
		this.context = context;
	}

	/** Replaces the targets, or with append true adds them after the ones shown. */
	public void setList(PageList targets, boolean append) {
		if (!append)
			list.clear();
		if (targets != null)
			list.addAll(targets);
		notifyDataSetChanged();
	}

	/** The target at position, or null outside the list. */
	public Object getItemAt(int position) {
		if (position < 0 || position >= list.size())
			return null;
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getItemAt, an out-of-range position throws from ArrayList.get instead of
		// returning null.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids change whenever setList reorders or replaces the
		// targets.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.share_item, parent, false);
		}
		Share share = (Share) list.get(position);
		((ImageView) convertView.findViewById(R.id.share_item_icon)).setImageResource(share.drawable);
		((TextView) convertView.findViewById(R.id.share_item_name)).setText(share.name);
		return convertView;
	}
}
