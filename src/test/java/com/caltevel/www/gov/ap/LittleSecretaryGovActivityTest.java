/*
 * Drives the secretary screen's three tabs, which are system messages, government notices and FAQ,
 * against the fake backend. System messages appear after a one-second delay, and the FAQ tab shows
 * a page whose url argument ends in public/faq. The notice tab lists nearby notices by the stored
 * position. Opening one marks it read in the system_gov_notice preferences and starts
 * NoticeDetailActivity. Paging, pull-to-refresh, broadcasts for the red unread mark and a
 * withdrawn notice are also covered. The fragments keep static state between tests, so the Before
 * method resets it first.
 */
package com.caltevel.www.gov.ap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.caltevel.www.R;
import com.caltevel.www.entity.News;
import com.caltevel.www.little.secretary.SystemMsgFragment;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.entity.User;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import backend.BackendTestCase;

public class LittleSecretaryGovActivityTest extends BackendTestCase {

	@Before
	public void freshFragments() {
		// These static fields outlive each activity, so without the reset a test would reuse the
		// previous test's fragments and page counter.
		SystemMsgFragment.instance = null;
		SystemMsgFragment.nextPage = 1;
		GovernmentNoticeFragment.instance = null;
	}

	/**
	 * A list with header or footer rows wraps its adapter in a HeaderViewListAdapter, so this
	 * returns the inner adapter, whose count and items are the data rows alone.
	 */
	static Adapter wrapped(ListView list) {
		Adapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	static int rows(ListView list) {
		// Reports 0 while no adapter is set, so await can poll before the first load finishes.
		return list.getAdapter() == null ? 0 : wrapped(list).getCount();
	}

	private LittleSecretaryGovActivity open() {
		return Robolectric.buildActivity(LittleSecretaryGovActivity.class).setup().get();
	}

	@Test
	public void systemMessagesShowAfterASecondAndTheFaqTabShowsTheFaqPage() {
		server.addAnnouncement("停水通知", "明日停水", "");
		LittleSecretaryGovActivity activity = open();
		// Advancing the main looper one second lets the delayed first display of the message tab
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(activity.systemMsgTab.isChecked());
		SystemMsgFragment messages = activity.systemMsgFragment;
		// Two rows are expected: the announcement added above, plus a row with id -11 that comes
		// first.
		await(() -> messages.getView() != null && rows((ListView) messages.getView().findViewById(R.id.listView)) == 2);
		Adapter list = wrapped((ListView) messages.getView().findViewById(R.id.listView));
		assertEquals(-11, ((News) list.getItem(0)).id);
		assertEquals("停水通知", ((News) list.getItem(1)).title);

		activity.findViewById(R.id.tabAskedQuestions).performClick();
		// The FAQ fragment is shown through a fragment transaction, so the looper must idle before
		// its state is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.faqFragment.isAdded());
		assertFalse(activity.faqFragment.isHidden());
		assertTrue(messages.isHidden());
		assertTrue(activity.faqFragment.getArguments().getString("url").endsWith("public/faq"));
	}

	@Test
	public void theRedMarkFollowsTheUnreadNoticeCount() {
		LittleSecretaryGovActivity activity = open();
		assertEquals(View.INVISIBLE, activity.hintLayout.getVisibility());
		// Broadcasts reach the receivers only when the main looper idles, so each send is followed
		// by idle. This first one should raise hintCount to 1.
		activity.sendBroadcast(new Intent("has_gov_unread_notice_msg"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, activity.getSharedPreferences("system_gov_notice", 0).getLong("hintCount", 0));
		// The update broadcast is what makes the screen show the mark for the stored count.
		activity.sendBroadcast(new Intent("gov.notice.msg.update"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, activity.hintLayout.getVisibility());
	}

	@Test
	public void aNearbyNoticeIsListedUnreadAndOpensItsDetail() {
		register("13800001102", "secret1");
		// The device is placed exactly at the notice's coordinates, well inside its 5000 radius.
		DrabenoApplication.systemSp.edit().putString("long", "116.40").putString("lat", "39.90").commit();
		server.addGovNotice(77, "城管局", "占道经营整治", "<p>请勿占道经营</p>", 39.90, 116.40, 5000);
		LittleSecretaryGovActivity activity = open();
		activity.findViewById(R.id.tabOnlineNotice).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GovernmentNoticeFragment notices = activity.noticeFragment;
		await(() -> notices.adapter != null && notices.adapter.getCount() == 1);
		View row = notices.adapter.getView(0, null, notices.listView);
		// circle_small is the unread dot on a notice row.
		assertEquals(View.VISIBLE, row.findViewById(R.id.circle_small).getVisibility());

		row.findViewById(R.id.knowcontent).performClick();
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(NoticeDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("<p>请勿占道经营</p>", detail.getStringExtra("html"));
		assertEquals("城管局", detail.getStringExtra("nickname"));
		assertEquals(77, detail.getLongExtra("gk_uid", 0));
		long gnId = ((com.caltevel.www.entity.GovNotice) notices.adapter.getItem(0)).gn_id;
		// The default passed is true, so the assertion only passes if opening the notice stored
		// false under noticeUnread plus its gn_id.
		assertFalse(activity.getSharedPreferences("system_gov_notice", 0).getBoolean("noticeUnread" + gnId, true));

		// Building the detail screen from the captured intent shows that its extras alone are
		// enough to render the notice.
		NoticeDetailActivity page = Robolectric.buildActivity(NoticeDetailActivity.class, detail).setup().get();
		assertEquals("占道经营整治", ((TextView) page.findViewById(R.id.tv_detail_title)).getText().toString());
		assertEquals("城管局", ((TextView) page.findViewById(R.id.sender)).getText().toString());
		assertEquals(View.VISIBLE, page.findViewById(R.id.ll_release_time).getVisibility());
		assertTrue(shadowOf((WebView) page.findViewById(R.id.detail_webview)).getLastLoadDataWithBaseURL().data
				.contains("请勿占道经营"));
	}

	@Test
	public void aNoticeTabOpenedInTheFirstSecondIsHiddenWhenTheMessageTabIsChosen() {
		LittleSecretaryGovActivity activity = open();
		activity.findViewById(R.id.tabOnlineNotice).performClick();
		// The one-second idle lets the delayed message-tab step run while the notice tab is
		// already chosen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(activity.noticeFragment.isAdded());

		activity.findViewById(R.id.tabSystemMsg).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.noticeFragment.isHidden());
		assertFalse(activity.systemMsgFragment.isHidden());
	}

	@Test
	public void loadingMoreAfterAFullPageEndsTheListWhenNothingIsLeft() {
		register("13800001103", "secret1");
		DrabenoApplication.systemSp.edit().putString("long", "116.40").putString("lat", "39.90").commit();
		// Twenty notices, each with a radius of 5000000, all fall in range and fill exactly the
		// first page awaited below.
		for (int i = 0; i < 20; i++)
			server.addGovNotice(77, "城管局", "通知" + i, "<p>内容</p>", 39.90, 116.40, 5000000);
		LittleSecretaryGovActivity activity = open();
		activity.findViewById(R.id.tabOnlineNotice).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GovernmentNoticeFragment notices = activity.noticeFragment;
		await(() -> notices.adapter != null && notices.adapter.getCount() == 20);
		HeaderViewListAdapter all = (HeaderViewListAdapter) notices.listView.getAdapter();
		// The footer is the last view of the header-wrapping adapter, one past the 20 data rows.
		View footer = all.getView(all.getCount() - 1, null, notices.listView);
		assertEquals(View.VISIBLE, footer.getVisibility());

		// The backend has nothing past the first 20, so load-more should hide the footer and leave
		// the count at 20.
		notices.listView.notifyLoadMore();
		await(() -> footer.getVisibility() == View.GONE);
		assertEquals(20, notices.adapter.getCount());
	}

	/**
	 * Builds one event at x 50 and the given y and feeds it straight to onTouchEvent, with no
	 * dispatch through parents, then recycles it.
	 */
	private static void touch(ListView list, int action, float y) {
		long now = android.os.SystemClock.uptimeMillis();
		android.view.MotionEvent e = android.view.MotionEvent.obtain(now, now, action, 50, y, 0);
		list.onTouchEvent(e);
		e.recycle();
	}

	@Test
	public void pullingDownAfterLoadingMoreStartsTheNoticesAgainAtPageOne() {
		register("15100000106", "secret1");
		DrabenoApplication.systemSp.edit().putString("long", "116.40").putString("lat", "39.90").commit();
		// Twenty-one notices give a full first page of 20, and load-more then brings the 21st.
		for (int i = 0; i < 21; i++)
			server.addGovNotice(77, "城管局", "通知" + i, "<p>内容</p>", 39.90, 116.40, 5000000);
		LittleSecretaryGovActivity activity = open();
		activity.findViewById(R.id.tabOnlineNotice).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GovernmentNoticeFragment notices = activity.noticeFragment;
		await(() -> notices.adapter != null && notices.adapter.getCount() == 20);
		notices.listView.notifyLoadMore();
		await(() -> notices.adapter.getCount() == 21);

		touch(notices.listView, android.view.MotionEvent.ACTION_DOWN, 10);
		// After the down at 10, eighteen moves from 60 to 910 in steps of 50 drag 900 px downward,
		// far enough to trigger the pull refresh.
		for (int y = 60; y <= 910; y += 50)
			touch(notices.listView, android.view.MotionEvent.ACTION_MOVE, y);
		touch(notices.listView, android.view.MotionEvent.ACTION_UP, 910);
		// The refresh replaces the list with the first page of 20, and page is expected to read 2
		// afterwards.
		await(() -> notices.adapter.getCount() == 20);
		assertEquals(2, notices.page);
	}

	@Test
	public void aNoticeWithdrawnBeforeItIsOpenedSaysSo() {
		register("15100000107", "secret1");
		DrabenoApplication.systemSp.edit().putString("long", "116.40").putString("lat", "39.90").commit();
		server.addGovNotice(77, "城管局", "占道经营整治", "<p>请勿占道经营</p>", 39.90, 116.40, 5000);
		LittleSecretaryGovActivity activity = open();
		activity.findViewById(R.id.tabOnlineNotice).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GovernmentNoticeFragment notices = activity.noticeFragment;
		await(() -> notices.adapter != null && notices.adapter.getCount() == 1);
		// Deleting the row from the store after it is listed makes the click's lookup find
		// nothing.
		server.store().table("gov_notice").remove(((com.caltevel.www.entity.GovNotice) notices.adapter.getItem(0)).gn_id);
		notices.adapter.getView(0, null, notices.listView).findViewById(R.id.knowcontent).performClick();
		await(() -> "该公告不存在".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		// Only the toast is expected: no detail screen may be started.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}
}
