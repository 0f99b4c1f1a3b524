/*
 * Drives ActivityEditShop for a shop created on the backend and opened by its "id" extra. Banners
 * come from "store_slider" into bannerFiles. Deleting one asks for confirmation and removes the
 * slider at once. Adding one, or choosing a logo, goes through the action sheet and an album pick
 * answered by pickFromAlbum. btnSave writes the name, sliders and logo, then finishes with
 * RESULT_OK. photo and pickFromAlbum are package-visible so the goods-screen tests reuse them.
 */
package com.caltevel.www.mystore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.caltevel.www.R;
import com.drabeno.entity.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.BackendTestCase;
import backend.StoreApi;

public class ActivityEditShopTest extends BackendTestCase {

	/**
	 * Writes a 1200x900 ARGB_8888 bitmap as PNG into the activity's cache dir and returns the
	 * file. A second call with the same name overwrites the file. The quality argument of 100 has
	 * no effect for PNG.
	 */
	static File photo(Activity activity, String name) throws IOException {
		File photo = new File(activity.getCacheDir(), name);
		// try-with-resources closes the stream, so the file is complete before its path is handed
		// to the screen.
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return photo;
	}

	/** Answers the action sheet with "album" and the album with the photo. */
	static void pickFromAlbum(Activity activity, File photo) {
		// The next started activity must be the action sheet. It is answered with 1001, the album
		// option, and the album is then answered with the file's Uri as the intent data.
		// ActivityEditGoods instead expects a "sel_images" list.
		Intent sheet = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActionSheetActivity.class.getName(), sheet.getComponent().getClassName());
		shadowOf(activity).receiveResult(sheet, Activity.RESULT_OK, new Intent().putExtra("selected", 1001));
		Intent album = shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
	}

	@Test
	public void deletesABannerAddsOneAndSavesTheShop() throws IOException {
		User owner = register("13800000111", "secret1");
		long shopId = StoreApi.addStore(server, owner.id, "老店", "卖茶");
		Map<String, Object> slider = new LinkedHashMap<>();
		slider.put("store_id", shopId);
		slider.put("image", "http://img.test/old.jpg");
		server.store().table("store_slider").insert(slider);
		ActivityEditShop activity = Robolectric.buildActivity(ActivityEditShop.class,
				new Intent().putExtra("id", (int) shopId)).setup().get();
		// One slider row was inserted, so loading ends with exactly one banner.
		await(() -> activity.bannerFiles.size() == 1);
		assertEquals("老店", activity.nameEdit.getText().toString());

		// delete the stored banner
		View cell = activity.bannerAdapter.getView(0, null, activity.gridBanner);
		// Cell 0 is the stored banner. Its delete button opens a confirmation dialog, and the left
		// button confirms.
		cell.findViewById(R.id.deleteItemButton).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ai_dialog_btnleft).performClick();
		await(() -> activity.bannerFiles.isEmpty());
		// The slider row is gone from the backend before btnSave is pressed.
		assertTrue(StoreApi.sliders(server, shopId).isEmpty());

		// add a new one from the album (the add cell follows the banners)
		activity.onItemClick(activity.gridBanner, null, activity.bannerFiles.size(), 0);
		// The add cell sits right after the banners, so with none left it is position 0.
		pickFromAlbum(activity, photo(activity, "banner.png"));
		await(() -> activity.bannerFiles.size() == 1);

		((EditText) activity.findViewById(R.id.edit_name)).setText("新店名");
		activity.findViewById(R.id.btnSave).performClick();
		await(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("新店名", server.store().table("store").get(shopId).get("name"));
		List<Map<String, Object>> sliders = StoreApi.sliders(server, shopId);
		assertEquals(1, sliders.size());
		// The saved slider holds a URL starting with "http", not the local cache path of
		// banner.png.
		assertTrue(((String) sliders.get(0).get("image")).startsWith("http"));
	}

	@Test
	public void aLogoFromTheAlbumBecomesTheShopPhoto() throws IOException {
		User owner = register("15200000111", "secret1");
		long shopId = StoreApi.addStore(server, owner.id, "老店", "卖茶");
		ActivityEditShop activity = Robolectric.buildActivity(ActivityEditShop.class,
				new Intent().putExtra("id", (int) shopId)).setup().get();
		await(() -> "老店".equals(activity.nameEdit.getText().toString()));

		activity.findViewById(R.id.logo).performClick();
		pickFromAlbum(activity, photo(activity, "logo.png"));
		// logoPath starts empty and becomes non-empty once the picked logo has been processed.
		// Only then is save pressed.
		await(() -> !activity.logoPath.isEmpty());
		activity.findViewById(R.id.btnSave).performClick();
		await(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The logo is stored in the shop's "field" column, which must be non-empty after saving.
		assertFalse(((String) server.store().table("store").get(shopId).get("field")).isEmpty());
	}

	@Test
	public void aShopThatDoesNotLoadCannotBeSaved() {
		register("15200000112", "secret1");
		ActivityEditShop activity = Robolectric.buildActivity(ActivityEditShop.class,
				new Intent().putExtra("id", 999)).setup().get();
		await(() -> "店铺不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, activity.findViewById(R.id.btnSave).getVisibility());
	}
}
