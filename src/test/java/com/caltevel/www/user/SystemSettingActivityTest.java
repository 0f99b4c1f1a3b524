package com.caltevel.www.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.caltevel.www.R;
import com.caltevel.www.gov.ap.GovSettingActivity;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.service.DrabenoService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendTestCase;

public class SystemSettingActivityTest extends BackendTestCase {

	@Test
	public void confirmedLogoutEndsTheSessionAndOpensTheGuide() {
		register("13800000161", "secret1");
		SystemSettingActivity activity = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
		activity.findViewById(R.id.setting_logout_btn).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(DrabenoService.getInstance().getCurrentUser(DrabenoApplication.getContext()));
		assertEquals("com.caltevel.www.GuidenceActivity",
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void eachRowOpensItsScreen() {
		SystemSettingActivity activity = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
		int[] rows = { R.id.setting_gov_layout, R.id.setting_keyword_history_layout, R.id.setting_feedback_layout,
				R.id.setting_auto_run_layout };
		Class<?>[] screens = { GovSettingActivity.class, KeywordHistoryActivity.class, FeedbackActivity.class,
				AutoRunRightActivity.class };
		for (int i = 0; i < rows.length; i++) {
			activity.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
