/*
 * Checks that a package-replaced broadcast sets the isAutoRun flag in the autoRunSp preferences to
 * false.
 */
package com.drabeno.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppInstallReiceiverTest {

	@Test
	public void updatedAppOnARecentSystemIsNotMarkedToRunByItself() {
		Application app = RuntimeEnvironment.getApplication();
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences prefs = app.getSharedPreferences("autoRunSp", 0);
		// The flag starts as true, so only the receiver can turn it false.
		prefs.edit().putBoolean("isAutoRun", true).commit();
		new AppInstallReiceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED));
		// contains shows the flag was written as false rather than removed, since a removed key
		// would read back as the default true.
		assertTrue(prefs.contains("isAutoRun"));
		assertFalse(prefs.getBoolean("isAutoRun", true));
	}
}
