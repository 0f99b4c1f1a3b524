/*
 * Checks the message center's list of message types and the step into one type's messages. The
 * server gets one message, the center shows one row for its type with the latest title and an
 * unread dot, and tapping the row starts MessageDetailsActivity. That activity is then built from
 * the very intent the center sent.
 */
package com.caltevel.www.little.secretary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caltevel.www.R;
import com.caltevel.www.entity.MessageDetails;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.MessageApi;
import backend.BackendTestCase;

public class MessageCenterActivityTest extends BackendTestCase {

	/**
	 * Lists with headers or footers wrap their adapter, which would make counts and positions
	 * include those extra rows. Unwrapping keeps index 0 on the first real item.
	 */
	static Adapter wrapped(ListView list) {
		Adapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	@Test
	public void theMessageTypesAreListedAndATypeOpensItsMessages() {
		register("13800001201", "secret1");
		MessageApi.addMessage(server, "2", "文明城市创建", "请积极参与", "", "http://gov.example/a", "");
		MessageCenterActivity center = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
		ListView list = (ListView) center.findViewById(R.id.lvChat);
		await(() -> list.getAdapter() != null && wrapped(list).getCount() == 1);
		View row = wrapped(list).getView(0, null, list);
		// The row's title is the name mapped from type "2", not text from the message itself.
		assertEquals("政务通知", ((TextView) row.findViewById(R.id.top_title)).getText().toString());
		assertEquals("文明城市创建", ((TextView) row.findViewById(R.id.detail_message)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.unread_dot).getVisibility());

		row.findViewById(R.id.item_layout).performClick();
		Intent open = shadowOf(center).getNextStartedActivity();
		assertEquals(MessageDetailsActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("政务通知", open.getStringExtra("title"));
		assertEquals("2", open.getStringExtra("type"));

		// Passing the captured intent checks that the extras the center set are enough for the
		// details screen to load that type.
		MessageDetailsActivity details = Robolectric.buildActivity(MessageDetailsActivity.class, open).setup().get();
		ListView messages = (ListView) details.findViewById(R.id.listview);
		await(() -> messages.getAdapter() != null && wrapped(messages).getCount() == 1);
		assertEquals("请积极参与", ((MessageDetails) wrapped(messages).getItem(0)).getContent());
	}
}
