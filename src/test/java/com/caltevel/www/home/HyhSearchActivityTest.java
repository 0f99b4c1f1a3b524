/*
 * Drives the search screen for a shout word against the test backend. Each test seeds nearby users
 * and goods rows on the server, types a word on the shop tab and waits for the adapters to fill.
 * It then checks what taps do: sending shouts (server receipts plus a local copy), paging,
 * choosing a range, sorting goods, opening a person's page and posting to a range. open() must run
 * before neighbour(), because neighbour() places rows relative to the location the opened screen
 * stored.
 */
package com.caltevel.www.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caltevel.www.R;
import com.caltevel.www.ZhuyeActivity;
import com.caltevel.www.entity.Friend;
import com.caltevel.www.entity.PubRange;
import com.caltevel.www.user.info.BusinessDetailActivity;
import com.caltevel.www.user.post.PostMsg;
import com.caltevel.www.entity.ShoutContent;
import com.caltevel.www.entity.ShoutSearch;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.entity.User;
import com.drabeno.service.sqlitedb.DrabenoDBHelper;
import com.drabeno.widget.OptionDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendTestCase;
import backend.NearApi;

public class HyhSearchActivityTest extends BackendTestCase {

	/** A shop (or person) about 150 m from where the app located the user, selling the word. */
	private long neighbour(String nickname, String word, boolean business) {
		// LinkedHashMap keeps the columns in insert order. The same map is read back for "id"
		// after insert, so this relies on the store putting the new row's id into it.
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("username", nickname);
		row.put("nickname", nickname);
		row.put("keywords", word);
		// The flag decides which list the row lands in: 1 goes to the shop adapter and 0 to the
		// person adapter, as the first test asserts.
		row.put("isbusiness", business ? 1 : 0);
		// Reads the coordinates saved in systemSp as strings. If nothing has been saved yet, the
		// empty default makes parseDouble throw, which is why the screen must already be open.
		// Adding 0.001 to both axes keeps the row just inside the smallest range.
		row.put("long", String.valueOf(Double.parseDouble(DrabenoApplication.systemSp.getString("long", "")) + 0.001));
		row.put("lat", String.valueOf(Double.parseDouble(DrabenoApplication.systemSp.getString("lat", "")) + 0.001));
		server.store().table("user").insert(row);
		return ((Number) row.get("id")).longValue();
	}

	private HyhSearchActivity open(String words) {
		// Seeds one validity time and two release scopes in a fixed order. The range dialog's row
		// 1 is therefore the second scope (5000), which choosingARangeShowsItsName picks.
		server.addValidTime(0, 3600, "1小时", 1);
		server.addReleaseScope("1", 3000, "3公里", 1, 3600, 10);
		server.addReleaseScope("1", 5000, "5公里", 2, 3600, 10);
		// The extra supplies the words the screen searches for on start.
		Intent start = new Intent().putExtra("listanerWords", words);
		return Robolectric.buildActivity(HyhSearchActivity.class, start).setup().get();
	}

	/** The shop tab's page inside the pager. */
	private static View shopPage(HyhSearchActivity activity) {
		// Climbs from the submit button to the direct child of the pager, which is the shop tab's
		// page. If the button were not under viewPager, the walk would reach the root, get a null
		// parent and throw.
		View view = activity.submitButton;
		ViewParent parent = view.getParent();
		while (parent != activity.viewPager) {
			view = (View) parent;
			parent = view.getParent();
		}
		return view;
	}

	private static void search(HyhSearchActivity activity, String words) {
		View page = shopPage(activity);
		((EditText) page.findViewById(R.id.shout_query_text)).setText(words);
		page.findViewById(R.id.shout_query_btn).performClick();
	}

