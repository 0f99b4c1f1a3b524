/*
 * Exercises CreateBillActivity, the screen that makes a bill addressed to the friend passed as the
 * fid extra. open builds the screen and fill types the notes and the amount; each test then
 * submits and reads back the bill table of the backend fake. The user registered last is the one
 * signed in, so the order of the register calls decides who the bill comes from. The tests cover a
 * chosen valid time, a missing one, and reuse of an earlier bill picked through
 * SelectTemplateActivity.
 */
package com.caltevel.www.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caltevel.www.R;
import com.caltevel.www.entity.Bill;
import com.drabeno.entity.User;
import com.drabeno.widget.OptionDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.BackendTestCase;

public class CreateBillActivityTest extends BackendTestCase {

	private CreateBillActivity open(User friend) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateBillActivity.class)
				.putExtra("fid", friend.id);
		return Robolectric.buildActivity(CreateBillActivity.class, intent).setup().get();
	}

	private static void fill(Activity activity, String notes, String money) {
		((EditText) activity.findViewById(R.id.notes_edit)).setText(notes);
		((EditText) activity.findViewById(R.id.money_edit)).setText(money);
	}

	@Test
	public void billWithAValidTimeIsStoredForTheFriendAndHandedBack() {
		User friend = register("13900001001", "secret1");
		// Only one valid time is offered. The stored bill's activetime later equals exactly this
		// 86400, which shows the picked option's value is sent through unchanged.
		server.addValidTime(1, 86400, "1天", 1);
		User me = register("13900001002", "secret2");
		CreateBillActivity activity = open(friend);
		fill(activity, "Fish for the party", "25.5");
		activity.findViewById(R.id.valid_time_layout).performClick();
		// The options come from the server, so the dialog is awaited instead of read at once. Its
		// first row is the only valid time that was added.
		await(() -> ShadowDialog.getLatestDialog() instanceof OptionDialog);
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
		list.getAdapter().getView(0, null, list).performClick();
		assertEquals("1天", ((TextView) activity.findViewById(R.id.valid_time_text)).getText().toString());

		activity.findViewById(R.id.submit_btn).performClick();
		// Submitting posts the bill and finishes the activity once it succeeds, so isFinishing
		// also serves as the signal that the row now exists.
		await(activity::isFinishing);

		Map<String, Object> row = server.store().table("bill").all().get(0);
		assertEquals(friend.id, ((Number) row.get("uid")).longValue());
		assertEquals(me.id, ((Number) row.get("from_uid")).longValue());
		assertEquals(86400L, ((Number) row.get("activetime")).longValue());
		assertEquals(1006, shadowOf(activity).getResultCode());
		// The Bill handed back in the bill extra carries the stored row's tradecode, which ties
		// the result to the row the server made.
		Bill bill = (Bill) shadowOf(activity).getResultIntent().getSerializableExtra("bill");
		assertEquals(row.get("tradecode"), bill.tradecode);
		assertEquals(25.5, bill.money, 0.001);
	}

	@Test
	public void billWithoutAValidTimeIsNotSent() {
		User friend = register("13900001003", "secret1");
		register("13900001004", "secret2");
		CreateBillActivity activity = open(friend);
		fill(activity, "Fish", "10");
		activity.findViewById(R.id.submit_btn).performClick();
		// The toast is shown synchronously on the click, so no await is needed, and no bill row is
		// written.
		assertEquals("有效时间未选择", ShadowToast.getTextOfLatestToast());
		assertTrue(server.store().table("bill").all().isEmpty());
	}

	@Test
	public void anEarlierBillServesAsTemplate() {
		User friend = register("13900001005", "secret1");
		server.addValidTime(1, 172800, "2天", 1);
		User me = register("13900001006", "secret2");
		// An earlier bill from me to the friend, inserted straight into the table, becomes the
		// single template that SelectTemplateActivity lists.
		Map<String, Object> earlier = new LinkedHashMap<>();
		earlier.put("tradecode", "201601010001");
		earlier.put("money", 12.0);
		earlier.put("notes", "Weekly vegetables");
		earlier.put("litpicUrl", "http://img/veg.png?a=1");
		earlier.put("activetime", 172800L);
		earlier.put("activetimeName", "2天");
		earlier.put("uid", friend.id);
		earlier.put("from_uid", me.id);
		server.store().table("bill").insert(earlier);

		CreateBillActivity activity = open(friend);
		activity.findViewById(R.id.action_txt_btn).performClick();
		// The action button starts the template picker for a result, and Robolectric does not run
		// that picker. The test builds it from the same intent and feeds its result back by hand
		// with receiveResult.
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(SelectTemplateActivity.class.getName(), pick.getComponent().getClassName());
		SelectTemplateActivity select = Robolectric.buildActivity(SelectTemplateActivity.class, pick).setup().get();
		ListView templates = (ListView) select.findViewById(R.id.template_list);
		await(() -> templates.getAdapter().getCount() == 1);
		shadowOf(templates).performItemClick(0);
		assertTrue(select.isFinishing());
		shadowOf(activity).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals("Weekly vegetables", ((EditText) activity.findViewById(R.id.notes_edit)).getText().toString());
		assertEquals("2天", ((TextView) activity.findViewById(R.id.valid_time_text)).getText().toString());

		activity.findViewById(R.id.submit_btn).performClick();
		await(activity::isFinishing);
		List<Map<String, Object>> bills = server.store().table("bill").all();
		Map<String, Object> made = bills.get(bills.size() - 1);
		// The new bill reuses the template's picture, money and activetime, even though only the
		// notes and the time label were checked on screen. The last row is taken as the new one
		// because the table keeps insert order.
		assertEquals("http://img/veg.png?a=1", made.get("litpicUrl"));
		assertEquals(12.0, ((Number) made.get("money")).doubleValue(), 0.001);
		assertEquals(172800L, ((Number) made.get("activetime")).longValue());
	}
}
