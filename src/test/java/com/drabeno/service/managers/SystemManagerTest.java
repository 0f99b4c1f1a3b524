/*
 * Checks that switching government shouting on replaces the ads kept for the home tab with the
 * government ad. The server holds one ordinary ad and one government ad. The main screen first
 * keeps the ordinary one; then a gov.notice.msg.update broadcast carrying gdvListLoad must leave
 * only the government ad kept under index 0.
 */
package com.drabeno.service.managers;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.caltevel.www.ZhuyeActivity;
import com.caltevel.www.entity.Adv;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.entity.PageList;
import com.drabeno.entity.User;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backend.BackendTestCase;

public class SystemManagerTest extends BackendTestCase {

	private ActivityController<ZhuyeActivity> controller;

	@After
	public void closeMainScreen() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void turningGovShoutingOnPutsTheGovAdsOnTheHomeTab() {
		server.addAdv(0, false, "http://img.example/shop.png", "", "", "", "", "");
		server.addAdv(0, true, "http://img.example/gov.png", "", "", "", "", "");
		User user = register("15700000111", "secret1");
		// The setting keys end with the user id, so they apply to this user only.
		DrabenoApplication.systemSp.edit().putBoolean("gov_hyh_open_set" + user.id, true).commit();
		controller = Robolectric.buildActivity(ZhuyeActivity.class, new Intent()).setup();
		// Waits until the first load has kept one ad under index 0 before anything is switched.
		await(() -> SystemManager.getInstance().getClientAdvList(0).size() == 1);
		// the ordinary ads that the screen loads again once the gov notices came would replace the gov ones
		awaitQuiet();
		// gov_hyh_open is turned on only after that first load, so the broadcast below is what
		// brings in the government ad.
		DrabenoApplication.systemSp.edit().putBoolean("gov_hyh_open" + user.id, true).commit();
		controller.get().sendBroadcast(new Intent("gov.notice.msg.update").putExtra("gdvListLoad", true));
		// Waits for the gov image to come first. The size check that follows shows it replaced the
		// ordinary ad and was not added beside it.
		await(() -> "http://img.example/gov.png".equals(((Adv) SystemManager.getInstance().getClientAdvList(0).get(0)).ad_litpic));
		PageList kept = SystemManager.getInstance().getClientAdvList(0);
		assertEquals(1, kept.size());
	}
}
