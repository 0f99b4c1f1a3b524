/*
 * Tests the my-orders screen, whose orders page is a WebView kept in a fragment shared across
 * screens. open() builds the activity, runs pending main-looper work, and reports the orders page
 * as loaded so the screen treats it as ready. The @After method tears the screen down so the next
 * test can take the shared fragment again. The tests cover back navigation, the search link and
 * logout when the page lands on sign-in.
 */
package com.caltevel.www.user.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.caltevel.www.R;
import com.caltevel.www.GuidenceActivity;
import com.caltevel.www.ZhuyeActivity;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.http.HttpUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendTestCase;

public class MyOrderTabActivityTest extends BackendTestCase {

	/**
	 * Null until open() runs, so the teardown skips tests that never opened the screen.
	 */
	private ActivityController<MyOrderTabActivity> controller;

	/** The orders page is one fragment kept across screens; the screen is closed so the next one can take it. */
	@After
	public void closeScreen() {
		if (controller != null) {
			// Pause, stop and destroy run in lifecycle order. Skipping this would leave the shared
			// orders fragment held by a screen that is never closed.
			controller.pause().stop().destroy();
		}
	}

	private MyOrderTabActivity open() {
		controller = Robolectric.buildActivity(MyOrderTabActivity.class).setup();
		MyOrderTabActivity activity = controller.get();
		// Runs work posted during setup, such as attaching the orders fragment, before the WebView
		// is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		// The orders page has loaded (a real page load ends so).
		WebView web = (WebView) activity.findViewById(R.id.webview);
		shadowOf(web).getWebViewClient().onPageFinished(web, HttpUtil.buildServiceUrl("shops/adminorder/index"));
		return activity;
	}

	@Test
	public void backWithoutPageHistoryClosesMyOrders() {
		register("13800009251", "secret1");
		MyOrderTabActivity activity = open();
		// With no page history to go back through, back closes the screen instead of navigating
		// the WebView.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void searchLinkOpensTheMainScreensSearch() {
		register("13800009252", "secret1");
		MyOrderTabActivity activity = open();
		WebView web = (WebView) activity.findViewById(R.id.webview);
		// This link sends the user to the main screen's search, shown by the "goHyhSearch" flag.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "hyhapp://hyhwindow");
		Intent main = shadowOf(activity).getNextStartedActivity();
		assertEquals(ZhuyeActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra("goHyhSearch", false));
	}

	@Test
	public void anOrdersPageThatLandsOnTheSignInPageLogsOut() {
		register("15300000104", "secret1");
		MyOrderTabActivity activity = open();
		WebView web = (WebView) activity.findViewById(R.id.webview);
		// The sign-in url is caught at request time, not as a followed link. Confirming the dialog
		// logs out, which opens the guidance screen and sets the stored uid to 0.
		shadowOf(web).getWebViewClient().shouldInterceptRequest(web, HttpUtil.buildServiceUrl("home/index/login"));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogRightBtn).performClick();
		Intent guide = shadowOf(activity).getNextStartedActivity();
		assertEquals(GuidenceActivity.class.getName(), guide.getComponent().getClassName());
		assertEquals(0, DrabenoApplication.systemSpUser.getLong("uid", -1));
	}
}
