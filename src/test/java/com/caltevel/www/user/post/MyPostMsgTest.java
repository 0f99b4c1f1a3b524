/*
 * Checks the post list screen. Without extras it shows only the signed-in user's posts under one
 * title, and with a fromUid extra it shows that user's posts under another title. Tapping a row
 * opens the post detail, which carries the post's ids. The rows helper is also used by other tests
 * in this package.
 */
package com.caltevel.www.user.post;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.caltevel.www.R;
import com.caltevel.www.entity.NearHintMsg;
import com.drabeno.entity.User;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.BackendTestCase;
import backend.NearApi;

public class MyPostMsgTest extends BackendTestCase {

	/**
	 * Counts data rows only, because the adapter count includes header and footer views. With one
	 * header, one footer and one post, the adapter reports 3 and this returns 1. It returns 0
	 * while no adapter is set, so await can poll before loading has finished.
	 */
	static int rows(ListView list) {
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void myPostsListsOnlyMine() {
		User other = register("13800009191", "secret1");
		User me = register("13800009192", "secret1");
		// Two posts by different users exist, and the one-row expectation below allows only one of
		// them in the list.
		NearApi.addPost(server, me.id, "今天跑了十公里", "");
		NearApi.addPost(server, other.id, "别人的帖子", "");
		MyPostMsg activity = Robolectric.buildActivity(MyPostMsg.class).setup().get();
		assertEquals(activity.getString(R.string.my_post_title),
				((TextView) activity.findViewById(R.id.main_title_layout_title)).getText().toString());
		ListView list = (ListView) activity.findViewById(R.id.my_post_list);
		await(() -> rows(list) == 1);
	}

	@Test
	public void someonesWallListsTheirPosts() {
		User other = register("13800009193", "secret1");
		// The posts belong to the fromUid user, not to the account registered here.
		register("13800009194", "secret1");
		NearApi.addPost(server, other.id, "一", "");
		NearApi.addPost(server, other.id, "二", "");
		MyPostMsg activity = Robolectric.buildActivity(MyPostMsg.class,
				new Intent().putExtra("fromUid", other.id)).setup().get();
		assertEquals(activity.getString(R.string.his_post_title),
				((TextView) activity.findViewById(R.id.main_title_layout_title)).getText().toString());
		ListView list = (ListView) activity.findViewById(R.id.my_post_list);
		// Both posts of the wall owner must be listed.
		await(() -> rows(list) == 2);
	}

	@Test
	public void tappingAPostOpensItsDetail() {
		User me = register("15300000109", "secret1");
		long nid = NearApi.addPost(server, me.id, "今天跑了十公里", "");
		MyPostMsg activity = Robolectric.buildActivity(MyPostMsg.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.my_post_list);
		await(() -> rows(list) == 1);
		// The position skips the header views, so the click lands on the first post and not on a
		// header.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(NearDetailActiviy.class.getName(), detail.getComponent().getClassName());
		// The detail screen receives the post id and the author's uid through a serialized
		// NearHintMsg.
		NearHintMsg hint = (NearHintMsg) detail.getSerializableExtra("nearHintMsg");
		assertEquals(nid, hint.nid);
		assertEquals(me.id, hint.uid);
	}
}
