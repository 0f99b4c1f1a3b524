/*
 * Tests the main screen's reactions to three inputs: push broadcasts with action
 * getui_push_sys_msg, the notification extras it is opened with, and badge broadcasts sent after
 * rows are written to the local database. Each test registers a user and opens the screen through
 * open, which keeps the controller for closeMainScreen to pause, stop and destroy. Dialogs,
 * started screens and server writes arrive asynchronously, so tests idle the main looper or await
 * them.
 */
package com.caltevel.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.caltevel.www.dialog.activity.ShowConfirmDialogActivity;
import com.caltevel.www.entity.MapEntity;
import com.caltevel.www.entity.NearHintMsg;
import com.caltevel.www.entity.News;
import com.caltevel.www.gov.ap.NoticeDetailActivity;
import com.caltevel.www.mywallet.AuthInfoActivity;
import com.caltevel.www.user.WebPageV2Activity;
import com.caltevel.www.user.SystemMessageDetailActivity;
import com.caltevel.www.entity.ShoutContent;
import com.drabeno.entity.User;
import com.drabeno.service.sqlitedb.DrabenoDBHelper;
import com.drabeno.http.HttpUtil;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendTestCase;
import backend.NearApi;

/** Pushed system messages and tapped notifications on the main screen, and its nearby badge. */
public class ZhuyeActivityPushTest extends BackendTestCase {

	private ActivityController<ZhuyeActivity> controller;

	@After
	public void closeMainScreen() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	private ZhuyeActivity open(Intent intent) {
		return (controller = Robolectric.buildActivity(ZhuyeActivity.class, intent).setup()).get();
	}

	/**
	 * Builds the push broadcast with key_type, key_value, the title, and the content under
	 * description. In the tests that content is sometimes a service URL.
	 */
	private static Intent push(String keyType, String keyValue, String title, String content) {
		return new Intent("getui_push_sys_msg").putExtra("key_type", keyType).putExtra("key_value", keyValue)
				.putExtra("title", title).putExtra("description", content);
	}

	private static Intent next(ZhuyeActivity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The shown dialog with this message (the home tab's loading dialog may come up after it). */
	private static Dialog shown(String message) {
		// AlertDialogs keep their text in android.R.id.message and the app's own dialogs in
		// R.id.dialogMessageTextView. The first shown dialog whose text equals message is
		// returned. The AssertionError means none does yet.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			TextView text = dialog.findViewById(dialog instanceof AlertDialog ? android.R.id.message
					: R.id.dialogMessageTextView);
			if (text != null && message.equals(text.getText().toString())) {
				return dialog;
			}
		}
		throw new AssertionError("no dialog says " + message);
	}

