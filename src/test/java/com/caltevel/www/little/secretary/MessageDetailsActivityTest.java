/*
 * Checks the tap behaviour of a message list for one type: a message with a link opens it in
 * WebViewActivity, and one without shows a toast. Two type-1 messages are seeded, one with a URL
 * and one without.
 */
package com.caltevel.www.little.secretary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.caltevel.www.R;
import com.caltevel.www.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.BackendTestCase;
import backend.MessageApi;

public class MessageDetailsActivityTest extends BackendTestCase {

	static Adapter wrapped(ListView list) {
		Adapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	@Test
	public void aSystemMessageWithALinkOpensItsPageAndOneWithoutSaysSo() {
		register("13800001401", "secret1");
		// The fifth argument is the link. The second message leaves it empty and so cannot be
		// opened.
		MessageApi.addMessage(server, "1", "版本更新", "新版已发布", "", "http://news.example/1", "");
		MessageApi.addMessage(server, "1", "欢迎", "欢迎使用", "", "", "");
		Intent start = new Intent().putExtra("title", "系统通知").putExtra("type", "1");
		MessageDetailsActivity details = Robolectric.buildActivity(MessageDetailsActivity.class, start).setup().get();
		ListView list = (ListView) details.findViewById(R.id.listview);
		await(() -> list.getAdapter() != null && wrapped(list).getCount() == 2);
		// The list order is not assumed. The position of the linked message is found by its title,
		// and the other one is at 1 - linked.
		int linked = "版本更新".equals(((com.caltevel.www.entity.MessageDetails) wrapped(list).getItem(0)).getTitle()) ? 0 : 1;

		wrapped(list).getView(linked, null, list).performClick();
		Intent open = shadowOf(details).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
		// The web screen's title is passed as the "state" extra.
		assertEquals("系统通知详情", open.getStringExtra("state"));
		assertEquals("http://news.example/1", open.getStringExtra("url"));

		wrapped(list).getView(1 - linked, null, list).performClick();
		assertEquals("此消息不能跳转！", ShadowToast.getTextOfLatestToast());
	}
}
