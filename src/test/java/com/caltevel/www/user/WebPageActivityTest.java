/*
 * Tests more web page behaviour: sign-in checks on start, title shortening, and the tel, speak,
 * takeit, closewindow, goods and contentshare links. Pages are started the way the "me" tab starts
 * them, with a url and a MapEntity of parameters. Links are delivered through the activity's own
 * WebViewClient, and results are read from the activity shadow and from the latest dialog. Tests
 * that use the backend register a user first.
 */
package com.caltevel.www.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.caltevel.www.R;
import com.caltevel.www.entity.MapEntity;
import com.caltevel.www.mywallet.MyWalletActivity;
import com.drabeno.entity.User;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import backend.BackendTestCase;

public class WebPageActivityTest extends BackendTestCase {

	/** Started as the "me" tab starts its pages: url plus a map (uid, oauth_token) or an empty one. */
	private WebPageV2Activity open(String url, Map<String, Object> params) {
		MapEntity map = new MapEntity();
		map.setMap(params);
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putSerializable("map", map);
		return Robolectric.buildActivity(WebPageV2Activity.class, new Intent().putExtras(bundle)).setup().get();
	}

	/** The page follows a link, as a tap in the page does. */
	private void follow(WebPageActivity page, String link) {
		WebView web = (WebView) page.findViewById(R.id.mywebview);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
	}

	@Test
	public void aMapWithoutTokenAsksToSignInAgainAndCloses() {
		register("13800009151", "secret1");
		Map<String, Object> params = new HashMap<>();
		// The map has a uid but no oauth_token. Opening with it makes the page show a sign-in
		// dialog straight away, and confirming that dialog finishes the page.
		params.put("uid", 5L);
		WebPageV2Activity page = open(server.getUrl() + "shops/collects/index", params);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogRightBtn).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void aLongPageTitleIsCut() {
		register("13800009152", "secret1");
		WebPageV2Activity page = open("test.page/x", new HashMap<String, Object>());
		WebView web = (WebView) page.findViewById(R.id.mywebview);
		assertEquals("http://test.page/x", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "一二三四五六七八九十");
		// Titles longer than eight characters are cut. For example, a ten-character title keeps
		// its first eight characters and gets "..." appended.
		assertEquals("一二三四五六七八...", ((TextView) page.findViewById(R.id.bwebview_title)).getText().toString());
	}

	@Test
	public void telLinkOpensTheDialer() {
		register("13800009153", "secret1");
		WebPageV2Activity page = open("test.page/shop", new HashMap<String, Object>());
		// The phone value is URL-decoded and every non-digit is then dropped. "0571-8888%206666"
		// decodes to "0571-8888 6666", and removing the hyphen and the space gives
		// "tel:057188886666". The dialer is only opened, never called.
		follow(page, "hyhapp://tel?phone=0571-8888%206666");
		Intent dial = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:057188886666", dial.getDataString());
	}

	@Test
	public void speakLinkOpensAChatWithThatUser() {
		User seller = register("13800009154", "secret1");
		register("13800009155", "secret1");
		WebPageV2Activity page = open("test.page/shop", new HashMap<String, Object>());
		follow(page, "hyhapp://speak?uid=" + seller.id);
		// The chat starts only after the seller's profile comes back from the backend, so the test
		// waits for a queued intent before taking it.
		await(() -> shadowOf(page).peekNextStartedActivity() != null);
		Intent chat = shadowOf(page).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(String.valueOf(seller.id), chat.getStringExtra("identify"));
		// The chat's username is the name the seller registered with, so it comes from the backend
		// profile and not from the link, which carries only the uid.
		assertEquals("13800009154", chat.getStringExtra("username"));
	}

	@Test
	public void takeitLinkOpensTheWallet() {
		register("13800009156", "secret1");
		WebPageV2Activity page = open("test.page/exchange", new HashMap<String, Object>());
		follow(page, "hyhapp://takeit");
		// The wallet is opened for a result, so it appears in the for-result queue rather than the
		// plain started queue.
		Intent wallet = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(MyWalletActivity.class.getName(), wallet.getComponent().getClassName());
	}

	@Test
	public void closewindowLinkClosesThePage() {
		register("13800009157", "secret1");
		WebPageV2Activity page = open("test.page/x", new HashMap<String, Object>());
		follow(page, "hyhapp://closewindow");
		assertTrue(page.isFinishing());
	}

	@Test
	public void goodsLinkReturnsTheGoodsToTheCaller() {
		register("13800009158", "secret1");
		WebPageV2Activity page = open("test.page/goods", new HashMap<String, Object>());
		follow(page, "hyhapp://shop_goods_detail?uid=7&good_id=9");
		assertTrue(page.isFinishing());
		// The goods link does not open anything. It returns RESULT_OK with the goods extras to
		// whoever started the page, then finishes.
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(page).getResultCode());
		Bundle goods = shadowOf(page).getResultIntent().getExtras();
		// String.valueOf lets the check pass whether the extra was stored as a string or a number.
		// The link carries no hyhid, so the result holds 0 for it.
		assertEquals("9", String.valueOf(goods.get("good_id")));
		assertEquals("0", String.valueOf(goods.get("hyhid")));
	}

	@Test
	public void contentshareLinkOpensTheShareSheet() {
		register("13800009159", "secret1");
		WebPageV2Activity page = open("test.page/goods", new HashMap<String, Object>());
		// Every parameter is percent-encoded. The page must decode them all and map image_url to
		// "litpic" and intro to "content"; the url and title are not asserted here.
		follow(page, "hyhapp://contentshare?title=%E8%8B%B9%E6%9E%9C&image_url=http%3A%2F%2Fimg.test%2Fa.jpg"
				+ "&url=http%3A%2F%2Fshop.test%2Fgoods_id%2F5&intro=%E5%A5%BD%E5%90%83");
		Intent share = shadowOf(page).getNextStartedActivity();
		assertEquals(ShareSlidePopupActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("http://img.test/a.jpg", share.getStringExtra("litpic"));
		assertEquals("好吃", share.getStringExtra("content"));
		assertEquals(101, share.getIntExtra("custom_type", 0));
	}

	@Test
	public void aPageThatLandsOnTheSignInPageAsksToSignInAgainAndCloses() {
		register("15300000103", "secret1");
		WebPageV2Activity page = open("test.page/shop", new HashMap<String, Object>());
		// Following the service's login url does not close the page on its own. The page stays
		// open until the user confirms the sign-in dialog.
		follow(page, com.drabeno.http.HttpUtil.buildServiceUrl("home/index/login"));
		assertFalse(page.isFinishing());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogRightBtn).performClick();
		assertTrue(page.isFinishing());
	}
}
