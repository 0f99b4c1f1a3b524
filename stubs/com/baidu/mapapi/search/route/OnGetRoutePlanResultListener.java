// Stand-in, in this project, for the Baidu map SDK (com.baidu.mapapi): route search answers.
package com.baidu.mapapi.search.route;

public interface OnGetRoutePlanResultListener {

    void onGetDrivingRouteResult(DrivingRouteResult result);

    void onGetTransitRouteResult(TransitRouteResult result);

    void onGetWalkingRouteResult(WalkingRouteResult result);
}
