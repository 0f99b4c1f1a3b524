/*
 * Tests how the web page activity handles in-app links, the sms scheme, the share bridge and its
 * header buttons. Each test registers a user against the test backend, starts the page with a url
 * and an empty parameter map, and then feeds a link straight to the WebViewClient the activity
 * installed. It then reads the intent the page started from the Robolectric shadow. The activity
 * is typed as the V2 class, but the helpers accept the base WebPageActivity, so the same link
 * handling is reached through either type.
 */
package com.caltevel.www.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.caltevel.www.R;
import com.caltevel.www.ZhuyeActivity;
import com.caltevel.www.entity.MapEntity;
import com.caltevel.www.mystore.ui.ActivityEditGoods;
import com.caltevel.www.mystore.ui.ActivityEditShop;
import com.drabeno.entity.User;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendTestCase;

public class WebPageActivityLinksTest extends BackendTestCase {

	/**
	 * Builds the same extras the activity reads at start: a "url" string and a serialized
	 * MapEntity under "map". setup() runs create, start and resume, so the WebView and its client
	 * exist when this returns.
	 */
	private WebPageV2Activity open(String url) {
		MapEntity map = new MapEntity();
		// The map is empty on purpose, so these tests never depend on uid or token parameters
		// being passed to the page.
		map.setMap(new HashMap<String, Object>());
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putSerializable("map", map);
		return Robolectric.buildActivity(WebPageV2Activity.class, new Intent().putExtras(bundle)).setup().get();
	}

	/**
	 * Looks the WebView up again on each call rather than caching it, so every helper sees the
	 * view of the page it is given.
	 */
	private WebView web(WebPageActivity page) {
		return (WebView) page.findViewById(R.id.mywebview);
	}

	/**
	 * Calls the activity's own WebViewClient as the WebView would when a link is tapped. The
	 * boolean result is ignored; tests judge the outcome only by what the page started or whether
	 * it is finishing.
	 */
	private void follow(WebPageActivity page, String link) {
		shadowOf(web(page)).getWebViewClient().shouldOverrideUrlLoading(web(page), link);
	}

	/**
	 * Robolectric hands back started-for-result intents in order and removes each one it returns.
	 * If the link started nothing, the result is null and the caller fails when it reads from it.
	 */
	private ShadowActivity.IntentForResult followForResult(WebPageActivity page, String link) {
		follow(page, link);
		return shadowOf(page).getNextStartedActivityForResult();
	}

	@Test
	public void goodsAddsLinkOpensTheGoodsEditorToAdd() {
		User me = register("13800009921", "secret1");
		ShadowActivity.IntentForResult add = followForResult(open("test.page/store"),
				"hyhapp://goods_adds?uid=" + me.id + "&store_id=3");
		// The request code asserted at the end of each for-result test is the exact value the
		// activity passes for that link type, so changing a code in the activity breaks its test
		// here.
		assertEquals(ActivityEditGoods.class.getName(), add.intent.getComponent().getClassName());
		assertEquals("ADD", add.intent.getStringExtra("openType"));
		assertEquals(3, add.intent.getIntExtra("store_id", 0));
		assertEquals(17, add.requestCode);
	}

	@Test
	public void goodsEditLinkOpensTheGoodsEditorOnThatGoods() {
		register("13800009922", "secret1");
		ShadowActivity.IntentForResult edit = followForResult(open("test.page/store"), "hyhapp://goods_edit?goods_id=9");
		assertEquals(ActivityEditGoods.class.getName(), edit.intent.getComponent().getClassName());
		assertEquals("EDIT", edit.intent.getStringExtra("openType"));
		assertEquals(9, edit.intent.getIntExtra("goods_id", 0));
		assertEquals(18, edit.requestCode);
	}

	@Test
	public void storeEditLinkOpensTheShopEditor() {
		register("13800009923", "secret1");
		ShadowActivity.IntentForResult edit = followForResult(open("test.page/store"), "hyhapp://store_edit?id=4");
		assertEquals(ActivityEditShop.class.getName(), edit.intent.getComponent().getClassName());
		assertEquals(4, edit.intent.getIntExtra("id", 0));
		assertEquals(19, edit.requestCode);
	}

	@Test
	public void goodsDetailLinkSendsTheGoodsCardToTheSellerInAChat() {
		User seller = register("13800009924", "secret1");
		register("13800009925", "secret1");
		Map<String, Object> goods = new LinkedHashMap<>();
		goods.put("uid", seller.id);
		goods.put("name", "火锅底料");
		goods.put("price", "39");
		// The link below reads goods.get("id"), which relies on insert writing the new row id back
		// into this same map.
		server.store().table("goods").insert(goods);
		WebPageV2Activity page = open("test.page/goods");
		follow(page, "hyhapp://goods_detail?uid=" + seller.id + "&goods_id=" + goods.get("id"));
		// The chat screen is started asynchronously after the goods are looked up, so the test
		// polls with peek, which leaves the intent queued, and only then takes it.
		await(() -> shadowOf(page).peekNextStartedActivity() != null);
		Intent chat = shadowOf(page).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(String.valueOf(seller.id), chat.getStringExtra("identify"));
		assertEquals(31, chat.getIntExtra("msgType", 0));
		// The chat opens already set to send the goods card, and its message content must carry
		// the goods name stored above.
		assertTrue(chat.getBooleanExtra("isSend", false));
		assertTrue(chat.getStringExtra("messageContent").contains("火锅底料"));
	}

