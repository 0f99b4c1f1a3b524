/*
 * Reacts to the shopping fragment's back and tab-bar visibility events.
 */
package com.caltevel.www;

import com.caltevel.www.shopping.ShoppingV2Framgent;

class ZhuyeActivity$3 implements ShoppingV2Framgent.OnBackListener {
	@Override
	public void onBack() {
		// Back restores the bar, and currentTab and the checked home tab are both set before
		// switchTab runs.
		this.activity.tabBar.setVisibility(0);
		this.activity.tabBarDivider.setVisibility(0);
		this.activity.currentTab = "home";
		this.activity.homeTab.setChecked(true);
		this.activity.switchTab();
	}

	@Override
	public void onTabBarVisible(boolean paramBoolean) {
		// The change is posted through runOnUiThread, so it runs on the UI thread whichever thread
		// reports it.
		this.activity.runOnUiThread(new ZhuyeActivity$3$1(this, paramBoolean));
	}
	ZhuyeActivity$3(final ZhuyeActivity activity) {
		this.activity = activity;
	}
	final ZhuyeActivity activity;
}
