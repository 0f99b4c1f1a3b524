/*
 * Checks the share sheets. open builds SharePopupWindow or ShareSlidePopupActivity with title,
 * content, download URL and picture extras, fills the grid and clicks one item: item 1 for a
 * WeChat friend, 2 for QQ and 4 for SMS. WXAPIFactory and Tencent record the last request. Answers
 * are fed back through WXAPIFactory.answerShare and Tencent.complete. Both are reset after each
 * test, so one test's requests never show up in another.
 */
package com.drabeno.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.caltevel.www.R;
import com.caltevel.www.user.ShareSlidePopupActivity;
import com.caltevel.www.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.BackendTestCase;

public class SharePopupWindowTest extends BackendTestCase {

	@After
	public void resetShareTargets() {
		WXAPIFactory.reset();
		Tencent.reset();
	}

	private <T extends Activity> T open(Class<T> type, int item) {
		// litpic points at none.png on the server.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
				.putExtra("title", "Our shop").putExtra("content", "Fresh bread daily")
				.putExtra("app_download_url", "http://shop.example/s/9")
				.putExtra("litpic", server.getUrl() + "files/none.png");
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.share_items_grid);
		// populateItems makes the grid create its item views, so performItemClick can reach
		// position item.
		shadowOf(grid).populateItems();
		shadowOf(grid).performItemClick(item);
		return activity;
	}

	@Test
	public void pageSharedToAWeChatFriendAndWeChatsAnswerIsShown() {
		// Position 1 is the WeChat friend entry.
		open(SharePopupWindow.class, 1);
		// the thumbnail loader batches its answers on a delay: let the clock run
		await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			// Each poll advances the main looper by 300 ms until a WeChat request has been
			// recorded.
			return WXAPIFactory.lastRequest() != null;
		});
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastRequest();
		// WXSceneSession is the WeChat SDK scene for sending to a single chat.
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("Our shop", req.message.title);
		// The shared link is the app_download_url extra.
		assertEquals("http://shop.example/s/9", req.message.mediaObject.webpageUrl);

		// WXEntryActivity is started with the intent that answerShare returns for ERR_OK. It must
		// then show the success toast and finish.
		WXEntryActivity answer = Robolectric.buildActivity(WXEntryActivity.class, WXAPIFactory.answerShare(
				new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class), BaseResp.ErrCode.ERR_OK))
				.setup().get();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(answer.isFinishing());
	}

	@Test
	public void pageSharedToQQClosesWhenQQAnswers() {
		// Position 2 is the QQ entry.
		ShareSlidePopupActivity sheet = open(ShareSlidePopupActivity.class, 2);
		Tencent.Share share = Tencent.lastShare();
		assertEquals("qq", share.target);
		assertEquals("http://shop.example/s/9", share.params.getString("targetUrl"));
		assertEquals("Fresh bread daily", share.params.getString("summary"));

		// Tencent.complete hands the share listener a null result and must report true.
		assertTrue(Tencent.complete(null));
		// Runs the main looper so that work posted by the answer happens before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(sheet.isFinishing());
	}

	@Test
	public void pageSentBySmsCarriesTheTextAndTheAddress() {
		SharePopupWindow sheet = open(SharePopupWindow.class, 4);
		Intent sms = shadowOf(sheet).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The SMS body is the content, a space, 分享地址： and the download URL.
		assertEquals("Fresh bread daily 分享地址：http://shop.example/s/9", sms.getStringExtra("sms_body"));
		assertTrue(sheet.isFinishing());
	}
}
