/*
 * Lists KeywordHistory records as rows showing the keywords, price and a time. The time is the
 * record's pay time shifted forward by its day count. Rows are inflated from khlist_row with the
 * constructor's context. A ViewHolder caching the three text views is stored as the tag of each
 * newly inflated row and read back when the row is recycled.
 */
package com.caltevel.www.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltevel.www.R;
import com.caltevel.www.entity.KeywordHistory;

import java.text.SimpleDateFormat;
import java.util.Date;

public class KeywordHistoryAdapter extends BasicAdapter {

	/**
	 * context2 drives the LayoutInflater in getView, independent of the inherited inflater.
	 */
	public KeywordHistoryAdapter(Context context2) {
		this.context2 = context2;
	}

	private Context context2;

	// time is in seconds; the given number of days is added before formatting
	private String formatTime(long time, long days) {
		// Example: time 1000000 s and days 2 give 2*86400+1000000 = 1172800 s, then milliseconds;
		// the \n in the pattern splits date and clock time onto two lines in the default time
		// zone.
		return new SimpleDateFormat("yyyy-MM-dd\nHH:mm:ss")
				.format(new Date((24L * days * 60L * 60L + time) * 1000L));
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		KeywordHistory kh = (KeywordHistory) items.get(position);
		ViewHolder holder = null;
		// The holder is created and tagged only when inflating; recycled rows must carry the
		// ViewHolder tag set here.
		if (convertView == null) {
			// Passing parent with false gives the row parent-based layout params without attaching
			// it, as the list attaches rows itself.
			convertView = LayoutInflater.from(context2).inflate(
					R.layout.khlist_row, parent, false);
			holder = new ViewHolder(this);
			holder.price = (TextView) convertView
					.findViewById(R.id.hkr_keywords_price);
			holder.keywords = (TextView) convertView
					.findViewById(R.id.hkr_keywords);
			holder.time = (TextView) convertView.findViewById(R.id.hkr_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String time = formatTime(kh.paytime, kh.day);
		holder.keywords.setText(kh.keywords);
		holder.price.setText(kh.price + "");
		holder.time.setText(time);
		return convertView;
	}

}
