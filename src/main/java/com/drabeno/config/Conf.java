package com.drabeno.config;

/**
 * Timing and account constants of the app.
 */
public class Conf {

	/** Seconds before another verification code may be requested. */
	public static final int VERIFY_CODE_SECONDS = 60;

	/** Milliseconds between two automatic page changes of the advertisement pager. */
	public static final long AD_SCROLL_INTERVAL = 5000L;

	/** Seconds a speech recording may last; the remaining time is shown in the last ten. */
	public static final long countdownSeconds = 60L;

	/** WeChat app id, from the settings file. */
	public static final String WX_APP_ID = AppConfiguration.getConfigValue("drabeno.wx.appId");
}
