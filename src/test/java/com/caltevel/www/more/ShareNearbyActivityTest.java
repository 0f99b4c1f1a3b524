/*
 * Drives ShareNearbyActivity with a page's title, content, url and image passed as extras, after
 * two publish ranges are configured on the backend. The test types a message and commits once the
 * location label is filled. It then checks the "near_msg" row the backend stored and the NearMsg
 * returned in the result intent.
 */
package com.caltevel.www.more;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.caltevel.www.R;
import com.caltevel.www.entity.NearMsg;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import backend.BackendTestCase;
import backend.NearApi;

public class ShareNearbyActivityTest extends BackendTestCase {

	@Test
	public void sharedPageIsPublishedInTheWidestRangeAndHandedBack() throws Exception {
		register("13900000002", "secret2");
		// Two ranges, 1000 and 5000, with order values 1 and 2. The assertion below expects the
		// post to use 5000, the larger one.
		NearApi.addPubRange(server, 1000, "1公里", "", 1, false);
		NearApi.addPubRange(server, 5000, "5公里", "", 2, false);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareNearbyActivity.class)
				.putExtra("title", "Shop A").putExtra("content", "Fresh fish").putExtra("url", "http://s/a")
				.putExtra("img_src", "http://s/a.png");
		ShareNearbyActivity activity = Robolectric.buildActivity(ShareNearbyActivity.class, intent).setup().get();
		TextView place = (TextView) activity.findViewById(R.id.share_txt_location);
		// The commit is pressed only after the location label shows a place. The await condition
		// requires it to contain "Hangzhou".
		await(() -> place.getText().toString().contains("Hangzhou"));

		((EditText) activity.findViewById(R.id.share_edittext_message)).setText("Look at this");
		activity.findViewById(R.id.share_btn_commit).performClick();
		await(activity::isFinishing);

		// get(0) assumes this post is the only row in the table.
		Map<String, Object> post = server.store().table("near_msg").all().get(0);
		assertEquals(5000L, ((Number) post.get("range")).longValue());
		assertEquals("Look at this", post.get("content"));
		// share_pageinfo is stored as a JSON string. Its "url" must be the url extra the screen
		// was started with.
		assertEquals("http://s/a", new JSONObject(String.valueOf(post.get("share_pageinfo"))).getString("url"));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		NearMsg msg = (NearMsg) shadowOf(activity).getResultIntent().getSerializableExtra("nearMsg");
		// The returned NearMsg must carry the id the backend gave the stored row. The result is
		// therefore built from the saved message, not only from the input.
		assertEquals(((Number) post.get("id")).longValue(), msg.id);
	}
}
