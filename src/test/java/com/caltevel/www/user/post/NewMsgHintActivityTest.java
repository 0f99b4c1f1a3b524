/*
 * Checks the screen that lists like and comment hints kept on the phone. A hint whose detail
 * screen returns RESULT_OK is dropped from the list. Leaving the screen clears every remaining
 * hint and announces this with a broadcast.
 */
package com.caltevel.www.user.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.caltevel.www.R;
import com.caltevel.www.entity.NearHintMsg;
import com.drabeno.service.managers.ChatManager;
import com.drabeno.service.sqlitedb.DrabenoDBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import backend.BackendTestCase;

public class NewMsgHintActivityTest extends BackendTestCase {

	/** A like/comment hint as the push receivers keep it. */
	private void hint(long nid, String nickname) {
		NearHintMsg msg = new NearHintMsg();
		msg.nid = nid;
		msg.uid = 9;
		msg.nickname = nickname;
		new DrabenoDBHelper<NearHintMsg>(NearHintMsg.class).save(msg);
	}

	@Test
	public void aRepliedHintLeavesTheListAndClosingClearsTheRest() {
		register("13800009211", "secret1");
		hint(1, "小红");
		hint(2, "小兰");
		NewMsgHintActivity activity = Robolectric.buildActivity(NewMsgHintActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.contentList);
		// There is no await here, because two rows are expected as soon as setup ends.
		assertEquals(2, MyPostMsgTest.rows(list));
		// Header count plus one selects the second hint, whose position within the data is 1.
		View row = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
		row.performClick();
		ShadowActivity shadow = shadowOf(activity);
		Intent detail = shadow.getNextStartedActivity();
		assertEquals(NearDetailActiviy.class.getName(), detail.getComponent().getClassName());
		NearHintMsg opened = (NearHintMsg) detail.getSerializableExtra("nearHintMsg");
		assertEquals(1, opened.position);
		// Feeds a RESULT_OK from the detail screen back with the same hint, in the way a sent
		// reply would.
		shadow.receiveResult(detail, Activity.RESULT_OK, new Intent().putExtra("nearHintMsg", opened));
		// Only the replied hint leaves the list.
		assertEquals(1, MyPostMsgTest.rows(list));
		activity.findViewById(R.id.leftButton).performClick();
		assertTrue(activity.isFinishing());
		List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
		// The last broadcast is the clear-hints notice, and afterwards the hint list kept by
		// ChatManager is empty.
		assertEquals("roster.like_comment_action", sent.get(sent.size() - 1).getAction());
		assertEquals(0, ChatManager.getInstance().getNearHintMsgList().size());
	}
}
