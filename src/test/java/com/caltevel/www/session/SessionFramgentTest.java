/*
 * Saves shouts into the local database through DrabenoDBHelper before opening ZhuyeActivity on its
 * session tab. It expects the tab to list only the shout whose myuid is the signed-in user's. The
 * second test checks that hintButton opens LittleSecretaryActivity. The main-screen controller is
 * torn down after each test.
 */
package com.caltevel.www.session;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.caltevel.www.ZhuyeActivity;
import com.caltevel.www.entity.ShoutContent;
import com.drabeno.entity.User;
import com.drabeno.service.sqlitedb.DrabenoDBHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backend.BackendTestCase;

public class SessionFramgentTest extends BackendTestCase {

	private ActivityController<ZhuyeActivity> controller;

	@After
	public void closeMainScreen() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void theSessionTabListsTheStoredShouts() {
		User user = register("13800003001", "secret1");
		DrabenoDBHelper<ShoutContent> helper = new DrabenoDBHelper<ShoutContent>(ShoutContent.class);
		ShoutContent mine = new ShoutContent();
		mine.myuid = user.id;
		mine.hyhid = 7;
		mine.caption = "哪里有修车的";
		mine.ctime = System.currentTimeMillis() / 1000;
		mine.updateTime = System.currentTimeMillis();
		// The shout is stored locally before the main screen exists, so the tab can read it on its
		// first load.
		helper.save(mine);
		ShoutContent other = new ShoutContent();
		// myuid of user.id + 1 belongs to someone else, so this shout must not appear.
		other.myuid = user.id + 1;
		other.hyhid = 8;
		other.caption = "别人的";
		helper.save(other);
		// The helper is closed before the screen opens.
		helper.close();
		controller = Robolectric.buildActivity(ZhuyeActivity.class, new Intent().putExtra("goTab", "session")).setup();
		SessionFramgent session = SessionFramgent.getInstance();
		// There is no wait: the list is expected to be filled by the time setup returns.
		assertEquals(1, session.adapter.getCount());
		assertEquals("哪里有修车的", ((ShoutContent) session.adapter.getItem(0)).caption);
	}

	@Test
	public void theSecretaryButtonOpensTheLittleSecretary() {
		register("15000000106", "secret1");
		controller = Robolectric.buildActivity(ZhuyeActivity.class, new Intent().putExtra("goTab", "session")).setup();
		// Drains intents started during setup, so the next started intent comes from the button
		// click.
		while (shadowOf(controller.get()).getNextStartedActivity() != null) {
		}
		SessionFramgent.getInstance().hintButton.performClick();
		assertEquals(com.caltevel.www.little.secretary.LittleSecretaryActivity.class.getName(),
				shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
	}
}
