/*
 * Shows the user's current position on a Baidu map and, once the user confirms sending, returns a
 * saved map snapshot to the calling screen. The location callback registered in initViews centers
 * the map on the first usable fix. Each accepted fix is also written to the application's shared
 * preferences, and it is sent to the server when the coordinates have changed. Sending runs in a
 * fixed order. A confirm dialog starts an AsyncTask that shows a loading dialog and requests a map
 * snapshot. The snapshot callback stores the bitmap in a field and broadcasts
 * "notify.snapshot.msg". The receiver registered in onCreate then saves the bitmap, sets the
 * result and finishes the activity.
 */
package com.caltevel.www.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.SnapshotReadyCallback;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration.LocationMode;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.drabeno.basic.DrabenoActivity;
import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.service.managers.UserManager;
import com.drabeno.util.IOUtil;
import com.caltevel.www.R;
import com.caltevel.www.widget.YMDialog;
import com.loopj.android.http.RequestParams;

/**
 * 
 * @classDesc: 说明：位置分享页面
 */
public class MyMapActivity extends DrabenoActivity implements OnClickListener{
	/**
	 * Alias for this activity, used inside the anonymous listeners where plain this would refer to
	 * the listener.
	 */
	MyMapActivity activity = this;
	protected MapView mapView;
	BaiduMap baiduMap;
	/**
	 * Only the first accepted location fix adds the marker and moves the camera; later fixes just
	 * update the location layer.
	 */
	boolean firstLocate = true;
	private LocationMode locationMode;
	private Button sendButton;
	/**
	 * Written by the snapshot callback and read and recycled by snapshotReceiver, so both hand the
	 * same bitmap across the broadcast.
	 */
	Bitmap snapshot = null;
	/**
	 * Closes the loading dialog, then sets the activity result. For the snapshot action with a
	 * live bitmap, the saved file path goes in the result intent's action with code 1005. A save
	 * exception, or any other case, gives an empty action with code 1005112. Every path finishes
	 * the activity with the slide-out animation.
	 */
	private BroadcastReceiver snapshotReceiver = new BroadcastReceiver() {
		@SuppressWarnings("deprecation")
		@Override
		public void onReceive(Context context, Intent intent) {
			DrabenoAlertDialog.closeDialog();
			Intent intent2 = new Intent();
			if (intent != null && !TextUtils.isEmpty(intent.getAction())
					&& intent.getAction().equals("notify.snapshot.msg")
					&& snapshot != null && !snapshot.isRecycled()) {
				try {
					intent2.setAction(IOUtil
							.saveBitmap(snapshot,null).getPath());
					MyMapActivity.this.setResult(
							1005, intent2);

				} catch (Exception e) {
					e.printStackTrace();

					intent2.setAction("");
					MyMapActivity.this.setResult(
							1005112,
							intent2);

				} finally {
					// Recycled whether or not the save succeeded. Because onDestroy checks
					// isRecycled first, it will not recycle the bitmap again.
					snapshot.recycle();
				}
				activity.finish();
				activity.overridePendingTransition(
						R.anim.in_from_left,
						R.anim.out_from_right);
			} else {
				intent2.setAction("");
				MyMapActivity.this.setResult(
						1005112,
						intent2);
				activity.finish();
				activity.overridePendingTransition(
						R.anim.in_from_left,
						R.anim.out_from_right);
			}
		}
	};
	private Button backButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mymap);
		// Registered before any snapshot can be requested and unregistered in onDestroy, so the
		// broadcast always has a listener while the screen is alive.
		IntentFilter filter = new IntentFilter("notify.snapshot.msg");
		this.registerReceiver(snapshotReceiver, filter);
		initViews();
	}
	/**
	 * 
	 * @method:初始化控件
	 */
	private void initViews() {
		sendButton = (Button) activity.findViewById(R.id.rightbtn);
		sendButton.setText("发送");
		sendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final YMDialog dialog = new YMDialog(activity);
				dialog.setContent(activity.getString(R.string.ymdialog_subtitle));
				dialog.setOnConfirmListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if (baiduMap != null) {
							try {
								// doInBackground only asks the map for a snapshot and returns
								// null; the bitmap arrives later through SnapshotReadyCallback.
								// onPreExecute shows the loading dialog on the UI thread, and
								// snapshotReceiver closes it.
								new AsyncTask<Void, Void, Bitmap>() {
									private Bitmap takeSnapshot(Void... params) {
										baiduMap
												.snapshot(new SnapshotReadyCallback() {
													@Override
													public void onSnapshotReady(
															Bitmap snapshot1) {
														// Frees a bitmap left from an earlier snapshot
														// before the field is overwritten, so the old one is
														// not leaked.
														if (snapshot != null
																&& !snapshot
																		.isRecycled()) {
															snapshot.recycle();
														}
														snapshot = snapshot1;
														Intent intent = new Intent(
																"notify.snapshot.msg");
														// Hands the result to snapshotReceiver by broadcast
														// instead of finishing from inside the map callback.
														sendBroadcast(intent);
													}
												});
										return null;
									}

									@Override
									protected Bitmap doInBackground(
											Void... params) {
										return takeSnapshot(params);
									}

									@Override
									protected void onPreExecute() {
										DrabenoAlertDialog
												.loadDialog(activity);
									};
								}.execute();
							} catch (Exception e) {
								e.printStackTrace();

							}
						}
					}
				}).setCancelListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		});

		// The back button routes to this activity's own onClick, which matches leftBtn.
		backButton = (Button) activity.findViewById(R.id.leftBtn);
		backButton.setBackgroundResource(R.drawable.back);
		backButton.setOnClickListener(this);
		TextView titleTextView = (TextView) findViewById(R.id.title);
		titleTextView.setText("分享我的位置");
		mapView = (MapView) findViewById(R.id.bmapView);
		mapView.showZoomControls(false);
		baiduMap = mapView.getMap();
		// The location layer is switched off again in onDestroy.
		baiduMap.setMyLocationEnabled(true);
		locationMode = LocationMode.NORMAL;
		DrabenoApplication.getInstance().getBDLocation(
				new BDLocationListener() {

					@Override
					public void onReceiveLocation(BDLocation bdLocation) {
						// mapView is set to null in onDestroy, so fixes that arrive after the
						// screen is destroyed are ignored here.
						if (bdLocation!=null && mapView!=null && bdLocation != null
								&& bdLocation
										.getLocType() != BDLocation.TypeServerError) {
							if (bdLocation.getLocType() == BDLocation.TypeServerError) {
								Log.e("-MyMapActivity-",
										"服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");

							} else if (bdLocation.getLocType() == BDLocation.TypeNetWorkException) {
								Log.e("-MyMapActivity-",
										"网络不同导致定位失败，请检查网络是否通畅");

							} else if (bdLocation.getLocType() == BDLocation.TypeCriteriaException) {
								Log.e("-MyMapActivity-",
										"无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");

							} else {
								// Reached only for a fix that is none of the error types checked
								// above. It is stored application-wide before it is drawn.
								DrabenoApplication.getInstance()
										.setBDLocation(bdLocation);
								BitmapDescriptor icon = BitmapDescriptorFactory
										.fromResource(R.drawable.location);

								baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
								// accuracy draws the radius circle. The direction is fixed at 100
								// degrees instead of being taken from the fix.
								MyLocationData locData = new MyLocationData.Builder()
										.accuracy(bdLocation.getRadius())
										// 方向，顺时针0-360
										.direction(100)
										.latitude(bdLocation.getLatitude())
										.longitude(bdLocation.getLongitude())
										.build();
								baiduMap.setMyLocationData(locData);
								// The marker is draggable and sits at z-index 9. The camera
								// animates to zoom level 16 on that point.
								if (firstLocate) {
									firstLocate = false;
									LatLng latLng = new LatLng(bdLocation.getLatitude(),
											bdLocation.getLongitude());
									MarkerOptions ooA = new MarkerOptions()
											.position(latLng).icon(icon).zIndex(9)
											.draggable(true);
									baiduMap.addOverlay(ooA);
									MapStatusUpdate mStatusUpdate = MapStatusUpdateFactory
											.newMapStatus(new MapStatus.Builder()
													.target(latLng).zoom(16).build());

									baiduMap.animateMapStatus(mStatusUpdate);
								}
								// Records when a location was last accepted. A failure here is
								// only printed and does not stop the upload below.
								try {
									DrabenoApplication.systemSp
											.edit()
											.putLong(
													"LBSCtime",
													System.currentTimeMillis())
											.commit();
								} catch (Exception e) {
									e.printStackTrace();
								}
								// A longitude of exactly 0 is treated as no position, so nothing
								// is uploaded or stored.
								if (bdLocation != null
										&& bdLocation.getLongitude() != 0) {
									RequestParams params = new RequestParams();
									// The doubles become strings by concatenation, for example
									// 116.4 becomes "116.4", and they are compared as strings
									// below.
									String longitude = bdLocation.getLongitude()
											+ "";
									String latitude = bdLocation.getLatitude()
											+ "";
									String city = bdLocation.getCity();
									params.put("lng", longitude + "");
									params.put("lat", latitude + "");
									params.put("city", city);
									params.put(
											"province",
											TextUtils.isEmpty(bdLocation
													.getProvince()) ? "" : bdLocation
													.getProvince());

									params.put(
											"district",
											TextUtils.isEmpty(bdLocation
													.getDistrict()) ? "" : bdLocation
													.getDistrict());
									params.put(
											"streetName",
											TextUtils.isEmpty(bdLocation
													.getStreet()) ? "" : bdLocation
													.getStreet());

									// Uploads only when either coordinate string differs from the
									// stored one. With nothing stored, the defaults are "0", so
									// the first non-zero fix is always sent. A stored
									// "116.4"/"39.9" against a new "116.41" also triggers an
									// upload. No failure listener is passed.
									if (!DrabenoApplication.systemSp
											.getString("long", "0").equals(
													longitude)
											|| !DrabenoApplication.systemSp
													.getString("lat", "0").equals(
															latitude)) {
										UserManager.getInstance().updateLocation(params,
												(DrabenoManager_I.OnAsynRequestFailListener) null);
									}
									// Saved after the comparison, so the next fix is compared with
									// this one. An empty city is stored as a fixed default city
									// name.
									SharedPreferences.Editor editor = DrabenoApplication.systemSp
											.edit();
									editor.putString("long", longitude + "");
									editor.putString("lat", latitude + "");
									editor.putString(
											"province",
											TextUtils.isEmpty(bdLocation
													.getProvince()) ? "" : bdLocation
													.getProvince());
									editor.putString("city",
											TextUtils.isEmpty(city) ? "北京市"
													: city);
									editor.commit();
								}
							}
						}
					}
				});
	}
	/**
	 * The location layer is turned off before the MapView is destroyed. mapView is then cleared so
	 * late location callbacks stop at their null check.
	 */
	@Override
	protected void onDestroy() {
		// 关闭定位图层
		baiduMap.setMyLocationEnabled(false);
		mapView.onDestroy();
		mapView = null;
		this.unregisterReceiver(snapshotReceiver);
		// Frees a snapshot that was taken but never consumed by the receiver.
		if (snapshot != null && !snapshot.isRecycled()) {
			snapshot.recycle();
		}

		super.onDestroy();
	}
	/**
	 * The MapView needs its lifecycle forwarded; the map itself is released in onDestroy.
	 */
	@Override
	public void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		mapView.onResume();
		super.onResume();
	}
	@Override
	public void onBackPressed() {
		// The animation is applied after the default back handling, so leaving this way matches
		// the other exits.
		super.onBackPressed();
		overridePendingTransition(R.anim.in_from_left,
				R.anim.out_from_right);
	}
	@Override
	public void onClick(View v) {
		// Only the back button is wired to this listener; the send button has its own anonymous
		// listener.
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			overridePendingTransition(R.anim.in_from_left,
					R.anim.out_from_right);
			break;

		default:
			break;
		}
	}

}
