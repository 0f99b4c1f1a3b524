// Stand-in, in this project, for the Baidu map SDK (com.baidu.mapapi): an overlay icon.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** Drawable resource the icon was made from. */
    public int getResourceId() {
        return resourceId;
    }
}
