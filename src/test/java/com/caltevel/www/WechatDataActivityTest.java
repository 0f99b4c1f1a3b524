/*
 * Tests the screen that binds a phone to an account created by WeChat sign-in. The helper signs in
 * through UserManager.thirdLogin and keeps the resulting user in the field. It then opens the
 * screen, requests an SMS code for 13800000641 and types a password. The tests submit a code and
 * check the phone in that user's backend row.
 */
package com.caltevel.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.drabeno.basic.DrabenoApplication;
import com.drabeno.entity.User;
import com.drabeno.service.DrabenoService;
import com.drabeno.service.managers.UserManager;
import com.loopj.android.http.RequestParams;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import backend.BackendTestCase;

public class WechatDataActivityTest extends BackendTestCase {

	/**
	 * Set by openAfterWechatSignIn; the tests read this user's row to see the bound phone.
	 */
	private User user;

	/** The data screen after a WeChat sign-in, with the SMS code sent to the phone. */
	private WechatDataActivity openAfterWechatSignIn() {
		RequestParams params = new RequestParams();
		params.put("platform_uid", "openid-641");
		params.put("platform", "wechat");
		params.put("nickname", "小红");
		AtomicReference<String> answer = new AtomicReference<>();
		// The sign-in result is collected through into(answer) and awaited, so the login user read
		// next is the account this sign-in created.
		UserManager.getInstance().thirdLogin(null, params, into(answer));
		await(answer);
		user = DrabenoService.getInstance().getLoginUser(DrabenoApplication.getContext());
		DrabenoService.getInstance().refreshUser();

		WechatDataActivity activity = Robolectric.buildActivity(WechatDataActivity.class,
				new Intent().putExtra("third_oauth_token", "").putExtra("userHead", "")).setup().get();
		((EditText) activity.findViewById(R.id.et_phone)).setText("13800000641");
		activity.findViewById(R.id.btn_code).performClick();
		await(() -> server.lastCode("13800000641") != null);
		((EditText) activity.findViewById(R.id.ed_enter_password)).setText("secret1");
		return activity;
	}

	private void submit(WechatDataActivity activity, String code) {
		((EditText) activity.findViewById(R.id.et_code)).setText(code);
		activity.findViewById(R.id.btn_submit).performClick();
	}

	@Test
	public void aWechatAccountBindsAPhoneAndGoesToMain() {
		WechatDataActivity activity = openAfterWechatSignIn();
		submit(activity, server.lastCode("13800000641"));
		await(activity::isFinishing);

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ZhuyeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("13800000641", server.store().table("user").get(user.id).get("phone"));
	}

	@Test
	public void aMistypedCodeLeavesTheUserSignedInToTryAgain() {
		WechatDataActivity activity = openAfterWechatSignIn();
		String code = server.lastCode("13800000641");
		// Submits a code that cannot match the one sent: 111111 when the server chose 000000,
		// otherwise 000000. The refusal must keep the current user signed in, so the right code
		// can be submitted next and complete the binding.
		submit(activity, code.equals("000000") ? "111111" : "000000");
		await(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(DrabenoService.getInstance().getCurrentUser(activity));
		submit(activity, code);
		await(activity::isFinishing);
		assertEquals("13800000641", server.store().table("user").get(user.id).get("phone"));
	}
}
