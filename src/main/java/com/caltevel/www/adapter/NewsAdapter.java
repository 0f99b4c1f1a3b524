/*
 * Binds News rows to list_news views using BasicAdapter's inflater and items. The time line is
 * shown or hidden on every bind, so recycled views never keep the previous row's state. Taps are
 * handed to the shared onClickDataPress callback from BasicAdapter, if one is set, together with
 * the row's position.
 */
package com.caltevel.www.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabeno.util.DateUtil;
import com.caltevel.www.R;
import com.caltevel.www.entity.News;

/**
 * Rows of the system message (announcement) list: the title and, for server rows, the relative
 * time of ctime (seconds). A tap hands the row and its position to onClickDataPress.
 */
public class NewsAdapter extends BasicAdapter {
	Activity activity;

	public NewsAdapter(Activity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_news, null);
		}
		final News news = (News) this.items.get(position);
		((TextView) convertView.findViewById(R.id.news_title)).setText(TextUtils.isEmpty(news.title) ? "" : news.title);
		TextView timeView = (TextView) convertView.findViewById(R.id.news_time);
		// The local guide row (no ctime) shows no time.
		if (news.ctime > 0) {
			timeView.setVisibility(View.VISIBLE);
			// ctime is seconds; multiplying by 1000L gives the milliseconds
			// DateUtil.toRelativeTime takes, e.g. 120 becomes 120000.
			timeView.setText(DateUtil.toRelativeTime(news.ctime * 1000L));
		} else {
			timeView.setVisibility(View.GONE);
		}
		// A fresh listener is attached on each bind so a recycled view reports its current news
		// item and position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onClickDataPress != null) {
					onClickDataPress.onItemClick(news, position);
				}
			}
		});
		return convertView;
	}
}
