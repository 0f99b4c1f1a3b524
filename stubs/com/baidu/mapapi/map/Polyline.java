// Stand-in, in this project, for the Baidu map SDK (com.baidu.mapapi): a line on the map (route overlays).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Polyline extends Overlay {

    private final List<LatLng> points;

    Polyline(List<LatLng> points, int zIndex) {
        this.points = Collections.unmodifiableList(new ArrayList<LatLng>(points));
        this.zIndex = zIndex;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
