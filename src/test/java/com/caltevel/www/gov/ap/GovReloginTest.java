/*
 * Covers three lists whose rows must raise the sign-in-again dialog when tapped after
 * DrabenoService has logged out. These are the online notices in LittleSecretaryGovActivity and
 * the knowledge and product rows in HyhGovSearchActivity. Each test loads its list while signed
 * in, logs out, and taps a freshly built row. confirmLeadsToTheGuide then accepts the dialog and
 * checks both the guide start and the cleared uid. freshFragments runs first because the fragments
 * keep static state that would otherwise carry over from earlier tests.
 */
package com.caltevel.www.gov.ap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.caltevel.www.GuidenceActivity;
import com.caltevel.www.R;
import com.caltevel.www.little.secretary.SystemMsgFragment;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.entity.User;
import com.drabeno.service.DrabenoService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import backend.BackendTestCase;

/** A row tapped after the session ended asks to sign in again; confirming logs out to the guide. */
public class GovReloginTest extends BackendTestCase {

	@Before
	public void freshFragments() {
		// instance and nextPage are static. Without this reset, a fragment or page number left
		// behind by an earlier test would be reused here.
		SystemMsgFragment.instance = null;
		SystemMsgFragment.nextPage = 1;
		GovernmentNoticeFragment.instance = null;
	}

	private void confirmLeadsToTheGuide(Activity activity) {
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogRightBtn).performClick();
		Intent next;
		// Other activities may be started before the guide, so started intents are drained until
		// the guide's intent turns up.
		while ((next = shadowOf(activity).getNextStartedActivity()) != null
				&& !GuidenceActivity.class.getName().equals(next.getComponent().getClassName())) {
		}
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// A stored uid of 0 shows that the sign-out cleared the user. The default of -1 would mean
		// the key is absent, and that also fails the check.
		assertEquals(0, DrabenoApplication.systemSpUser.getLong("uid", -1));
	}

	@Test
	public void aNoticeTappedAfterTheSessionEnded() {
		register("13800009931", "secret1");
		// Places the user at the notice's coordinates, so the notice sits at the searcher's own
		// position.
		DrabenoApplication.systemSp.edit().putString("long", "116.40").putString("lat", "39.90").commit();
		server.addGovNotice(77, "城管局", "占道经营整治", "<p>请勿占道经营</p>", 39.90, 116.40, 5000);
		LittleSecretaryGovActivity activity = Robolectric.buildActivity(LittleSecretaryGovActivity.class).setup().get();
		activity.findViewById(R.id.tabOnlineNotice).performClick();
		// The tab switch commits its fragment change on the main looper. Idling the looper makes
		// noticeFragment available before its adapter is awaited.
		shadowOf(Looper.getMainLooper()).idle();
		GovernmentNoticeFragment notices = activity.noticeFragment;
		await(() -> notices.adapter != null && notices.adapter.getCount() == 1);
		// Logging out only after the list has loaded means the row tap, not the loading, is what
		// meets the ended session.
		DrabenoService.getInstance().logout();
		notices.adapter.getView(0, null, notices.listView).findViewById(R.id.knowcontent).performClick();
		confirmLeadsToTheGuide(activity);
	}

	@Test
	public void aKnowledgeRowTappedAfterTheSessionEnded() {
		register("13800009932", "secret1");
		server.addGovKnowledge(88, "环保局", "噪音投诉办理", "噪音", "<p>拨打热线投诉</p>", 0, 0, 0, 0);
		HyhGovSearchActivity activity = Robolectric.buildActivity(HyhGovSearchActivity.class,
				new Intent().putExtra("listanerWords", "噪音").putExtra("location", "东城区")).setup().get();
		await(() -> activity.govAdapter.getCount() == 1);
		DrabenoService.getInstance().logout();
		activity.govAdapter.getView(0, null, null).findViewById(R.id.add_friend).performClick();
		confirmLeadsToTheGuide(activity);
	}

	@Test
	public void aProductTappedAfterTheSessionEnded() {
		User shop = register("13800009933", "secret1");
		Map<String, Object> row = server.store().table("user").get(shop.id);
		// The user row is edited in place, so the shop's keywords and business flag are part of
		// later server answers.
		row.put("keywords", "火锅");
		row.put("isbusiness", 1);
		register("13800009934", "secret1");
		Map<String, Object> goods = new java.util.LinkedHashMap<>();
		goods.put("uid", shop.id);
		goods.put("name", "火锅底料");
		goods.put("price", "39");
		goods.put("goods_url", "http://shop.example/goods/5");
		server.store().table("goods").insert(goods);
		server.addValidTime(0, 3600, "1小时", 1);
		server.addReleaseScope("1", 3000, "3公里", 1, 3600, 10);
		HyhGovSearchActivity activity = Robolectric.buildActivity(HyhGovSearchActivity.class,
				new Intent().putExtra("listanerWords", "火锅")).setup().get();
		// The shop's coordinates are written only after setup. They are derived from the location
		// the activity stored in systemSp while starting, offset by 0.001 in each axis.
		row.put("long", String.valueOf(Double.parseDouble(DrabenoApplication.systemSp.getString("long", "")) + 0.001));
		row.put("lat", String.valueOf(Double.parseDouble(DrabenoApplication.systemSp.getString("lat", "")) + 0.001));
		activity.findViewById(R.id.hyh_search_tab_product).performClick();
		await(() -> activity.productAdapter != null && activity.productAdapter.getCount() == 1);
		DrabenoService.getInstance().logout();
		View item = activity.productAdapter.getView(0, null, null);
		item.findViewById(R.id.ActivityLayout).performClick();
		confirmLeadsToTheGuide(activity);
	}
}
