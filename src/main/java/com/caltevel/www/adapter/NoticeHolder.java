/*
 * Caches the views of one list_gov_notice_item row: title, time, tappable container, distance with
 * unit, and the unread marker.
 */
package com.caltevel.www.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltevel.www.R;

class NoticeHolder {
	final GovNoticeAdapter adapter;
	TextView titleView;
	TextView timeView;
	RelativeLayout container;
	TextView distanceView;
	TextView unitView;
	/**
	 * 是否未读的标注View
	 */
	TextView unreadView;
	/**
	 * Overwritten on every bind with the notice id of the row's current position.
	 */
	long noticeId;

	public NoticeHolder(GovNoticeAdapter adapter, View view) {
		this.adapter = adapter;
		titleView = (TextView) view.findViewById(R.id.knowtitle);
		timeView = (TextView) view.findViewById(R.id.knowtime);
		container = (RelativeLayout) view.findViewById(R.id.knowcontent);
		distanceView = (TextView) view.findViewById(R.id.distance);
		unitView = (TextView) view.findViewById(R.id.km);
		unreadView = (TextView) view.findViewById(R.id.circle_small);
	}
}
