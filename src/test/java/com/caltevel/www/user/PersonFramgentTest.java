/*
 * Drives the "me" tab of the main screen against the test backend. It covers what the summary
 * shows, which screen each row starts and with which extras, what a row does once the session has
 * ended, how a head image kept only on the phone gets uploaded, and how the profile edit leads to
 * the merchant form. Every test registers a user, opens the tab through openMeTab, clicks a view,
 * and then inspects started intents through started or waits with await for server or local state
 * to change. The controller field is shared with closeMainScreen, which destroys the activity
 * after each test.
 */
package com.caltevel.www.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.caltevel.www.R;
import com.caltevel.www.ZhuyeActivity;
import com.caltevel.www.entity.MapEntity;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.entity.User;
import com.drabeno.service.DrabenoService;
import com.drabeno.service.sqlitedb.DrabenoDBHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import backend.AccountApi;
import backend.BackendTestCase;
import backend.SpreadApi;

public class PersonFramgentTest extends BackendTestCase {
	private ActivityController<ZhuyeActivity> controller;

	@After
	public void closeMainScreen() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	/** The main screen opened on its "me" tab, as the tab bar shows it. */
	private View openMeTab() {
		// The looper is idled after setup so that work queued during setup has run before the
		// fragment's view is read.
		controller = Robolectric.buildActivity(ZhuyeActivity.class, new Intent().putExtra("goTab", "person")).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return PersonFramgent.instance.getView();
	}

