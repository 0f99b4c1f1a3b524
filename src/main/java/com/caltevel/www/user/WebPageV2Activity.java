package com.caltevel.www.user;

/**
 * In-app browser the screens start with "url" and a MapEntity under "map" (uid and oauth_token
 * posted with the page; an empty map loads it with GET), and optionally "hyh_share_tab". It is
 * WebPageActivity itself, under the name every caller starts.
 */
public class WebPageV2Activity extends WebPageActivity {
}
