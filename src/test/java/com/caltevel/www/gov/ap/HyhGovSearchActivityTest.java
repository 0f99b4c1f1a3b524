/*
 * Exercises HyhGovSearchActivity and KnowledgeDetailActivity. HyhGovSearchActivity runs the
 * keyword from listanerWords against government knowledge, nearby shops and persons, and goods;
 * KnowledgeDetailActivity is the page a knowledge entry opens. neighbour makes users whose server
 * rows hold the keyword, and searchNearby opens the search and then moves those users next to the
 * searcher. Both helpers write rows in place, so the next server answer sees the changes. Tests
 * switch tabs by id, await the adapters the activity fills from server answers, build fresh rows
 * through getView and click them. They then read the started intents, the dialogs and the
 * shout_receipt table.
 */
package com.caltevel.www.gov.ap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.caltevel.www.R;
import com.caltevel.www.ZhuyeActivity;
import com.caltevel.www.entity.PubRange;
import com.caltevel.www.entity.ShoutGov;
import com.caltevel.www.entity.ShoutSearch;
import com.caltevel.www.user.WebPageV2Activity;
import com.caltevel.www.user.info.BusinessDetailActivity;
import com.caltevel.www.user.post.PostMsg;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.entity.User;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendTestCase;

public class HyhGovSearchActivityTest extends BackendTestCase {