	@Test
	public void typedWordsFindShopsAndTappingOneSendsItTheShout() {
		User me = register("13800008101", "secret1");
		HyhSearchActivity activity = open("火锅");
		// A word no row sells is opened first, and the test waits for an empty result. The
		// neighbours are inserted only afterwards, so only the explicit search below can find
		// them.
		await(() -> activity.shopAdapter.getCount() == 0);
		long shop = neighbour("小龙坎", "烧烤", true);
		neighbour("张三", "烧烤", false);
		search(activity, "烧烤");
		await(() -> activity.shopAdapter.getCount() == 1 && activity.personAdapter.getCount() == 1);
		assertEquals(shop, ((ShoutSearch) activity.shopAdapter.getItem(0)).uid);

		// Inflates the row the adapter would show and taps its add button, which sends the shout
		// to that single shop.
		activity.shopAdapter.getView(0, null, null).findViewById(R.id.hyh_shop_item_add).performClick();
		// The receipt's bid is the shop id, and the shout's caption is the searched word.
		await(() -> server.store().table("shout_receipt").find("bid", shop) != null);
		assertEquals("烧烤", server.store().table("shout").all().get(0).get("caption"));
		// kept on the phone, so the session tab lists it
		await(() -> sentShouts(me).size() == 1);
		assertEquals("烧烤", sentShouts(me).get(0).caption);
	}

	private static ArrayList<ShoutContent> sentShouts(User me) {
		DrabenoDBHelper<ShoutContent> db = new DrabenoDBHelper<ShoutContent>(ShoutContent.class);
		try {
			// A null result from the query is turned into an empty list, so callers can call
			// size() without a check. The helper is closed in finally even if the query throws.
			ArrayList<ShoutContent> list = db.query("myuid=" + me.id, 0, "");
			return list == null ? new ArrayList<ShoutContent>() : list;
		} finally {
			db.close();
		}
	}

	@Test
	public void moreShopsAppendsTheNextPageAndHidesItselfAtTheEnd() {
		register("13800008102", "secret1");
		HyhSearchActivity activity = open("烧烤");
		// With 21 rows, the first page of 20 fills the list and leaves exactly one row for the
		// second page.
		for (int i = 0; i < 21; i++) {
			neighbour("店" + i, "烧烤", true);
		}
		search(activity, "烧烤");
		await(() -> activity.shopAdapter.getCount() == 20);
		assertEquals(View.VISIBLE, activity.shopMoreLayout.getVisibility());
		activity.shopMoreLayout.performClick();
		await(() -> activity.shopAdapter.getCount() == 21);
		// The second page returned fewer than 20 rows, so the "more" control hides itself.
		assertEquals(View.GONE, activity.shopMoreLayout.getVisibility());
	}

	@Test
	public void sendingToAllShopsDisablesTheButton() {
		register("13800008103", "secret1");
		HyhSearchActivity activity = open("烧烤");
		long a = neighbour("小龙坎", "烧烤", true);
		long b = neighbour("老码头", "烧烤", true);
		search(activity, "烧烤");
		await(() -> activity.shopAdapter.getCount() == 2);
		activity.submitButton.performClick();
		// Waiting for the button to disable marks the end of the send. The receipt counts are only
		// checked after it.
		await(() -> !activity.submitButton.isEnabled());
		assertEquals(2, server.store().table("shout_receipt").all().size());
		assertEquals(a, ((Number) server.store().table("shout_receipt").find("bid", a).get("bid")).longValue());
		assertEquals(b, ((Number) server.store().table("shout_receipt").find("bid", b).get("bid")).longValue());
	}

	@Test
	public void choosingARangeShowsItsName() {
		register("13800008104", "secret1");
		HyhSearchActivity activity = open("烧烤");
		View page = shopPage(activity);
		page.findViewById(R.id.drabeno_shout_search_Range).performClick();
		await(() -> ShadowDialog.getLatestDialog() instanceof OptionDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.dialog_list);
		// Picks row 1, the 5000 scope added in open().
		list.getAdapter().getView(1, null, list).performClick();
		// The dialog may close as soon as a row is picked or may need confirming; either way it
		// must end closed.
		if (dialog.isShowing()) {
			dialog.findViewById(R.id.dialog_confirm).performClick();
		}
		assertFalse(dialog.isShowing());
		assertEquals("5公里", ((TextView) page.findViewById(R.id.range_Text)).getText().toString());
		assertEquals(5000, activity.rangeValue);
	}

	@Test
	public void theProductTabListsNearbyGoods() {
		register("13800008105", "secret1");
		HyhSearchActivity activity = open("烧烤");
		Map<String, Object> goods = new LinkedHashMap<>();
		goods.put("uid", neighbour("小龙坎", "烧烤", true));
		goods.put("name", "烧烤套餐");
		goods.put("price", "59");
		server.store().table("goods").insert(goods);
		// Switches to the product tab. Its adapter is created only then, hence the null check in
		// the wait.
		activity.findViewById(R.id.shout_senddata_btn2).performClick();
		await(() -> activity.productAdapter != null && activity.productAdapter.getCount() == 1);
	}