	/**
	 * Drains started intents in order until one targets the given class, discarding any others on
	 * the way. It returns null once the queue is empty. Because it consumes intents, a second call
	 * for the same screen only succeeds if that screen was started again.
	 */
	private Intent started(Class<?> screen) {
		Intent next;
		while ((next = shadowOf(controller.get()).getNextStartedActivity()) != null) {
			if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
				return next;
			}
		}
		return null;
	}

	private String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> map(Intent page) {
		// Expects the intent to carry a MapEntity under "map"; without one, the getMap call fails.
		return ((MapEntity) page.getSerializableExtra("map")).getMap();
	}

	@Test
	public void summaryShowsTheUserTradesAndHidesTheAgentRowOfANonAgent() {
		register("13800009001", "secret1");
		View root = openMeTab();
		// The summary fills in asynchronously, so the test waits until the agent row is hidden and
		// the trade count reads "0" before it checks the other texts.
		await(() -> root.findViewById(R.id.agent_layout).getVisibility() == View.GONE
				&& "0".equals(text(root, R.id.all_trade_numbers_text)));
		// Nickname and username are shown cut to a prefix followed by "...". With this phone
		// number that gives "13800..." and "1380000900...".
		assertEquals("13800...", text(root, R.id.nickname_text));
		assertEquals("1380000900...", text(root, R.id.username_text));
		assertEquals(root.getResources().getString(R.string.business_person_text), text(root, R.id.business_status_text));
	}

	@Test
	public void tappingTheHeadShowsItLarge() {
		User me = register("13800009002", "secret1");
		// The head URL is saved to the local user record before the tab opens, so the tab shows
		// it. The viewer must receive it with "&w=600&h=600" appended to the existing query.
		me.head = "http://img.test/head.jpg?id=7";
		new DrabenoDBHelper<User>(User.class).save(me);
		View root = openMeTab();
		root.findViewById(R.id.head_image).performClick();
		Intent viewer = started(com.drabeno.image.ImageDetailActivity.class);
		assertEquals("http://img.test/head.jpg?id=7&w=600&h=600", viewer.getStringArrayExtra("images")[0]);
	}

	@Test
	public void savedProfileEditIsShownOnTheTab() {
		register("13800009003", "secret1");
		View root = openMeTab();
		root.findViewById(R.id.person_agent_button).performClick();
		Intent edit = started(EditDataActivity.class);
		// The -1 default makes a missing "from" extra fail instead of passing as 0.
		assertEquals(0, edit.getIntExtra("from", -1));
		EditDataActivity editor = Robolectric.buildActivity(EditDataActivity.class, edit).setup().get();
		((TextView) editor.findViewById(R.id.edit_data_nickname)).setText("小明");
		// Saving in the editor must update both the tab's nickname text and the stored current
		// user; await covers the asynchronous save.
		editor.findViewById(R.id.right_btn).performClick();
		await(() -> "小明".equals(text(root, R.id.nickname_text)));
		assertEquals("小明", DrabenoService.getInstance().getCurrentUser(DrabenoApplication.getContext()).nickname);
	}

	@Test
	public void secretaryButtonOpensTheSecretary() {
		register("13800009004", "secret1");
		openMeTab().findViewById(R.id.small_secretary_button).performClick();
		assertNotNull(started(com.caltevel.www.little.secretary.LittleSecretaryActivity.class));
	}

	@Test
	public void accountRowOpensTheAccountWithTheServersFigures() {
		User me = register("13800009005", "secret1");
		AccountApi.deposit(server, me.id, 12.5, "充值");
		// The account screen is started only after the server's account figures arrive, so started
		// is polled inside await and the first match is kept.
		openMeTab().findViewById(R.id.logout_layout).performClick();
		AtomicReference<Intent> account = new AtomicReference<>();
		await(() -> {
			Intent next = started(IndividualAccountActivity.class);
			if (next != null) {
				account.set(next);
			}
			return account.get() != null;
		});
		// The 12.5 deposited through AccountApi must arrive as the money of the User passed in the
		// "account" extra.
		assertEquals(12.5, ((User) account.get().getSerializableExtra("account")).money, 0.001);
	}

	@Test
	public void shopRowOpensTheShopAdminPageSignedIn() {
		User me = register("13800009006", "secret1");
		openMeTab().findViewById(R.id.shop_layout).performClick();
		Intent page = started(WebPageV2Activity.class);
		// The shop admin page must get uid, oauth_token and location in its map, with location
		// taken from the stored "city" setting.
		assertTrue(page.getStringExtra("url").endsWith("shops/adminstore/index"));
		assertEquals(me.id, map(page).get("uid"));
		assertEquals(me.access_token, map(page).get("oauth_token"));
		assertEquals(DrabenoApplication.systemSp.getString("city", ""), map(page).get("location"));
	}

	@Test
	public void favouritesRowOpensTheFavouritesPageSignedIn() {
		User me = register("13800009007", "secret1");
		openMeTab().findViewById(R.id.shop_favorites_layout).performClick();
		Intent page = started(WebPageV2Activity.class);
		assertTrue(page.getStringExtra("url").endsWith("shops/collects/index"));
		assertEquals(me.access_token, map(page).get("oauth_token"));
	}

	@Test
	public void agentRowOfAnAgentOpensTheAgentCentre() {
		User me = register("13800009008", "secret1");
		// The user is made an agent on the server before the tab opens. The agent centre URL must
		// then end with the user's id.
		SpreadApi.setAgent(server, me.id, true);
		View root = openMeTab();
		root.findViewById(R.id.agent_layout).performClick();
		Intent page = started(WebPageV2Activity.class);
		assertTrue(page.getStringExtra("url").endsWith("agent/index/index/id=" + me.id));
		assertEquals(me.id, map(page).get("uid"));
	}

	@Test
	public void shareRowOpensTheSharePageWithoutTokenOrShareTab() {
		User me = register("13800009009", "secret1");
		openMeTab().findViewById(R.id.mine_share_layout).performClick();
		Intent page = started(WebPageV2Activity.class);
		assertTrue(page.getStringExtra("url").endsWith("home/index/hyhshare?uid=" + me.id));
		// The share page carries no sign-in data: its map is null or empty. The true default for
		// hyh_share_tab makes a missing extra fail.
		assertTrue(map(page) == null || map(page).isEmpty());
		assertFalse(page.getBooleanExtra("hyh_share_tab", true));
	}

	@Test
	public void ordersRowOpensMyOrders() {
		register("13800009010", "secret1");
		openMeTab().findViewById(R.id.copy_hyh_layout).performClick();
		assertNotNull(started(com.caltevel.www.user.order.MyOrderTabActivity.class));
	}

	@Test
	public void settingsRowOpensSettings() {
		register("13800009011", "secret1");
		openMeTab().findViewById(R.id.setting_layout).performClick();
		assertNotNull(started(SystemSettingActivity.class));
	}

	@Test
	public void partnersRowOpensPartners() {
		register("13800009012", "secret1");
		openMeTab().findViewById(R.id.partner_layout).performClick();
		assertNotNull(started(com.caltevel.www.user.partner.PartnerActivity.class));
	}

	@Test
	public void promotionRowOpensPromotion() {
		register("13800009013", "secret1");
		openMeTab().findViewById(R.id.promotion_layout).performClick();
		assertNotNull(started(com.caltevel.www.promotion.MyPromotionV2Activity.class));
	}

	@Test
	public void myPostsRowOpensMyPosts() {
		register("13800009014", "secret1");
		openMeTab().findViewById(R.id.my_post_layout).performClick();
		assertNotNull(started(com.caltevel.www.user.post.MyPostMsg.class));
	}

	@Test
	public void afterTheSessionEndsARowAsksToSignInAgainAndLogsOut() {
		register("13800009015", "secret1");
		View root = openMeTab();
		// Logging out after the tab is shown leaves it displayed with no session, so the next row
		// click must show a prompt instead of opening the shop.
		DrabenoService.getInstance().logout();
		root.findViewById(R.id.shop_layout).performClick();
		Dialog prompt = ShadowDialog.getLatestDialog();
		prompt.findViewById(R.id.dialogRightBtn).performClick();
		Intent guide = started(com.caltevel.www.GuidenceActivity.class);
		// The flag is checked through a mask because other flags may also be set. Afterwards uid
		// must read 0, not the -1 default, in systemSpUser.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, guide.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertEquals(0, DrabenoApplication.systemSpUser.getLong("uid", -1));
	}

	@Test
	public void aHeadKeptOnlyOnThePhoneIsUploadedOnceShown() throws Exception {
		User me = register("13800009004", "secret1");
		java.io.File head = java.io.File.createTempFile("head", ".jpg");
		// The four bytes only make the file non-empty. The tab finds the file through the
		// "userHead" setting.
		java.nio.file.Files.write(head.toPath(), new byte[] {1, 2, 3, 4});
		DrabenoApplication.systemSp.edit().putString("userHead", head.getAbsolutePath()).commit();
		openMeTab();
		Map<String, Object> row = server.store().table("user").get(me.id);
		// First wait for the server row's head to point under "files/", which shows the upload
		// landed. Then wait for the local user record to hold the same value.
		await(() -> row.get("head") != null && String.valueOf(row.get("head")).contains("files/"));
		await(() -> String.valueOf(row.get("head")).equals(
				new DrabenoDBHelper<User>(User.class).query("id=" + me.id, 0, "").get(0).head));
	}

	@Test
	public void secretaryButtonOfAGovUserOpensTheGovSecretary() {
		User me = register("15300000101", "secret1");
		// The "gov_hyh_open" flag, keyed by the user id, makes the secretary button open the gov
		// secretary.
		DrabenoApplication.systemSp.edit().putBoolean("gov_hyh_open" + me.id, true).commit();
		openMeTab().findViewById(R.id.small_secretary_button).performClick();
		assertNotNull(started(com.caltevel.www.gov.ap.LittleSecretaryGovActivity.class));
	}

	@Test
	public void theProfileEditOpensTheMerchantFormWhoseSubmitLeavesTheUserPending() {
		User me = register("13800009016", "secret1");
		// The form's details and documents, kept by the server; the tab brings them to the phone.
		Map<String, Object> row = server.store().table("user").get(me.id);
		row.put("touchname", "老王");
		row.put("company_tel", "0571-1234");
		row.put("businesstime", "09:00-21:00");
		row.put("isdelivery", 1);
		row.put("servicerange", "3");
		row.put("company_license", "http://img.test/l.jpg?id=1");
		row.put("company_certificate", "http://img.test/c.jpg?id=2");
		row.put("company_userphoto", "http://img.test/u.jpg?id=3");
		row.put("company_placeshowone", "http://img.test/p.jpg?id=4");
		openMeTab().findViewById(R.id.person_agent_button).performClick();
		EditDataActivity editor = Robolectric.buildActivity(EditDataActivity.class, started(EditDataActivity.class)).setup().get();
		editor.findViewById(R.id.btn_chengweishangjia).performClick();
		// The editor's merchant button starts the next screen, and its intent must also carry
		// "from" 0.
		Intent open = shadowOf(editor).getNextStartedActivity();
		assertEquals(0, open.getIntExtra("from", -1));
		// Waiting until the current user holds the server's touchname shows the form details have
		// reached the phone before the form opens.
		await(() -> "老王".equals(DrabenoService.getInstance().getCurrentUser(editor).touchname));
		BecomeShangjiaActivity form = Robolectric.buildActivity(BecomeShangjiaActivity.class, open).setup().get();
		form.findViewById(R.id.buynow_btn).performClick();
		// Confirming the dialog submits the form. The test waits for a row in auth_application,
		// then expects companystate 0 on both server and phone and isbusiness 1 locally.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogRightBtn).performClick();
		await(() -> !server.store().table("auth_application").all().isEmpty());
		assertEquals(0, row.get("companystate"));
		assertEquals(me.id, server.store().table("auth_application").all().get(0).get("uid"));
		assertEquals(0, DrabenoService.getInstance().getCurrentUser(form).companystate);
		assertEquals(1, DrabenoService.getInstance().getCurrentUser(form).isbusiness);
	}
}
