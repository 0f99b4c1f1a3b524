/*
 * Tests the withdrawal list screen. Withdrawals are seeded through WalletApi.addTakeit, and
 * firstAdapter is read once it holds the expected count. pull fakes a pull-down gesture on the
 * MyListView by feeding touch events straight to it, which reloads the first page. The last test
 * checks that a pull made while offline does not block a later one.
 */
package com.caltevel.www.mywallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.caltevel.www.entity.ExtractionMoney;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.entity.User;
import com.drabeno.widget.MyListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.BackendTestCase;
import backend.WalletApi;

public class ExtractioMoneyActivityTest extends BackendTestCase {

	@Test
	public void listsTheWithdrawalsBeingPaidOutNewestFirst() {
		User user = register("13800000061", "secret1");
		// Two records have 1 as the last argument and one has 2; only the first two are listed,
		// and the newest of them, 12.5, comes first.
		WalletApi.addTakeit(server, user.id, "6228480012345678901", 30, 1);
		WalletApi.addTakeit(server, user.id, "6228480012345678901", 12.5, 1);
		WalletApi.addTakeit(server, user.id, "6228480012345678901", 99, 2);
		ExtractioMoneyActivity activity = Robolectric.buildActivity(ExtractioMoneyActivity.class).setup().get();
		// firstAdapter is null until the first page arrives, so it is checked for null before its
		// count is read.
		await(() -> activity.firstAdapter != null && activity.firstAdapter.getCount() == 2);
		assertEquals(12.5, ((ExtractionMoney) activity.firstAdapter.getItem(0)).money, 0.001);
	}

	private static void touch(MyListView list, int action, float y) {
		// The down time and the event time share the current uptime. The event goes straight to
		// onTouchEvent, skipping dispatch, and is recycled afterwards because obtain takes it from
		// a pool.
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, 50, y, 0);
		list.onTouchEvent(e);
		e.recycle();
	}

	@Test
	public void pullingDownReloadsTheFirstPage() {
		User user = register("15200000131", "secret1");
		WalletApi.addTakeit(server, user.id, "6228480012345678901", 30, 1);
		ExtractioMoneyActivity activity = Robolectric.buildActivity(ExtractioMoneyActivity.class).setup().get();
		await(() -> activity.firstAdapter != null && activity.firstAdapter.getCount() == 1);
		WalletApi.addTakeit(server, user.id, "6228480012345678901", 12.5, 1);

		pull(activity.firstList);
		await(() -> activity.firstAdapter.getCount() == 2);
		assertEquals(12.5, ((ExtractionMoney) activity.firstAdapter.getItem(0)).money, 0.001);
	}

	private static void pull(MyListView list) {
		touch(list, MotionEvent.ACTION_DOWN, 10);
		// After the down at y=10, the drag moves from y=60 to y=910 in 50-pixel steps, 18 moves in
		// all, and the up comes at the last position.
		for (int y = 60; y <= 910; y += 50)
			touch(list, MotionEvent.ACTION_MOVE, y);
		touch(list, MotionEvent.ACTION_UP, 910);
	}

	@Test
	public void aPullWithoutNetworkLeavesTheListReadyForTheNextPull() {
		User user = register("15200000132", "secret1");
		WalletApi.addTakeit(server, user.id, "6228480012345678901", 30, 1);
		ExtractioMoneyActivity activity = Robolectric.buildActivity(ExtractioMoneyActivity.class).setup().get();
		await(() -> activity.firstAdapter != null && activity.firstAdapter.getCount() == 1);
		ConnectivityManager manager = (ConnectivityManager) DrabenoApplication.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is kept so it can be restored after the offline pull.
		NetworkInfo online = manager.getActiveNetworkInfo();
		// A null active network makes the device look offline for the first pull.
		shadowOf(manager).setActiveNetworkInfo(null);
		pull(activity.firstList);
		// idle() runs whatever the offline pull posted before the network comes back.
		shadowOf(Looper.getMainLooper()).idle();

		shadowOf(manager).setActiveNetworkInfo(online);
		WalletApi.addTakeit(server, user.id, "6228480012345678901", 12.5, 1);
		// This second pull can load the new record only if the list left its refreshing state
		// after the offline attempt.
		pull(activity.firstList);
		await(() -> activity.firstAdapter.getCount() == 2);
	}
}
