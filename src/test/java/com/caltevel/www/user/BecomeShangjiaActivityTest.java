/*
 * Checks the merchant application form. The form refuses an empty contact and a short id number,
 * and shows a toast for each. A merchant coming from sign-in, with a profile stored locally,
 * resubmits that profile, which then reaches the server row. Two dialogs follow, and the second
 * leads to a chat with the service account.
 */
package com.caltevel.www.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.caltevel.www.R;
import com.drabeno.entity.User;
import com.drabeno.service.DrabenoService;
import com.drabeno.service.sqlitedb.DrabenoDBHelper;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.BackendTestCase;

public class BecomeShangjiaActivityTest extends BackendTestCase {

	private BecomeShangjiaActivity open() {
		// The from extra of 0 is the entry used by the refusal tests. The resubmit test opens the
		// form with 1 instead.
		return Robolectric.buildActivity(BecomeShangjiaActivity.class, new Intent().putExtra("from", 0)).setup().get();
	}

	@Test
	public void submitWithoutAContactIsRefused() {
		register("13800009241", "secret1");
		BecomeShangjiaActivity activity = open();
		activity.findViewById(R.id.buynow_btn).performClick();
		// No contact name has been typed, so the first check refuses the submission.
		assertEquals("联系人不能为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aShortIdNumberIsRefused() {
		register("13800009242", "secret1");
		BecomeShangjiaActivity activity = open();
		((TextView) activity.findViewById(R.id.contactNameEdit)).setText("王五");
		((TextView) activity.findViewById(R.id.idNumberEdit)).setText("12345");
		activity.findViewById(R.id.buynow_btn).performClick();
		assertEquals("身份证号码格式错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aMerchantFromSignInResubmitsAppliesAndReachesCustomerService() {
		User service = register("13800009243", "secret1");
		// Marks the first user as the service account. The chat opened at the end must address
		// this user.
		server.store().table("user").get(service.id).put("is_service", 1);
		User me = register("13800009244", "secret1");
		Map<String, Object> row = server.store().table("user").get(me.id);
		row.put("company_shopname", "老王水果店");
		// The stored profile of a merchant whose data passed review.
		me.isbusiness = 1;
		me.auth_type = 0;
		me.state = 1;
		me.touchname = "老王";
		me.company_tel = "0571-1234";
		me.businesstime = "09:00-21:00";
		me.isdelivery = 1;
		me.company_license = "http://img.test/l.jpg?id=1";
		me.company_certificate = "http://img.test/c.jpg?id=2";
		me.company_userphoto = "http://img.test/u.jpg?id=3";
		me.company_placeshowone = "http://img.test/p.jpg?id=4";
		// Saves the edited profile to the local database the form reads. The server row has only
		// the shop name until the submission copies the rest over.
		new DrabenoDBHelper<User>(User.class).save(me);
		BecomeShangjiaActivity activity = Robolectric.buildActivity(BecomeShangjiaActivity.class,
				new Intent().putExtra("from", 1)).setup().get();
		((CheckBox) activity.findViewById(R.id.agree_cb)).setChecked(true);
		activity.findViewById(R.id.buynow_btn).performClick();
		// Waits for the first dialog, known by the text of its left button.
		await(() -> "立即认证".equals(leftButton()));
		// The server row now holds the business hours and contact from the local profile, which
		// shows that the stored profile was sent.
		assertEquals("09:00-21:00", row.get("businesstime"));
		assertEquals("老王", row.get("touchname"));
		assertEquals(1, DrabenoService.getInstance().getCurrentUser(activity).isbusiness);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogLeftBtn).performClick();
		await(() -> "联系客服".equals(leftButton()));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogLeftBtn).performClick();
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent chat = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat's identify extra is the service user's id as a string.
		assertEquals(String.valueOf(service.id), chat.getStringExtra("identify"));
	}

	private static String leftButton() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Returns null until a dialog is showing with a left button, so await keeps polling
		// instead of failing on a missing view.
		if (dialog == null || !dialog.isShowing() || dialog.findViewById(R.id.dialogLeftBtn) == null) {
			return null;
		}
		return ((TextView) dialog.findViewById(R.id.dialogLeftBtn)).getText().toString();
	}
}
