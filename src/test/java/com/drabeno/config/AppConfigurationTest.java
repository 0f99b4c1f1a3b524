/*
 * Checks that configuration values are read from the settings file, and that a drabeno.server.url
 * system property overrides the file's server URL.
 */
package com.drabeno.config;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class AppConfigurationTest {

	@After
	public void clear() {
		// Removes the override, so other tests read the file's value.
		System.clearProperty("drabeno.server.url");
	}

	@Test
	public void readsTheSettingsFileAndASystemPropertyTakesPrecedence() {
		assertEquals("android-client", AppConfiguration.getConfigValue("drabeno.oauth2.clientId"));
		assertEquals(20000, AppConfiguration.getTimeout());
		assertEquals("http://127.0.0.1:8080/", AppConfiguration.getServerUrl());
		System.setProperty("drabeno.server.url", "http://127.0.0.1:9999/");
		// The property value is returned in place of the file's value.
		assertEquals("http://127.0.0.1:9999/", AppConfiguration.getServerUrl());
	}
}
