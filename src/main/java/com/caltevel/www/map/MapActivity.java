/*
 * Shows a single destination point on a Baidu map, plans a driving, walking or transit route to it
 * from the device's location, and can hand the trip to the external Baidu Map app for navigation.
 * The destination's address, name and coordinates come from the launching intent, or from the
 * saved bundle after recreation, and initViews builds the screen, drops the destination marker and
 * wires the listeners. Both searchRoute and startBaiduMapNavi share lastLocateTime: within 40 s of
 * the previous request they reuse the location cached in the application object, and otherwise
 * they ask for a fresh fix. Route searches answer through the three onGet...RouteResult callbacks,
 * which close the loading dialog and draw the first route line found. The selected route type and
 * a pending navigation request are saved across recreation and replayed at the end of initViews.
 */
package com.caltevel.www.map;

import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration.LocationMode;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.drabeno.basic.DrabenoActivity;
import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.service.managers.UserManager;
import com.drabeno.util.PackageUtil;
import com.caltevel.www.R;
import com.loopj.android.http.RequestParams;

public class MapActivity extends DrabenoActivity implements OnClickListener, OnMapClickListener, OnGetRoutePlanResultListener {

    protected MapView mapView;
    private Button backButton;
    private Button hiddenButton;
    private MapActivity activity = this;
    /**
     * Set to true in onCreate and cleared in initViews once the destination marker has been added
     * and the camera moved.
     */
    boolean firstLoad = true;
    /**
     * Destination address text; it is URL-encoded into the navigation intent as the destination
     * name.
     */
    String locationAddress = "";
    private String locationName = "";
    /**
     * Destination coordinates. They stay 0 when the intent carries no such extra, which places the
     * marker at (0, 0).
     */
    double latitude = 0;
    double longitude = 0;
    /**
     * R.id of the checked route radio button, or -1 when none has been picked. It is saved so the
     * same search can be rerun after recreation.
     */
    private int checkedRadioId = -1;
    /**
     * True while a navigation request is waiting for a location fix. initViews reads it after
     * recreation to start navigation again.
     */
    boolean naviClicked = false;
    /**
     * Time in ms when searchRoute or startBaiduMapNavi last ran. It starts at 0, so the first call
     * always fetches a fresh location.
     */
    private long lastLocateTime = 0;
    /**
     * Read by the three route overlay subclasses below. While it is false, their start and
     * terminal marker getters return null.
     */
    boolean showTerminalMarkers = false;   //是否显示起点和终点图标

    BaiduMap baiduMap;
    RoutePlanSearch routePlanSearch;
    private LocationMode locationMode;

