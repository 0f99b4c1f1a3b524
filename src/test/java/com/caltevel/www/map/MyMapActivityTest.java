package com.caltevel.www.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.caltevel.www.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import backend.BackendTestCase;

public class MyMapActivityTest extends BackendTestCase {

	@Test
	public void sentLocationIsASavedSnapshotWhosePathGoesBack() {
		MyMapActivity activity = Robolectric.buildActivity(MyMapActivity.class).setup().get();
		BaiduMap map = ((MapView) activity.findViewById(R.id.bmapView)).getMap();
		await(() -> !map.getOverlays().isEmpty());

		activity.findViewById(R.id.rightbtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogRightBtn).performClick();
		await(activity::isFinishing);

		assertEquals(1005, shadowOf(activity).getResultCode());
		File saved = new File(shadowOf(activity).getResultIntent().getAction());
		assertTrue(saved.getPath(), saved.length() > 0);
	}
}
