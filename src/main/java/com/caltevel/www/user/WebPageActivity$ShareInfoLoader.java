/*
 * Scrapes a page in the background to fill in share fields the activity still lacks. It fetches
 * pageUrl with Jsoup, then takes the first description meta, the first img with a src, and the
 * head title. Each value is written only into a field that is still empty. Afterwards the share
 * button tag is updated on the UI thread, whether or not the fetch succeeded.
 */
package com.caltevel.www.user;

import android.text.TextUtils;

import com.drabeno.http.HttpUtil;

import java.io.File;
import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

class WebPageActivity$ShareInfoLoader implements Runnable {

	public WebPageActivity$ShareInfoLoader(WebPageActivity owner,String url) {
		activity = owner;
		pageUrl = url;
	}

	WebPageActivity activity;
	private String pageUrl;

	@Override
	public void run() {

		try {
			Document doc = Jsoup.connect(pageUrl).get();  
			// 获取html标签中的 description 具体的值  
			Elements meta = doc.getElementsByTag("meta");
			for (Element e : meta) {
				String name = e.attr("name");
				// The loop stops at the first meta named description in any letter case, even when
				// shareContent was already set.
				if(name.toLowerCase().equalsIgnoreCase("description")){
					if (TextUtils.isEmpty(activity.shareContent)) {
						activity.shareContent=e.attr("content");
					}
					break;
				}
			}
			
			Elements imgs = doc.getElementsByTag("img");
			for (Element e : imgs) {
				String src = e.attr("src");
				// Only the first img with a src is considered. An http value is kept, a file:
				// value leaves shareImage empty, and a relative value has one leading separator
				// trimmed before going through buildServiceUrl.
				if (!TextUtils.isEmpty(src)&&TextUtils.isEmpty(activity.shareImage)) {
					if (src.startsWith("http")) {
						activity.shareImage=src;
					}
					else if (src.startsWith("file:")) {
					}else {
						if (src.startsWith(File.separator)) {
							src=src.substring(1);
						}
						src=HttpUtil.buildServiceUrl(src);
						activity.shareImage=src;
					}
					break;
				}
			}
			
			String title = doc.head().select("title").text();
			if (!TextUtils.isEmpty(title)&&TextUtils.isEmpty(activity.shareTitle)) {
				activity.shareTitle=title;
			}
		} catch (IOException e) {

			e.printStackTrace();

		} catch (Exception e) {

			e.printStackTrace();

		}
		
		// Runs whether or not the fetch failed, so the tag reflects whatever the fields hold at
		// this point.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				if (!TextUtils.isEmpty(activity.shareContent)&&(activity.shareContent.startsWith("【分享】")||activity.shareContent.startsWith("[分享]"))) {
					activity.shareButton.setTag("share");
				}
				else{
					activity.shareButton.setTag("");
				}
			}
		});
			
	}

}
