/*
 * Lets the user pick a nearby place on a Baidu map and hands it back to the calling screen.
 * onCreate takes the start coordinate from the intent or from stored preferences, initViews wires
 * the map, list and category buttons, and locateAndSearch places a marker there and runs a 1000 m
 * nearby search. Category buttons, typed text and finished map moves each clear the shared poiList
 * and start a new search with the shared keyword and center, and MyGetPoiSearchResult refills that
 * list for the adapter. Tapping an entry pans the map without searching again, and the confirm
 * button returns the selected entry's text and city with the current coordinates.
 */
package com.caltevel.www.nearby;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.drabeno.basic.DrabenoActivity;
import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.basic.DrabenoApplication;
import com.caltevel.www.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址选择
 *
 */
public class AddressChooseActivity extends DrabenoActivity implements OnClickListener {

    private EditText searchEdit;
    private MapView mapView = null;
    private Button confirmButton;
    BaiduMap baiduMap;
    PoiSearch poiSearch;

    /**
     * Point every nearby search is centered on; it is replaced when the map stops moving or an
     * entry is tapped.
     */
    LatLng center;
    /**
     * Longitude and latitude are returned on confirm; they come from the intent, from preferences,
     * from a tapped entry or from the map center after a move.
     */
    double longitude;
    double latitude;

    BaiduMapAdatper adapter;
    ListView listView;
    /**
     * The same list object is handed to the adapter, so it is mutated in place and never
     * reassigned.
     */
    List<PoiInfo> poiList = new ArrayList<PoiInfo>();
    RadioGroup radioGroup;

    String addressName;
    private String city;

    /**
     * Index into poiList of the chosen entry; each search result resets it to 0.
     */
    int selectedIndex = 0;
    /**
     * Search term for every search; a category button or the search field sets it.
     */
    String keyword = "写字楼";

    /**
     * Kept so the marker can be removed before a new one is added at the next map center.
     */
    Marker centerMarker;
    /**
     * Set to false by an entry tap so that the pan it starts does not search and replace the list;
     * onMapStatusChangeFinish sets it back to true.
     */
    boolean autoSearch = true;
    /**
     * True while the text watcher checks the first button, so the group listener does not search.
     */
    boolean ignoreCheck = false;
    /**
     * 1 and 2 choose one of two titles; any other value, including the default 0, keeps the
     * layout's title.
     */
    private int from;
    private Button backButton;

