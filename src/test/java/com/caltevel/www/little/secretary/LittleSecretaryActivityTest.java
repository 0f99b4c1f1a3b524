/*
 * Exercises the assistant screen's three tabs against seeded server data. Contacts come from
 * configuration entries, announcements fill the message list below a fixed guide row, and the FAQ
 * tab loads a web page. The message fragment's static instance and page counter are reset before
 * each test.
 */
package com.caltevel.www.little.secretary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.caltevel.www.R;
import com.caltevel.www.entity.Configuration;
import com.caltevel.www.entity.News;
import com.caltevel.www.user.SystemMessageDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import backend.BackendTestCase;

public class LittleSecretaryActivityTest extends BackendTestCase {

	@Before
	public void freshFragments() {
		// These statics outlive a single test. Resetting them stops an earlier test's fragment or
		// page count from changing what the list loads.
		SystemMsgFragment.instance = null;
		SystemMsgFragment.nextPage = 1;
	}

	@Test
	public void theContactTabListsTheServiceContacts() {
		// Adds one configuration entry whose value is the number the contact list shows and dials.
		server.addConfiguration(1001, "客服电话", "4008001234", "service_tel", "客服");
		LittleSecretaryActivity activity = Robolectric.buildActivity(LittleSecretaryActivity.class).setup().get();
		activity.findViewById(R.id.contact_us_tab).performClick();
		await(() -> activity.contactUsFragment != null && activity.contactUsFragment.getView() != null);
		ListView list = (ListView) activity.contactUsFragment.getView().findViewById(R.id.contact_us_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("4008001234", ((Configuration) list.getAdapter().getItem(0)).value);
		assertFalse(activity.contactUsFragment.isHidden());

		// Tapping the row opens the dialer prefilled with tel: plus the value; ACTION_DIAL does
		// not place the call.
		list.performItemClick(null, 0, 0);
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4008001234", dial.getDataString());
	}

	@Test
	public void anAnnouncementRowOpensItsDetail() {
		server.addAnnouncement("系统升级", "今晚十点升级", "");
		LittleSecretaryActivity activity = Robolectric.buildActivity(LittleSecretaryActivity.class).setup().get();
		// Advances the clock a second, which gives delayed work in the message fragment time to
		// run before the wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		SystemMsgFragment messages = activity.systemMsgFragment;
		// One announcement gives two rows, because row 0 is always the guide row.
		await(() -> messages.adapter != null && messages.adapter.getCount() == 2);

		messages.adapter.getView(1, null, messages.listView).performClick();
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(SystemMessageDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail receives the whole News object, and its content is the announcement body.
		assertEquals("今晚十点升级", ((News) detail.getSerializableExtra("news")).content);
	}

	@Test
	public void theGuideRowAboveTheAnnouncementsOpensTheGuidePages() {
		server.addAnnouncement("系统升级", "今晚十点升级", "");
		LittleSecretaryActivity activity = Robolectric.buildActivity(LittleSecretaryActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		SystemMsgFragment messages = activity.systemMsgFragment;
		await(() -> messages.adapter != null && messages.adapter.getCount() == 2);

		messages.adapter.getView(0, null, messages.listView).performClick();
		// No wait is needed here because the guide row starts its activity directly in the click.
		Intent guide = shadowOf(activity).getNextStartedActivity();
		assertEquals(com.caltevel.www.GuideViewPagerActivity.class.getName(), guide.getComponent().getClassName());
	}

	@Test
	public void theFaqTabShowsTheFaqPageOverTheMessages() {
		LittleSecretaryActivity activity = Robolectric.buildActivity(LittleSecretaryActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		activity.findViewById(R.id.asked_questions_tab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.askedQuestionsFragment.isHidden());
		org.junit.Assert.assertTrue(activity.systemMsgFragment.isHidden());
		// The FAQ page is a web fragment whose url argument must end with the public/faq path.
		org.junit.Assert.assertTrue(activity.askedQuestionsFragment.getArguments().getString("url").endsWith("public/faq"));
	}
}
