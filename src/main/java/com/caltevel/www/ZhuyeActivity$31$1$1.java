/*
 * Handles a click on the shopping tab once an update is flagged: it marks the shopping fragment
 * for reload and broadcasts go.to.load.shopping.advlist.
 */
package com.caltevel.www;

import android.content.Intent;
import android.view.View;

class ZhuyeActivity$31$1$1 implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		owner.owner.activity.shoppingFragment.needRefresh = true;
		owner.owner.activity.sendBroadcast(new Intent(
				"go.to.load.shopping.advlist"));
	}
	ZhuyeActivity$31$1$1(final ZhuyeActivity$31$1 owner) {
		this.owner = owner;
	}
	final ZhuyeActivity$31$1 owner;
}
