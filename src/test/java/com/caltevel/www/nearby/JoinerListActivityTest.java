/*
 * Seeds users, an activity and activity_join rows straight into the server store, then opens
 * JoinerListActivity as the organiser. onlyJoiner unwraps the list and waits until it holds
 * exactly one joiner, then returns that row. The first test checks that the nickname from the user
 * table shows, and that clicking the row opens BaomingInfoActivity with the phone and content from
 * the join row. The second checks that a joiner with no head set gets the server's default head,
 * shown 96 pixels wide, both in the list and on the info screen.
 */
package com.caltevel.www.nearby;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caltevel.www.R;
import com.caltevel.www.entity.Joiner;
import com.drabeno.entity.User;
import com.drabeno.service.DrabenoService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import backend.BackendTestCase;
import backend.NearApi;

public class JoinerListActivityTest extends BackendTestCase {

	/** The one row of the joiner list, once the list has it. */
	private static View onlyJoiner(JoinerListActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.list);
		// The list's adapter is a HeaderViewListAdapter, so the wrapped adapter is used. Its count
		// then counts only joiners, and position 0 is the first joiner rather than a header.
		ListAdapter joiners = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		await(() -> joiners.getCount() == 1);
		// Passing null as convertView makes the adapter build a fresh row instead of reusing one.
		return joiners.getView(0, null, list);
	}

	@Test
	public void theOrganiserSeesWhoJoinedAndOpensTheirSignUp() {
		User joiner = register("13800000102", "secret1");
		// The head and nickname are written into the stored user row after registration, so the
		// list can only show them by reading the store.
		server.store().table("user").get(joiner.id).put("head", "http://img.test/head.jpg");
		server.store().table("user").get(joiner.id).put("nickname", "小红");
		User organiser = register("13800000101", "secret1");
		long now = System.currentTimeMillis() / 1000;
		long activityId = NearApi.addActivity(server, organiser.id, "读书会", "", "", now + 3600, now + 7200, "图书馆",
				30.25, 120.15, 10);
		Map<String, Object> join = new LinkedHashMap<>();
		join.put("activity_id", activityId);
		join.put("uid", joiner.id);
		join.put("phone", "13900000001");
		join.put("content", "带两本书");
		// The join row is inserted directly rather than through the sign-up screen, so the list is
		// tested on its own.
		server.store().table("activity_join").insert(join);
		JoinerListActivity activity = Robolectric.buildActivity(JoinerListActivity.class,
				new Intent().putExtra("activity_id", activityId).putExtra("uid", organiser.id)).setup().get();
		View row = onlyJoiner(activity);
		assertEquals("小红", ((TextView) row.findViewById(R.id.name)).getText().toString());
		row.findViewById(R.id.container).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(BaomingInfoActivity.class.getName(), next.getComponent().getClassName());
		// The Joiner is expected to carry content and phone taken from the join row, not from the
		// user row.
		Joiner shown = (Joiner) next.getSerializableExtra("Joiner");
		assertEquals("带两本书", shown.content);
		assertEquals("13900000001", shown.phone);
	}

	/** True once the view shows the server's default head, a 96-pixel square. */
	private static boolean showsDefaultHead(ImageView view) {
		// Each call idles the main looper for 300 ms so posted image-loading work can run. Since
		// await repeats the check, the image gets several chances to arrive.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return view.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 96;
	}

	@Test
	public void aNewUsersDefaultHeadShowsInTheListAndTheSignUp() {
		User joiner = register("13800000104", "secret1");
		User organiser = register("13800000103", "secret1");
		long now = System.currentTimeMillis() / 1000;
		long activityId = NearApi.addActivity(server, organiser.id, "读书会", "", "", now + 3600, now + 7200, "图书馆",
				30.25, 120.15, 10);
		Map<String, Object> join = new LinkedHashMap<>();
		join.put("activity_id", activityId);
		join.put("uid", joiner.id);
		// This join row has no phone or content, and the joiner has no head set, so the default
		// image is the only one there is to show.
		server.store().table("activity_join").insert(join);
		JoinerListActivity activity = Robolectric.buildActivity(JoinerListActivity.class,
				new Intent().putExtra("activity_id", activityId).putExtra("uid", organiser.id)).setup().get();
		View row = onlyJoiner(activity);
		await(() -> showsDefaultHead((ImageView) row.findViewById(R.id.avatar)));
		row.findViewById(R.id.container).performClick();
		// The intent the list started is reused to build the info screen, so that screen gets
		// exactly the Joiner the list sent.
		BaomingInfoActivity info = Robolectric.buildActivity(BaomingInfoActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		await(() -> showsDefaultHead((ImageView) info.findViewById(R.id.user_head)));
	}
}
