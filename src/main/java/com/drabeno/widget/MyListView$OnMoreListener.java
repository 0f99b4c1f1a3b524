package com.drabeno.widget;

/**
 * Gets every scroll position and footer load-more taps.
 */
public interface MyListView$OnMoreListener {
	public abstract void onListScroll(int firstVisibleItem, int visibleItemCount,
			int totalItemCount, int lastVisiblePosition);

	public abstract void onLoadMore();
}
