/*
 * Checks the feedback screen. Text is trimmed before it is sent, and after the success toast the
 * box is cleared and the server holds one feedback row with the content and the user's id. Text
 * that is only spaces is refused with a string resource and nothing is stored.
 */
package com.caltevel.www.user;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.caltevel.www.R;
import com.drabeno.entity.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.BackendTestCase;

public class FeedbackActivityTest extends BackendTestCase {

	@Test
	public void sentFeedbackIsStoredAndTheBoxCleared() {
		User me = register("13800009101", "secret1");
		FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		TextView box = (TextView) activity.findViewById(R.id.feedback_content_edit);
		// The spaces around the text check that it is trimmed before it is sent.
		box.setText("  搜索太慢  ");
		activity.findViewById(R.id.feedback_submit_btn).performClick();
		await(() -> "提交成功,感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", box.getText().toString());
		Map<String, Object> row = server.store().table("feedback").all().get(0);
		// The stored content has no surrounding spaces.
		assertEquals("搜索太慢", row.get("content"));
		assertEquals(me.id, row.get("uid"));
	}

	@Test
	public void emptyFeedbackIsRefused() {
		register("13800009102", "secret1");
		FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		((TextView) activity.findViewById(R.id.feedback_content_edit)).setText("   ");
		activity.findViewById(R.id.feedback_submit_btn).performClick();
		assertEquals(activity.getString(R.string.feedback_error_empty), ShadowToast.getTextOfLatestToast());
		// A refusal never reaches the server, so the feedback table stays empty.
		assertEquals(0, server.store().table("feedback").all().size());
	}
}
