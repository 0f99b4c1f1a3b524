/*
 * Tests ActiveDetailActivity, opened with an ACTIVITY_ID extra. Activities are seeded through
 * NearApi with start and end times in epoch seconds and 10 places. The sign-up button shows the
 * remaining places, or a cancel label when an activity_join row exists for the user registered
 * after the organiser. The tests cover opening BaoMingActivity, cancelling a sign-up, and refusing
 * to cancel once the activity has ended.
 */
package com.caltevel.www.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.caltevel.www.R;
import com.drabeno.entity.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import backend.BackendTestCase;
import backend.NearApi;

public class ActiveDetailActivityTest extends BackendTestCase {

	private long activityOf(User organiser) {
		// Times are in seconds. Start is now+3600 and end is now+7200, so the activity has not yet
		// started and is not over.
		long now = System.currentTimeMillis() / 1000;
		return NearApi.addActivity(server, organiser.id, "周末骑行", "http://img.test/ride.jpg", "<p>一起骑车</p>", now + 3600, now + 7200,
				"西湖", 30.25, 120.15, 10);
	}

	private ActiveDetailActivity open(long activityId) {
		return Robolectric.buildActivity(ActiveDetailActivity.class, new Intent().putExtra("ACTIVITY_ID", activityId))
				.setup().get();
	}

	@Test
	public void showsTheActivityAndOpensSignUp() {
		User organiser = register("13800000091", "secret1");
		long activityId = activityOf(organiser);
		register("13800000092", "secret1");
		ActiveDetailActivity activity = open(activityId);
		Button signUp = (Button) activity.findViewById(R.id.signup_btn);
		// The label is set once the detail request returns, and it shows all 10 places remaining.
		await(() -> "报名(剩余名额10)".equals(signUp.getText().toString()));
		assertEquals("周末骑行", ((TextView) activity.findViewById(R.id.title)).getText().toString());
		assertEquals("西湖", ((TextView) activity.findViewById(R.id.address)).getText().toString());

		signUp.performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(BaoMingActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(activityId, next.getLongExtra("activity_id", 0));
		// Sign-up hands on both the activity id and the organiser's id as long extras.
		assertEquals(organiser.id, next.getLongExtra("creater_id", 0));
	}

	@Test
	public void cancelsTheSignUpAndReloads() {
		User organiser = register("13800000093", "secret1");
		long activityId = activityOf(organiser);
		User joiner = register("13800000094", "secret1");
		server.store().table("user").get(joiner.id).put("head", "http://img.test/head.jpg");
		Map<String, Object> join = new LinkedHashMap<>();
		join.put("activity_id", activityId);
		join.put("uid", joiner.id);
		join.put("phone", "13900000000");
		join.put("content", "来");
		// Inserting the join row directly makes the screen load in the signed-up state, so the
		// button reads as cancel.
		server.store().table("activity_join").insert(join);
		ActiveDetailActivity activity = open(activityId);
		Button signUp = (Button) activity.findViewById(R.id.signup_btn);
		await(() -> "取消报名".equals(signUp.getText().toString()));

		signUp.performClick();
		// After the cancel, the screen reloads, the label returns to sign-up with 10 places, and
		// the join row is gone.
		await(() -> "报名(剩余名额10)".equals(signUp.getText().toString()));
		assertEquals("已取消报名", ShadowToast.getTextOfLatestToast());
		assertTrue(server.store().table("activity_join").all().isEmpty());
	}

	@Test
	public void aSignUpToAnEndedActivityCannotBeCancelled() {
		User organiser = register("15200000101", "secret1");
		long now = System.currentTimeMillis() / 1000;
		// Start is now−7200 and end is now−3600, so the activity ended an hour ago.
		long activityId = NearApi.addActivity(server, organiser.id, "晨跑", "http://img.test/run.jpg", "<p>晨跑</p>", now - 7200, now - 3600, "西湖",
				30.25, 120.15, 10);
		User joiner = register("15200000102", "secret1");
		Map<String, Object> join = new LinkedHashMap<>();
		join.put("activity_id", activityId);
		join.put("uid", joiner.id);
		join.put("phone", "13900000000");
		join.put("content", "来");
		server.store().table("activity_join").insert(join);
		ActiveDetailActivity activity = open(activityId);
		Button signUp = (Button) activity.findViewById(R.id.signup_btn);
		await(() -> "取消报名".equals(signUp.getText().toString()));

		signUp.performClick();
		// The ended check is shown synchronously and the join row is kept.
		assertEquals("活动已结束，无法取消", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.store().table("activity_join").all().size());
	}
}
