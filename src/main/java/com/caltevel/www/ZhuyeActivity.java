/*
 * Runs the main screen around the string currentTab. Extras from onCreate and onNewIntent, or a
 * radio tap, set it, and switchTab shows the matching fragment by hide and show, so each tab keeps
 * its state. Badges come from server requests and location updates fired by refresh, and from
 * local data: the shout table and ChatManager's hint list. A receiver and a TIMManager status
 * listener set in onCreate deliver pushes and IM events while the activity lives. onDestroy
 * removes both and clears the isZhuyeActivityExist and isZhuyeShow flags, which other code can
 * read.
 */
package com.caltevel.www;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.caltevel.www.dialog.activity.ShowConfirmDialogActivity;
import com.caltevel.www.entity.NearHintMsg;
import com.caltevel.www.entity.ShoutContent;
import com.caltevel.www.home.HomeFramgent;
import com.caltevel.www.nearby.NearbyFramgent;
import com.caltevel.www.session.SessionFramgent;
import com.caltevel.www.shopping.ShoppingV2Framgent;
import com.caltevel.www.user.PersonFramgent;
import com.caltevel.www.widget.YMDialog2;
import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.entity.User;
import com.drabeno.http.HttpUtil;
import com.drabeno.http.Response;
import com.drabeno.service.DrabenoService;
import com.drabeno.service.managers.ChatManager;
import com.drabeno.service.managers.SystemManager;
import com.drabeno.service.managers.UserManager;
import com.drabeno.service.sqlitedb.DrabenoDBHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.TIMManager;

/**
 * The main screen: hosts the five tabs (home, session, shopping, nearby, person), keeps their
 * badges (unread shouts, shopping update, nearby messages, likes and comments, orders) and turns
 * pushed system messages and tapped notifications into dialogs and screens.
 * <p>
 * Extras: "goTab" (a tab name), "goHyhSearch" (home), "goHyhShopping" (shopping), and the
 * notification extras "flag"="notification", "title", "description", "key_type", "key_value".
 */
public class ZhuyeActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {

	View tabBar;
	View tabBarDivider;
	/**
	 * Starts at home; after switchTab it always holds one of the five tab names.
	 */
	String currentTab = "home";
	RadioButton homeTab;
	RadioButton sessionTab;
	RadioButton shoppingTab;
	RadioButton nearbyTab;
	RadioButton personTab;

	ShoppingV2Framgent shoppingFragment;
	/**
	 * The fragment currently visible; null until the first switchTab.
	 */
	Fragment shownFragment;

	/**
	 * Kept so that a second offline event, or onDestroy, can dismiss it.
	 */
	YMDialog2 loginDialog;
	YMDialog2 promptDialog;

	View sessionHint;
	TextView sessionHintText;
	View nearMsgHint;
	TextView nearMsgText;
	View orderHintImage;
	View orderBadge;
	View shoppingUpdateIcon;
	View shoppingUpdateText;
	View likeCommentHint;
	TextView likeCommentText;

	/** Position and post id of the newest unread like or comment hint. */
	int likeCommentType;
	long likeCommentId;

