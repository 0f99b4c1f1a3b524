package com.caltevel.www.widget;

import android.webkit.WebChromeClient;

/**
 * Common base of the app's web chrome clients; each web screen subclasses it for its own
 * progress bar and title.
 */
public class WebChomeClientImpl extends WebChromeClient {
}
