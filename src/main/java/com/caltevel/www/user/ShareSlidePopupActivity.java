package com.caltevel.www.user;

import com.drabeno.widget.SharePopupWindow;

/**
 * Share sheet the web pages, activities and knowledge pages slide up: it reads title,
 * app_download_url, litpic and content from the launching intent, as SharePopupWindow does.
 */
public class ShareSlidePopupActivity extends SharePopupWindow {
}
