/*
 * Seeds two rebates for the signed-in user and one for a different id, opens RebateDetailActivity,
 * and expects exactly the user's two rebates, with the later-added "大米" first.
 */
package com.caltevel.www.rebate;

import static org.junit.Assert.assertEquals;

import com.caltevel.www.entity.Rebate;
import com.drabeno.entity.User;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.BackendTestCase;
import backend.SpreadApi;

public class RebateDetailActivityTest extends BackendTestCase {

	@Test
	public void listsTheUsersRebatesNewestFirst() {
		User me = register("13800000131", "secret1");
		SpreadApi.addRebate(server, me.id, "洗衣液", 1.2, 5);
		SpreadApi.addRebate(server, me.id, "大米", 3.4, 6);
		// me.id + 100 differs from the user's id, so this rebate must not be listed.
		SpreadApi.addRebate(server, me.id + 100, "别人的", 9, 6);
		RebateDetailActivity activity = Robolectric.buildActivity(RebateDetailActivity.class).setup().get();
		await(() -> activity.adapter.getCount() > 0);
		assertEquals(2, activity.adapter.getCount());
		assertEquals("大米", ((Rebate) activity.adapter.getItem(0)).name);
	}
}
