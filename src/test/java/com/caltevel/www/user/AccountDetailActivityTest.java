/*
 * Checks paging on the account detail list. 21 deposits fill a first page of 20 rows, the footer's
 * more button loads the 21st, and a long downward drag reloads from page one. touch sends raw
 * motion events straight to the list to act out that drag.
 */
package com.caltevel.www.user;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;

import com.caltevel.www.R;
import com.drabeno.entity.User;
import com.drabeno.widget.MyListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.AccountApi;
import backend.BackendTestCase;

public class AccountDetailActivityTest extends BackendTestCase {

	private static int rows(MyListView list) {
		// The list's adapter wraps the records together with header and footer views, so the
		// wrapped adapter counts only records.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static void touch(MyListView list, int action, float y) {
		long now = SystemClock.uptimeMillis();
		// Builds a touch at x 50 and the given y with the current uptime, gives it straight to
		// onTouchEvent, then recycles it.
		MotionEvent e = MotionEvent.obtain(now, now, action, 50, y, 0);
		list.onTouchEvent(e);
		e.recycle();
	}

	@Test
	public void moreRowsLoadFromTheFooterAndPullingDownStartsAgainAtPageOne() {
		User me = register("13400000001", "secret1");
		for (int i = 0; i < 21; i++)
			AccountApi.deposit(server, me.id, 1, "top-up " + i);
		AccountDetailActivity activity = Robolectric.buildActivity(AccountDetailActivity.class).setup().get();
		MyListView list = (MyListView) activity.findViewById(R.id.index_list);
		await(() -> rows(list) == 20);

		list.findViewById(R.id.listview_footer_more).performClick();
		await(() -> rows(list) == 21);

		touch(list, MotionEvent.ACTION_DOWN, 10);
		// Moves in steps of 50 from y 60 to 910, which is 18 moves and a 900-pixel downward drag
		// from the touch at y 10.
		for (int y = 60; y <= 910; y += 50)
			touch(list, MotionEvent.ACTION_MOVE, y);
		touch(list, MotionEvent.ACTION_UP, 910);
		await(() -> rows(list) == 20);
		// After the drag, page is back at 1 and the list holds only the first 20 records.
		assertEquals(1, activity.page);
	}
}
