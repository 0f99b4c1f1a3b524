/*
 * Checks that ticking gov_open_cb in GovSettingActivity turns the government feature on for the
 * signed-in user in two places: in systemSp, under a key suffixed with the user id, and as
 * gov_open on the server row. The screen then lists the open governments for the user's province.
 * The region row is made into that province by giving it a code equal to its own id and pointing
 * the user's province_code at that id.
 */
package com.caltevel.www.gov.ap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.caltevel.www.R;
import com.caltevel.www.entity.OpenGov;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.entity.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.BackendTestCase;

public class GovSettingActivityTest extends BackendTestCase {

	@Test
	public void turningTheFeatureOnStoresItAndListsTheOpenGovernments() {
		User user = register("13800001101", "secret1");
		Map<String, Object> region = new LinkedHashMap<>();
		region.put("name", "东城区政府");
		region.put("level", 1);
		region.put("parent", 0L);
		region.put("open", 1);
		region = server.store().table("region").insert(region);
		region.put("code", region.get("id"));
		server.store().table("user").get(user.id).put("province_code", region.get("id"));

		GovSettingActivity activity = Robolectric.buildActivity(GovSettingActivity.class).setup().get();
		CheckBox open = (CheckBox) activity.findViewById(R.id.gov_open_cb);
		open.performClick();

		await(() -> DrabenoApplication.systemSp.getBoolean("gov_hyh_open" + user.id, false));
		assertEquals(1, server.store().table("user").get(user.id).get("gov_open"));
		await(() -> activity.openGovAdapter.getCount() == 1);
		assertEquals("东城区政府", ((OpenGov) activity.openGovAdapter.getItem(0)).name);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.gov_open_lv).getVisibility());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// reduce keeps the last matching broadcast, and that broadcast must carry gdvListLoad true
		// once the list has loaded.
		Intent update = sent.stream().filter(i -> "gov.notice.msg.update".equals(i.getAction())).reduce((a, b) -> b).get();
		assertTrue(update.getBooleanExtra("gdvListLoad", false));
	}
}