	@Test
	public void smsLinkOpensTheMessageAppWithTheBody() {
		register("13800009926", "secret1");
		// The body arrives percent-encoded in the link, and the test expects it decoded in the
		// "sms_body" extra. The "sms:" scheme is rewritten to "smsto:" in the intent data.
		ShadowActivity.IntentForResult sms = followForResult(open("test.page/shop"), "sms:10086?body=%E4%BD%A0%E5%A5%BD");
		assertEquals(Intent.ACTION_SENDTO, sms.intent.getAction());
		assertEquals("smsto:10086", sms.intent.getDataString());
		assertEquals("你好", sms.intent.getStringExtra("sms_body"));
		assertEquals(20, sms.requestCode);
	}

	@Test
	public void anSmsLinkWithoutBodyOpensTheMessageAppAndTheNextLinkStillWorks() {
		register("13800009929", "secret1");
		WebPageV2Activity page = open("test.page/shop");
		ShadowActivity.IntentForResult sms = followForResult(page, "sms:10086");
		assertEquals("smsto:10086", sms.intent.getDataString());
		// A link with no body query gives an empty string extra, not a missing one.
		assertEquals("", sms.intent.getStringExtra("sms_body"));
		// A second sms link on the same page must still start its own intent, so nothing from the
		// first link may block later handling.
		assertEquals("smsto:10010", followForResult(page, "sms:10010?body=hi").intent.getDataString());
	}

	@Test
	public void shoppingLinkGoesToTheShoppingTabAndCloses() {
		register("13800009927", "secret1");
		WebPageV2Activity page = open("test.page/shop");
		follow(page, "hyhapp://hyhshopping");
		// Unlike the editor links, this one uses a plain start rather than start-for-result, so it
		// is read with getNextStartedActivity.
		Intent home = shadowOf(page).getNextStartedActivity();
		assertEquals(ZhuyeActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(home.getBooleanExtra("goHyhShopping", false));
		assertTrue(page.isFinishing());
	}

	@Test
	public void aSharePageOffersItsShareFromTheTopRightButton() throws Exception {
		register("13800009928", "secret1");
		WebPageV2Activity page = open("test.page/activity/5");
		// Reporting the load as finished makes the activity inject its script through loadUrl.
		// That is why the last loaded url holds script text that the regex can search.
		shadowOf(web(page)).getWebViewClient().onPageFinished(web(page), "http://test.page/activity/5");
		// The page's script calls the bridge by the name written in the script the page runs.
		Matcher call = Pattern.compile("window\\.(\\w+)\\.setShareContent").matcher(shadowOf(web(page)).getLastLoadedUrl());
		assertTrue(call.find());
		// The interface name is taken from the injected script instead of being hard-coded, so
		// renaming the bridge in the activity keeps this test working as long as script and
		// registration agree.
		Object bridge = shadowOf(web(page)).getJavascriptInterface(call.group(1));
		assertNotNull(bridge);
		// Calls the bridge by reflection with three strings (title, content and an empty third
		// value), exactly as page script would. The test depends only on the method name and its
		// signature.
		bridge.getClass().getMethod("setShareContent", String.class, String.class, String.class)
				.invoke(bridge, "春季活动", "【分享】满百减二十", "");
		// The share row in the top-right popup is expected to be visible only once share content
		// has been set. The popup is read from the application shadow because it is not a child of
		// the activity's views.
		page.findViewById(R.id.hyhwebview_btnother).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View shareItem = popup.getContentView().findViewById(R.id.share_fragment_share_item);
		assertEquals(View.VISIBLE, shareItem.getVisibility());
		shareItem.performClick();
		Intent share = shadowOf(page).getNextStartedActivity();
		assertEquals(ShareSlidePopupActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("春季活动", share.getStringExtra("title"));
		assertEquals("【分享】满百减二十", share.getStringExtra("content"));
		// The share sheet receives the title and content given to the bridge unchanged, plus the
		// custom type this page passes for bridge shares.
		assertEquals(105, share.getIntExtra("custom_type", 0));
	}

	@Test
	public void searchButtonGoesToTheMainScreensSearchAndCloses() {
		register("15300000106", "secret1");
		WebPageV2Activity page = open("test.page/shop");
		// Unlike the link tests, this one is driven by a real click on the header search button,
		// which starts the home screen with the search flag and then closes the page.
		page.findViewById(R.id.hyhwebview_btnsearch).performClick();
		Intent home = shadowOf(page).getNextStartedActivity();
		assertEquals(ZhuyeActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(home.getBooleanExtra("goHyhSearch", false));
		assertTrue(page.isFinishing());
	}
}
