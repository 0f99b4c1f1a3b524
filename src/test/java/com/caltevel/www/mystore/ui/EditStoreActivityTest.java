/*
 * Checks the shop editor. It loads a shop from the backend by the int "id" extra, takes a new name
 * and place back from the screens it starts, and saves them. Saving without a place shows a toast
 * and leaves no loading dialog open. Each test waits for the loaded name before clicking, so the
 * fields hold the server's values.
 */
package com.caltevel.www.mystore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.caltevel.www.R;
import com.drabeno.entity.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.BackendTestCase;
import backend.StoreApi;

public class EditStoreActivityTest extends BackendTestCase {

	@Test
	public void loadsTheShopAndSavesNewNameAndPlace() {
		User user = register("13800000031", "secret1");
		long storeId = StoreApi.addStore(server, user.id, "老王水果", "新鲜水果");
		EditStoreActivity activity = Robolectric.buildActivity(EditStoreActivity.class,
				new Intent().putExtra("id", (int) storeId)).setup().get();
		TextView name = (TextView) activity.findViewById(R.id.id_store_name);
		await(() -> "老王水果".equals(name.getText().toString()));

		activity.findViewById(R.id.id_store_name).performClick();
		Intent nameEditor = shadowOf(activity).getNextStartedActivity();
		assertEquals(StoreNameOrIntroActivity.class.getName(), nameEditor.getComponent().getClassName());
		// The name editor answers with the "content" extra, which replaces only the name; the
		// intro stays as stored.
		shadowOf(activity).receiveResult(nameEditor, Activity.RESULT_OK, new Intent().putExtra("content", "王记水果"));
		activity.findViewById(R.id.id_layout_location).performClick();
		Intent place = shadowOf(activity).getNextStartedActivity();
		// The place picker answers with addressName, lat, longs and location, and addressName ends
		// up in the shop's locations column.
		shadowOf(activity).receiveResult(place, Activity.RESULT_OK, new Intent().putExtra("addressName", "文三路1号")
				.putExtra("lat", 30.27).putExtra("longs", 120.12).putExtra("location", "杭州市"));
		activity.findViewById(R.id.id_btn_save).performClick();
		await(activity::isFinishing);

		Map<String, Object> shop = server.store().table("store").get(storeId);
		assertEquals("王记水果", shop.get("name"));
		assertEquals("新鲜水果", shop.get("intro"));
		assertEquals("文三路1号", shop.get("locations"));
		assertEquals(30.27, (Double) shop.get("lat"), 0.0001);
	}

	@Test
	public void savingWithoutAPlaceClosesTheLoadingDialog() {
		User user = register("13800000032", "secret1");
		long storeId = StoreApi.addStore(server, user.id, "老王水果", "新鲜水果");
		EditStoreActivity activity = Robolectric.buildActivity(EditStoreActivity.class,
				new Intent().putExtra("id", (int) storeId)).setup().get();
		TextView name = (TextView) activity.findViewById(R.id.id_store_name);
		await(() -> "老王水果".equals(name.getText().toString()));

		// Saving right after the load, with no place picked, must fail locally with a toast and
		// close the dialog.
		activity.findViewById(R.id.id_btn_save).performClick();
		assertEquals("喊店位置未设置！", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
