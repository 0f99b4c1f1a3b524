// Stand-in, in this project, for the Baidu map SDK (com.baidu.mapapi): makes overlay icons.
package com.baidu.mapapi.map;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        // No drawable is loaded and the id is not checked, while the Baidu factory decodes the
        // resource into a bitmap.
        return new BitmapDescriptor(resourceId);
    }
}
