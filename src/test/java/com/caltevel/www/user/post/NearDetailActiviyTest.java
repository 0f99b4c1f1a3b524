/*
 * Checks the post detail screen when it is opened from a comment hint. It lists the post and its
 * comment, and it opens a reply box addressed to the commenter. After a reply is sent, the screen
 * closes with RESULT_OK, hands the hint back and stores the reply addressed to the commenter.
 * openCommentedPost builds the shared setup and keeps the hint in a field for later checks.
 */
package com.caltevel.www.user.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.caltevel.www.R;
import com.caltevel.www.entity.NearHintMsg;
import com.drabeno.entity.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import backend.BackendTestCase;
import backend.NearApi;

public class NearDetailActiviyTest extends BackendTestCase {

	/**
	 * Set by openCommentedPost, so a test can compare the stored reply against the hint the screen
	 * was opened with.
	 */
	private NearHintMsg hint;

	/** The author (logged in) opens the hint that 阿周 commented on the post. */
	private NearDetailActiviy openCommentedPost() {
		User commenter = register("13800000151", "secret1");
		User author = register("13800000152", "secret1");
		// The nicknames are written straight into the server's user rows, because the texts
		// checked below contain them.
		server.store().table("user").get(commenter.id).put("nickname", "阿周");
		server.store().table("user").get(author.id).put("nickname", "小林");
		long nid = NearApi.addPost(server, author.id, "附近有好吃的吗", "");
		NearApi.addComment(server, nid, commenter.id, author.id, "巷口的面馆");
		hint = new NearHintMsg();
		hint.nid = nid;
		hint.uid = commenter.id;
		hint.nickname = "阿周";
		// An arbitrary position that the screen must return unchanged in its result.
		hint.position = 3;
		NearDetailActiviy activity = Robolectric.buildActivity(NearDetailActiviy.class,
				new Intent().putExtra("nearHintMsg", hint)).setup().get();
		// Two rows are expected: the post itself and its single comment.
		await(() -> activity.adapter.getCount() == 2);
		return activity;
	}

	/**
	 * Renders a fresh view for the given row and reads its content text.
	 */
	private static String rowText(NearDetailActiviy activity, int row) {
		return ((TextView) activity.adapter.getView(row, null, activity.listView)
				.findViewById(R.id.tv_near_content)).getText().toString();
	}

	@Test
	public void showsThePostWithItsCommentsAndOffersAReplyToTheCommenter() {
		NearDetailActiviy activity = openCommentedPost();
		assertEquals("附近有好吃的吗", rowText(activity, 0));
		// The comment row puts the name of the user it was addressed to, here the author, in front
		// of the content.
		assertEquals("回复 小林：巷口的面馆", rowText(activity, 1));
		Dialog box = ShadowDialog.getLatestDialog();
		assertTrue(box.isShowing());
		// The reply box is already showing on open, and its hint names the commenter from the
		// NearHintMsg.
		assertEquals("回复阿周", ((EditText) box.findViewById(R.id.comment_edit)).getHint().toString());
	}

	@Test
	public void sentReplyClosesTheScreenWithTheHint() {
		NearDetailActiviy activity = openCommentedPost();
		Dialog box = ShadowDialog.getLatestDialog();
		((EditText) box.findViewById(R.id.comment_edit)).setText("谢谢推荐");
		box.findViewById(R.id.comment_send_btn).performClick();
		await(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		NearHintMsg returned = (NearHintMsg) shadowOf(activity).getResultIntent().getSerializableExtra("nearHintMsg");
		assertEquals(3, returned.position);
		// Index 1 is used because the comment made in setup is row 0 of the comment table.
		Map<String, Object> reply = server.store().table("near_comment").all().get(1);
		assertEquals("谢谢推荐", reply.get("content"));
		// The reply goes to the commenter named in the hint, not to the post's author.
		assertEquals(hint.uid, reply.get("to_uid"));
	}
}
