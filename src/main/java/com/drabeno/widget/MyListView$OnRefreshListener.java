package com.drabeno.widget;

/**
 * Called once per released pull that passed the refresh threshold.
 */
public abstract interface MyListView$OnRefreshListener {
	/**下拉刷新回调接口*/
	public abstract void onRefresh();
}
