/*
 * Checks the clickable name in a comment on a nearby post. The author is renamed 小林 on the server,
 * a comment from commenter replying to author is added, and NearDetailActiviy is opened for the
 * post. The second list row holds the comment, whose text carries a ClickSpanUtil span over the
 * replied-to name. Clicking that span must open MyPostMsg for the author.
 */
package com.drabeno.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.caltevel.www.R;
import com.caltevel.www.entity.NearHintMsg;
import com.caltevel.www.user.post.MyPostMsg;
import com.caltevel.www.user.post.NearDetailActiviy;
import com.drabeno.entity.User;
import com.drabeno.widget.MyListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.BackendTestCase;
import backend.NearApi;

public class ClickSpanUtilTest extends BackendTestCase {

	@Test
	public void tappingTheRepliedToNameInACommentOpensThatUsersPosts() {
		User commenter = register("15600000101", "secret1");
		User author = register("15600000102", "secret1");
		// The nickname is changed in place on the server's user row, so the span text has a known
		// value.
		server.store().table("user").get(author.id).put("nickname", "小林");
		long nid = NearApi.addPost(server, author.id, "附近有好吃的吗", "");
		// author.id is passed as the user being replied to, whose name the span must cover.
		NearApi.addComment(server, nid, commenter.id, author.id, "巷口的面馆");
		NearHintMsg hint = new NearHintMsg();
		hint.nid = nid;
		hint.uid = commenter.id;
		NearDetailActiviy activity = Robolectric.buildActivity(NearDetailActiviy.class,
				new Intent().putExtra("nearHintMsg", hint)).setup().get();
		MyListView list = (MyListView) activity.findViewById(R.id.contentList);
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// The rows load asynchronously, so the test waits for both the post row and the comment
		// row.
		await(() -> rows.getCount() == 2);

		TextView comment = (TextView) rows.getView(1, null, list).findViewById(R.id.tv_near_content);
		Spanned text = (Spanned) comment.getText();
		// names[0] is taken as the replied-to name, and the next assertion checks that it covers
		// 小林.
		ClickSpanUtil[] names = text.getSpans(0, text.length(), ClickSpanUtil.class);
		assertEquals("小林", text.subSequence(text.getSpanStart(names[0]), text.getSpanEnd(names[0])).toString());
		// The span's onClick is called directly with the TextView instead of through a touch.
		names[0].onClick(comment);
		Intent posts = shadowOf(activity).getNextStartedActivity();
		assertEquals(MyPostMsg.class.getName(), posts.getComponent().getClassName());
		// The user id travels as the fromUid extra.
		assertEquals(author.id, posts.getLongExtra("fromUid", 0));
	}
}
