package com.drabeno.widget;

import android.view.View;

/**
 * Footer click handler; hands the tap to the list's load-more listener.
 */
class MyListView$1 implements View.OnClickListener {
	final MyListView outer;

	MyListView$1(MyListView listView) {
		this.outer = listView;
	}

	@Override
	public void onClick(View view) {
		this.outer.notifyLoadMore();
	}
}