    /**
     * Restores state from the bundle when the activity is recreated, otherwise reads the intent
     * extras, and then always builds the UI through initViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        if (savedInstanceState != null) {
            // These keys must match the ones written in onSaveInstanceState. The defaults ("" / 0
            // / -1 / false) match the field initialisers.
            locationAddress = savedInstanceState.getString("locationAddress", "");
            latitude = savedInstanceState.getDouble("latitude", 0);
            longitude = savedInstanceState.getDouble("longitude", 0);
            locationName = savedInstanceState.getString("locationName", "");
            checkedRadioId = savedInstanceState.getInt("radioBtnCheckedId", -1);
            naviClicked = savedInstanceState.getBoolean("mapNaviIsClicked", false);
            lastLocateTime = savedInstanceState.getLong("LBSCtime", 0);
            if (baiduMap != null) {
                try {
                    baiduMap.setMyLocationEnabled(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (routePlanSearch != null) {
                try {
                    routePlanSearch.destroy();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (mapView != null) {
                try {
                    mapView.onDestroy();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Each extra is read only when present. A missing extra yields "" for text and 0 for
            // coordinates instead of the getter's own result.
            Intent intent = activity.getIntent();
            locationAddress = intent.hasExtra("locationAddress") ? intent.getStringExtra("locationAddress") : "";
            locationName = intent.hasExtra("locationName") ? intent.getStringExtra("locationName") : "";
            latitude = intent.hasExtra("latitude") ? intent.getDoubleExtra("latitude", 0) : 0;
            longitude = intent.hasExtra("longitude") ? intent.getDoubleExtra("longitude", 0) : 0;
        }

        // Forced to true before initViews, so the destination marker and camera move are applied
        // on every creation, recreation included.
        firstLoad = true;
        initViews();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Persists the destination, the checked route type, a pending navigation flag and the last
     * locate time under the keys onCreate reads back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("locationAddress", locationAddress);
        outState.putString("locationName", locationName);
        outState.putDouble("latitude", latitude);
        outState.putDouble("longitude", longitude);
        outState.putInt("radioBtnCheckedId", checkedRadioId);
        outState.putBoolean("mapNaviIsClicked", naviClicked);
        outState.putLong("LBSCtime", lastLocateTime);
        super.onSaveInstanceState(outState);
    }

    /**
     * 初始化控件
     */
    private void initViews() {

        // The frame's hidden button is not used on this screen, so it is removed from layout.
        hiddenButton = (Button) activity.findViewById(R.id.frameViewHiddenButton);
        hiddenButton.setVisibility(View.GONE);

        // The frame's right button is repurposed as the navigation button with a navigation icon.
        ImageButton rightButton = (ImageButton) activity.findViewById(R.id.frameViewRightButton);
        rightButton.setImageResource(R.drawable.map_navi_icon);
        rightButton.setVisibility(View.VISIBLE);
        //导航按钮
        rightButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startBaiduMapNavi();
            }
        });
        backButton = (Button) activity.findViewById(R.id.frameViewBackButton);
        backButton.setBackgroundResource(R.drawable.btn_left_back_selector);
        backButton.setOnClickListener(this);

        TextView htv = (TextView) findViewById(R.id.frameViewTitle);

        // Falls back to the fixed title when the name is empty or is the literal text "null" in
        // any letter case.
        if (!TextUtils.isEmpty(locationName) && !locationName.equalsIgnoreCase("null")) {
            htv.setText(locationName);
        } else {
            htv.setText("位置信息");
        }

        mapView = (MapView) findViewById(R.id.bmapView);
        mapView.showZoomControls(true);
        // Stored in a field but not applied to the map here.
        locationMode = LocationMode.NORMAL;
        baiduMap = mapView.getMap();
        // Icon for the destination marker placed in the firstLoad block below.
        BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.icon_marka);
        //默认显示普通地图
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // 开启定位图层
        baiduMap.setMyLocationEnabled(true);
        // Marks the destination at (latitude, longitude) and animates the camera there at zoom
        // level 18.
        if (firstLoad) {
            firstLoad = false;
            //定义Maker坐标点
            LatLng point = new LatLng(latitude, longitude);
            //构建MarkerOption，用于在地图上添加Marker
            MarkerOptions option = new MarkerOptions()
                    .position(point)
                    .icon(mCurrentMarker)
                    .draggable(true)
                    .zIndex(9);
            //在地图上添加Marker，并显示
            baiduMap.addOverlay(option);

            // Zoom 18 centres tightly on the single destination point.
            MapStatusUpdate mapStatus = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(point).zoom(18).build());

            baiduMap.animateMapStatus(mapStatus);
            if (!"".equals(locationAddress)) {

            }
        }

        baiduMap.setOnMapClickListener(MapActivity.this);
        // One search object per activity. Its results come back to this activity's
        // onGet...RouteResult methods, and it is destroyed in onDestroy.
        routePlanSearch = RoutePlanSearch.newInstance();
        routePlanSearch.setOnGetRoutePlanResultListener(MapActivity.this);

        RadioGroup radioRoute = ((RadioGroup) activity.findViewById(R.id.radioRoute));

        // Records the chosen id before searching, so onSaveInstanceState can persist it and
        // initViews can replay it.
        radioRoute.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                checkedRadioId = checkedId;
                searchRoute(checkedId);
            }
        });

        // After recreation, a pending navigation takes priority. Otherwise the search is rerun
        // only when the saved id is one of the three route buttons, which skips the initial -1.
        if (naviClicked) {
            startBaiduMapNavi();
        } else {
            if (R.id.bus == checkedRadioId || R.id.driving == checkedRadioId || R.id.walk == checkedRadioId) {
                searchRoute(checkedRadioId);
            }
        }
    }

    /**
     * Resolves the start point and fires an asynchronous route search of the type given by
     * checkedId. Results are handled in onGetDrivingRouteResult, onGetWalkingRouteResult or
     * onGetTransitRouteResult.
     */
    final void searchRoute(final int checkedId) {
        if (MapActivity.this == null || isFinishing()) {
            return;
        }
        // A fresh location is requested when more than 40000 ms have passed since the last call.
        // For example, with lastLocateTime still 0 the difference is the whole current epoch time,
        // so the first call always takes this branch.
        if (System.currentTimeMillis() - lastLocateTime > 40000) {
            // The loading dialog opened here is closed in the location callback or in the route
            // result callbacks.
            DrabenoAlertDialog.loadDialog(MapActivity.this);
            DrabenoApplication.getInstance().getBDLocation(new BDLocationListener() {

                @Override
                public void onReceiveLocation(final BDLocation location) {
                    // A fix is processed only when it exists and the server reported no error. Any
                    // other case goes to the else branch, which shows the failure toast and clears
                    // the map.
                    if (location != null && location.getLocType() != BDLocation.TypeServerError) {
                        try {
                            // Clears earlier overlays, including any previous route and the
                            // destination marker added in initViews, before the new route is
                            // drawn.
                            baiduMap.clear();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (location.getLocType() == BDLocation.TypeServerError) {
                            Log.e("-MyMapActivity-", "服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    DrabenoAlertDialog.closeDialog();
                                    Toast("定位失败！");
                                }
                            });
                        } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                            Log.e("-MyMapActivity-", "网络不同导致定位失败，请检查网络是否通畅");
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    DrabenoAlertDialog.closeDialog();
                                    Toast("定位失败！");
                                }
                            });
                        } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                            Log.e("-MyMapActivity-", "无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    DrabenoAlertDialog.closeDialog();
                                    Toast("定位失败！");
                                }
                            });
                        } else {
                            // Dialog and toast calls are posted with runOnUiThread because the
                            // location callback may arrive off the UI thread.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    DrabenoAlertDialog.closeDialog();
                                }
                            });
                            // Caches the fix in the application object, where the cached branch
                            // below and startBaiduMapNavi's cached branch read it back.
                            DrabenoApplication.getInstance().setBDLocation(location);
                            try {
                                LatLng start = new LatLng(location.getLatitude(), location.getLongitude());
                                LatLng end = new LatLng(latitude, longitude);
                                PlanNode stNode = PlanNode.withLocation(start);
                                PlanNode enNode = PlanNode.withLocation(end);
                                // Start is the device fix and end is the destination. A transit
                                // search also needs the city from the fix. Any other id starts no
                                // search.
                                switch (checkedId) {
                                    case R.id.driving:
                                        routePlanSearch.drivingSearch(new DrivingRoutePlanOption().from(
                                                stNode).to(enNode));
                                        break;
                                    case R.id.walk:
                                        routePlanSearch.walkingSearch(new WalkingRoutePlanOption().from(
                                                stNode).to(enNode));
                                        break;
                                    case R.id.bus:
                                        routePlanSearch.transitSearch((new TransitRoutePlanOption()).
                                                from(stNode).city(location.getCity()).to(enNode));
                                        break;
                                    default:
                                        break;
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // Records the locate time in shared preferences under the same key
                                // name used for the saved bundle.
                                DrabenoApplication.systemSp.edit().putLong("LBSCtime", System.currentTimeMillis()).commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The location is sent to the server only when its longitude or
                            // latitude string differs from the one stored last time; the stored
                            // defaults are "0". For example, if the stored "long" is "116.4" and
                            // the new fix also gives "116.4", and the latitude also matches, no
                            // update is sent, but the preferences are still rewritten.
                            if (location != null && location.getLongitude() != 0) {
                                RequestParams params = new RequestParams();
                                String lngStr = location.getLongitude() + "";
                                String latStr = location.getLatitude() + "";
                                String city = location.getCity();
                                params.put("lng", lngStr);
                                params.put("lat", latStr);
                                params.put("city", city);
                                params.put("province", TextUtils.isEmpty(location.getProvince()) ? "" : location.getProvince());
                                params.put("district", TextUtils.isEmpty(location.getDistrict()) ? "" : location.getDistrict());
                                params.put("streetName", TextUtils.isEmpty(location.getStreet()) ? "" : location.getStreet());
                                if (!DrabenoApplication.systemSp.getString("long", "0").equals(lngStr)
                                        || !DrabenoApplication.systemSp.getString("lat", "0").equals(latStr)) {
                                    UserManager.getInstance().updateLocation(params, null);
                                }
                                Editor edit = DrabenoApplication.systemSp.edit();
                                edit.putString("long", lngStr);
                                edit.putString("lat", latStr);
                                edit.putString("province", TextUtils.isEmpty(location.getProvince()) ? "" : location.getProvince());
                                // An empty city from the fix is stored as the fixed fallback city
                                // name "北京市".
                                edit.putString("city", TextUtils.isEmpty(city) ? "北京市" : city);
                                edit.commit();
                            }
                        }
                    } else {
                        // Reached when the fix is null or carries a server error.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                DrabenoAlertDialog.closeDialog();
                                Toast("定位失败！");
                            }
                        });
                        try {
                            baiduMap.clear();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            // Cached branch: no new location request is made, and the application's last stored
            // fix is used.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    DrabenoAlertDialog.closeDialog();
                }
            });
            BDLocation location = DrabenoApplication.getInstance().getLocation();
            // A cached fix with a zero latitude or longitude is treated as unusable, and the
            // method shows the failure toast and returns.
            if (location == null || location.getLongitude() == 0
                    || location.getLatitude() == 0) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast("定位失败！");
                    }
                });
                return;
            } else {
                try {
                    // As in the fresh branch, the map is cleared before the new search so only the
                    // new route is shown.
                    baiduMap.clear();
                    LatLng start = new LatLng(location.getLatitude(), location.getLongitude());
                    LatLng end = new LatLng(latitude, longitude);
                    PlanNode stNode = PlanNode.withLocation(start);
                    PlanNode enNode = PlanNode.withLocation(end);
                    switch (checkedId) {
                        case R.id.driving:
                            routePlanSearch.drivingSearch(new DrivingRoutePlanOption().from(stNode)
                                    .to(enNode));
                            break;
                        case R.id.walk:
                            routePlanSearch.walkingSearch(new WalkingRoutePlanOption().from(stNode)
                                    .to(enNode));
                            break;
                        case R.id.bus:
                            routePlanSearch.transitSearch((new TransitRoutePlanOption()).
                                    from(stNode).city(location.getCity()).to(enNode));
                            break;
                        default:
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Stamped when the request starts, not when the fix arrives. Any call within the next 40 s
        // therefore takes the cached branch, even if this request has not answered yet.
        lastLocateTime = System.currentTimeMillis();
    }

    /**
     * Launches the external Baidu Map app with a driving route from the device's location to the
     * destination. If the app is missing, it clears naviClicked and only shows a toast.
     */
    final void startBaiduMapNavi() {
        boolean installed = PackageUtil.isAppInstalled(activity, "com.baidu.BaiduMap");
        if (!installed) {
            naviClicked = false;
            Toast("该系统未安装百度地图，请安装百度地图APP，才能使用导航!");
            return;
        }
        // Set before the asynchronous location request, so a recreation that happens while waiting
        // will call this method again from initViews.
        naviClicked = true;
        if (MapActivity.this == null || isFinishing()) {
            return;
        }
        // Uses the same 40 s freshness window and shared lastLocateTime as searchRoute.
        if (System.currentTimeMillis() - lastLocateTime > 40000) {
            DrabenoAlertDialog.loadDialog(MapActivity.this);
            DrabenoApplication.getInstance().getBDLocation(new BDLocationListener() {

                @Override
                public void onReceiveLocation(final BDLocation location) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            DrabenoAlertDialog.closeDialog();
                        }
                    });
                    // Cleared as soon as any fix arrives, whether it succeeds or fails, so
                    // recreation does not relaunch navigation a second time.
                    naviClicked = false;
                    if (location == null) {
                        Log.e("DrabenoService", "loacaltion is null!!!");
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast("定位失败！");
                            }
                        });
                    } else if (location.getLocType() == BDLocation.TypeServerError) {
                        Log.e("-DrabenoService-", "服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast("定位失败！");
                            }
                        });
                    } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                        Log.e("-DrabenoService-", "网络不同导致定位失败，请检查网络是否通畅");
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast("定位失败！请检查网络");
                            }
                        });
                    } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                        Log.e("-DrabenoService-", "无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast("定位失败！可以试着重启手机");
                            }
                        });
                    } else {
                        // On success the fix is cached and reported in the same way as in
                        // searchRoute before the navigation intent is built.
                        DrabenoApplication.getInstance().setBDLocation(location);
                        try {
                            DrabenoApplication.systemSp.edit().putLong("LBSCtime", System.currentTimeMillis()).commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (location != null && location.getLongitude() != 0) {
                            RequestParams params = new RequestParams();
                            String lngStr = location.getLongitude() + "";
                            String latStr = location.getLatitude() + "";
                            String city = location.getCity();
                            params.put("lng", lngStr);
                            params.put("lat", latStr);
                            params.put("city", city);
                            params.put("province", TextUtils.isEmpty(location.getProvince()) ? "" : location.getProvince());
                            params.put("district", TextUtils.isEmpty(location.getDistrict()) ? "" : location.getDistrict());
                            params.put("streetName", TextUtils.isEmpty(location.getStreet()) ? "" : location.getStreet());
                            if (!DrabenoApplication.systemSp.getString("long", "0").equals(lngStr)
                                    || !DrabenoApplication.systemSp.getString("lat", "0").equals(latStr)) {
                                UserManager.getInstance().updateLocation(params, null);
                            }
                            Editor edit = DrabenoApplication.systemSp.edit();
                            edit.putString("long", lngStr);
                            edit.putString("lat", latStr);
                            edit.putString("province", TextUtils.isEmpty(location.getProvince()) ? "" : location.getProvince());
                            edit.putString("city", TextUtils.isEmpty(city) ? "北京市" : city);
                            edit.commit();
                        }
                        try {
                            // When the device is within 0.0005 degrees of the destination on both
                            // axes, the destination coordinates are used as the origin. For
                            // example, a device at latitude 39.9001 and a target at 39.9004 differ
                            // by 0.0003, which counts as near.
                            if (Math.abs(location.getLatitude() - latitude) < 0.0005
                                    && Math.abs(location.getLongitude() - longitude) < 0.0005) {
                                // Near case: the origin is the destination's coordinates, and the
                                // destination is given only by its encoded address text.
                                StringBuffer stringBuffer = new StringBuffer("intent://map/direction?origin=latlng:");
                                stringBuffer.append(latitude + "," + longitude);
                                stringBuffer.append("|name:终点&destination=" + Uri.encode(locationAddress)
                                        + "&mode=driving&region=&src=示例公司|示例应用#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                                // Parses the intent-URI string. Its
                                // #Intent;scheme=...;package=...;end suffix sets the scheme and
                                // target package. A malformed string throws, which the catch below
                                // logs.
                                Intent intent = Intent.getIntent(stringBuffer.toString());
                                startActivity(intent); // 启动调用
                            } else {
                                // Far case: the origin is the current fix named by its city, and
                                // the destination is given by coordinates plus the encoded
                                // address.
                                StringBuffer stringBuffer = new StringBuffer("intent://map/direction?origin=latlng:");
                                stringBuffer.append(location.getLatitude() + "," + location.getLongitude() + "|name:" + Uri.encode(location.getCity()));
                                stringBuffer.append("&destination=latlng:" + latitude + "," + longitude + "|name:" + Uri.encode(locationAddress));
                                stringBuffer.append("&mode=driving&src=示例公司|示例应用#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                                Intent intent = Intent.getIntent(stringBuffer.toString());
                                startActivity(intent); // 启动调用
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            // Cached branch: this branch rejects only a null location, while searchRoute's cached
            // branch also rejects zero coordinates. The two intent layouts match the fresh branch.
            DrabenoAlertDialog.closeDialog();
            naviClicked = false;
            BDLocation location = DrabenoApplication.getInstance().getLocation();
            if (location == null) {
                Toast("定位失败！");
                return;
            }
            try {
                if (Math.abs(location.getLatitude() - latitude) < 0.0005
                        && Math.abs(location.getLongitude() - longitude) < 0.0005) {
                    StringBuffer stringBuffer = new StringBuffer("intent://map/direction?origin=latlng:");
                    stringBuffer.append(latitude + "," + longitude);
                    stringBuffer.append("|name:终点&destination=" + Uri.encode(locationAddress)
                            + "&mode=driving&region=&src=示例公司|示例应用#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                    Intent intent = Intent.getIntent(stringBuffer.toString());
                    startActivity(intent); // 启动调用
                } else {
                    StringBuffer stringBuffer = new StringBuffer("intent://map/direction?origin=latlng:");
                    stringBuffer.append(location.getLatitude() + "," + location.getLongitude() + "|name:" + Uri.encode(location.getCity()));
                    stringBuffer.append("&destination=latlng:" + latitude + "," + longitude + "|name:" + Uri.encode(locationAddress));
                    stringBuffer.append("&mode=driving&src=示例公司|示例应用#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                    Intent intent = Intent.getIntent(stringBuffer.toString());
                    startActivity(intent); // 启动调用
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // As in searchRoute, the timestamp marks the start of this attempt.
        lastLocateTime = System.currentTimeMillis();
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled. It finishes the activity with the reverse slide
        // animation.
        switch (v.getId()) {
            case R.id.frameViewBackButton:
                this.finish();
                overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
                break;
            default:
                break;
        }
    }

    /**
     * Uses the same finish animation as the back button, so both exits look alike.
     */
    @Override
    public void onBackPressed() {
        MapActivity.this.finish();
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    /**
     * Closes the loading dialog, then either draws the first driving route or shows a toast that
     * matches the error code.
     */
    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult result) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                DrabenoAlertDialog.closeDialog();
            }
        });
        // A null result ends the handling after the "not found" toast.
        if (result == null) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast("抱歉，未找到自驾线路");
                }
            });
            return;
        }
        // An ambiguous address and a start point that is too close to the end each get their own
        // string resource. Any other error except NO_ERROR gets the generic "not found" toast.
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast(getResources().getString(R.string.wrongaddressunavailable));
                }
            });
        } else if (result != null && result.error == SearchResult.ERRORNO.ST_EN_TOO_NEAR) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast(getResources().getString(R.string.wrongoriunavailable));
                }
            });
        } else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            // The overlay also becomes the map's marker click listener, so taps on route markers
            // reach it.
            DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(baiduMap);
            baiduMap.setOnMarkerClickListener(overlay);
            // Only the first of the returned route lines is drawn. zoomToSpan then fits the camera
            // to it.
            overlay.setData(result.getRouteLines().get(0));
            overlay.addToMap();
            overlay.zoomToSpan();
        } else {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast("抱歉，未找到自驾线路");
                }
            });
        }
    }

    /**
     * Same flow as the driving handler, using the transit overlay and transit messages.
     */
    @Override
    public void onGetTransitRouteResult(TransitRouteResult result) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                DrabenoAlertDialog.closeDialog();
            }
        });
        if (result == null) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast("抱歉，未找到公交线路");
                }
            });
            return;
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast(getResources().getString(R.string.wrongaddressunavailable));
                }
            });
        } else if (result != null && result.error == SearchResult.ERRORNO.ST_EN_TOO_NEAR) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast(getResources().getString(R.string.wrongoriunavailable));
                }
            });
        } else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            TransitRouteOverlay overlay = new MyTransitRouteOverlay(baiduMap);
            baiduMap.setOnMarkerClickListener(overlay);
            overlay.setData(result.getRouteLines().get(0));
            overlay.addToMap();
            overlay.zoomToSpan();
        } else {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast("抱歉，未找到公交线路");
                }
            });
        }
    }

    /**
     * Same flow as the driving handler, using the walking overlay and walking messages.
     */
    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult result) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                DrabenoAlertDialog.closeDialog();
            }
        });
        if (result == null) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast("抱歉，未找到人行线路");
                }
            });
            return;
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast(getResources().getString(R.string.wrongaddressunavailable));
                }
            });
        } else if (result != null && result.error == SearchResult.ERRORNO.ST_EN_TOO_NEAR) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast(getResources().getString(R.string.wrongoriunavailable));
                }
            });
        } else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            WalkingRouteOverlay overlay = new MyWalkingRouteOverlay(baiduMap);
            baiduMap.setOnMarkerClickListener(overlay);
            overlay.setData(result.getRouteLines().get(0));
            overlay.addToMap();
            overlay.zoomToSpan();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast("抱歉，未找到人行线路");
                }
            });
        }
    }

    /**
     * Driving overlay whose start and terminal markers depend on showTerminalMarkers.
     */
    private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

        public MyDrivingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            // Returns null unless showTerminalMarkers is true. A new descriptor is created on each
            // call.
            return showTerminalMarkers ? BitmapDescriptorFactory.fromResource(R.drawable.start) : null;
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            return showTerminalMarkers ? BitmapDescriptorFactory.fromResource(R.drawable.marka) : null;
        }
    }

    /**
     * Walking overlay with the same marker rule as the driving one.
     */
    private class MyWalkingRouteOverlay extends WalkingRouteOverlay {

        public MyWalkingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            return showTerminalMarkers ? BitmapDescriptorFactory.fromResource(R.drawable.start) : null;
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            return showTerminalMarkers ? BitmapDescriptorFactory.fromResource(R.drawable.marka) : null;
        }
    }

    /**
     * Transit overlay with the same marker rule as the driving one.
     */
    private class MyTransitRouteOverlay extends TransitRouteOverlay {

        public MyTransitRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            return showTerminalMarkers ? BitmapDescriptorFactory.fromResource(R.drawable.start) : null;
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            return showTerminalMarkers ? BitmapDescriptorFactory.fromResource(R.drawable.marka) : null;
        }
    }

    /**
     * Releases the location layer, the route search and the MapView before super.onDestroy(). Each
     * is wrapped in its own try, so a failure in one does not skip the others.
     */
    @Override
    protected void onDestroy() {
        try {
            baiduMap.setMyLocationEnabled(false);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            routePlanSearch.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mapView.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Forwards the pause to the MapView, which must follow its host's lifecycle. The null check
     * covers calls before initViews has run.
     */
    @Override
    public void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    /**
     * Forwards the resume to the MapView, with the same null guard as onPause.
     */
    @Override
    public void onResume() {
        if (mapView != null) {
            mapView.onResume();
        }
        super.onResume();
    }

    /**
     * A tap on empty map space hides any open info window.
     */
    @Override
    public void onMapClick(LatLng point) {
        if (baiduMap != null) {
            baiduMap.hideInfoWindow();
        }
    }

    /**
     * Returns false so POI taps are not marked as handled here.
     */
    @Override
    public boolean onMapPoiClick(MapPoi poi) {
        return false;
    }
}
