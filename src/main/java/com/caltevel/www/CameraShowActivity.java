/*
 * Runs a full-screen camera that shows a live preview, takes one JPEG and returns its file Uri as
 * the activity result. The surface callback drives the camera's lifetime: it opens a camera when
 * the surface is created, configures and starts the preview when the surface changes, and releases
 * it when the surface is destroyed. A shutter press hands the JPEG bytes to SavePictureTask, which
 * stops the preview and shows a loading dialog, writes the file off the UI thread, then either
 * finishes with RESULT_OK or restarts the preview. The camera field is shared by every method, and
 * releaseCamera sets it back to null.
 */
package com.caltevel.www;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.drabeno.basic.DrabenoActivity;
import com.drabeno.basic.DrabenoAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class CameraShowActivity extends DrabenoActivity {

	private SurfaceView preview;
	SurfaceHolder holder;
	Camera camera;
	ImageButton takePictureButton;
	ImageButton switchCameraButton;
	/**
	 * Index passed to Camera.open for the camera in use; getDisplayOrientation reads it to choose
	 * mirror compensation, and the switch button reads it to skip the current camera.
	 */
	int cameraId = 0;
	
	/**
	 * Target path taken from the "take_output_path" extra; when it is null or empty, the save task
	 * writes a fixed file name under external storage instead.
	 */
	String outputPath = null;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zhuyelayout2);
		
		outputPath = getIntent().getStringExtra("take_output_path");
		
		initViews();
	}
	
	protected void onDestroy() {
		releaseCamera();
		super.onDestroy();
	}
	
	/**
	 * Works out the rotation to pass to setDisplayOrientation; the only caller passes 0. Back
	 * camera whose sensor orientation is 90: (90 - 0 + 360) % 360 = 90. Front camera at 270: (270
	 * + 0) % 360 = 270, then (360 - 270) % 360 = 90 to undo the mirror. A negative id returns 0.
	 */
	@SuppressLint("NewApi")
	private int getDisplayOrientation(int orientation, int cameraId) {
		// See android.hardware.Camera.setDisplayOrientation for
		// documentation.
		Camera.CameraInfo info = new Camera.CameraInfo();
		if (cameraId >= 0) {
			Camera.getCameraInfo(cameraId, info);
		}
		int result = 0;
		if(cameraId >= 0) {
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				result = (info.orientation + orientation) % 360;
				result = (360 - result) % 360; // compensate the mirror
			} else { // back-facing
				result = (info.orientation - orientation + 360) % 360;
			}
		}
		return result;
	}
	
	/**
	 * Returns the size with the largest width times height, and on a tie keeps the one listed
	 * first. For 640x480 (307200) and 1280x720 (921600) it returns 1280x720. The list must hold at
	 * least one entry because get(0) runs first.
	 */
	private Size getLargestSize(List<Size> sizes) {
		Size size = sizes.get(0);
		int s = size.width
				* size.height;
		for(Size s2 : sizes) {
			int s3 = s2.width
					* s2.height;
			if(s3 > s) {
				size = s2;
				s = s3;
			}
		}
		return size;
	}
	
	
	/**
	 * The framework calls surfaceCreated first, then surfaceChanged at least once, then
	 * surfaceDestroyed, so the camera is opened in the first, started in the second and freed in
	 * the last.
	 */
	private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			Log.i("CameraShowActivity","====surfaceChanged");
			configureAndStartPreview(holder);
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.i("CameraShowActivity","surfaceCallback====");
			boolean hasCamera = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
			if(!hasCamera) {
				Toast(getText(R.string.error_camera_hardware));
				finish();
			} else {
				// Frees any camera still held from an earlier surface, because opening a camera
				// that is already in use fails.
				releaseCamera();
				// Open the first back-facing camera, else camera 0.
				if (Build.VERSION.SDK_INT >= 9) {
					Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
					int numberOfCameras = Camera.getNumberOfCameras();
					for (int camNo = 0; camNo < numberOfCameras; camNo++) {
						Camera.getCameraInfo(camNo, cameraInfo);
						if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
							camera = Camera.open(camNo);
							cameraId = camNo;
							break;
						}
					}
					// If no camera faces back, camera 0 is used whenever the device reports any
					// camera.
					if (camera == null && numberOfCameras > 0) {
						camera = Camera.open(0);
						cameraId = 0;
					}
					// Switching needs Camera.getNumberOfCameras, which is only called on this
					// branch, so the button is shown here and hidden on the older-API branch.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							switchCameraButton.setVisibility(View.VISIBLE);
						}
					});
				} else {
					camera = Camera.open();
					cameraId = 0;
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							switchCameraButton.setVisibility(View.GONE);
						}
					});
				}
				// Only attaches the surface here; surfaceChanged, which follows, starts the
				// preview.
				bindPreviewDisplay(holder);
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.i("CameraShowActivity","====surfaceDestroyed");
			releaseCamera();
		}
		
	};
	
	
	private void initViews() {
		preview = (SurfaceView) findViewById(R.id.mSurfaceview);
		holder = preview.getHolder();
		holder.addCallback(surfaceCallback);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		takePictureButton = (ImageButton) findViewById(R.id.take_picture_button);
		// Stays disabled until configureAndStartPreview has started a preview.
		takePictureButton.setEnabled(false);
		takePictureButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Disabled so a second tap can't fire before the preview restarts;
				// configureAndStartPreview enables it again.
				takePictureButton.setEnabled(false);
				takePicture();
			}
		});
		switchCameraButton = (ImageButton) findViewById(R.id.switch_camera_button);
		switchCameraButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switchCameraButton.setEnabled(false);
				// Opens the lowest-numbered camera that is not the current one, so with cameras 0
				// and 1 each tap toggles between them. cameraId is updated before
				// configureAndStartPreview because the orientation depends on it.
				int num = Camera.getNumberOfCameras();
				for(int camNo = 0 ; camNo < num ; camNo++) {
					if(cameraId == camNo) {
						continue;
					} else {
						releaseCamera();
						camera = Camera.open(camNo);
						bindPreviewDisplay(holder);
						cameraId = camNo;
						configureAndStartPreview(holder);
						break;
					}
				}
			}
		});
	}

	/**
	 * If attaching fails, the camera is released and the field becomes null, so a following
	 * configureAndStartPreview returns without doing anything.
	 */
	private void bindPreviewDisplay(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			Log.d("CameraShowActivity", "Error starting camera preview: " + e.getMessage());
			releaseCamera();
		}
	}
	
	final void takePicture() {
		camera.takePicture(null, null, pictureCallback);
	}
	
	Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
		
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// The bytes are wrapped in an array because doInBackground takes varargs, and
			// savePicture writes params[0].
			new SavePictureTask().execute(new byte[][]{data});
		}
	};
	
	/**
	 * onPreExecute runs on the UI thread and stops the preview, doInBackground writes the file,
	 * and onPostExecute turns the result into the activity result or a retry.
	 */
	class SavePictureTask extends AsyncTask {

		/**
		 * Creates the missing parent directories and the file, then writes the bytes; an existing
		 * file is overwritten because FileOutputStream truncates it. Returns null if creating a
		 * directory or the file fails or anything throws, otherwise the file's Uri.
		 */
		protected Uri savePicture(byte[]... params) {
			
			Uri u = null;
			
			FileOutputStream fos = null;
			try {
				
				File f = null;
				if(TextUtils.isEmpty(outputPath)) {
					f = new File(Environment.getExternalStorageDirectory() + File.separator + "hyhtakepic.jpg");
				} else {
					f = new File(outputPath);
				}
				if(!f.exists()) {
					if(!TextUtils.isEmpty(f.getParent())) {
						File pf = new File(f.getParent());
						if(!pf.exists()) {
							boolean m = pf.mkdirs();
							if(!m) {
								return u;
							}
						}
					}
					boolean n = f.createNewFile();
					if(!n) {
						return u;
					}
				}
				fos = new FileOutputStream(f.getPath());
				fos.write(params[0]);
				if(fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				u = Uri.fromFile(f);
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				if(fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return u;
		}
		
		/**
		 * On null it shows an error and restarts the preview, which re-enables both buttons for
		 * another try. Otherwise it puts the Uri in the result Intent's data and closes the
		 * screen.
		 */
		protected void handleSaveResult(Uri result) {
			super.onPostExecute(result);
			DrabenoAlertDialog.closeDialog();
			if(result == null) {
				Toast(getText(R.string.error_save_picture_failed));
				configureAndStartPreview(holder);
			} else {
				Intent data = new Intent();
				data.setData(result);
				setResult(RESULT_OK, data);
				finish();
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			handleSaveResult((Uri) result);
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			return savePicture((byte[][]) params);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			camera.stopPreview();
			DrabenoAlertDialog.loadDialog(CameraShowActivity.this);
		}
		
	}
	
	@SuppressLint("NewApi")
	final void configureAndStartPreview(SurfaceHolder holder) {
		if(camera != null) {
			try {
				camera.stopPreview();
			} catch(Exception e) {}
		}
		// Returns when the camera is gone or the surface is not ready yet; a later surfaceChanged
		// calls this again.
		if(camera == null || holder.getSurface() == null) {
			return;
		}
		Parameters p = camera.getParameters();
		List<Size> previewSizes = p.getSupportedPreviewSizes();
		if(previewSizes.size() > 0) {
			Size largest = getLargestSize(previewSizes);
			p.setPreviewSize(largest.width, largest.height);
			
			List<Size> pictureSizes = p.getSupportedPictureSizes();
			Size pictureSize = getLargestSize(pictureSizes);
			
			p.setPictureSize(
					pictureSize.width,
					pictureSize.height);
		}
		p.setPictureFormat(ImageFormat.JPEG);
		if(p.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}
		camera.setParameters(p);
		try {
			camera.setDisplayOrientation(getDisplayOrientation(0,cameraId));
			camera.startPreview();
			camera.autoFocus(null);
			takePictureButton.setEnabled(true);
			switchCameraButton.setEnabled(true);
		} catch(Exception e) {
			releaseCamera();
		}
	}
	
	/**
	 * Safe to call repeatedly, since the null check makes extra calls do nothing. Each step is
	 * wrapped separately so that release still runs if stopping the preview throws, and camera is
	 * nulled so other methods see that no camera is held.
	 */
	final void releaseCamera() {
		if (camera != null) {
            try {
            	camera.stopPreview();
            	camera.setPreviewCallback(null);
            } catch (Exception e) {
            	e.printStackTrace();
            }
            try {
            	camera.release();
            } catch (Exception e) {
            	e.printStackTrace();
            }
            camera = null;
        }
	}

}
