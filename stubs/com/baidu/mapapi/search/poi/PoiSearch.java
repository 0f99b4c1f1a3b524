// Stand-in, in this project, for the Baidu map SDK (com.baidu.mapapi): place search.
// A nearby search answers, on the main thread, one place named by the keyword at the searched
// location; its city and address text come from the app's settings file (/drabeno.properties).
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class PoiSearch {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        if (option == null) {
            throw new IllegalArgumentException("option is null");
        }
        final PoiResult result;
        if (option.keyword == null || option.keyword.trim().length() == 0 || option.location == null) {
            result = new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
        } else {
            // The radius is never read and the one answer sits exactly at the searched location,
            // while the real nearby search returns the places it finds within the radius.
            Properties settings = readSettings();
            PoiInfo info = new PoiInfo();
            info.name = option.keyword.trim();
            info.location = option.location;
            info.city = settings.getProperty("location.city", "");
            info.address = settings.getProperty("location.address", "");
            List<PoiInfo> all = new ArrayList<PoiInfo>();
            all.add(info);
            result = new PoiResult(SearchResult.ERRORNO.NO_ERROR, all);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the answer arrives, so one set after the call gets it.
                if (listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    private Properties readSettings() {
        Properties settings = new Properties();
        try (InputStream in = getClass().getResourceAsStream("/drabeno.properties")) {
            if (in != null) {
                settings.load(new InputStreamReader(in, "UTF-8"));
            }
        } catch (Exception e) {
            settings.clear();
        }
        return settings;
    }
}
