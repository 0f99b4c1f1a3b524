/*
 * Checks the publish screen. Given a publish range and a stored location, it sends the typed text
 * as a post by the signed-in user and closes with RESULT_OK.
 */
package com.caltevel.www.user.post;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.caltevel.www.R;
import com.caltevel.www.entity.PubRange;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.entity.User;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import backend.BackendTestCase;
import backend.NearApi;

public class PostMsgTest extends BackendTestCase {

	@Test
	public void publishesInTheChosenRangeAndReturnsOk() {
		User me = register("13800000141", "secret1");
		NearApi.addPubRange(server, 3000, "3公里", "附近3公里", 1, false);
		// A location is put in the app's system preferences before the screen starts.
		DrabenoApplication.systemSp.edit().putString("long", "120.15").putString("lat", "30.25").commit();
		PubRange range = new PubRange();
		range.range = 3000;
		range.rangetitle = "3公里";
		// The chosen range arrives as a serialized PubRange extra.
		PostMsg activity = Robolectric.buildActivity(PostMsg.class, new Intent().putExtra("pubRange", range)).setup().get();
		((EditText) activity.findViewById(R.id.post_msg_content_edit)).setText("有人一起打球吗");
		activity.findViewById(R.id.right_btn).performClick();
		// Polls until the screen finishes; after that, the server's table must hold the post.
		await(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// Row 0 is read because this is the only post in the test's store.
		Map<String, Object> post = server.store().table("near_msg").all().get(0);
		assertEquals(me.id, post.get("uid"));
		assertEquals("有人一起打球吗", post.get("content"));
	}
}
