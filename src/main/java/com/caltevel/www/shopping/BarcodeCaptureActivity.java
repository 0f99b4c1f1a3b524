/*
 * Opens the camera when the preview surface is created and decodes each preview frame until one
 * yields text. That text is returned as the result. The done flag stops further decoding after the
 * first hit. The camera is released from both surfaceDestroyed and onDestroy, and release
 * tolerates being called twice.
 */
package com.caltevel.www.shopping;

import java.io.IOException;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.caltevel.www.R;
import com.drabeno.basic.DrabenoActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * Scans a code with the back camera (the cashier desk of the shopping tab): each preview frame is
 * decoded until one holds a code, whose text goes back as "result" with RESULT_OK.
 */
public class BarcodeCaptureActivity extends DrabenoActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	Camera camera;
	/**
	 * One reader is reused for every frame and reset after each attempt.
	 */
	final MultiFormatReader reader = new MultiFormatReader();
	/**
	 * Frames keep arriving until the camera is released, so this keeps the result from being
	 * delivered twice.
	 */
	boolean done;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_barcode_capture);
		SurfaceView preview = (SurfaceView) findViewById(R.id.capture_preview);
		// The camera is opened only once the surface exists, in surfaceCreated.
		preview.getHolder().addCallback(this);
		findViewById(R.id.capture_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Camera.open() takes the first back-facing camera; any failure in this block ends in
			// the catch blocks below.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (IOException e) {
			// On failure a toast is shown and the camera is released, while the screen stays open.
			Toast(getString(R.string.camera_error));
			release();
		} catch (RuntimeException e) {
			Toast(getString(R.string.camera_error));
			release();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera is released as soon as the preview surface goes away.
		release();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		if (done || data == null) {
			return;
		}
		// Frame size is read from the camera's current preview size.
		Camera.Size size = cam.getParameters().getPreviewSize();
		String text = decode(data, size.width, size.height);
		if (!TextUtils.isEmpty(text)) {
			done = true;
			onScanned(text);
		}
	}

	/** The text of the code in a preview frame (NV21), or null when the frame holds none. */
	String decode(byte[] data, int width, int height) {
		try {
			// The whole frame is used as luminance, without cropping or mirroring.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
					width, height, false);
			// When no code is found the reader throws, and the catch below turns that into null.
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			return result.getText();
		} catch (Exception e) {
			return null;
		} finally {
			// The reset runs after both a hit and a miss, so no state carries into the next frame.
			reader.reset();
		}
	}

	/** Hands the scanned text back to the caller. */
	void onScanned(String text) {
		Intent data = new Intent();
		data.putExtra("result", text);
		setResult(RESULT_OK, data);
		finish();
	}

	private void release() {
		if (camera != null) {
			// The callback is cleared before stopping, so no frame reaches onPreviewFrame after
			// the release.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			// Nulling the camera makes the second call, from surfaceDestroyed then onDestroy, a
			// no-op.
			camera = null;
		}
	}

	@Override
	protected void onDestroy() {
		release();
		super.onDestroy();
	}
}
