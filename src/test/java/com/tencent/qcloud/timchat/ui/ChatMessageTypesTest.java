/*
 * Robolectric tests, built on BackendTestCase, that check how ChatActivity shows each custom
 * message type received in a one-to-one chat, and a group join tip. Most tests go through
 * received, which signs in as 1002 and sends the message's TIMMessage to conversation 1001, then
 * signs in as 1001 and builds ChatActivity towards 1002. row asserts the list holds exactly one
 * item and inflates it, bubble takes the first child of the incoming (left) container, and text
 * reads a TextView by id. Tests that tap a bubble read the intent the activity started from its
 * Robolectric shadow. Tests whose pages need a real id or token call register first.
 */
package com.tencent.qcloud.timchat.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.caltevel.www.R;
import com.caltevel.www.entity.Friend;
import com.caltevel.www.entity.MapEntity;
import com.caltevel.www.map.MapActivity;
import com.caltevel.www.user.info.BusinessDetailActivity;
import com.caltevel.www.user.WebPageV2Activity;
import com.drabeno.entity.User;
import com.drabeno.service.sqlitedb.DrabenoDBHelper;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversationType;
import com.tencent.TIMGroupMemberInfo;
import com.tencent.TIMGroupTipsElem;
import com.tencent.TIMGroupTipsType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.qcloud.timchat.model.CardMessage;
import com.tencent.qcloud.timchat.model.ChatCancelMessage;
import com.tencent.qcloud.timchat.model.ChatEndMessage;
import com.tencent.qcloud.timchat.model.FileMessage;
import com.tencent.qcloud.timchat.model.HyhMessage;
import com.tencent.qcloud.timchat.model.LocationMessage;
import com.tencent.qcloud.timchat.model.Message;
import com.tencent.qcloud.timchat.model.ShoutGoodsMessage;
import com.tencent.qcloud.timchat.model.ShoutShopMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import backend.BackendTestCase;

/** Each kind of chat message, sent by Bob (1002) through the IM stand-in, as Alice (1001) sees it. */
public class ChatMessageTypesTest extends BackendTestCase {

	/**
	 * Robolectric's application, used as the context for message constructors and intents and to
	 * resolve the expected string resources.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Switches the signed-in IM identity with a fixed signature and no callback; the tests carry
	 * on straight after the call.
	 */
	private static void login(String id) {
		TIMManager.getInstance().login(id, "sig", (TIMCallBack) null);
	}

	/** Bob sends the message to Alice; Alice opens the chat with Bob. */
	private ChatActivity received(Message message) {
		// The message is sent while 1002 is signed in and the chat is opened after switching to
		// 1001, which is why the checks below read the left, incoming side of the row.
		login("1002");
		TIMManager.getInstance().getConversation(TIMConversationType.C2C, "1001").sendMessage(message.getMessage(), null);
		login("1001");
		// identify is the peer's id and type the conversation type; setup() takes the activity
		// through create, start and resume, so its list is filled before it is returned.
		Intent intent = new Intent(app, ChatActivity.class).putExtra("identify", "1002").putExtra("type", TIMConversationType.C2C);
		return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
	}

