// Stand-in, in this project, for the Baidu map SDK (com.baidu.mapapi): one route found by a route search.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RouteLine {

    private final List<LatLng> points;

    protected RouteLine(List<LatLng> points) {
        this.points = Collections.unmodifiableList(new ArrayList<LatLng>(points));
    }

    /** The way points from start to terminal. */
    public List<LatLng> getPoints() {
        return points;
    }

    public LatLng getStartLocation() {
        return points.get(0);
    }

    public LatLng getTerminalLocation() {
        return points.get(points.size() - 1);
    }
}
