package com.caltevel.www.user.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.caltevel.www.R;
import com.caltevel.www.ZhuyeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.BackendTestCase;

public class MyOrderTabActivityTest extends BackendTestCase {

	private MyOrderTabActivity open() {
		MyOrderTabActivity activity = Robolectric.buildActivity(MyOrderTabActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void backWithoutPageHistoryClosesMyOrders() {
		register("13800009251", "secret1");
		MyOrderTabActivity activity = open();
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void searchLinkOpensTheMainScreensSearch() {
		register("13800009252", "secret1");
		MyOrderTabActivity activity = open();
		WebView web = (WebView) activity.findViewById(R.id.webview);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "hyhapp://hyhwindow");
		Intent main = shadowOf(activity).getNextStartedActivity();
		assertEquals(ZhuyeActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra("goHyhSearch", false));
	}
}
