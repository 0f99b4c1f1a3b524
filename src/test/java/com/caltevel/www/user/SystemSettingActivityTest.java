/*
 * Tests the settings screen. A confirmed logout must clear the current user and start the guide
 * screen. Each row must start its own screen, and the contact row must pass the server's
 * configuration list. With no newer release, the version row must say so in a toast.
 */
package com.caltevel.www.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.caltevel.www.R;
import com.caltevel.www.entity.Configuration;
import com.caltevel.www.gov.ap.GovSettingActivity;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.service.DrabenoService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.BackendTestCase;

public class SystemSettingActivityTest extends BackendTestCase {

	@Test
	public void confirmedLogoutEndsTheSessionAndOpensTheGuide() {
		register("13800000161", "secret1");
		SystemSettingActivity activity = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
		activity.findViewById(R.id.systemsetting_exit).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The looper is idled after the click so that anything queued by the button has run before
		// the current user is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(DrabenoService.getInstance().getCurrentUser(DrabenoApplication.getContext()));
		assertEquals("com.caltevel.www.GuidenceActivity",
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void eachRowOpensItsScreen() {
		// No user is registered in this test. The configuration is on the server before the
		// activity opens so the contact row can fetch it.
		server.addConfiguration(1, "客服电话", "400-800-1234", "tel", "");
		SystemSettingActivity activity = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
		int[] rows = { R.id.setting_gov_layout, R.id.systemsetting_feedback, R.id.systemsetting_autorun,
				R.id.systemsetting_contact };
		Class<?>[] screens = { GovSettingActivity.class, FeedbackActivity.class, AutoRunRightActivity.class,
				ContactsActivity.class };
		Intent next = null;
		// Rows and screens are paired by index. peek inside await waits for a start that may come
		// late without consuming the intent. next keeps the last intent, the contact screen's, for
		// the checks after the loop.
		for (int i = 0; i < rows.length; i++) {
			activity.findViewById(rows[i]).performClick();
			await(() -> shadowOf(activity).peekNextStartedActivity() != null);
			next = shadowOf(activity).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
		}
		// The contact row comes last in rows, so this list comes from ContactsActivity's intent.
		List<Configuration> config = (List<Configuration>) next.getSerializableExtra("config");
		assertEquals("400-800-1234", config.get(0).value);
		// With no newer release the version row says so.
		activity.findViewById(R.id.systemsetting_banbengengxin).performClick();
		await(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
	}
}
