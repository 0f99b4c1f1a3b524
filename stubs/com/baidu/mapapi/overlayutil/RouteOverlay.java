// Stand-in, in this project, for the Baidu map SDK (com.baidu.mapapi): shared part of the route overlays.
// Puts one route line on a BaiduMap as a line plus optional start and terminal markers.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;

import java.util.ArrayList;
import java.util.List;

public abstract class RouteOverlay<L extends RouteLine> implements BaiduMap.OnMarkerClickListener {

    protected final BaiduMap baiduMap;
    private L routeLine;
    private final List<Overlay> added = new ArrayList<Overlay>();

    protected RouteOverlay(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
    }

    public void setData(L routeLine) {
        this.routeLine = routeLine;
    }

    /** Icon of the start marker; null puts no start marker. */
    public BitmapDescriptor getStartMarker() {
        return null;
    }

    /** Icon of the terminal marker; null puts no terminal marker. */
    public BitmapDescriptor getTerminalMarker() {
        return null;
    }

    /** Puts the route on the map, replacing what this overlay put there before. */
    public void addToMap() {
        removeFromMap();
        if (baiduMap == null || routeLine == null) {
            return;
        }
        added.add(baiduMap.addOverlay(new PolylineOptions().points(routeLine.getPoints()).zIndex(5)));
        BitmapDescriptor start = getStartMarker();
        if (start != null) {
            added.add(baiduMap.addOverlay(new MarkerOptions().position(routeLine.getStartLocation()).icon(start).zIndex(10)));
        }
        BitmapDescriptor terminal = getTerminalMarker();
        if (terminal != null) {
            added.add(baiduMap.addOverlay(new MarkerOptions().position(routeLine.getTerminalLocation()).icon(terminal).zIndex(10)));
        }
    }

    public void removeFromMap() {
        for (Overlay overlay : added) {
            overlay.remove();
        }
        added.clear();
    }

    /** Moves the camera so the whole route is in view. */
    public void zoomToSpan() {
        if (baiduMap == null || routeLine == null) {
            return;
        }
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (LatLng p : routeLine.getPoints()) {
            minLat = Math.min(minLat, p.latitude);
            maxLat = Math.max(maxLat, p.latitude);
            minLng = Math.min(minLng, p.longitude);
            maxLng = Math.max(maxLng, p.longitude);
        }
        // The zoom comes from the larger span alone, with no regard to the view's size, where the
        // Baidu overlay fits the route's bounds to the map view; a route spanning 0.1 degrees
        // gives log2(3600) ≈ 11.8, so zoom 11, and a single point gives about 25, clamped to 21.
        double span = Math.max(Math.max(maxLat - minLat, maxLng - minLng), 1e-5);
        // Each zoom level halves the span in view; level 3 shows about the whole world.
        float zoom = (float) Math.max(3, Math.min(21, Math.floor(Math.log(360 / span) / Math.log(2))));
        LatLng centre = new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2);
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(
                new MapStatus.Builder().target(centre).zoom(zoom).build()));
    }

    /** Handles taps on this route's own markers. */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return added.contains(marker);
    }
}
