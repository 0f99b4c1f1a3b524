/*
 * Drives ActivityEditGoods in ADD and EDIT modes against the backend. openFilledAdd fills the text
 * fields and the first spec row in itemViews. It then adds an image through the action sheet and
 * FileSelectorActivity, feeding each result back by hand in launch order. Tests submit with the
 * title button or upload_btn and check the "goods" table. The EDIT test inserts a map g and
 * asserts on g itself afterwards. Those checks pass only if the table keeps and changes the
 * inserted map rather than a copy.
 */
package com.caltevel.www.mystore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.caltevel.www.R;
import com.drabeno.entity.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.BackendTestCase;
import backend.StoreApi;

public class ActivityEditGoodsTest extends BackendTestCase {

	/**
	 * Sets the text of the EditText with the given id. It throws ClassCastException if the view is
	 * some other type.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** An ADD screen for shop shopId with name, price, description, one spec and an album image. */
	private ActivityEditGoods openFilledAdd(long shopId) throws IOException {
		// store_id is narrowed from long to int. This holds only while backend ids fit in an int.
		ActivityEditGoods activity = Robolectric.buildActivity(ActivityEditGoods.class,
				new Intent().putExtra("openType", "ADD").putExtra("store_id", (int) shopId)).setup().get();
		type(activity, R.id.goods_name_edit, "龙井");
		type(activity, R.id.goods_price_edit, "30");
		type(activity, R.id.goods_des_edit, "明前茶");
		((EditText) activity.itemViews.get(0).findViewById(R.id.edit_format)).setText("一两");
		((EditText) activity.itemViews.get(0).findViewById(R.id.edit_price)).setText("28.5");
		((EditText) activity.itemViews.get(0).findViewById(R.id.edit_number)).setText("5");

		// The position equals fileInfos.size(), the cell after the existing images. With no images
		// yet that is 0, and tapping it opens the action sheet.
		activity.onItemClick(activity.imageGrid, null, activity.fileInfos.size(), 0);
		Intent sheet = shadowOf(activity).getNextStartedActivity();
		// 1001 selects the album option, so the next started activity is expected to be
		// FileSelectorActivity.
		shadowOf(activity).receiveResult(sheet, Activity.RESULT_OK, new Intent().putExtra("selected", 1001));
		Intent album = shadowOf(activity).getNextStartedActivity();
		assertEquals(FileSelectorActivity.class.getName(), album.getComponent().getClassName());
		// Writes a 1200x900 PNG into the cache dir with the ActivityEditShopTest helper. The album
		// answers with its path inside the "sel_images" list.
		ArrayList<String> picked = new ArrayList<>(
				Arrays.asList(ActivityEditShopTest.photo(activity, "goods.png").getPath()));
		shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("sel_images", picked));
		// The picked image reaches fileInfos asynchronously. The helper returns only after it is
		// there.
		await(() -> activity.fileInfos.size() == 1);
		return activity;
	}

	@Test
	public void addsGoodsWithAnAlbumImage() throws IOException {
		User owner = register("13800000121", "secret1");
		long shopId = StoreApi.addStore(server, owner.id, "茶店", "");
		ActivityEditGoods activity = openFilledAdd(shopId);
		// In ADD mode title_right_layout submits directly and finishes the screen, with no
		// continue prompt.
		activity.findViewById(R.id.title_right_layout).performClick();
		await(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		List<Map<String, Object>> goods = server.store().table("goods").all();
		assertEquals(1, goods.size());
		assertEquals("龙井", goods.get(0).get("name"));
		// images holds the one album image. price_name carries the spec name typed into the first
		// spec row.
		assertEquals(1, ((List<?>) goods.get(0).get("images")).size());
		assertEquals(Arrays.asList("一两"), goods.get(0).get("price_name"));
	}

	@Test
	public void editsGoodsAndDeletesAStoredImage() {
		User owner = register("13800000122", "secret1");
		long shopId = StoreApi.addStore(server, owner.id, "茶店", "");
		// A complete goods row. images has two URLs, and price_name, price_value and price_stock
		// are parallel lists with one spec each.
		Map<String, Object> g = new LinkedHashMap<>();
		g.put("uid", owner.id);
		g.put("store_id", shopId);
		g.put("name", "龙井");
		g.put("list_price", 30d);
		g.put("price", 30d);
		g.put("content", "明前茶");
		g.put("shipping_manner", "1");
		g.put("shipping_fee", "0");
		g.put("status", "1");
		g.put("images", new ArrayList<>(Arrays.asList("http://img.test/a.jpg", "http://img.test/b.jpg")));
		g.put("price_name", new ArrayList<>(Arrays.asList("一两")));
		g.put("price_value", new ArrayList<>(Arrays.asList(28.5)));
		g.put("price_stock", new ArrayList<>(Arrays.asList(5)));
		// insert returns the row with its generated id as a Long, which is narrowed to int for the
		// "goods_id" extra.
		long goodsId = (Long) server.store().table("goods").insert(g).get("id");
		ActivityEditGoods activity = Robolectric.buildActivity(ActivityEditGoods.class,
				new Intent().putExtra("openType", "EDIT").putExtra("goods_id", (int) goodsId)).setup().get();
		// Both stored image URLs must be loaded into fileInfos before the delete below targets
		// position 0.
		await(() -> activity.fileInfos.size() == 2);
		assertEquals("龙井", ((EditText) activity.findViewById(R.id.goods_name_edit)).getText().toString());

		// Deletes the first image (a.jpg) through its cell's delete button. The left button of the
		// dialog that follows confirms it.
		activity.imageAdapter.getView(0, null, activity.imageGrid).findViewById(R.id.deleteItemButton).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ai_dialog_btnleft).performClick();
		await(() -> activity.fileInfos.size() == 1);
		// The stored image is removed on the backend right away, before any save: g already lists
		// only b.jpg.
		assertEquals(Arrays.asList("http://img.test/b.jpg"), g.get("images"));

		type(activity, R.id.goods_name_edit, "西湖龙井");
		// In EDIT mode upload_btn saves and finishes with no prompt. The edited name is written
		// into g, and the image list stays without a.jpg.
		activity.findViewById(R.id.upload_btn).performClick();
		await(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("西湖龙井", g.get("name"));
		assertEquals(Arrays.asList("http://img.test/b.jpg"), g.get("images"));
	}

	@Test
	public void continueAddingOpensAnEmptyAddScreenForTheSameShop() throws IOException {
		User owner = register("15200000121", "secret1");
		long shopId = StoreApi.addStore(server, owner.id, "茶店", "");
		ActivityEditGoods activity = openFilledAdd(shopId);
		// In ADD mode upload_btn shows a dialog, and its left button saves and continues. One
		// goods row is stored, the screen finishes and an empty ADD screen opens for the same shop
		// id.
		activity.findViewById(R.id.upload_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ai_dialog_btnleft).performClick();
		await(activity::isFinishing);
		assertEquals(1, server.store().table("goods").all().size());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityEditGoods.class.getName(), next.getComponent().getClassName());
		assertEquals("ADD", next.getStringExtra("openType"));
		assertEquals((int) shopId, next.getIntExtra("store_id", 0));
	}

	@Test
	public void goodsWithoutASpecNameAreNotSent() throws IOException {
		User owner = register("15200000122", "secret1");
		ActivityEditGoods activity = openFilledAdd(StoreApi.addStore(server, owner.id, "茶店", ""));
		((EditText) activity.itemViews.get(0).findViewById(R.id.edit_format)).setText(" ");
		// The spec name was overwritten with a single space, and it must count as empty. The
		// submit stops at the "规格名称不能为空！" toast, the screen stays open and no goods row is
		// written.
		activity.findViewById(R.id.title_right_layout).performClick();
		await(() -> "规格名称不能为空！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
		assertTrue(server.store().table("goods").all().isEmpty());
	}
}