	@Test
	public void theSalesSortPutsTheMostSoldGoodsFirst() {
		register("13800008108", "secret1");
		HyhSearchActivity activity = open("烧烤");
		long shop = neighbour("小龙坎", "烧烤", true);
		// Two goods with sell counts 3 and 100. Sorting by sales must put the one with 100 first
		// without dropping the other.
		for (String[] sold : new String[][] { { "烧烤小份", "3" }, { "烧烤大份", "100" } }) {
			Map<String, Object> goods = new LinkedHashMap<>();
			goods.put("uid", shop);
			goods.put("name", sold[0]);
			goods.put("price", "59");
			goods.put("sell", sold[1]);
			server.store().table("goods").insert(goods);
		}
		activity.findViewById(R.id.shout_senddata_btn2).performClick();
		await(() -> activity.productAdapter != null && activity.productAdapter.getCount() == 2);
		activity.findViewById(R.id.drabeno_shout_radio_sell_count).performClick();
		await(() -> "烧烤大份".equals(((ShoutSearch) activity.productAdapter.getItem(0)).name));
		assertEquals(2, activity.productAdapter.getCount());
	}

	@Test
	public void aPersonRowOpensThatPersonsPage() {
		register("13800008106", "secret1");
		HyhSearchActivity activity = open("烧烤");
		long person = neighbour("张三", "烧烤", false);
		search(activity, "烧烤");
		await(() -> activity.personAdapter.getCount() == 1);
		// On a person row the same button opens that person's page instead of sending a shout. The
		// Friend passed along carries the user id as fid.
		activity.personAdapter.getView(0, null, null).findViewById(R.id.hyh_shop_item_add).performClick();
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(BusinessDetailActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(person, ((Friend) page.getSerializableExtra("friendinfo")).fid);
	}

	@Test
	public void postingToNearbyOffersToGoThere() {
		register("13800008107", "secret1");
		// Adds a publish range of 3000, which must appear as the PubRange handed to the post
		// screen.
		NearApi.addPubRange(server, 3000, "3公里", "附近", 1, false);
		HyhSearchActivity activity = open("烧烤");
		shopPage(activity).findViewById(R.id.drabeno_item_rank_data).performClick();
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent post = shadowOf(activity).getNextStartedActivity();
		assertEquals(PostMsg.class.getName(), post.getComponent().getClassName());
		assertEquals(3000, ((PubRange) post.getSerializableExtra("pubRange")).range);

		// Feeds back a successful post. The screen then asks in a dialog whether to go to the
		// nearby tab, and its right button starts the main screen on "nearby" and finishes this
		// screen.
		shadowOf(activity).receiveResult(post, Activity.RESULT_OK, new Intent());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogRightBtn).performClick();
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(ZhuyeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("nearby", home.getStringExtra("goTab"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void sendingToAllIsCappedAtTenShopsAfterANotice() {
		register("15000000105", "secret1");
		HyhSearchActivity activity = open("烧烤");
		for (int i = 0; i < 12; i++) {
			neighbour("店" + i, "烧烤", true);
		}
		search(activity, "烧烤");
		await(() -> activity.shopAdapter.getCount() == 12);
		activity.submitButton.performClick();
		// Searches every shown dialog for the one showing this exact message. The latest dialog
		// alone might not be the notice.
		Dialog notice = ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()
				&& d.findViewById(R.id.dialogMessageTextView) != null && "只支持发送到热点商家和10个普通商家！"
						.equals(((TextView) d.findViewById(R.id.dialogMessageTextView)).getText().toString()))
				.findFirst().get();
		// Nothing is sent while the notice is up. Only confirming it sends, and then to 10 of the
		// 12 shops.
		assertTrue(server.store().table("shout_receipt").all().isEmpty());
		notice.findViewById(R.id.dialogRightBtn).performClick();
		await(() -> !activity.submitButton.isEnabled());
		assertEquals(10, server.store().table("shout_receipt").all().size());
	}
}
