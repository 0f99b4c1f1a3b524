/*
 * Runs on the UI thread and shows or hides the tab bar and its divider together; 0 is View.VISIBLE
 * and 8 is View.GONE, so hidden bars take no layout space.
 */
package com.caltevel.www;

class ZhuyeActivity$3$1 implements Runnable {
	@Override
	public void run() {
		if (visible) {
			owner.activity.tabBar.setVisibility(0);
			owner.activity.tabBarDivider.setVisibility(0);
		} else {
			owner.activity.tabBar.setVisibility(8);
			owner.activity.tabBarDivider.setVisibility(8);
		}
	}
	private final boolean visible;

	ZhuyeActivity$3$1(final ZhuyeActivity$3 owner, final boolean visible) {
		this.owner = owner;
		this.visible = visible;
	}
	final ZhuyeActivity$3 owner;
}
