/*
 * Looks up string settings. getConfigValue checks the system properties first and falls back to
 * the properties file, which getProperties loads once and caches for the process. The named
 * getters only choose the key; getTimeout also parses the value as an int.
 */
package com.drabeno.config;

import java.io.InputStream;
import java.util.Properties;

/**
 * Settings of the app, read from the classpath resource "/drabeno.properties". A Java system
 * property of the same key takes precedence over the file (e.g. to point the server URL at
 * another host or port).
 */
public class AppConfiguration {

	private static final String CONFIG_FILE = "/drabeno.properties";

	private static Properties properties;

	/**
	 * Synchronized so that concurrent first calls load the file only once; a missing or unreadable
	 * file leaves an empty cache that is never reloaded.
	 */
	private static synchronized Properties getProperties() {
		if (properties == null) {
			Properties p = new Properties();
			InputStream in = AppConfiguration.class.getResourceAsStream(CONFIG_FILE);
			// With no resource found, every file lookup returns null.
			if (in != null) {
				try {
					p.load(in);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						in.close();
					} catch (Exception e) {
					}
				}
			}
			properties = p;
		}
		return properties;
	}

	/**
	 * Value of a key: the system property if set, else the settings file; null if neither has it.
	 */
	public static String getConfigValue(String key) {
		String value = System.getProperty(key);
		if (value != null) {
			return value;
		}
		value = getProperties().getProperty(key);
		// Values from the file are trimmed; system property values are returned as set.
		return value == null ? null : value.trim();
	}

	/** Base URL of the server, ending with "/". */
	public static String getServerUrl() {
		return getConfigValue("drabeno.server.url");
	}

	/** Path of the JSON API under the server URL (prefixed to "api/..." request paths). */
	public static String getApiPath() {
		return getConfigValue("drabeno.api.path");
	}

	/** Path of the web pages under the server URL. */
	public static String getServicePath() {
		return getConfigValue("drabeno.service.path");
	}

	/** Path of the static resources (images) under the server URL. */
	public static String getResourcePath() {
		return getConfigValue("drabeno.resource.path");
	}

	/** Bare host name (and port) for https requests. */
	public static String getHttpsHost() {
		return getConfigValue("drabeno.https.host");
	}

	/** Timeout of HTTP requests in milliseconds. */
	public static int getTimeout() {
		// Throws NumberFormatException when the key is missing or its value is not an integer.
		return Integer.parseInt(getConfigValue("drabeno.timeout"));
	}

	/** Business id under which the offline push token is registered with the IM service. */
	public static String getBussId() {
		return getConfigValue("drabeno.push.bussId");
	}
}
