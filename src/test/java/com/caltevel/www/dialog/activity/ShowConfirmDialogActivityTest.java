/*
 * Checks ShowConfirmDialogActivity, a confirm screen that answers by broadcast instead of by
 * result. Both buttons send the msg.colse.confirm.dialog action with a result number and echo back
 * the key_value and key_type extras the caller passed. No backend is needed, so the test runs on
 * the plain Robolectric runner. lastBroadcast reads the newest broadcast the application recorded.
 */
package com.caltevel.www.dialog.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.caltevel.www.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShowConfirmDialogActivityTest {

	private ShowConfirmDialogActivity open(String description) {
		Intent intent = new Intent().putExtra("title", "Delete?").putExtra("description", description)
				.putExtra("key_value", 7L).putExtra("key_type", "friend");
		return Robolectric.buildActivity(ShowConfirmDialogActivity.class, intent).setup().get();
	}

	private Intent lastBroadcast(ShowConfirmDialogActivity activity) {
		List<Intent> sent = Shadows.shadowOf(activity.getApplication()).getBroadcastIntents();
		// Recorded broadcasts are kept in send order, so the last entry is the answer to the
		// latest click.
		return sent.get(sent.size() - 1);
	}

	@Test
	public void confirmBroadcastsMinusOneWithTheKey() {
		ShowConfirmDialogActivity activity = open(null);
		// an empty description shows the title in its place
		assertEquals("Delete?", ((TextView) activity.findViewById(R.id.activity_dialog_show_confirm_description)).getText().toString());
		activity.findViewById(R.id.activity_dialog_show_confirm_button).performClick();
		Intent result = lastBroadcast(activity);
		assertEquals("msg.colse.confirm.dialog", result.getAction());
		// 9 is a default that no button sends, so reading 9 would mean the extra was missing.
		// Confirm sends -1 and cancel sends 0.
		assertEquals(-1, result.getIntExtra("result", 9));
		assertEquals(7L, result.getLongExtra("key_value", 0));
		assertEquals("friend", result.getStringExtra("key_type"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cancelBroadcastsZeroAndBackDoesNotClose() {
		ShowConfirmDialogActivity activity = open("Remove this friend from the list");
		// Back is ignored, so the caller always gets one of the two button answers.
		activity.onBackPressed();
		assertTrue(!activity.isFinishing());
		activity.findViewById(R.id.activity_dialog_show_confirm_cancel).performClick();
		assertEquals(0, lastBroadcast(activity).getIntExtra("result", 9));
	}
}
