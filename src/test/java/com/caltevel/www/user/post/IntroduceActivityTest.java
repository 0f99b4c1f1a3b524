package com.caltevel.www.user.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.caltevel.www.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendTestCase;

public class IntroduceActivityTest extends BackendTestCase {

	private IntroduceActivity open(String content) {
		register("13800000301", "secret1");
		return Robolectric.buildActivity(IntroduceActivity.class,
				new Intent().putExtra("strContent", content).putExtra("from", 0)).setup().get();
	}

	@Test
	public void backThenSaveReturnsTheEditorContent() {
		IntroduceActivity activity = open("Hello\nhttp://img.test/a.jpg");
		activity.findViewById(R.id.btn_title_left).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.dialogRightBtn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals("Hello\nhttp://img.test/a.jpg", result.getStringExtra("strContent"));
		assertEquals("<p>Hello</p><img src=\"http://img.test/a.jpg\"/>", result.getStringExtra("content"));
	}

	@Test
	public void confirmRefusesAnIntroductionUnder30Characters() {
		IntroduceActivity activity = open("too short\nhttp://img.test/a.jpg");
		activity.findViewById(R.id.btn_title_right).performClick();
		assertEquals("活动介绍在30-2000字之间", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}
}
