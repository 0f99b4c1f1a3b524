// Stand-in, in this project, for the Baidu map SDK (com.baidu.mapapi): route search.
// Each search answers NO_ERROR with one route line running from its start node to its end node,
// on the main thread.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class RoutePlanSearch {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;
    private boolean destroyed;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        final List<LatLng> points = route(option == null ? null : option.from, option == null ? null : option.to);
        final DrivingRouteResult result = new DrivingRouteResult();
        result.error = SearchResult.ERRORNO.NO_ERROR;
        result.getRouteLines().add(new DrivingRouteLine(points));
        return answer(new Runnable() {
            @Override
            public void run() {
                listener.onGetDrivingRouteResult(result);
            }
        });
    }

    public boolean walkingSearch(WalkingRoutePlanOption option) {
        final List<LatLng> points = route(option == null ? null : option.from, option == null ? null : option.to);
        final WalkingRouteResult result = new WalkingRouteResult();
        result.error = SearchResult.ERRORNO.NO_ERROR;
        result.getRouteLines().add(new WalkingRouteLine(points));
        return answer(new Runnable() {
            @Override
            public void run() {
                listener.onGetWalkingRouteResult(result);
            }
        });
    }

    public boolean transitSearch(TransitRoutePlanOption option) {
        // The option's city is never read, though the real transit search is made within that
        // city.
        final List<LatLng> points = route(option == null ? null : option.from, option == null ? null : option.to);
        final TransitRouteResult result = new TransitRouteResult();
        result.error = SearchResult.ERRORNO.NO_ERROR;
        result.getRouteLines().add(new TransitRouteLine(points));
        return answer(new Runnable() {
            @Override
            public void run() {
                listener.onGetTransitRouteResult(result);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }

    private static List<LatLng> route(PlanNode from, PlanNode to) {
        if (from == null || to == null || from.getLocation() == null || to.getLocation() == null) {
            throw new IllegalArgumentException("route search needs a start and an end location");
        }
        // The line holds only the two end points, a straight hop, while the real SDK's route lines
        // follow the roads and carry their steps.
        List<LatLng> points = new ArrayList<LatLng>();
        points.add(from.getLocation());
        points.add(to.getLocation());
        return points;
    }

    private boolean answer(final Runnable delivery) {
        if (destroyed) {
            return false;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    delivery.run();
                }
            }
        });
        return true;
    }
}