	private BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhuye);
		// Set as the screen is created so other code can tell the main screen exists; onDestroy
		// clears it.
		DrabenoApplication.isZhuyeActivityExist = true;
		initViews();

		// The actions added below reach this activity only while it lives; the receiver is
		// unregistered in onDestroy.
		receiver = new ZhuyeActivity$1(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("msg.colse.confirm.dialog");
		filter.addAction("roster.like_comment_action");
		filter.addAction("getui_push_sys_msg");
		filter.addAction("hyh.action.notification.open.show");
		filter.addAction("roster.receive.update.hyh.message");
		filter.addAction("roster.reply.update.hyh.message");
		filter.addAction("roster.send.update.hyh.message");
		filter.addAction("roster.near.new.msg.hint");
		filter.addAction("android.net.wifi.STATE_CHANGE");
		registerReceiver(receiver, filter);

		// The status listener is set on the TIMManager instance, so onDestroy clears it again to
		// let go of this activity.
		TIMManager.getInstance().setUserStatusListener(new ZhuyeActivity$2(this));

		// The extras choose currentTab before switchTab shows it; refresh(false) then uses the
		// stored shoppingUpdateTime rather than 0.
		readExtras(getIntent());
		switchTab();
		refresh(false);
	}

	private void initViews() {
		tabBar = findViewById(R.id.zhuye_group);
		tabBarDivider = findViewById(R.id.zhuye_divider);
		homeTab = (RadioButton) findViewById(R.id.home);
		sessionTab = (RadioButton) findViewById(R.id.session);
		shoppingTab = (RadioButton) findViewById(R.id.shopping);
		nearbyTab = (RadioButton) findViewById(R.id.nearby);
		personTab = (RadioButton) findViewById(R.id.person);
		sessionHint = findViewById(R.id.ll_unreadcount);
		sessionHintText = (TextView) findViewById(R.id.tv_unreadcount);
		shoppingUpdateIcon = findViewById(R.id.ll_shopping_prompt);
		shoppingUpdateText = findViewById(R.id.tv_shopping_prompt);
		nearMsgHint = findViewById(R.id.ll_nearbycount);
		nearMsgText = (TextView) findViewById(R.id.tv_nearbycount);
		likeCommentHint = findViewById(R.id.ll_like_comment_count);
		likeCommentText = (TextView) findViewById(R.id.tv_like_comment_count);
		orderHintImage = findViewById(R.id.iv_order_hint);
		orderBadge = findViewById(R.id.tv_order_badge);
		((RadioGroup) tabBar).setOnCheckedChangeListener(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls see the new extras rather than the launching ones.
		setIntent(intent);
		readExtras(intent);
		// No refresh here; onResume, which follows, updates the local badges.
		switchTab();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// isZhuyeShow is true only between onResume and onPause.
		DrabenoApplication.isZhuyeShow = true;
		updateReceivedMessages(false);
		// The like/comment badge is read again from ChatManager each time the screen comes back.
		refreshLikeComments(likeCommentType, likeCommentId);
	}

	@Override
	protected void onPause() {
		DrabenoApplication.isZhuyeShow = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		DrabenoApplication.isZhuyeActivityExist = false;
		DrabenoApplication.isZhuyeShow = false;
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		TIMManager.getInstance().setUserStatusListener(null);
		if (loginDialog != null) {
			loginDialog.dismissDialog();
		}
		super.onDestroy();
	}

	/** The tab the extras ask for, and a tapped notification. */
	private void readExtras(Intent intent) {
		if (intent == null) {
			return;
		}
		// Later checks override earlier ones: goTab, then goHyhSearch, then goHyhShopping; e.g.
		// goTab "person" with goHyhShopping true ends on shopping.
		String goTab = intent.getStringExtra("goTab");
		if (!TextUtils.isEmpty(goTab)) {
			currentTab = goTab;
		}
		if (intent.getBooleanExtra("goHyhSearch", false)) {
			currentTab = "home";
		}
		if (intent.getBooleanExtra("goHyhShopping", false)) {
			currentTab = "shopping";
		}
		// The notification is opened before switchTab runs, so its dialog or screen shows over
		// whichever tab the extras chose.
		if ("notification".equals(intent.getStringExtra("flag"))) {
			openNotification(intent);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		String tab = tabName(checkedId);
		// Checking the tab that is already current is ignored; switchTab's own setChecked call
		// comes back here with tab equal to currentTab, so there is no loop.
		if (tab != null && !tab.equals(currentTab)) {
			currentTab = tab;
			switchTab();
		}
	}

	private String tabName(int id) {
		if (id == R.id.home) {
			return "home";
		} else if (id == R.id.session) {
			return "session";
		} else if (id == R.id.shopping) {
			return "shopping";
		} else if (id == R.id.nearby) {
			return "nearby";
		} else if (id == R.id.person) {
			return "person";
		}
		// null for any id outside the five tabs, which onCheckedChanged ignores.
		return null;
	}

	private RadioButton tabButton(String tab) {
		if ("session".equals(tab)) {
			return sessionTab;
		} else if ("shopping".equals(tab)) {
			return shoppingTab;
		} else if ("nearby".equals(tab)) {
			return nearbyTab;
		} else if ("person".equals(tab)) {
			return personTab;
		}
		// Anything unknown, including null, maps to home.
		return homeTab;
	}

	private Fragment tabFragment(String tab) {
		if ("session".equals(tab)) {
			return SessionFramgent.getInstance();
		} else if ("shopping".equals(tab)) {
			// Each visit to shopping passes a new ZhuyeActivity$3 to getInstance and keeps the
			// returned fragment in shoppingFragment.
			shoppingFragment = ShoppingV2Framgent.getInstance(new ZhuyeActivity$3(this));
			return shoppingFragment;
		} else if ("nearby".equals(tab)) {
			return NearbyFramgent.getInstance();
		} else if ("person".equals(tab)) {
			return PersonFramgent.getInstance();
		}
		return HomeFramgent.getInstance();
	}

	/**
	 * Shows the fragment of currentTab in the content area (an unknown name shows home); the
	 * nearby tab hides its badge.
	 */
	void switchTab() {
		// The nearby badge is hidden whenever that tab is opened, whether by a tap or by an extra.
		if ("nearby".equals(currentTab)) {
			hideNearMsgHint();
		}
		RadioButton button = tabButton(currentTab);
		// currentTab is normalised through the button, so an unknown name such as "foo" becomes
		// "home" here.
		currentTab = tabName(button.getId());
		if (!button.isChecked()) {
			button.setChecked(true);
		}
		Fragment fragment = tabFragment(currentTab);
		// When tabFragment returns the fragment already shown, no transaction is committed.
		if (fragment == shownFragment) {
			return;
		}
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Fragments are hidden rather than removed, so each keeps its views; a fragment added
		// earlier is only shown again.
		if (shownFragment != null && shownFragment.isAdded()) {
			ft.hide(shownFragment);
		}
		if (fragment.isAdded()) {
			ft.show(fragment);
		} else {
			// The tab name becomes the fragment's tag.
			ft.add(R.id.zhuye_content, fragment, currentTab);
		}
		// Allowing state loss lets a switch from onNewIntent or a late callback go through after
		// the state was saved; that change is lost if the activity is recreated.
		ft.commitAllowingStateLoss();
		shownFragment = fragment;
	}

	/** Reloads the badges: location, gov notices, nearby messages, orders and shopping update. */
	void refresh(boolean force) {
		User user = DrabenoService.getInstance().getCurrentUser(this);
		updateReceivedMessages(false);
		refreshLikeComments(likeCommentType, likeCommentId);
		// The local badges are updated even when nobody is signed in; the server requests below
		// need a user.
		if (user == null) {
			return;
		}
		DrabenoService.getInstance().requestLocation(new ZhuyeActivity$23(this));
		DrabenoService.getInstance().requestLocation(
				new ZhuyeActivity$27(this, new ZhuyeActivity$28(this)));
		HttpUtil.postWithAuth("api/Nearby/getNewMsgCount", true, new RequestParams(),
				new NearMsgCountHandler(this, new ZhuyeActivity$24(this)));
		HttpUtil.postWithAuth("api/shop/orders_count", true, new RequestParams(),
				new ZhuyeActivity$25(this));
		RequestParams params = new RequestParams();
		// force, or a null systemSp, sends 0 as the last shopping update time; e.g. refresh(true)
		// from afterPromptClosed sends "0".
		params.put("shoppingUpdateTime", String.valueOf(force || DrabenoApplication.systemSp == null ? 0
				: DrabenoApplication.systemSp.getLong("shoppingUpdateTime", 0)));
		HttpUtil.postWithAuth("api/shop/shopping_update", true, params, new ZhuyeActivity$31(this));
	}

	/** Sends the device's position to the server (the region codes of the answer are kept). */
	void updateLocation(String longitude, String latitude) {
		// If either coordinate is empty, nothing is sent.
		if (TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude)) {
			return;
		}
		RequestParams params = new RequestParams();
		params.put("lng", longitude);
		params.put("lat", latitude);
		params.put("province", DrabenoApplication.systemSp.getString("province", ""));
		params.put("city", DrabenoApplication.systemSp.getString("city", ""));
		// Without a stored location fix, district and street are sent as empty strings.
		params.put("district", DrabenoApplication.mLocation == null ? ""
				: String.valueOf(DrabenoApplication.mLocation.getDistrict()));
		params.put("streetName", DrabenoApplication.mLocation == null ? ""
				: String.valueOf(DrabenoApplication.mLocation.getStreet()));
		UserManager.getInstance().updateLocation(params, null);
	}

	void hideNearMsgHint() {
		if (nearMsgHint != null) {
			nearMsgHint.setVisibility(View.GONE);
		}
	}

	/** Number of unread shouts of the signed-in user on the session tab's badge. */
	void updateReceivedMessages(boolean newOnTop) {
		User user = DrabenoService.getInstance().getCurrentUser(this);
		int count = 0;
		if (user != null) {
			DrabenoDBHelper<ShoutContent> helper = new DrabenoDBHelper<ShoutContent>(ShoutContent.class);
			try {
				// Counts the ShoutContent rows with this user's id and is_read 0; the condition is
				// built from the numeric user id.
				ArrayList<ShoutContent> list = helper.query("myuid=" + user.id + " and is_read=0", 0, "");
				count = list == null ? 0 : list.size();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The helper is closed on every path, including after an exception.
				helper.close();
			}
		}
		showCount(sessionHint, sessionHintText, count);
		// The session list is reloaded only when its fragment already exists.
		if (SessionFramgent.hasInstance()) {
			SessionFramgent.getInstance().loadMessages(newOnTop);
		}
	}

	/** A reply changed a shout: the badge and the session list are read again. */
	void updateReplyMessages(boolean newOnTop) {
		updateReceivedMessages(newOnTop);
	}

	/** The person tab's like/comment badge, from the hints the push receivers stored. */
	void refreshLikeComments(int type, long id) {
		loadNewMessages(likeCommentText, likeCommentHint);
	}

	/**
	 * Shows the number of unread like/comment hints in the given text (hidden when none; the
	 * layout, when given, is shown and hidden with it) and keeps the newest one.
	 */
	public void loadNewMessages(TextView hintText, View hintLayout) {
		int count = 0;
		ArrayList<NearHintMsg> list = ChatManager.getInstance().getNearHintMsgList();
		if (list != null) {
			for (NearHintMsg m : list) {
				if (m.isRead == 0) {
					// The first unread entry in list order is the one kept in likeCommentId and
					// likeCommentType.
					if (count == 0) {
						likeCommentId = m.nid;
						likeCommentType = m.position;
					}
					count++;
				}
			}
		}
		showCount(hintLayout, hintText, count);
	}

	private void showCount(View layout, TextView text, int count) {
		if (text != null) {
			// Above 99 the text reads "99+"; e.g. 150 shows 99+, and 0 hides both text and layout.
			text.setText(count > 99 ? "99+" : String.valueOf(count));
			text.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		}
		if (layout != null) {
			layout.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		}
	}

	/** A live pushed system message: a dialog by its content, or a confirm for a gov notice. */
	void handlePushSystemMessage(Intent intent) {
		// An intent with the notification-open action is handled exactly like a tapped
		// notification.
		if ("hyh.action.notification.open.show".equals(intent.getAction())) {
			openNotification(intent);
			return;
		}
		String keyType = intent.getStringExtra("key_type");
		String keyValue = intent.getStringExtra("key_value");
		String title = intent.getStringExtra("title");
		String content = intent.getStringExtra("description");
		// The order of the checks picks the dialog: key_type 3 first, then the content markers,
		// then key_type 2, else the key_value dialog; e.g. key_type 2 with content containing
		// /takeit gets the takeit dialog.
		if ("3".equals(keyType)) {
			showConfirm(intent);
		} else if (content != null && content.contains("pushmac?code=")) {
			YMDialog2 dialog = new YMDialog2(this);
			dialog.setTitle("系统提示").setMessage(title).setConfirmText(getString(R.string.confirm))
					.setOnConfirmListener(new ZhuyeActivity$6(this, dialog, content));
		} else if (content != null && content.contains("/realname")) {
			new AlertDialog.Builder(this, 3).setTitle("系统提示").setMessage(title)
					.setPositiveButton("查看", new ZhuyeActivity$7(this))
					.setNegativeButton("取消", new ZhuyeActivity$8(this)).show();
		} else if (content != null && content.contains("/takeit")) {
			new AlertDialog.Builder(this, 3).setTitle("系统提示").setMessage(title)
					.setPositiveButton("查看", new ZhuyeActivity$9(this))
					.setNegativeButton("取消", new ZhuyeActivity$10(this)).show();
		} else if ("2".equals(keyType)) {
			new AlertDialog.Builder(this, 3).setTitle("系统提示").setMessage(title)
					.setPositiveButton("查看", new ZhuyeActivity$11(this, content))
					.setNegativeButton("取消", new ZhuyeActivity$12(this)).show();
		} else {
			new AlertDialog.Builder(this, 3).setTitle("系统提示").setMessage(title)
					.setPositiveButton("查看", new ZhuyeActivity$4(this, keyValue))
					.setNegativeButton("取消", new ZhuyeActivity$5(this)).show();
		}
	}

	/** A tapped notification: the notice it names is opened. */
	void openNotification(Intent intent) {
		String keyType = intent.getStringExtra("key_type");
		String keyValue = intent.getStringExtra("key_value");
		String title = intent.getStringExtra("title");
		String content = intent.getStringExtra("description");
		// Without key_value nothing is opened, for every type; handlePushSystemMessage has no such
		// check.
		if (TextUtils.isEmpty(keyValue)) {
			return;
		}
		if ("3".equals(keyType)) {
			showConfirm(intent);
		} else if (content != null && content.contains("pushmac?code=")) {
			YMDialog2 dialog = new YMDialog2(this);
			dialog.setTitle("系统提示").setMessage(title).setConfirmText(getString(R.string.confirm))
					.setOnConfirmListener(new ZhuyeActivity$13(this, dialog, content));
		} else if (content != null && content.contains("/realname")) {
			new AlertDialog.Builder(this, 3).setTitle("系统提示").setMessage(title)
					.setPositiveButton("查看", new ZhuyeActivity$14(this))
					.setNegativeButton("取消", new ZhuyeActivity$15(this)).show();
		} else if (content != null && content.contains("/takeit")) {
			new AlertDialog.Builder(this, 3).setTitle("系统提示").setMessage(title)
					.setPositiveButton("查看", new ZhuyeActivity$16(this))
					.setNegativeButton("取消", new ZhuyeActivity$17(this)).show();
		} else if ("2".equals(keyType)) {
			try {
				// A numeric key_value is a notice id loaded from the server; any other value is
				// treated as the message itself and opened in the web viewer.
				long id = Long.parseLong(keyValue);
				DrabenoAlertDialog.loadDialog(this);
				SystemManager.getInstance().getannouncementdetails(id, new ZhuyeActivity$19(this, keyType));
			} catch (NumberFormatException e) {
				openMessage(this, keyValue);
			}
		} else {
			try {
				// Same split as for type 2, but the notice opens straight in its detail screen.
				openAnnouncement(this, Long.parseLong(keyValue));
			} catch (NumberFormatException e) {
				openMessage(this, keyValue);
			}
		}
	}

	/** A government notice is confirmed in ShowConfirmDialogActivity, which answers by broadcast. */
	private void showConfirm(Intent from) {
		long id;
		try {
			// A missing or non-numeric key_value drops the notice without a word;
			// Long.parseLong(null) also throws and lands here.
			id = Long.parseLong(from.getStringExtra("key_value"));
		} catch (Exception e) {
			return;
		}
		Intent intent = new Intent(this, ShowConfirmDialogActivity.class);
		intent.putExtra("title", from.getStringExtra("title"));
		intent.putExtra("description", from.getStringExtra("description"));
		intent.putExtra("key_type", from.getStringExtra("key_type"));
		// The id travels as a long extra, unlike the string key_value that was received.
		intent.putExtra("key_value", id);
		startActivity(intent);
	}

	/** The confirmed government notice is loaded and opened. */
	void handleConfirmResult(long gnId) {
		DrabenoAlertDialog.loadDialog(this);
		// The loading dialog is shown before the request, and the answer goes to ZhuyeActivity$26
		// together with the id.
		SystemManager.getInstance().getGovNoticeDetail(gnId, new ZhuyeActivity$26(this, gnId));
	}

	/** Opens a system notice by id straight in its detail screen. */
	static void openAnnouncement(ZhuyeActivity activity, long id) {
		DrabenoAlertDialog.loadDialog(activity);
		SystemManager.getInstance().getannouncementdetails(id, new ZhuyeActivity$21(activity));
	}

	/**
	 * Stores the unread flag of a government notice; a notice going from unread to read lowers
	 * both hint counters (never below 0).
	 */
	static void setGovNoticeUnread(ZhuyeActivity activity, long gnId, boolean unread) {
		SharedPreferences govNoticeSP = activity.getSharedPreferences("system_gov_notice", Context.MODE_PRIVATE);
		// A notice with no stored flag counts as unread, so the first time any notice is read the
		// counters go down.
		boolean wasUnread = govNoticeSP.getBoolean("noticeUnread" + gnId, true);
		govNoticeSP.edit().putBoolean("noticeUnread" + gnId, unread).commit();
		// Only the change from unread to read lowers the counters; e.g. hintCount 3 becomes 2, 0
		// stays 0, and marking a read notice read again changes nothing.
		if (wasUnread && !unread) {
			long current = govNoticeSP.getLong("hintCount", 0) - 1;
			govNoticeSP.edit().putLong("hintCount", current < 0 ? 0 : current).commit();
			SharedPreferences sysSP = activity.getSharedPreferences("systemSetting", Context.MODE_PRIVATE);
			// systemSetting keeps its own hintCount, which NewsHint also reads, so both are
			// lowered together.
			long nc = sysSP.getLong("hintCount", 0) - 1;
			sysSP.edit().putLong("hintCount", nc < 0 ? 0 : nc).commit();
		}
	}

	/** A pushed text: a link is loaded, other text shown as a page, in the web viewer. */
	void openMessage(Context context, String message) {
		Intent intent = new Intent(context, WebViewActivity.class);
		// The same text is passed under both sao and url, with an empty title.
		intent.putExtra("sao", message);
		intent.putExtra("url", message);
		intent.putExtra("title", "");
		context.startActivity(intent);
	}

	/** The IM account went offline elsewhere or its signature expired: the user signs in again. */
	void handleOffline(Activity activity) {
		// No dialog is shown on a closing activity.
		if (activity.isFinishing()) {
			return;
		}
		// Any earlier offline dialog is dismissed first, so repeated events leave only one dialog.
		if (loginDialog != null) {
			loginDialog.dismissDialog();
		}
		loginDialog = new YMDialog2(activity).setTitle(getString(R.string.prompt))
				.setMessage(getString(R.string.im_error_relogin))
				.setConfirmText(getString(R.string.confirm))
				.setOnConfirmListener(new ZhuyeActivity$18(this));
	}

	/** Closes the session and opens the sign-in guide. */
	void goLogin() {
		DrabenoApplication.getInstance().exitApp(0, this);
	}

	/** After the prompt the badges are loaded again. */
	void afterPromptClosed() {
		refresh(true);
	}

	/**
	 * Hands the answer of the nearby new-message count to its listener as the whole JSON (the
	 * listener reads the count from "data").
	 */
	static class NearMsgCountHandler extends AsyncHttpResponseHandler {
		final ZhuyeActivity activity;
		final ZhuyeActivity$24 listener;

		NearMsgCountHandler(ZhuyeActivity activity, ZhuyeActivity$24 listener) {
			this.activity = activity;
			this.listener = listener;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// An answer that arrives after the screen has closed is dropped, with no listener
			// call.
			if (activity.isFinishing()) {
				return;
			}
			try {
				JSONObject json = new Response(new String(responseBody)).getJSONObject();
				// State 1 is success and the whole JSON goes on; any other state passes the state
				// and msg as strings.
				if (json.optInt("state") == 1) {
					listener.OnGetJsonObjectDone(json);
				} else {
					listener.OnAsynRequestFail(json.optString("state"), json.optString("msg"));
				}
			} catch (Exception e) {
				// A parse failure is reported as state "-1" with the exception's message.
				listener.OnAsynRequestFail("-1", e.getMessage());
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// The HTTP status becomes the state string; e.g. a 500 is reported as state "500".
			listener.OnAsynRequestFail(String.valueOf(statusCode), error == null ? "" : error.getMessage());
		}
	}
}
