// Stand-in, in this project, for the Baidu map SDK (com.baidu.mapapi): my-location layer settings.
package com.baidu.mapapi.map;

public final class MyLocationConfiguration {

    private MyLocationConfiguration() {
    }

    /**
     * Only NORMAL here; the Baidu enum also has FOLLOWING and COMPASS.
     */
    public enum LocationMode {
        NORMAL
    }
}
