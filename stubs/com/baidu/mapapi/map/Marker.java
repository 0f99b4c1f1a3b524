// Stand-in, in this project, for the Baidu map SDK (com.baidu.mapapi): a marker on the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

    /**
     * Fixed once made; a Baidu marker can be moved or given a new icon after adding.
     */
    private final LatLng position;
    private final BitmapDescriptor icon;
    private final boolean draggable;

    Marker(LatLng position, BitmapDescriptor icon, int zIndex, boolean draggable) {
        this.position = position;
        this.icon = icon;
        this.zIndex = zIndex;
        this.draggable = draggable;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public boolean isDraggable() {
        return draggable;
    }
}
