/*
 * Checks the single-place map screen. It shows a marker at the coordinates passed in, draws a
 * driving route starting from the device's location while reporting that location to the server,
 * and starts navigation only when the Baidu Map app is installed. open() builds the intent every
 * test uses.
 */
package com.caltevel.www.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.caltevel.www.R;
import com.drabeno.basic.DrabenoApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.BackendTestCase;

public class MapActivityTest extends BackendTestCase {

	private MapActivity open(String name) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class)
				.putExtra("locationAddress", "West Lake").putExtra("locationName", name)
				.putExtra("latitude", 30.25).putExtra("longitude", 120.14);
		return Robolectric.buildActivity(MapActivity.class, intent).setup().get();
	}

	/**
	 * The overlay list read here is the one the assertions inspect; markers and routes are both
	 * overlays.
	 */
	private static BaiduMap map(MapActivity activity) {
		return ((MapView) activity.findViewById(R.id.bmapView)).getMap();
	}

	@Test
	public void showsThePlaceWithItsNameAndMarker() {
		// The literal string "null" as the name makes the title fall back to a generic label.
		MapActivity activity = open("null");
		assertEquals("位置信息", ((TextView) activity.findViewById(R.id.frameViewTitle)).getText().toString());
		Marker marker = (Marker) map(activity).getOverlays().get(0);
		assertEquals(30.25, marker.getPosition().latitude, 1e-9);
		assertEquals(120.14, marker.getPosition().longitude, 1e-9);
	}

	@Test
	public void drivingRouteIsDrawnFromTheDeviceAndTheLocationReported() {
		// Holds the user's server row itself, so the wait below sees the lat column once the
		// screen reports a location.
		Map<String, Object> me = server.store().table("user").get(register("13900000001", "secret1").id);
		MapActivity activity = open("Lake");
		((RadioGroup) activity.findViewById(R.id.radioRoute)).check(R.id.driving);
		await(() -> !map(activity).getOverlays().isEmpty() && map(activity).getOverlays().get(0) instanceof Polyline);
		Polyline route = (Polyline) map(activity).getOverlays().get(0);
		// The route's first point is at 30.2741, which differs from the 30.25 destination, so the
		// route starts where the device is.
		assertEquals(30.2741, route.getPoints().get(0).latitude, 1e-6);
		// the fix was reported to the server and kept for the next screens
		await(() -> "30.2741".equals(String.valueOf(me.get("lat"))));
		assertEquals("Hangzhou", DrabenoApplication.systemSp.getString("city", ""));
	}

	@Test
	public void navigationNeedsTheMapAppThenHandsOff() {
		MapActivity activity = open("Lake");
		activity.findViewById(R.id.frameViewRightButton).performClick();
		// Without the map app the button only shows a toast and starts nothing.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("该系统未安装百度地图"));

		PackageInfo baidu = new PackageInfo();
		baidu.packageName = "com.baidu.BaiduMap";
		// Installing a package with that name through the shadow package manager is enough for the
		// screen's check to pass.
		shadowOf(activity.getPackageManager()).installPackage(baidu);
		activity.findViewById(R.id.frameViewRightButton).performClick();
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent navi = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.baidu.BaiduMap", navi.getPackage());
		// The handed-off intent targets the app's package, and its data carries the destination
		// from the extras.
		assertTrue(navi.getDataString(), navi.getDataString().contains("destination=latlng:30.25,120.14"));
	}
}
