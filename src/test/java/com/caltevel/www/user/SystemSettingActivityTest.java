package com.caltevel.www.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.caltevel.www.R;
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
}
