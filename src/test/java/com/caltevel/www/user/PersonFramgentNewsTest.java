/*
 * Tests how the "me" tab of the main screen reacts to broadcasts. The unread-notice flag and the
 * gov notice hintCount in shared preferences switch the secretary button's selected state, and a
 * saved like-or-comment hint shows a count badge. Each test opens ZhuyeActivity on the person tab,
 * changes stored state, then broadcasts and runs the main looper so the receiver has acted before
 * the asserts. The controller is kept in a field so closeMainScreen can tear the activity down
 * after each test.
 */
package com.caltevel.www.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.caltevel.www.R;
import com.caltevel.www.ZhuyeActivity;
import com.caltevel.www.entity.NearHintMsg;
import com.drabeno.service.sqlitedb.DrabenoDBHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backend.BackendTestCase;

public class PersonFramgentNewsTest extends BackendTestCase {
	/**
	 * Set when a test opens the main screen; it stays null if a test fails before that, which
	 * closeMainScreen checks.
	 */
	private ActivityController<ZhuyeActivity> controller;

	@After
	public void closeMainScreen() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	/**
	 * Sending only queues the broadcast. Idling the main looper delivers it, so the asserts that
	 * follow see the receiver's effect.
	 */
	private void broadcast(String action) {
		controller.get().sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pushedNewsAndGovNoticesLightTheSecretaryButton() {
		register("13800009901", "secret1");
		controller = Robolectric.buildActivity(ZhuyeActivity.class, new Intent().putExtra("goTab", "person")).setup();
		shadowOf(Looper.getMainLooper()).idle();
		View secretary = PersonFramgent.instance.getView().findViewById(R.id.small_secretary_button);
		assertFalse(secretary.isSelected());

		controller.get().getSharedPreferences("system_hyh_notice", Context.MODE_PRIVATE).edit()
				.putBoolean("noticeUnread5", true).commit();
		broadcast("roster.system_request");
		assertTrue(secretary.isSelected());

		// Both sources are cleared before the gov broadcast, so the unselected state can only come
		// from noticeUnread5 false and hintCount 0. Setting hintCount to 2 alone must then select
		// the button again.
		controller.get().getSharedPreferences("system_hyh_notice", Context.MODE_PRIVATE).edit()
				.putBoolean("noticeUnread5", false).commit();
		controller.get().getSharedPreferences("system_gov_notice", Context.MODE_PRIVATE).edit()
				.putLong("hintCount", 0).commit();
		broadcast("gov.notice.msg.update");
		assertFalse(secretary.isSelected());
		controller.get().getSharedPreferences("system_gov_notice", Context.MODE_PRIVATE).edit()
				.putLong("hintCount", 2).commit();
		broadcast("gov.notice.msg.update");
		assertTrue(secretary.isSelected());
	}

	@Test
	public void aPushedLikeOrCommentShowsItsCountOnTheTab() {
		register("15300000102", "secret1");
		controller = Robolectric.buildActivity(ZhuyeActivity.class, new Intent().putExtra("goTab", "person")).setup();
		shadowOf(Looper.getMainLooper()).idle();
		TextView badge = (TextView) PersonFramgent.instance.getView().findViewById(R.id.layout_shequ);
		assertEquals(View.GONE, badge.getVisibility());
		NearHintMsg hint = new NearHintMsg();
		hint.nid = 4;
		hint.uid = 9;
		hint.nickname = "小红";
		// The hint is saved to the local database before the broadcast, so the receiver can find
		// it and the badge reads "1".
		new DrabenoDBHelper<NearHintMsg>(NearHintMsg.class).save(hint);
		broadcast("roster.like_comment_action");
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());
	}
}
