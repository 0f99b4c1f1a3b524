/*
 * Drives the nearby tab of ZhuyeActivity. The first test posts through PostMsg as one user at one
 * position, then switches user and position, opens the tab and expects the post in the list. The
 * second seeds a post and a comment on it, then opens the tab, which is expected to show the
 * new-message bar; clicking the bar opens NewMsgHintActivity. The main-screen controller is kept
 * in a field so the @After method can tear it down.
 */
package com.caltevel.www.nearby;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.caltevel.www.R;
import com.caltevel.www.ZhuyeActivity;
import com.caltevel.www.entity.PubRange;
import com.caltevel.www.user.post.NewMsgHintActivity;
import com.caltevel.www.user.post.PostMsg;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.entity.User;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backend.BackendTestCase;
import backend.NearApi;

public class NearbyFramgentTest extends BackendTestCase {

	private ActivityController<ZhuyeActivity> controller;

	@After
	public void closeMainScreen() {
		if (controller != null) {
			// Running pause, stop and destroy ends the main screen's lifecycle, so the next test
			// starts from a screen it builds itself.
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void aPostShowsInTheNearbyTabOfSomeoneCloseBy() {
		register("13800002001", "secret1");
		NearApi.addPubRange(server, 3000, "3公里", "附近3公里", 1, false);
		// The poster's position is stored as strings under "long" and "lat" in systemSp before
		// PostMsg is built.
		DrabenoApplication.systemSp.edit().putString("long", "120.1551").putString("lat", "30.2741").commit();
		PubRange range = new PubRange();
		// The range matches the 3000 registered above, so the post reaches anyone within that
		// distance.
		range.range = 3000;
		range.rangetitle = "3公里";
		PostMsg post = Robolectric.buildActivity(PostMsg.class, new Intent().putExtra("pubRange", range)).setup().get();
		((EditText) post.findViewById(R.id.post_msg_content_edit)).setText("有人一起打球吗");
		post.findViewById(R.id.right_btn).performClick();
		await(post::isFinishing);

		register("13800002002", "secret1");
		// The reader is about 0.66 km north and 0.47 km east of the poster, roughly 0.8 km in all,
		// well inside the 3000 range. For example, 0.0059 degrees of latitude times 111 km gives
		// 0.66 km.
		DrabenoApplication.systemSp.edit().putString("long", "120.16").putString("lat", "30.28").commit();
		controller = Robolectric.buildActivity(ZhuyeActivity.class).setup();
		controller.get().findViewById(R.id.nearby).performClick();
		NearbyFramgent tab = NearbyFramgent.getInstance();
		// The tab's adapter is null until the tab has loaded, so it is checked before its count.
		await(() -> tab.adapter != null && tab.adapter.getCount() == 1);
		View row = tab.adapter.getView(0, null, tab.listView);
		assertEquals("有人一起打球吗", ((TextView) row.findViewById(R.id.tv_near_content)).getText().toString());
		// A non-empty list hides the empty view.
		assertEquals(View.GONE, tab.emptyView.getVisibility());
	}

	@Test
	public void aCommentOnMyPostShowsTheCountBarThatOpensTheHints() {
		User friend = register("13800002003", "secret1");
		User me = register("13800002004", "secret1");
		long post = NearApi.addPost(server, me.id, "今天天气好", "");
		NearApi.addComment(server, post, friend.id, me.id, "是啊");
		controller = Robolectric.buildActivity(ZhuyeActivity.class, new Intent().putExtra("goTab", "nearby")).setup();
		ZhuyeActivity activity = controller.get();
		TextView bar = (TextView) activity.findViewById(R.id.tv_near_new_msg);
		View empty = activity.findViewById(R.id.layout_empty_post_nearby);
		// the post was made without a position, so it reaches nobody's tab: the list comes back empty
		await(() -> bar.getVisibility() == View.VISIBLE && empty.getVisibility() == View.VISIBLE);
		assertEquals("1条新消息", bar.getText().toString());
		// Drains intents started while the screen was set up, so the next started intent can only
		// come from the bar click.
		while (shadowOf(activity).getNextStartedActivity() != null) {
		}
		bar.performClick();
		assertEquals(NewMsgHintActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Clicking the bar also hides it.
		assertEquals(View.GONE, bar.getVisibility());
	}
}
