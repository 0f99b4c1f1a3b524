/*
 * Starts NoticeDetailActivity straight from hand-built intents, with no backend, and reads its
 * views. A full intent fills the title, brief, sender, formatted release time and web view body.
 * An intent with no html, time or sender hides the time row and the sender and shows the
 * load-failure toast.
 */
package com.caltevel.www.gov.ap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.caltevel.www.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoticeDetailActivityTest {

	@Test
	public void aNoticeShowsItsSenderReleaseTimeAndBody() {
		Intent start = new Intent().putExtra("html", "<p>本周六停电</p>").putExtra("title", "周边政务通知")
				.putExtra("brief", "停电通知").putExtra("nickname", "供电所").putExtra("release_time", 1700000000L);
		NoticeDetailActivity page = Robolectric.buildActivity(NoticeDetailActivity.class, start).setup().get();
		assertEquals("周边政务通知", ((TextView) page.findViewById(R.id.notice_detail_title)).getText().toString());
		assertEquals("停电通知", ((TextView) page.findViewById(R.id.tv_detail_title)).getText().toString());
		assertEquals("供电所", ((TextView) page.findViewById(R.id.sender)).getText().toString());
		// Only the prefix is checked, so the rest of the formatted time, which depends on the time
		// zone, cannot break the test.
		assertTrue(((TextView) page.findViewById(R.id.tv_release_time)).getText().toString().startsWith("2023-11-1"));
		assertTrue(shadowOf((WebView) page.findViewById(R.id.detail_webview)).getLastLoadDataWithBaseURL().data
				.contains("本周六停电"));
	}

	@Test
	public void aShoppingNoticeWithoutBodyHidesTheTimeAndSaysItCouldNotLoad() {
		// With isChat false and no html extra, there is no body to load, which gives the failure
		// toast below.
		Intent start = new Intent().putExtra("title", "公告").putExtra("brief", "公告").putExtra("isChat", false);
		NoticeDetailActivity page = Robolectric.buildActivity(NoticeDetailActivity.class, start).setup().get();
		assertEquals(View.GONE, page.findViewById(R.id.ll_release_time).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.sender).getVisibility());
		// The toast text is compared with the load_fail string resource, not a literal.
		assertEquals(page.getString(R.string.load_fail), ShadowToast.getTextOfLatestToast());
	}
}
