// Stand-in, in this project, for the Baidu location SDK (com.baidu.location): fix callback.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);

    /** Points of interest near a fix; this stand-in never sends any. */
    default void onReceivePoi(BDLocation location) {
    }
}
