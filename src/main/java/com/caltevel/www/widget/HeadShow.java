/*
 * Binds a remote image url to a RemoteImageView. For avatars it also decides what a tap does:
 * enlarge the image in the full-screen viewer, or open the user's page through ActivityCommon.
 */
package com.caltevel.www.widget;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.drabeno.http.HttpUtil;
import com.drabeno.widget.RemoteImageView;

/**
 * Loads avatars and photos into a RemoteImageView.
 */
public class HeadShow {

	/**
	 * Shows a user's avatar; an empty url shows the default head. Type 2 is the head on a user's
	 * own page (detail screens): a tap enlarges it. Other types are heads in list rows: a tap opens
	 * the user's page.
	 */
	public static void showHead(final long uid, String url, RemoteImageView view, int type, final Activity activity) {
		// headUrl is final, so the click listeners below capture the same address that was shown,
		// the default image included.
		final String headUrl = TextUtils.isEmpty(url) ? HttpUtil.buildResourceUrl("/Public/image/default.png") : url;
		view.setImageUrl(headUrl);
		if (type == 2) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The viewer gets a one-item array and starts at index 0; the url is extended
					// with w and h parameters of 600.
					ImageShow.show(new String[] { headUrl + "&w=600&h=600" }, 0, activity);
				}
			});
		} else {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityCommon.openUserPage(uid, activity);
				}
			});
		}
	}

	/**
	 * Shows a stored photo (licence, certificate, contact photo) as it is.
	 */
	public static void show(Activity activity, String url, RemoteImageView view) {
		view.setImageUrl(url);
	}
}
