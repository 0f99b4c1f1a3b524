/*
 * Checks the screen that lists the signed-in user's activities. An activity still running and one
 * already over end up on separate tabs, and tapping a first-tab row opens the detail screen for
 * that activity's id.
 */
package com.caltevel.www.user.post;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.caltevel.www.R;
import com.caltevel.www.nearby.ActiveDetailActivity;
import com.drabeno.entity.User;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.BackendTestCase;
import backend.NearApi;

public class MyActivityListTest extends BackendTestCase {

	@Test
	public void ongoingAndEndedActivitiesAreOnTheirTabs() {
		User me = register("13800009261", "secret1");
		// Times sent to the server are in whole seconds, so the milliseconds are divided by 1000.
		long now = System.currentTimeMillis() / 1000;
		// This window runs from an hour ago to a day ahead, so the activity counts as ongoing.
		long ongoing = NearApi.addActivity(server, me.id, "夜跑", "http://img.test/a.jpg", "一起跑", now - 3600, now + 86400, "西湖", 30.2, 120.1, 20);
		// This window ran from three days ago to one day ago, so the activity must appear only on
		// the second tab.
		NearApi.addActivity(server, me.id, "爬山", "http://img.test/b.jpg", "已结束", now - 86400 * 3, now - 86400, "北山", 30.2, 120.1, 20);
		MyActivityList activity = Robolectric.buildActivity(MyActivityList.class,
				new Intent().putExtra("title", "我的活动").putExtra("status", "1")).setup().get();
		await(() -> MyPostMsgTest.rows(activity.firstList) == 1);
		activity.firstAdapter.getView(0, null, activity.firstList).performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActiveDetailActivity.class.getName(), detail.getComponent().getClassName());
		// Both sides pass through String.valueOf, so the check holds whatever numeric type the
		// extra was stored as.
		assertEquals(String.valueOf(ongoing), String.valueOf(detail.getExtras().get("ACTIVITY_ID")));
		// Switching the tab fills the second list.
		activity.findViewById(R.id.rb_me).performClick();
		await(() -> MyPostMsgTest.rows(activity.secondList) == 1);
	}
}
