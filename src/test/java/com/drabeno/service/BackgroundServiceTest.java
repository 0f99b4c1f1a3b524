/*
 * Checks that creating the background service records it in a static instance, and that the binder
 * it returns points at that same service.
 */
package com.drabeno.service;

import static org.junit.Assert.assertSame;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {

	@Test
	public void boundClientReachesTheRunningService() {
		// create() runs the service's onCreate before the binder is requested.
		BackgroundService service = Robolectric.buildService(BackgroundService.class).create().get();
		BackgroundService.LocalBinder binder = (BackgroundService.LocalBinder) service
				.onBind(new Intent(RuntimeEnvironment.getApplication(), BackgroundService.class));
		// The binder exposes the very service object, not a copy.
		assertSame(service, binder.service);
		assertSame(service, BackgroundService.instance);
	}
}
