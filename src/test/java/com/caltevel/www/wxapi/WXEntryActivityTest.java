/*
 * Checks the screen that receives a WeChat sign-in answer. A successful answer sends a login
 * broadcast carrying the WeChat user. A cancelled answer shows a toast and sends nothing. The
 * screen finishes in both cases. This test runs without the backend test base class.
 */
package com.caltevel.www.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.sample.WxUserbean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

	/**
	 * Resets WXAPIFactory after each test, so an answer prepared in one test does not reach the
	 * next.
	 */
	@After
	public void reset() {
		WXAPIFactory.reset();
	}

	/**
	 * Launches the screen with the intent that carries the prepared answer.
	 */
	private WXEntryActivity answer(Intent answer) {
		return Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
	}

	@Test
	public void signInAnswerBroadcastsTheWeChatUser() {
		WXEntryActivity activity = answer(WXAPIFactory.answerSignIn(
				new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class), BaseResp.ErrCode.ERR_OK, "C1"));
		List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent login = sent.get(sent.size() - 1);
		// The last broadcast is the WeChat login notice, and its bean extra holds the user's
		// openid.
		assertEquals("hyh.login.msg.wx", login.getAction());
		assertEquals("wx-openid-0001", ((WxUserbean) login.getSerializableExtra("bean")).getOpenid());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cancelledSignInSendsNothingAndCloses() {
		WXEntryActivity activity = answer(WXAPIFactory.answerSignIn(
				new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class), BaseResp.ErrCode.ERR_USER_CANCEL, null));
		// No broadcast at all is sent on cancel.
		assertTrue(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
		assertEquals("用户取消", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}
}
