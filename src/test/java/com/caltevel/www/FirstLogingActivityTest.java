/*
 * Robolectric tests of FirstLogingActivity against the local backend. Each test signs in a fresh
 * user, with a different phone number per test, then opens the screen with a notification-style
 * intent and checks which activity a button starts and with which extras. Together they cover the
 * gov-mode switch of the secretary button, the profile-edit result leading to the main screen,
 * entering the main screen, the unread mark on the secretary button, and the form for a WeChat
 * user without a phone.
 */
package com.caltevel.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.caltevel.www.gov.ap.LittleSecretaryGovActivity;
import com.caltevel.www.little.secretary.LittleSecretaryActivity;
import com.caltevel.www.user.EditDataActivity;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.entity.User;
import com.drabeno.service.managers.UserManager;
import com.loopj.android.http.RequestParams;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.atomic.AtomicReference;

import backend.BackendTestCase;

public class FirstLogingActivityTest extends BackendTestCase {

	/**
	 * The tests expect the screen to pass these extras on: key_value "17" is checked as is, and
	 * the title reaches the main screen as "已发货", without the "[订单]" prefix.
	 */
	private static final Intent NOTIFICATION = new Intent().putExtra("flag", "notification")
			.putExtra("title", "[订单]已发货").putExtra("key_value", "17").putExtra("key_type", "3");

	private FirstLogingActivity start() {
		// Copied, so no test changes the extras of the shared constant.
		return Robolectric.buildActivity(FirstLogingActivity.class, new Intent(NOTIFICATION)).setup().get();
	}

	@Test
	public void littleSecretaryOpensTheGovVariantWhenTheUsersGovModeIsOn() {
		User user = register("13800000621", "secret1");
		FirstLogingActivity activity = start();
		activity.findViewById(R.id.position_appstore).performClick();
		assertEquals(LittleSecretaryActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// The gov flag is keyed by user id, so it affects only this user. The second click reads
		// it without restarting the screen.
		DrabenoApplication.systemSp.edit().putBoolean("gov_hyh_open" + user.id, true).commit();
		activity.findViewById(R.id.position_appstore).performClick();
		assertEquals(LittleSecretaryGovActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void completeProfileOpensEditDataAndItsResultLeadsToMain() {
		register("13800000622", "secret1");
		FirstLogingActivity activity = start();
		activity.findViewById(R.id.myposition).performClick();
		ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(EditDataActivity.class.getName(), edit.intent.getComponent().getClassName());
		// receiveResult below matches the result to this request by the same intent, so the code
		// checked here is the one the result answers.
		assertEquals(34, edit.requestCode);
		assertEquals(1, edit.intent.getIntExtra("from", 0));

		// A RESULT_OK with an empty intent is enough to move on to the main screen.
		shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_OK, new Intent());
		Intent main = shadowOf(activity).getNextStartedActivity();
		assertEquals(ZhuyeActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("已发货", main.getStringExtra("title"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void enterMainOpensTheMainScreenAndEndsTheFirstLogin() {
		register("13800000623", "secret1");
		FirstLogingActivity activity = start();
		activity.findViewById(R.id.myMoreBtn).performClick();
		Intent main = shadowOf(activity).getNextStartedActivity();
		assertEquals(ZhuyeActivity.class.getName(), main.getComponent().getClassName());
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals("17", main.getStringExtra("key_value"));
		// The flag defaults to true when it is absent, so reading false proves the screen wrote
		// it.
		assertFalse(DrabenoApplication.systemSp.getBoolean("isFirstLoging", true));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aPushedNoticeMarksTheSecretaryButtonUntilItIsOpened() {
		register("15000000103", "secret1");
		// Cleared because it is static app state that an earlier test may have filled.
		DrabenoApplication.newTopMsgMap.clear();
		FirstLogingActivity activity = start();
		android.view.View button = activity.findViewById(R.id.position_appstore);
		assertFalse(button.isSelected());
		// as the push receivers keep an unread system message, then announce it
		activity.getSharedPreferences("system_hyh_notice", Context.MODE_PRIVATE).edit()
				.putBoolean("noticeUnread9", true).commit();
		activity.sendBroadcast(new Intent("roster.system_request"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(button.isSelected());

		button.performClick();
		// Opening the secretary clears both the mark on the button and the stored flag.
		assertFalse(button.isSelected());
		assertFalse(activity.getSharedPreferences("system_hyh_notice", Context.MODE_PRIVATE)
				.getBoolean("noticeUnread9", true));
	}

	@Test
	public void aWechatUserWithoutAPhoneCompletesTheProfileOnTheWechatForm() {
		RequestParams params = new RequestParams();
		params.put("platform", "wechat");
		params.put("platform_uid", "openid-firstlogin");
		params.put("nickname", "小明");
		AtomicReference<String> answer = new AtomicReference<>();
		// Signs in through third-party login rather than register, so this user has no phone.
		UserManager.getInstance().thirdLogin(null, params, into(answer));
		await(answer);
		// The screen is expected to forward this stored token to the form as an extra.
		DrabenoApplication.systemSp.edit().putString("third_oauth_token", "wx-token").commit();
		FirstLogingActivity activity = start();
		activity.findViewById(R.id.myposition).performClick();
		Intent form = shadowOf(activity).getNextStartedActivity();
		assertEquals(WechatDataActivity.class.getName(), form.getComponent().getClassName());
		assertEquals("wx-token", form.getStringExtra("third_oauth_token"));
		assertEquals("17", form.getStringExtra("key_value"));
	}
}