	@Test
	public void aRealNamePushOffersTheRealNameForm() {
		register("13800008201", "secret1");
		ZhuyeActivity activity = open(new Intent());
		// A type 1 push whose content is the user/realname URL should raise a dialog with the push
		// title. Confirming it opens AuthInfoActivity with withdraw false.
		activity.sendBroadcast(push("1", "", "请完成实名认证", HttpUtil.buildServiceUrl("user/realname")));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) shown("请完成实名认证");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent form = next(activity);
		assertEquals(AuthInfoActivity.class.getName(), form.getComponent().getClassName());
		assertFalse(form.getBooleanExtra("withdraw", true));
	}

	@Test
	public void aPushmacPushBindsThisPhoneToTheCode() {
		User user = register("13800008202", "secret1");
		ZhuyeActivity activity = open(new Intent());
		// The content is the pushmac URL plus code=AB12. Accepting the dialog opens the guide
		// pager and should make the backend store a device row for AB12.
		activity.sendBroadcast(push("1", "", "绑定设备", HttpUtil.buildServiceUrl("pushmac?") + "code=AB12"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Dialog dialog = shown("绑定设备");
		dialog.findViewById(R.id.dialogRightBtn).performClick();
		assertEquals(GuideViewPagerActivity.class.getName(), next(activity).getComponent().getClassName());
		await(() -> server.store().table("device").find("code", "AB12") != null);
		Map<String, Object> device = server.store().table("device").find("code", "AB12");
		// The uid is awaited apart from the row, so the test proves the device was bound to this
		// user, not merely created.
		await(() -> ((Number) device.get("uid")).longValue() == user.id);
	}

	@Test
	public void aGovNoticePushIsConfirmedAndThenOpened() {
		register("13800008203", "secret1");
		server.addGovNotice(77, "环保局", "停水通知", "<p>明日停水</p>", 39.9, 116.4, 5000);
		// The notice's id is read from the first gov_notice row and sent as key_value of a type 3
		// push, which should first open the confirm dialog screen.
		long id = ((Number) server.store().table("gov_notice").all().get(0).get("id")).longValue();
		ZhuyeActivity activity = open(new Intent());
		activity.sendBroadcast(push("3", String.valueOf(id), "停水通知", "明日停水"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent confirm = next(activity);
		assertEquals(ShowConfirmDialogActivity.class.getName(), confirm.getComponent().getClassName());
		assertEquals(id, confirm.getLongExtra("key_value", 0));

		// A result of -1 is Activity.RESULT_OK, so the confirm is accepted. The screen should then
		// open the notice detail with the notice's HTML and nickname.
		activity.sendBroadcast(new Intent("msg.colse.confirm.dialog").putExtra("result", -1)
				.putExtra("key_type", "3").putExtra("key_value", id));
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent notice = next(activity);
		assertEquals(NoticeDetailActivity.class.getName(), notice.getComponent().getClassName());
		assertEquals("<p>明日停水</p>", notice.getStringExtra("html"));
		assertEquals("环保局", notice.getStringExtra("nickname"));
	}

	@Test
	public void aTappedNotificationOpensItsSystemMessage() {
		register("13800008204", "secret1");
		server.addAnnouncement("系统升级", "今晚升级", "");
		String id = String.valueOf(server.store().table("announcement").all().get(0).get("id"));
		// Opening with flag notification and key_type 1 should open the system-message detail,
		// carrying a News with the announcement's title.
		ZhuyeActivity activity = open(new Intent().putExtra("flag", "notification").putExtra("key_type", "1")
				.putExtra("key_value", id).putExtra("title", "系统升级").putExtra("description", "今晚升级"));
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent detail = next(activity);
		assertEquals(SystemMessageDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("系统升级", ((News) detail.getSerializableExtra("news")).title);
	}

	@Test
	public void aNewCommentOnMyPostShowsTheNearbyBadge() {
		// The comment is written on the backend before the screen opens, so the screen has to
		// fetch it itself to show nearMsgHint.
		User friend = register("13800008206", "secret1");
		User me = register("13800008205", "secret1");
		long post = NearApi.addPost(server, me.id, "今天天气好", "");
		NearApi.addComment(server, post, friend.id, me.id, "是啊");
		ZhuyeActivity activity = open(new Intent());
		await(() -> activity.nearMsgHint.getVisibility() == View.VISIBLE);
	}

	@Test
	public void aReceivedShoutRaisesTheSessionBadge() {
		User me = register("13800008207", "secret1");
		ZhuyeActivity activity = open(new Intent());
		// One unread shout (is_read 0) for this user in the local database, followed by the update
		// broadcast, should make the session badge read 1.
		ShoutContent shout = new ShoutContent();
		shout.myuid = me.id;
		shout.is_read = 0;
		DrabenoDBHelper<ShoutContent> db = new DrabenoDBHelper<ShoutContent>(ShoutContent.class);
		db.insert(shout);
		db.close();
		activity.sendBroadcast(new Intent("roster.receive.update.hyh.message"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, activity.sessionHint.getVisibility());
		assertEquals("1", activity.sessionHintText.getText().toString());
	}

	@Test
	public void theMainScreenSendsWhereThePhoneIs() {
		User me = register("13800008208", "secret1");
		// Blanks the stored longitude, so the await succeeds only once the screen has uploaded the
		// value it also keeps in the long preference.
		server.store().table("user").get(me.id).put("long", "");
		open(new Intent());
		await(() -> server.store().table("user").get(me.id).get("long").equals(
						com.drabeno.basic.DrabenoApplication.systemSp.getString("long", "")));
	}

	@Test
	public void aTappedNotificationOfAWebPageOpensItWithTheUsersToken() {
		User me = register("15000000101", "secret1");
		server.addAnnouncement("春季活动", "http://example.com/spring", "");
		String id = String.valueOf(server.store().table("announcement").all().get(0).get("id"));
		ZhuyeActivity activity = open(new Intent().putExtra("flag", "notification").putExtra("key_type", "2")
				.putExtra("key_value", id).putExtra("title", "春季活动"));
		// shown throws until the dialog exists, so the AssertionError is treated as "not yet"
		// rather than a failure.
		await(() -> {
			try {
				return shown("春季活动").isShowing();
			} catch (AssertionError notYet) {
				return false;
			}
		});
		((AlertDialog) shown("春季活动")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent page = next(activity);
		assertEquals(WebPageV2Activity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://example.com/spring", page.getStringExtra("url"));
		// The page should get the announcement's URL and a MapEntity whose uid entry is this
		// user's id.
		assertEquals(me.id, ((MapEntity) page.getSerializableExtra("map")).getMap().get("uid"));
	}

	@Test
	public void aNewLikeOrCommentShowsItsBadge() {
		register("15000000102", "secret1");
		ZhuyeActivity activity = open(new Intent());
		// One NearHintMsg row written locally, followed by the like/comment broadcast, should show
		// likeCommentHint with the count 1.
		NearHintMsg hint = new NearHintMsg();
		hint.nid = 5;
		hint.nickname = "小红";
		DrabenoDBHelper<NearHintMsg> db = new DrabenoDBHelper<NearHintMsg>(NearHintMsg.class);
		db.insert(hint);
		db.close();
		activity.sendBroadcast(new Intent("roster.like_comment_action"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, activity.likeCommentHint.getVisibility());
		assertEquals("1", activity.likeCommentText.getText().toString());
	}
}