	@Test
	public void aSpokenKeywordFindsGovernmentKnowledgeThatOpensInTheKnowledgePage() {
		register("13800001301", "secret1");
		server.addGovKnowledge(88, "环保局", "噪音投诉办理", "噪音", "<p>拨打热线投诉</p>", 0, 0, 0, 0);
		Intent start = new Intent().putExtra("listanerWords", "噪音").putExtra("location", "东城区");
		HyhGovSearchActivity activity = Robolectric.buildActivity(HyhGovSearchActivity.class, start).setup().get();
		// The knowledge search runs on start from the listanerWords extra, so no search button is
		// pressed.
		await(() -> activity.govAdapter.getCount() == 1);
		assertEquals("噪音投诉办理", ((ShoutGov) activity.govAdapter.getItem(0)).gk_title);
		View row = activity.govAdapter.getView(0, null, null);
		// A row's signature view shows the department name given to addGovKnowledge, not the
		// title.
		assertEquals("环保局", ((TextView) row.findViewById(R.id.signature)).getText().toString());

		row.findViewById(R.id.add_friend).performClick();
		// The detail intent is started only after an asynchronous step, so the test waits on peek
		// before taking the intent.
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(KnowledgeDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("<p>拨打热线投诉</p>", open.getStringExtra("html"));
		// gk_uid is the 88 that was given first to addGovKnowledge. isChat true is what makes the
		// chat button show on the detail page, as the later chat-button test confirms.
		assertEquals(88, open.getLongExtra("gk_uid", 0));
		assertEquals("噪音", open.getStringExtra("keywords"));
		assertTrue(open.getBooleanExtra("isChat", false));
	}

	@Test
	public void theKnowledgePageDialsItsPhoneAndItsTelLinks() {
		Intent start = new Intent().putExtra("html", "<p>拨打热线投诉</p>").putExtra("title", "政务知识")
				.putExtra("brief", "噪音投诉办理").putExtra("phone", "01088886666").putExtra("isChat", false);
		KnowledgeDetailActivity page = Robolectric.buildActivity(KnowledgeDetailActivity.class, start).setup().get();
		WebView web = (WebView) page.findViewById(R.id.layout_knowledge_detail_web_view);
		// The html extra is loaded as data with a base URL, so the shadow's last load holds the
		// raw markup.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("拨打热线投诉"));
		assertEquals(View.GONE, page.findViewById(R.id.layout_knowledge_detail_medical_chat_btn).getVisibility());

		page.findViewById(R.id.knowledge_detail_call_layout).performClick();
		Intent dial = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The phone extra is opened through ACTION_DIAL, which only fills in the dialler and needs
		// no call permission.
		assertEquals("tel:01088886666", dial.getDataString());

		// Links in the hyhapp scheme are handled by the page's WebViewClient. Here the tel link's
		// phone parameter is URL-decoded and stripped of the dash and the decoded space, so
		// 010-1234%205678 becomes 01012345678.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "hyhapp://tel?phone=010-1234%205678");
		assertEquals("tel:01012345678", shadowOf(page).getNextStartedActivity().getDataString());
	}

	/** A user near the searcher whose shop keywords (hot or plain) hold "火锅"; person when not a business. */
	private User neighbour(String phone, String nickname, boolean business, boolean hot) {
		User u = register(phone, "secret1");
		Map<String, Object> row = server.store().table("user").get(u.id);
		row.put("nickname", nickname);
		// hot chooses the column that holds the keyword. The shop test shows the effect: the hot
		// shop lands in vipAdapter marked isHot, and a plain shop lands in shopAdapter.
		row.put(hot ? "hot_keywords" : "keywords", "火锅");
		row.put("isbusiness", business ? 1 : 0);
		return u;
	}

	/** Opens the search for "火锅" and puts the neighbours about 150 m from where the app located the user. */
	private HyhGovSearchActivity searchNearby(User... neighbours) {
		server.addValidTime(0, 3600, "1小时", 1);
		server.addReleaseScope("1", 3000, "3公里", 1, 3600, 10);
		Intent start = new Intent().putExtra("listanerWords", "火锅");
		HyhGovSearchActivity activity = Robolectric.buildActivity(HyhGovSearchActivity.class, start).setup().get();
		for (User u : neighbours) {
			Map<String, Object> row = server.store().table("user").get(u.id);
			// The offset is added to the position the activity itself stored in systemSp during
			// setup, so neighbours sit next to wherever the app located the searcher. This
			// requires that setup has stored both long and lat.
			row.put("long", String.valueOf(Double.parseDouble(DrabenoApplication.systemSp.getString("long", "")) + 0.001));
			row.put("lat", String.valueOf(Double.parseDouble(DrabenoApplication.systemSp.getString("lat", "")) + 0.001));
		}
		return activity;
	}

	@Test
	public void theShopTabListsNearbyShopsAndPersonsAndShoutsToOneThenToTheRest() {
		User hot = neighbour("13800001311", "老码头", true, true);
		User shop = neighbour("13800001312", "小龙坎", true, false);
		User person = neighbour("13800001313", "张三", false, false);
		register("13800001314", "secret1");
		HyhGovSearchActivity activity = searchNearby(hot, shop, person);
		activity.findViewById(R.id.hyh_search_tab_shop).performClick();
		// One item per list is expected: the hot shop in vipAdapter, the plain shop in shopAdapter
		// and the non-business user in personAdapter.
		await(() -> activity.shopAdapter != null && activity.shopAdapter.getCount() == 1
				&& activity.vipAdapter.getCount() == 1 && activity.personAdapter.getCount() == 1);
		assertEquals(hot.id, ((ShoutSearch) activity.vipAdapter.getItem(0)).uid);
		assertTrue(((ShoutSearch) activity.vipAdapter.getItem(0)).isHot);

		View row = activity.shopAdapter.getView(0, null, null);
		assertEquals("小龙坎", ((TextView) row.findViewById(R.id.businesslabel_item_user_name)).getText().toString());
		// A single row's button shouts to that shop alone, and the receipt's bid is the shop's id.
		// The item's id then joins sentIds, and that membership is what relabels the button as
		// sent.
		row.findViewById(R.id.hyh_shop_item_add).performClick();
		await(() -> server.store().table("shout_receipt").find("bid", shop.id) != null);
		await(() -> activity.sentIds.contains(((ShoutSearch) activity.shopAdapter.getItem(0)).id));
		assertEquals("已发送", ((Button) activity.shopAdapter.getView(0, null, null)
				.findViewById(R.id.hyh_shop_item_add)).getText().toString());

		// The send button then shouts to the rest. The hot shop gets its receipt, but the shop
		// already shouted to gets none again, so the table holds 2 rows, one per shop, and the
		// button ends up disabled.
		activity.sendButton.performClick();
		await(() -> server.store().table("shout_receipt").find("bid", hot.id) != null);
		await(() -> !activity.sendButton.isEnabled());
		assertEquals(2, server.store().table("shout_receipt").all().size());
		assertEquals("已发送", activity.sendButton.getText().toString());

		View personRow = activity.personAdapter.getView(0, null, null);
		// Person rows carry an add-friend button that opens BusinessDetailActivity with a Friend
		// whose fid is that person, instead of sending a shout.
		assertEquals("加好友", ((Button) personRow.findViewById(R.id.hyh_shop_item_add)).getText().toString());
		personRow.findViewById(R.id.hyh_shop_item_add).performClick();
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(BusinessDetailActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(person.id, ((com.caltevel.www.entity.Friend) page.getSerializableExtra("friendinfo")).fid);
	}

	@Test
	public void theProductTabListsNearbyGoodsThatOpenTheirPage() {
		User shop = neighbour("13800001321", "小龙坎", true, false);
		register("13800001322", "secret1");
		Map<String, Object> goods = new java.util.LinkedHashMap<>();
		goods.put("uid", shop.id);
		goods.put("name", "火锅底料");
		goods.put("price", "39");
		goods.put("goods_url", "http://shop.example/goods/5");
		server.store().table("goods").insert(goods);
		HyhGovSearchActivity activity = searchNearby(shop);
		activity.findViewById(R.id.hyh_search_tab_product).performClick();
		await(() -> activity.productAdapter != null && activity.productAdapter.getCount() == 1);
		View row = activity.productAdapter.getView(0, null, null);
		// The stored price string 39 is shown as a number with one decimal, which gives 39.0 after
		// the currency sign.
		assertEquals("￥ 39.0", ((TextView) row.findViewById(R.id.Circles_like_many)).getText().toString());

		row.findViewById(R.id.ActivityLayout).performClick();
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebPageV2Activity.class.getName(), open.getComponent().getClassName());
		assertEquals("http://shop.example/goods/5", open.getStringExtra("url"));
	}

	@Test
	public void postingToNearbyFromTheShopTabOffersToGoThere() {
		register("13800001331", "secret1");
		// A single public range of 3000 is added. The PostMsg intent carries it as pubRange, and
		// the assertion reads that range back.
		backend.NearApi.addPubRange(server, 3000, "3公里", "附近", 1, false);
		HyhGovSearchActivity activity = searchNearby();
		activity.findViewById(R.id.hyh_search_tab_shop).performClick();
		await(() -> activity.shopAdapter != null);
		activity.findViewById(R.id.m_pub).performClick();
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent post = shadowOf(activity).getNextStartedActivity();
		assertEquals(PostMsg.class.getName(), post.getComponent().getClassName());
		assertEquals(3000, ((PubRange) post.getSerializableExtra("pubRange")).range);

		// RESULT_OK from PostMsg makes the search offer a dialog. Confirming it starts
		// ZhuyeActivity with goTab set to nearby and finishes the search.
		shadowOf(activity).receiveResult(post, Activity.RESULT_OK, new Intent());
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.dialogRightBtn).performClick();
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(ZhuyeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("nearby", home.getStringExtra("goTab"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aSpeakLinkInTheKnowledgePageOpensAChatWithThatUser() {
		User gov = register("13800001341", "secret1");
		server.store().table("user").get(gov.id).put("nickname", "环保局");
		register("13800001342", "secret1");
		Intent start = new Intent().putExtra("html", "<a href='hyhapp://speak?uid=" + gov.id + "'>咨询</a>");
		KnowledgeDetailActivity page = Robolectric.buildActivity(KnowledgeDetailActivity.class, start).setup().get();
		WebView web = (WebView) page.findViewById(R.id.layout_knowledge_detail_web_view);
		// The speak link's uid names the user to chat with. The username extra equals the nickname
		// set on that user's server row, so the page looks the user up before opening the chat.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "hyhapp://speak?uid=" + gov.id);
		await(() -> shadowOf(page).peekNextStartedActivity() != null);
		Intent chat = shadowOf(page).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(String.valueOf(gov.id), chat.getStringExtra("identify"));
		assertEquals("环保局", chat.getStringExtra("username"));
	}

	@Test
	public void theKnowledgeChatButtonOpensAConsultationWithTheDepartment() {
		User gov = register("13800001351", "secret1");
		server.store().table("user").get(gov.id).put("nickname", "环保局");
		register("13800001352", "secret1");
		Intent start = new Intent().putExtra("html", "<p>拨打热线投诉</p>").putExtra("brief", "噪音投诉办理")
				.putExtra("gk_uid", gov.id).putExtra("keywords", "噪音").putExtra("isChat", true);
		KnowledgeDetailActivity page = Robolectric.buildActivity(KnowledgeDetailActivity.class, start).setup().get();
		// With isChat true the chat button is visible here, while isChat false hid it in the phone
		// test.
		View chat = page.findViewById(R.id.layout_knowledge_detail_medical_chat_btn);
		assertEquals(View.VISIBLE, chat.getVisibility());
		chat.performClick();
		await(() -> shadowOf(page).peekNextStartedActivity() != null);
		Intent open = shadowOf(page).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(String.valueOf(gov.id), open.getStringExtra("identify"));
		assertEquals("噪音", open.getStringExtra("messageContent"));
		assertTrue(open.getBooleanExtra("retrySession", false));
	}

	@Test
	public void aSearchThatFindsNoKnowledgeShowsTheEmptyNote() {
		register("15100000101", "secret1");
		server.addGovKnowledge(88, "环保局", "噪音投诉办理", "噪音", "<p>拨打热线投诉</p>", 0, 0, 0, 0);
		HyhGovSearchActivity activity = Robolectric.buildActivity(HyhGovSearchActivity.class,
				new Intent().putExtra("listanerWords", "噪音")).setup().get();
		await(() -> activity.govAdapter.getCount() == 1);
		activity.searchInput.setText("停车");
		activity.findViewById(R.id.hyh_search_btn).performClick();
		await(() -> activity.emptyView.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, activity.govList.getVisibility());
	}

	@Test
	public void aDepartmentThatClosedItsServiceOpensAnEndedConsultation() {
		User gov = register("15100000102", "secret1");
		// A gov_open of 2 on the department's row makes the chat open in its ended form, marked by
		// isGovSessionEnd and an isfriend value of 4.
		server.store().table("user").get(gov.id).put("gov_open", 2);
		register("15100000103", "secret1");
		Intent start = new Intent().putExtra("html", "<p>拨打热线投诉</p>").putExtra("gk_uid", gov.id)
				.putExtra("keywords", "噪音").putExtra("isChat", true);
		KnowledgeDetailActivity page = Robolectric.buildActivity(KnowledgeDetailActivity.class, start).setup().get();
		page.findViewById(R.id.layout_knowledge_detail_medical_chat_btn).performClick();
		await(() -> shadowOf(page).peekNextStartedActivity() != null);
		Intent chat = shadowOf(page).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(String.valueOf(gov.id), chat.getStringExtra("identify"));
		assertTrue(chat.getBooleanExtra("isGovSessionEnd", false));
		assertEquals(4, chat.getIntExtra("isfriend", 0));
	}

	@Test
	public void aGoodsLinkInTheKnowledgePageSendsTheGoodsCardInAChat() {
		User seller = register("15100000104", "secret1");
		register("15100000105", "secret1");
		Map<String, Object> goods = backend.ShoppingApi.addGoods(server, seller.id, "火锅底料", 39, "");
		KnowledgeDetailActivity page = Robolectric.buildActivity(KnowledgeDetailActivity.class,
				new Intent().putExtra("html", "<p>商品</p>")).setup().get();
		WebView web = (WebView) page.findViewById(R.id.layout_knowledge_detail_web_view);
		// The goods_detail link names both the seller and the goods. The page fetches the goods
		// and opens a chat with the seller carrying a msgType 31 message whose content includes
		// the goods name.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"hyhapp://goods_detail?uid=" + seller.id + "&goods_id=" + goods.get("id"));
		await(() -> shadowOf(page).peekNextStartedActivity() != null);
		Intent chat = shadowOf(page).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(String.valueOf(seller.id), chat.getStringExtra("identify"));
		assertEquals(31, chat.getIntExtra("msgType", 0));
		assertTrue(chat.getStringExtra("messageContent").contains("火锅底料"));
	}

	@Test
	public void aBatchToMoreThanTenShopsAsksFirstThenSendsToTheFirstTen() {
		User[] shops = new User[11];
		// Eleven plain shops, one more than the ten a batch send accepts, each given a distinct
		// phone number built from the loop index.
		for (int i = 0; i < shops.length; i++)
			shops[i] = neighbour("151000001" + (10 + i), "店" + i, true, false);
		register("15100000109", "secret1");
		HyhGovSearchActivity activity = searchNearby(shops);
		activity.findViewById(R.id.hyh_search_tab_shop).performClick();
		await(() -> activity.shopAdapter != null && activity.shopAdapter.getCount() == 11);
		activity.sendButton.performClick();
		// The question dialog is found by its message among all shown dialogs, since another
		// dialog may have been shown more recently than it.
		Dialog ask = ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.dialogMessageTextView) != null
				&& "只支持发送到热点商家和10个普通商家！".equals(((TextView) d.findViewById(R.id.dialogMessageTextView)).getText().toString()))
				.findFirst().get();
		// Nothing is sent while the question is open. Confirming it sends to ten of the eleven
		// shops, so exactly ten receipts appear.
		assertEquals(0, server.store().table("shout_receipt").all().size());
		ask.findViewById(R.id.dialogRightBtn).performClick();
		await(() -> !activity.sendButton.isEnabled());
		assertEquals(10, server.store().table("shout_receipt").all().size());
	}

	@Test
	public void thePriceSortListsTheCheapestGoodsFirst() {
		User shop = neighbour("15100000121", "小龙坎", true, false);
		register("15100000122", "secret1");
		backend.ShoppingApi.addGoods(server, shop.id, "火锅套餐", 198, "");
		backend.ShoppingApi.addGoods(server, shop.id, "火锅底料", 39, "");
		HyhGovSearchActivity activity = searchNearby(shop);
		activity.findViewById(R.id.hyh_search_tab_product).performClick();
		await(() -> activity.productAdapter != null && activity.productAdapter.getCount() == 2);
		// Before sorting, the goods come in the order they were added, with the 198 item first.
		// After the price sort the 39 item leads, and both items remain in the list.
		assertEquals("火锅套餐", ((ShoutSearch) activity.productAdapter.getItem(0)).name);
		activity.findViewById(R.id.hyh_search_product_sort_price).performClick();
		await(() -> "火锅底料".equals(((ShoutSearch) activity.productAdapter.getItem(0)).name));
		assertEquals(2, activity.productAdapter.getCount());
	}
}
