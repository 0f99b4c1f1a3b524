/*
 * Holds the three text views of a khlist_row so KeywordHistoryAdapter finds them only once.
 */
package com.caltevel.www.adapter;

import android.widget.TextView;

class ViewHolder {
	final KeywordHistoryAdapter adapter;
	TextView keywords;
	TextView price;
	TextView time;

	ViewHolder(KeywordHistoryAdapter adapter) {
		this.adapter = adapter;
	}
}
