/*
 * Publishes a nearby post through NearManager as one user. It then opens CommentBoxDialog over a
 * bare Activity as a second user, types a reply and sends it. The comment listener receives the
 * stored comment as JSON. The test checks its content, sender and recipient, that the dialog has
 * closed, and that near_comment holds one row.
 */
package com.caltevel.www.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.EditText;

import com.caltevel.www.R;
import com.caltevel.www.entity.NearMsg;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.entity.User;
import com.drabeno.service.managers.NearManager;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicReference;

import backend.BackendTestCase;
import backend.NearApi;

public class CommentBoxDialogTest extends BackendTestCase {

	@Test
	public void sendsTheReplyAndHandsTheStoredCommentBack() throws Exception {
		User author = register("13800000071", "secret1");
		// A publish range of 1000 is registered first, so the post's "range" of "1000" matches an
		// existing range.
		NearApi.addPubRange(server, 1000, "1公里", "附近1公里", 1, false);
		RequestParams rp = new RequestParams();
		rp.put("content", "附近有好吃的吗");
		rp.put("long", "120.15");
		rp.put("lat", "30.25");
		rp.put("range", "1000");
		AtomicReference<DrabenoEntity_I> published = new AtomicReference<>();
		// The callback stores the entity in an AtomicReference so the test thread can wait on it.
		// Failures are ignored, so a failed publish shows up as await never getting a value.
		NearManager.getInstance().publishNearMsg(rp, new DrabenoManager_I.OnAsynGetOneListener() {
			@Override
			public void OnGetOneDone(DrabenoEntity_I entity) {
				published.set(entity);
			}

			@Override
			public void OnAsynRequestFail(String code, String msg) {
			}
		});
		long postId = ((NearMsg) await(published)).id;
		// This user is registered after publishing, and the comment's uid is expected to be
		// theirs, so the reply goes out as the user registered last.
		User me = register("13800000072", "secret1");

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CommentBoxDialog box = new CommentBoxDialog(activity, android.R.style.Theme_Dialog);
		// msgId, toUid and hint are set before showDialog so the shown dialog uses them.
		box.msgId = postId;
		box.toUid = author.id;
		box.hint = "回复作者";
		box.showDialog();
		AtomicReference<JSONObject> answer = new AtomicReference<>();
		// The listener is set before the click so the reply is captured.
		box.setCommentListener(answer::set);
		((EditText) box.findViewById(R.id.comment_edit)).setText("巷口的面馆");
		box.findViewById(R.id.comment_send_btn).performClick();

		JSONObject comment = await(answer);
		assertEquals("巷口的面馆", comment.getString("content"));
		assertEquals(me.id, comment.getLong("uid"));
		assertEquals(author.id, comment.getLong("to_uid"));
		assertFalse(box.isShowing());
		assertEquals(1, server.store().table("near_comment").all().size());
	}
}
