/*
 * Drives the goods editor in add and edit modes against the test backend. Images go through the
 * picker, album and crop results and are counted in uploadedFields. publishTea fills in and
 * publishes a single-price entry, and storedGoods seeds rows in the backend's goods table for edit
 * mode to load. The edit tests keep the inserted row map and assert on that same map after
 * publishing, so they read what the backend saved.
 */
package com.caltevel.www.mystore.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.caltevel.www.R;
import com.drabeno.entity.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.BackendTestCase;
import backend.StoreApi;

public class AddGoodsActivityTest extends BackendTestCase {

	/** Taps the add button, picks "album", the photo, and lets the crop answer. */
	private void addImage(AddGoodsActivity activity, int button, File photo) {
		// The upload count before the taps is the baseline, and the await returns only once
		// exactly one more upload has been recorded.
		int before = activity.uploadedFields.size();
		activity.findViewById(button).performClick();
		Intent picker = shadowOf(activity).getNextStartedActivity();
		// Each receiveResult answers the latest started intent, so the three steps must run in
		// this order: picker with "10002", album with the photo URI, then crop with an empty
		// result.
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent("10002"));
		Intent album = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, album.getAction());
		shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent crop = shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
		await(() -> activity.uploadedFields.size() == before + 1);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Fills in name, prices and stock of a single-price entry and publishes it. */
	private static void publishTea(AddGoodsActivity activity) {
		type(activity, R.id.goods_name_edit, "碧螺春");
		type(activity, R.id.original_price_edit, "40");
		type(activity, R.id.current_price_edit, "35");
		type(activity, R.id.stock_edit, "9");
		activity.findViewById(R.id.publish_btn).performClick();
		await(activity::isFinishing);
	}

	/** A goods row of the owner's shop with one image, as the backend keeps it. */
	private static Map<String, Object> storedGoods(User owner, long shopId) {
		// images is a mutable ArrayList because backend code removes entries from it when a file
		// is deleted.
		Map<String, Object> g = new LinkedHashMap<>();
		g.put("uid", owner.id);
		g.put("store_id", shopId);
		g.put("name", "龙井");
		g.put("list_price", 30d);
		g.put("status", "1");
		g.put("images", new ArrayList<>(Arrays.asList("http://img.test/a.jpg")));
		return g;
	}

	private static AddGoodsActivity edit(long goodsId, long shopId) {
		// The store's long ids are narrowed to int extras, which holds for the small ids used
		// here, including 999999.
		return Robolectric.buildActivity(AddGoodsActivity.class, new Intent().putExtra("openType", "EDIT")
				.putExtra("goods_id", (int) goodsId).putExtra("store_id", (int) shopId)).setup().get();
	}

	@Test
	public void publishesGoodsWithoutTheImageDeletedBefore() throws IOException {
		User owner = register("13800000141", "secret1");
		long shopId = StoreApi.addStore(server, owner.id, "茶店", "");
		AddGoodsActivity activity = Robolectric.buildActivity(AddGoodsActivity.class,
				new Intent().putExtra("openType", "ADD").putExtra("store_id", (int) shopId)).setup().get();
		addImage(activity, R.id.first_add_image, ActivityEditShopTest.photo(activity, "a.png"));
		addImage(activity, R.id.add_image_button, ActivityEditShopTest.photo(activity, "b.png"));
		// Quotes are stripped from the second upload's field so it can be compared with the stored
		// images list.
		String kept = activity.uploadedFields.get(1).replace("\"", "");

		activity.findViewById(R.id.image_delete_button).performClick(); // the page shown: the first
		// Deleting drops the first upload, which leaves the second field as the only one to
		// publish.
		await(() -> activity.uploadedFields.size() == 1);
		assertEquals(1, activity.imageViews.size());

		publishTea(activity);
		List<Map<String, Object>> goods = server.store().table("goods").all();
		assertEquals(1, goods.size());
		assertEquals("碧螺春", goods.get(0).get("name"));
		assertEquals(Arrays.asList(kept), goods.get(0).get("images"));
	}

	@Test
	public void editsGoodsSavedByTheOldEditor() {
		User owner = register("13800000142", "secret1");
		long shopId = StoreApi.addStore(server, owner.id, "茶店", "");
		Map<String, Object> g = storedGoods(owner, shopId);
		// Rows from the old editor carry parallel price_name, price_value and price_stock lists
		// instead of the single-price fields.
		g.put("content", "明前茶");
		g.put("shipping_manner", "1");
		g.put("shipping_fee", "0");
		g.put("price_name", new ArrayList<>(Arrays.asList("一两")));
		g.put("price_value", new ArrayList<>(Arrays.asList(28.5)));
		g.put("price_stock", new ArrayList<>(Arrays.asList(5)));
		AddGoodsActivity activity = edit((Long) server.store().table("goods").insert(g).get("id"), shopId);
		EditText name = (EditText) activity.findViewById(R.id.goods_name_edit);
		await(() -> "龙井".equals(name.getText().toString()));
		// The stored price 28.5 shows as "28" in the current price field, so the fraction is
		// dropped on load.
		assertEquals("28", ((EditText) activity.findViewById(R.id.current_price_edit)).getText().toString());

		name.setText("西湖龙井");
		activity.findViewById(R.id.publish_btn).performClick();
		await(activity::isFinishing);
		assertEquals("西湖龙井", g.get("name"));
		assertEquals(Arrays.asList("http://img.test/a.jpg"), g.get("images"));
	}

	@Test
	public void editingDeletesALoadedImage() throws IOException {
		User owner = register("13800000144", "secret1");
		long shopId = StoreApi.addStore(server, owner.id, "茶店", "");
		AddGoodsActivity adding = Robolectric.buildActivity(AddGoodsActivity.class,
				new Intent().putExtra("openType", "ADD").putExtra("store_id", (int) shopId)).setup().get();
		addImage(adding, R.id.first_add_image, ActivityEditShopTest.photo(adding, "a.png"));
		publishTea(adding);
		// The first goods row is the one just published, with its single uploaded image.
		Map<String, Object> g = server.store().table("goods").all().get(0);

		AddGoodsActivity activity = edit((Long) g.get("id"), shopId);
		// Images load asynchronously, so the delete is only clicked once the one image view
		// exists.
		await(() -> activity.imageViews.size() == 1);
		activity.findViewById(R.id.image_delete_button).performClick();
		await(() -> activity.imageViews.isEmpty());
		activity.findViewById(R.id.publish_btn).performClick();
		await(activity::isFinishing);
		// Publishing after the delete leaves the stored images list empty.
		assertEquals(Arrays.asList(), g.get("images"));
	}

	@Test
	public void editsMultiSpecGoodsKeepingTheirSpecsAndShipping() {
		User owner = register("13800000145", "secret1");
		long shopId = StoreApi.addStore(server, owner.id, "茶店", "");
		Map<String, Object> g = storedGoods(owner, shopId);
		// Shipping manner 2 with a fee string and four parallel spec lists make this a multi-spec
		// row.
		g.put("shipping_manner", "2");
		g.put("shipping_fee", "12.00");
		g.put("price_name", new ArrayList<>(Arrays.asList("一两", "半斤")));
		g.put("price_value", new ArrayList<>(Arrays.asList(28.5, 120d)));
		g.put("price_stock", new ArrayList<>(Arrays.asList(5, 2)));
		g.put("price_original", new ArrayList<>(Arrays.asList(30, 130)));
		AddGoodsActivity activity = edit((Long) server.store().table("goods").insert(g).get("id"), shopId);
		EditText name = (EditText) activity.findViewById(R.id.goods_name_edit);
		await(() -> "龙井".equals(name.getText().toString()));

		name.setText("西湖龙井");
		activity.findViewById(R.id.publish_btn).performClick();
		await(activity::isFinishing);
		assertEquals("西湖龙井", g.get("name"));
		assertEquals(Arrays.asList("一两", "半斤"), g.get("price_name"));
		// The fee must come back as the same "12.00" string, not as a reformatted number.
		assertEquals("12.00", g.get("shipping_fee"));
	}

	@Test
	public void editingGoodsThatAreGoneClosesTheLoadingDialog() {
		User owner = register("13800000143", "secret1");
		long shopId = StoreApi.addStore(server, owner.id, "茶店", "");
		// No goods row has id 999999, so loading fails; the loading dialog must still be
		// dismissed.
		edit(999999, shopId);
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
	}
}