	private static View row(ChatActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.chat_list);
		// Every test expects exactly one row, so a message shown twice or not at all fails here,
		// before any content check.
		assertEquals(1, list.getAdapter().getCount());
		// A null convertView makes the adapter inflate a fresh row view rather than reuse one.
		return list.getAdapter().getView(0, null, list);
	}

	/** What fills Bob's (left) bubble. */
	private static View bubble(View row) {
		// The message's own view is taken to be the first child of the left container; for the
		// text-like types it is itself a TextView, as the casts in the tests show.
		return ((ViewGroup) row.findViewById(R.id.leftMessage)).getChildAt(0);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void cardShowsTheSendersContactDetails() {
		User bob = new User();
		bob.id = 1002;
		bob.nickname = "Bob";
		bob.phone = "13900003002";
		bob.provinces_name = "浙江省";
		bob.urban_name = "杭州市";
		bob.county_name = "不限";
		// The card is built from an unsaved User, so what the bubble shows can only come from
		// these fields.
		View card = bubble(row(received(new CardMessage(app, bob))));
		assertEquals("Bob", text(card, R.id.tv_nickname));
		assertEquals("13900003002", text(card, R.id.tv_phone));
		// The address is province and city joined with no separator; the county field set above
		// does not appear in the expected text.
		assertEquals("浙江省杭州市", text(card, R.id.tv_address));
	}

	@Test
	public void tappedCardOpensThePageOfItsSender() {
		// Registered users are used here because tapping the card leads to a page for the sender's
		// real id rather than the fixed 1002.
		User bob = register("15500000101", "secret1");
		User alice = register("15500000102", "secret1");
		// The same send-then-open order as received, but with the registered ids.
		login(String.valueOf(bob.id));
		TIMManager.getInstance().getConversation(TIMConversationType.C2C, String.valueOf(alice.id))
				.sendMessage(new CardMessage(app, bob).getMessage(), null);
		login(String.valueOf(alice.id));
		Intent intent = new Intent(app, ChatActivity.class).putExtra("identify", String.valueOf(bob.id))
				.putExtra("type", TIMConversationType.C2C);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		bubble(row(chat)).findViewById(R.id.ll_chat_card).performClick();
		// The page is not started at once on click, so await polls until the shadow reports a
		// started activity; getNextStartedActivity then takes that intent off the queue.
		await(() -> shadowOf(chat).peekNextStartedActivity() != null);
		Intent page = shadowOf(chat).getNextStartedActivity();
		assertEquals(BusinessDetailActivity.class.getName(), page.getComponent().getClassName());
		// The Friend passed as friendinfo must carry the card sender's id as fid.
		assertEquals(bob.id, ((Friend) page.getSerializableExtra("friendinfo")).fid);
	}

	@Test
	public void goodsShareShowsThePriceAndOpensTheGoodsPage() {
		User me = register("13900003001", "secret1");
		// The share is a JSON object with a body and a custom_type; the bubble's title,
		// description and link all come from the body.
		String share = "{\"body\":{\"id\":7,\"title\":\"Fish\",\"thumb\":\"\",\"desc\":\"fresh\",\"price\":\"12\","
				+ "\"url\":\"http://shop/g/7\",\"type\":0},\"custom_type\":101}";
		ChatActivity chat = received(new ShoutGoodsMessage(app, me, share));
		View goods = bubble(row(chat));
		assertEquals("Fish", text(goods, R.id.title));
		// The description is the price in brackets with 元 appended, then desc: price 12 and desc
		// fresh give 【12元】fresh.
		assertEquals("【12元】fresh", text(goods, R.id.desc));
		goods.findViewById(R.id.button).performClick();
		Intent page = shadowOf(chat).getNextStartedActivity();
		assertEquals(WebPageV2Activity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://shop/g/7", page.getStringExtra("url"));
		MapEntity map = (MapEntity) page.getSerializableExtra("map");
		// goods_id is the body's id and oauth_token the registered user's token; goods_id is read
		// through Number so either an Integer or a Long passes.
		assertEquals(7L, ((Number) map.getMap().get("goods_id")).longValue());
		assertEquals(me.access_token, map.getMap().get("oauth_token"));
	}

	@Test
	public void shopShareOpensTheShopPage() {
		User me = register("13900003003", "secret1");
		String share = "{\"body\":{\"id\":3,\"title\":\"Bob's shop\",\"thumb\":\"\",\"desc\":\"seafood\","
				+ "\"url\":\"http://shop/s/3\",\"type\":1},\"custom_type\":105}";
		ChatActivity chat = received(new ShoutShopMessage(app, me, share));
		View shop = bubble(row(chat));
		assertEquals("Bob's shop", text(shop, R.id.title));
		shop.findViewById(R.id.common_link).performClick();
		Intent page = shadowOf(chat).getNextStartedActivity();
		assertEquals("http://shop/s/3", page.getStringExtra("url"));
		// The uid in the shop page's map is the registered user passed to the message, not the
		// shop id 3 from the body.
		assertEquals(me.id, ((Number) ((MapEntity) page.getSerializableExtra("map")).getMap().get("uid")).longValue());
	}

	@Test
	public void chatEndShowsTheEndNotice() {
		View end = bubble(row(received(new ChatEndMessage(app))));
		// The end notice's bubble is a TextView holding the chat_end string.
		assertEquals(app.getString(R.string.chat_end), ((TextView) end).getText().toString());
	}

	@Test
	public void shoutShowsItsKeywords() {
		// The 9 given to the constructor is not checked; only the keyword text is.
		View shout = bubble(row(received(new HyhMessage(app, "鲜鱼 活虾", 9))));
		assertEquals("鲜鱼 活虾", ((TextView) shout).getText().toString());
	}

	@Test
	public void recallShowsWhoRecalledAsSystemRow() {
		ChatCancelMessage recall = new ChatCancelMessage(app, "msg-1", "Bob");
		View row = row(received(recall));
		// A recall is shown as a system row instead of a bubble, so the text is read from the row
		// itself.
		assertEquals(View.VISIBLE, row.findViewById(R.id.systemMessage).getVisibility());
		// The name given to ChatCancelMessage appears in curly quotes before the
		// chat_cancel_message_me text.
		assertEquals("“Bob”" + app.getString(R.string.chat_cancel_message_me), text(row, R.id.systemMessage));
		// The id of the message to withdraw is kept exactly as given.
		assertEquals("msg-1", recall.getNeedCancelMsgId());
	}

	@Test
	public void locationShowsTheAddressAndOpensTheMap() {
		BDLocation here = new BDLocation();
		here.setLatitude(30.25);
		here.setLongitude(120.16);
		here.setAddrStr("杭州市西湖区");
		ChatActivity chat = received(new LocationMessage(app, here));
		View location = bubble(row(chat));
		assertEquals("杭州市西湖区", text(location, R.id.location_text));
		location.findViewById(R.id.image).performClick();
		Intent map = shadowOf(chat).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		// Only latitude is checked, to within 0.0001; the default 0 would show the extra was
		// missing.
		assertEquals(30.25, map.getDoubleExtra("latitude", 0), 0.0001);
	}

	@Test
	public void fileShowsItsNameAndIsSavedToDownloads() throws Exception {
		// Real content is written to the cache dir first so it can be compared byte for byte with
		// the saved copy at the end.
		File sent = new File(app.getCacheDir(), "price-list.txt");
		Files.write(sent.toPath(), "fish 12".getBytes("UTF-8"));
		ChatActivity chat = received(new FileMessage(app, sent.getPath()));
		View file = bubble(row(chat));
		assertEquals("price-list.txt", ((TextView) file).getText().toString());
		file.performLongClick();
		// The long press posts its menu to the main looper; idling it lets the dialog appear
		// before getLatestAlertDialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// The first item of the long-press menu saves the file.
		shadowOf(menu).clickOnItem(0);
		// The saved copy keeps the sent file's name and is expected in the public Downloads
		// directory.
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "price-list.txt");
		assertArrayEquals("fish 12".getBytes("UTF-8"), Files.readAllBytes(saved.toPath()));
		assertEquals(app.getString(R.string.file_path_msg_obtained), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void groupJoinNamesTheNewMemberByTheLocalFriendRow() {
		// A Friend row for 1003 is saved locally first, because the join tip is expected to name
		// the member by the nickname in that row.
		Friend carol = new Friend();
		carol.id = 1003;
		carol.fid = 1003;
		carol.nickname = "Carol";
		DrabenoDBHelper<Friend> db = new DrabenoDBHelper<Friend>(Friend.class);
		db.save(carol);
		db.close();
		TIMMessage tip = new TIMMessage();
		// A Join tip from 1002 listing 1003 as the joined member, with member info keyed by the
		// same id.
		tip.addElement(new TIMGroupTipsElem(TIMGroupTipsType.Join, "1002", Collections.singletonList("1003"),
				Collections.singletonMap("1003", new TIMGroupMemberInfo("1003"))));
		// The tip is sent to group g1 and viewed as 1001; the group chat is opened by group id
		// with the Group type instead of a peer id.
		login("1001");
		TIMManager.getInstance().getConversation(TIMConversationType.Group, "g1").sendMessage(tip, null);
		Intent intent = new Intent(app, ChatActivity.class).putExtra("identify", "g1").putExtra("type", TIMConversationType.Group);
		View row = row(Robolectric.buildActivity(ChatActivity.class, intent).setup().get());
		// Expected text: the saved nickname, one space, then the join summary string.
		assertEquals("Carol " + app.getString(R.string.new_chat_group_join_summary), text(row, R.id.systemMessage));
	}
}
