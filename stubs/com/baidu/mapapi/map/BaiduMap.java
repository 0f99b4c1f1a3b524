// Stand-in, in this project, for the Baidu map SDK (com.baidu.mapapi): the map controller of a MapView.
// Nothing is rendered: the map keeps its overlays, camera, my-location data and listeners.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    private final MapView mapView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private MyLocationData locationData;
    private MapStatus mapStatus = new MapStatus.Builder().build();
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapStatusChangeListener statusChangeListener;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
    }

    /** What is on the map now, in the order it was added. */
    public List<Overlay> getOverlays() {
        return Collections.unmodifiableList(new ArrayList<Overlay>(overlays));
    }

    /** Removes every overlay. */
    public void clear() {
        for (Overlay overlay : overlays) {
            overlay.map = null;
        }
        overlays.clear();
    }

    /** No info window can be opened on this map, so there is none to hide. */
    public void hideInfoWindow() {
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    /** Moves the camera; the status listener sees start, change and finish. */
    public void animateMapStatus(MapStatusUpdate update) {
        if (update == null || update.status == null) {
            return;
        }
        final MapStatus status = new MapStatus(
                update.status.target != null ? update.status.target : mapStatus.target,
                update.status.zoom);
        Runnable move = new Runnable() {
            @Override
            public void run() {
                OnMapStatusChangeListener listener = statusChangeListener;
                if (listener != null) {
                    listener.onMapStatusChangeStart(mapStatus);
                }
                mapStatus = status;
                if (listener != null) {
                    listener.onMapStatusChange(status);
                    listener.onMapStatusChangeFinish(status);
                }
            }
        };
        // The camera jumps at once, with start, change and finish fired back to back, where the
        // Baidu map animates the move over a short time; called off the main thread, the move runs
        // later on it, so getMapStatus still shows the old camera until then.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            move.run();
        } else {
            mainHandler.post(move);
        }
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    /** A tap on the map at point (test hook: stands in for a touch on the map). */
    public void performMapClick(LatLng point) {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(point);
        }
    }

    /** A tap on a marker (test hook); true when the listener handled it. */
    public boolean performMarkerClick(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    /** Hands a small picture of the map to the callback on the main thread. */
    public void snapshot(final SnapshotReadyCallback callback) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mapView.isDestroyed()) {
                    return;
                }
                // The picture is a plain fill of one colour, at most 256 pixels a side and 128
                // when the view has no size yet, not a capture of the drawn map as the Baidu
                // snapshot gives.
                int width = mapView.getWidth() > 0 ? Math.min(mapView.getWidth(), 256) : 128;
                int height = mapView.getHeight() > 0 ? Math.min(mapView.getHeight(), 256) : 128;
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.rgb(0xF2, 0xEF, 0xE9));
                callback.onSnapshotReady(bitmap);
            }
        });
    }
}
