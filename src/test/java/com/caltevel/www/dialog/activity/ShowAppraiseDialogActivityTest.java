/*
 * Checks ShowAppraiseDialogActivity, which shows a rating form in a dialog titled from the title
 * extra and stores a rating for the gs_id record. The test picks a radio button and types a
 * comment, then confirms. It waits for the activity to finish after the server answers and reads
 * back the single statistics_comment row.
 */
package com.caltevel.www.dialog.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.caltevel.www.R;
import com.drabeno.entity.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import backend.BackendTestCase;

public class ShowAppraiseDialogActivityTest extends BackendTestCase {

	@Test
	public void chosenRatingAndCommentAreStoredForTheRecord() {
		User me = register("13600000001", "secret1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowAppraiseDialogActivity.class)
				.putExtra("title", "Water office").putExtra("gs_id", 7L);
		ShowAppraiseDialogActivity activity = Robolectric.buildActivity(ShowAppraiseDialogActivity.class, intent)
				.setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Water office", ((TextView) dialog.findViewById(R.id.gov_comment_title)).getText().toString());
		// Back is ignored while the form is up, so the confirm button is the only way out of the
		// screen.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());

		((RadioButton) dialog.findViewById(R.id.gov_comment_radio2)).setChecked(true);
		((EditText) dialog.findViewById(R.id.gov_comment_et)).setText("slow but fair");
		dialog.findViewById(R.id.btn_confirm).performClick();
		await(activity::isFinishing);

		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		List<Map<String, Object>> rows = server.store().table("statistics_comment").all();
		assertEquals(1, rows.size());
		// Checking gov_comment_radio2 is stored as a score of 3.
		assertEquals(3, ((Number) rows.get(0).get("score")).intValue());
		assertEquals("slow but fair", rows.get(0).get("comment"));
		// The uid comes from the signed-in user; none of the extras carries it.
		assertEquals(me.id, ((Number) rows.get(0).get("uid")).longValue());
	}
}
