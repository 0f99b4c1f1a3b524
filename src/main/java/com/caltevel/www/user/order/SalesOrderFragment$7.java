/*
 * Fetches the page at pageUrl with Jsoup off the main thread and fills the fragment's share
 * description, image and title from its meta description, first img source and head title, keeping
 * any field already set. When the activity is still alive, it then tags the share button on the UI
 * thread according to the description.
 */
package com.caltevel.www.user.order;

import android.text.TextUtils;

import com.drabeno.http.HttpUtil;

import java.io.File;
import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

class SalesOrderFragment$7 implements Runnable  {
    SalesOrderFragment$7(SalesOrderFragment fragment, String pageUrl) {
        this.fragment = fragment;
        this.pageUrl = pageUrl;
    }

    SalesOrderFragment fragment;
    private String pageUrl;
    @Override
    public void run() {
        try {
            Document document = Jsoup.connect(pageUrl).get();
            Elements metaElements = document.getElementsByTag("meta");
            for(Element e : metaElements) {
                // Only the first meta whose name matches "description" in any case is used, and
                // only while shareContent is empty.
                if(e.attr("name").toLowerCase().equalsIgnoreCase("description") && TextUtils.isEmpty(fragment.shareContent)) {
                    fragment.shareContent= e.attr("content");
                    break;
                }
            }
            Elements imgElements = document.getElementsByTag("img");
            for(Element e : imgElements) {
                String tmpUrl = e.attr("src");
                // The loop stops at the first img with a non-empty src, so a "file:" source ends
                // the search with shareImage left unset.
                if(!TextUtils.isEmpty(tmpUrl) && TextUtils.isEmpty(fragment.shareImage)) {
                    if (tmpUrl.startsWith("http")) {
                        fragment.shareImage = tmpUrl;
                    } else if (!tmpUrl.startsWith("file:")) {
                        // A relative path such as "/img/a.png" becomes "img/a.png" before
                        // HttpUtil.buildServiceUrl builds the full address.
                        tmpUrl = tmpUrl.startsWith(File.separator) ? tmpUrl.substring(1) : tmpUrl;
                        fragment.shareImage = HttpUtil.buildServiceUrl(tmpUrl);
                    }
                    break;
                }
            }
            String tmpTitle = document.head().select("title").text();
            if(!TextUtils.isEmpty(tmpTitle) && TextUtils.isEmpty(fragment.shareTitle)){
                fragment.shareTitle= tmpTitle;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        // Exceptions above are only printed, so the tag still reflects whatever fields were filled
        // before a failure.
        if(fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The button gets the tag "share" only when the description starts with either
                    // bracket form of the marker; otherwise its tag is the empty string.
                    if (!TextUtils.isEmpty(fragment.shareContent) && (fragment.shareContent.startsWith("【分享】") || fragment.shareContent.startsWith("[分享]"))) {
                        fragment.shareButton.setTag("share");
                    } else {
                        fragment.shareButton.setTag("");
                    }
                }
            });
        }
    }
}
