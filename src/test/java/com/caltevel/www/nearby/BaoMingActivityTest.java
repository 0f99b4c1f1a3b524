/*
 * Tests BaoMingActivity's sign-up form against the test backend. activityOf seeds an event owned
 * by the organiser. A second, later-registered user fills in phone and remark and submits. The
 * success path checks the toast, the last broadcast action and the single stored activity_join
 * row. The failure path checks that a malformed phone is refused with a toast and nothing is
 * stored.
 */
package com.caltevel.www.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.caltevel.www.R;
import com.drabeno.entity.User;
import com.tencent.qcloud.timchat.utils.KeyConstant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import backend.BackendTestCase;
import backend.NearApi;

public class BaoMingActivityTest extends BackendTestCase {

	/**
	 * Times are in seconds. For example, now = 1000 gives a start of 4600 and an end of 8200, one
	 * and two hours ahead, so the event is still open to sign-ups.
	 */
	private long activityOf(User organiser) {
		long now = System.currentTimeMillis() / 1000;
		return NearApi.addActivity(server, organiser.id, "周末骑行", "", "<p>一起骑车</p>", now + 3600, now + 7200,
				"西湖", 30.25, 120.15, 10);
	}

	@Test
	public void signsUpBroadcastsAndCloses() {
		User organiser = register("13800000011", "secret1");
		long activityId = activityOf(organiser);
		// The stored join row carries this user's id, so the sign-up is sent as the user
		// registered last, not as the organiser.
		User joiner = register("13800000012", "secret1");
		Intent intent = new Intent().putExtra("activity_id", activityId).putExtra("creater_id", organiser.id);
		BaoMingActivity activity = Robolectric.buildActivity(BaoMingActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.baoming_phone)).setText("13900000000");
		((EditText) activity.findViewById(R.id.baoming_remark)).setText("我会准时到");
		activity.findViewById(R.id.login_next).performClick();
		// Submitting completes asynchronously, so the activity finishing is the signal that the
		// backend answered.
		await(activity::isFinishing);
		assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
		List<Intent> sent = shadowOf((Application) RuntimeEnvironment.application).getBroadcastIntents();
		// Only the last broadcast is checked, because other broadcasts may have been recorded
		// earlier in the run.
		assertEquals(KeyConstant.ACTIVITY_BAOMING_SUCC, sent.get(sent.size() - 1).getAction());
		List<Map<String, Object>> joins = server.store().table("activity_join").all();
		assertEquals(1, joins.size());
		assertEquals(joiner.id, joins.get(0).get("uid"));
		assertEquals("我会准时到", joins.get(0).get("content"));
	}

	@Test
	public void aBadPhoneIsRefusedBeforeSending() {
		User organiser = register("13800000013", "secret1");
		Intent intent = new Intent().putExtra("activity_id", activityOf(organiser)).putExtra("creater_id", organiser.id);
		BaoMingActivity activity = Robolectric.buildActivity(BaoMingActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.baoming_phone)).setText("1290000000");
		((EditText) activity.findViewById(R.id.baoming_remark)).setText("hi");
		activity.findViewById(R.id.login_next).performClick();
		assertEquals("请输入11位手机号码", ShadowToast.getTextOfLatestToast());
		// The empty table shows the refusal happened before any request reached the backend.
		assertTrue(server.store().table("activity_join").all().isEmpty());
	}
}
