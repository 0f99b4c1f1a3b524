/*
 * Feeds BarcodeCaptureActivity fake camera preview frames through the camera shadow. frame renders
 * text as a QR code in NV21 layout. The test opens the camera by calling surfaceCreated, sets the
 * preview size to match the frames, and then checks that a blank frame leaves the activity open
 * while a code frame finishes it with the decoded text as "result".
 */
package com.caltevel.www.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.caltevel.www.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BarcodeCaptureActivityTest {

	/**
	 * Frames are SIZE × SIZE, so a frame has 240 × 240 = 57600 luma bytes plus half as many chroma
	 * bytes, 86400 bytes in all.
	 */
	private static final int SIZE = 240;

	/** A camera preview frame (NV21) showing the code. */
	private static byte[] frame(String text) throws Exception {
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
		byte[] nv21 = new byte[SIZE * SIZE * 3 / 2];
		// Filling with 128 leaves the chroma half neutral. The luma half is overwritten below.
		Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < SIZE; y++)
			for (int x = 0; x < SIZE; x++)
				nv21[y * SIZE + x] = (byte) (code.get(x, y) ? 0 : 255);
		return nv21;
	}

	@Test
	public void cashierCodeSeenByTheCameraGoesBackToTheShop() throws Exception {
		BarcodeCaptureActivity activity = Robolectric.buildActivity(BarcodeCaptureActivity.class).setup().get();
		// The test calls surfaceCreated itself with the preview's holder, and activity.camera is
		// used right after.
		activity.surfaceCreated(((SurfaceView) activity.findViewById(R.id.capture_preview)).getHolder());
		Camera.Parameters parameters = activity.camera.getParameters();
		// The preview size must match the frames' 240 × 240 so each byte array is read with the
		// right dimensions.
		parameters.setPreviewSize(SIZE, SIZE);
		activity.camera.setParameters(parameters);

		byte[] blank = new byte[SIZE * SIZE * 3 / 2];
		// A uniform luma of 200 holds no code, so the activity must stay open.
		Arrays.fill(blank, (byte) 200);
		shadowOf(activity.camera).invokePreviewCallback(blank);
		assertFalse(activity.isFinishing());

		shadowOf(activity.camera).invokePreviewCallback(frame("http://pay.example/cashier/17"));
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The "result" extra must hold exactly the encoded text.
		assertEquals("http://pay.example/cashier/17", shadowOf(activity).getResultIntent().getStringExtra("result"));
	}
}
