/*
 * Parses the shopping-update response on the UI thread. When state is 1 and data is present, it
 * stores shoppingUpdateTime in the app's system preferences. If shoppingUpdateState is also given,
 * it shows or hides the update badge and text. A value of 1 also makes the shopping tab clickable,
 * with a reload handler attached.
 */
package com.caltevel.www;

import android.content.SharedPreferences;
import android.view.View;

import com.drabeno.basic.DrabenoApplication;
import com.drabeno.http.Response;

import org.json.JSONObject;

class ZhuyeActivity$31$1 implements Runnable {
	@Override
	public void run() {
		try {
			// The bytes are decoded with the platform default charset.
			String content = new String(responseBody);
			Response r = new Response(content);
			JSONObject json = r.getJSONObject();
			if (json.getInt("state") == 1 && json.has("data")
					&& !json.isNull("data")) {
				JSONObject o = json.getJSONObject("data");
				// getLong throws if shoppingUpdateTime is missing, and the catch below then skips
				// the badge update entirely.
				long updateTime = o.getLong("shoppingUpdateTime");
				if (DrabenoApplication.systemSp != null) {
					SharedPreferences.Editor systemSPEditor = DrabenoApplication.systemSp
							.edit();
					systemSPEditor.putLong("shoppingUpdateTime", updateTime);
					systemSPEditor.commit();
				}
				// When shoppingUpdateState is absent or null, the badge keeps whatever visibility
				// it already had.
				if (o.has("shoppingUpdateState") && !o.isNull("shoppingUpdateState")) {
					int shoppingUpdateState = o.getInt("shoppingUpdateState");
					if (shoppingUpdateState == 1) {
						owner.activity.shoppingUpdateIcon.setVisibility(View.VISIBLE);
						owner.activity.shoppingUpdateText.setVisibility(View.VISIBLE);
						owner.activity.shoppingTab.setClickable(true);
						owner.activity.shoppingTab.setOnClickListener(new ZhuyeActivity$31$1$1(this));
					} else {
						// INVISIBLE keeps the layout space, and a click listener set earlier stays
						// on the tab.
						owner.activity.shoppingUpdateIcon.setVisibility(View.INVISIBLE);
						owner.activity.shoppingUpdateText.setVisibility(View.INVISIBLE);
					}
				}
			}
		} catch (Exception e) {
		}
	}
	private final byte[] responseBody;

	ZhuyeActivity$31$1(final ZhuyeActivity$31 owner, final byte[] responseBody) {
		this.owner = owner;
		this.responseBody = responseBody;
	}
	final ZhuyeActivity$31 owner;
}
