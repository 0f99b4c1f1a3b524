/*
 * Saves a remark for a friend through NotesActivity. The remark is expected back as the action of
 * a RESULT_OK intent and in a stored friend_mark row owned by the signed-in user.
 */
package com.caltevel.www.session;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.caltevel.www.R;
import com.drabeno.entity.User;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import backend.BackendTestCase;

public class NotesActivityTest extends BackendTestCase {

	@Test
	public void savedRemarkIsStoredAndReturnedAsTheAction() {
		User friend = register("13800000101", "secret1");
		User me = register("13800000102", "secret1");
		// Opens with an empty existing remark and the friend's id as "fid".
		Intent intent = new Intent().putExtra("notes", "").putExtra("fid", friend.id);
		NotesActivity activity = Robolectric.buildActivity(NotesActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.notes_edit)).setText("老王");
		activity.findViewById(R.id.right_btn).performClick();
		await(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The saved text comes back as the intent's action, not as an extra.
		assertEquals("老王", shadowOf(activity).getResultIntent().getAction());
		Map<String, Object> mark = server.store().table("friend_mark").all().get(0);
		// The row belongs to the user registered last, the one editing.
		assertEquals(me.id, mark.get("uid"));
		assertEquals("老王", mark.get("notes"));
	}
}