    private void initViews() {

        TextView title = (TextView) findViewById(R.id.drabeno_title_is);
        if (from == 1) {
            title.setText("活动地点");
        } else if (from == 2) {
            title.setText("喊店地址");
        }

        confirmButton = (Button) findViewById(R.id.title_top_right);
        confirmButton.setText("确定");
        confirmButton.setOnClickListener(this);
        backButton = (Button) findViewById(R.id.title_top_left);
        backButton.setBackgroundResource(R.drawable.drabeno_back);
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchEdit = (EditText) findViewById(R.id.choseAddress_search);
        listView = (ListView) findViewById(R.id.choseAddress_listview);
        mapView = (MapView) findViewById(R.id.mapView);
        radioGroup = (RadioGroup) findViewById(R.id.choseAddress_radiogroup);

        // The map, adapter and PoiSearch must exist before locateAndSearch, which uses all three.
        baiduMap = mapView.getMap();
        adapter = new BaiduMapAdatper(this, poiList);
        listView.setAdapter(adapter);
        poiSearch = PoiSearch.newInstance();
        baiduMap.setMyLocationEnabled(true);
        locateAndSearch();

        // listen to the radiobutton selection action
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (ignoreCheck) {
                    return;
                }

                ((RadioButton) radioGroup.getChildAt(0)).setText("写字楼");
                // The old entries are cleared before a new search; its result replaces them.
                poiList.clear();
                // Each known button id sets its category keyword; an unknown id keeps the previous
                // keyword. The first button's label was just reset because a typed search relabels
                // it.
                switch (checkedId) {
                    case R.id.choseAddress_xieziou:
                        keyword = "写字楼";
                        break;
                    case R.id.choseAddress_jiudian:
                        keyword = "酒店";
                        break;
                    case R.id.choseAddress_xiaoqu:
                        keyword = "小区";
                        break;
                    case R.id.choseAddress_shangdian:
                        keyword = "商店";
                        break;

                    default:
                        break;
                }
                try {
                    // The loading dialog opened here is closed by onGetPoiResult when the search
                    // answers.
                    DrabenoAlertDialog.loadDialog(AddressChooseActivity.this);
                    poiSearch.searchNearby(new PoiNearbySearchOption().keyword(keyword).location(center).radius(1000));
                } catch (Exception e) {
                    // Logs the keyword and center that the failed search request was built from.
                    Log.e("TAG", keyword + ":" + center);
                    e.printStackTrace();
                }

            }
        });
        setListeners();
    }

    private void setListeners() {

        listView.setOnItemClickListener(new MyItemClickListener(this));
        poiSearch.setOnGetPoiSearchResultListener(new MyGetPoiSearchResult(this));
        baiduMap.setOnMapStatusChangeListener(new MyMapStatusChangeListener(this));

        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every non-empty edit starts a search at once; emptying the field stores the
                // empty keyword but starts no search.
                keyword = s.toString();
                if (!TextUtils.isEmpty(keyword)) {
                    if (poiList != null) {
                        poiList.clear();
                    }
                    DrabenoAlertDialog.loadDialog(AddressChooseActivity.this);
                    poiSearch.searchNearby(new PoiNearbySearchOption().keyword(keyword).location(center).radius(1000));
                    ((RadioButton) radioGroup.getChildAt(0)).setText("全部");
                    // The flag makes the group listener return early, so checking the first button
                    // does not replace the typed keyword with a category; it is cleared right
                    // after.
                    ignoreCheck = true;
                    ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
                    ignoreCheck = false;
                }

            }
        });
    }

    /**
     * Uses the latitude and longitude set by onCreate, so it must run after they are read; the
     * marker is draggable with zIndex 9 and the map is zoomed to 18.
     */
    private void locateAndSearch() {
        DrabenoAlertDialog.loadDialog(this);
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_address_mark);
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // 将经纬度封装成 LatLng
        center = new LatLng(latitude, longitude);
        MarkerOptions markerOptions = new MarkerOptions().position(center).icon(bitmapDescriptor).zIndex(9).draggable(true);
        centerMarker = (Marker) baiduMap.addOverlay(markerOptions);

        MapStatus mMapStatus = new MapStatus.Builder().target(center).zoom(18).build();
        // 将地图移到到当前的位置
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        baiduMap.animateMapStatus(mMapStatusUpdate);

        // The search answers asynchronously, so notifyDataSetChanged here only redraws the current
        // list; the results arrive through MyGetPoiSearchResult.
        poiSearch.searchNearby(new PoiNearbySearchOption().keyword(keyword).location(center).radius(1000));
        adapter.notifyDataSetChanged();
        DrabenoAlertDialog.closeDialog();

    }

    /**
     * Only the confirm button is handled. With no entries both strings are empty; otherwise the
     * text is the address followed by the name of the entry at selectedIndex.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_top_right:
                Intent intent = new Intent();
                // The coordinates come from the fields, so after a map move they are the map
                // center rather than the selected entry's location.
                intent.putExtra("lat", latitude);
                intent.putExtra("longs", longitude);
                if (poiList == null || poiList.size() == 0) {// 没有地址可显示
                    addressName = "";
                    city = "";
                } else {
                    addressName = poiList.get(selectedIndex).address + poiList.get(selectedIndex).name;
                    city = poiList.get(selectedIndex).city;
                }

                intent.putExtra("location", city);
                intent.putExtra("addressName", addressName);
                // -1 is the value of Activity.RESULT_OK.
                setResult(-1, intent);
                finish();

                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_address);
        Intent intent = getIntent();
        if (intent != null) {
            longitude = intent.getDoubleExtra("longs", 0);
            latitude = intent.getDoubleExtra("lat", 0);
            from = intent.getIntExtra("from", 0);
        }
        // If either coordinate is 0, both are replaced from the stored "long" and "lat" strings,
        // which default to "0".
        if (longitude == 0 || latitude == 0) {
            longitude = Double.parseDouble(DrabenoApplication.systemSp.getString("long", "0"));
            latitude = Double.parseDouble(DrabenoApplication.systemSp.getString("lat", "0"));
        }

        initViews();
    }

    @Override
    protected void onDestroy() {
        // MapView needs the host's onResume, onPause and onDestroy forwarded to it.
        if (mapView != null)
            mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (mapView != null)
            mapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null)
            mapView.onResume();
    }

    static class MyItemClickListener implements AdapterView.OnItemClickListener {
        final AddressChooseActivity activity;

        MyItemClickListener(AddressChooseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Cleared before the pan below so that the map-move callback keeps the list instead of
            // searching again.
            activity.autoSearch = false;
            // 修改选中地位的状态
            if (activity.selectedIndex != position) {
                activity.adapter.setSelectedPosition(position < 0 ? 0 : position);
                // getChildAt takes an index among visible rows: with selectedIndex 5 and first
                // visible position 3 it reads child 2; a row scrolled out of view yields null.
                View itemView = activity.listView.getChildAt(activity.selectedIndex
                        - activity.listView.getFirstVisiblePosition());
                if (itemView != null) {// 原选中项在可视范围内时隐藏它的勾选图标
                    ImageView checkIcon = (ImageView) itemView
                            .findViewById(R.id.baidumap_choose_icon);
                    checkIcon.setVisibility(View.GONE);
                }
                activity.selectedIndex = position;
                // Stores the tapped place's coordinates and text in the activity, so confirm
                // returns this place unless the map is moved again.
                PoiInfo poiInfo = activity.poiList.get(position);
                LatLng location = poiInfo.location;
                ImageView checkIcon = (ImageView) view.findViewById(R.id.baidumap_choose_icon);
                checkIcon.setVisibility(View.VISIBLE);
                activity.latitude = location.latitude;
                activity.longitude = location.longitude;
                activity.center = new LatLng(activity.latitude, activity.longitude);
                activity.addressName = poiInfo.address + poiInfo.name;
                // 将地图平移到这个位置
                MapStatus mMapStatus = new MapStatus.Builder().target(activity.center).zoom(18)
                        .build();
                // 将地图移到到当前的位置
                MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                // The animation ends in onMapStatusChangeFinish, which moves the marker and,
                // because autoSearch is false, skips the search.
                activity.baiduMap.animateMapStatus(mMapStatusUpdate);
            }
        }
    }

    /**
     * 地图移动结束后更新中心点、标记和搜索结果
     *
     */
    static class MyMapStatusChangeListener implements BaiduMap.OnMapStatusChangeListener {
        final AddressChooseActivity activity;

        MyMapStatusChangeListener(AddressChooseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onMapStatusChangeStart(MapStatus status) {

        }

        /**
         * Runs after user drags and after programmatic animations alike; autoSearch tells the two
         * apart.
         */
        @Override
        public void onMapStatusChangeFinish(MapStatus status) {
            // 记录地图移动结束后的中心点
            activity.center = status.target;
            // 地图移动完成后重新请求搜索位置
            if (activity.autoSearch) {
                // The list is cleared before searching; the results replace it when they arrive.
                activity.poiList.clear();
                activity.poiSearch.searchNearby(new PoiNearbySearchOption().keyword(activity.keyword).location(activity.center).radius(1000));
                // The list is empty until the search answers.
                activity.adapter.notifyDataSetChanged();
            }
            activity.latitude = activity.center.latitude;
            activity.longitude = activity.center.longitude;
            // Removing the old marker first keeps a single marker on the map; the new one has
            // zIndex 4, unlike the 9 set in locateAndSearch.
            activity.centerMarker.remove();
            MarkerOptions markerOptions = new MarkerOptions().position(activity.center)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_address_mark))
                    .zIndex(4).draggable(true);
            // 在新的中心点重新添加标记
            activity.centerMarker = (Marker) activity.baiduMap.addOverlay(markerOptions);
            // Re-enables searching for the next map move once a tap-triggered pan has finished.
            activity.autoSearch = true;

        }

        @Override
        public void onMapStatusChange(MapStatus status) {

        }

    }

    /**
     * Replaces the list with the search results and resets the selection to the first entry.
     */
    static class MyGetPoiSearchResult implements OnGetPoiSearchResultListener {
        final AddressChooseActivity activity;

        MyGetPoiSearchResult(AddressChooseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onGetPoiResult(PoiResult result) {
            // Closes the loading dialog that the searches open.
            DrabenoAlertDialog.closeDialog();
            // The list is replaced by each result; a null result or no places leaves it empty.
            activity.poiList.clear();
            if (result != null && result.getAllPoi() != null) {
                activity.poiList.addAll(result.getAllPoi());
            }
            // Confirm without a tap therefore returns the first result.
            activity.selectedIndex = 0;
            activity.adapter.setSelectedPosition(activity.selectedIndex);
            activity.adapter.notifyDataSetChanged();
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult result) {

        }
    }

}
