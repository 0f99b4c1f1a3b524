/*
 * Checks that a camera photo taken with no external storage mounted reaches the registration
 * screen's avatar through InternalStorageContentProvider. The test plays the chooser and camera
 * apps itself. It answers each started-for-result intent and writes the picture through the
 * provider's file before returning the camera result.
 */
package com.caltevel.www.image.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.caltevel.www.R;
import com.caltevel.www.RegisteredActivityTwo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import backend.BackendTestCase;

public class InternalStorageContentProviderTest extends BackendTestCase {

	@Test
	public void photoTakenWithoutAnSdCardComesBackThroughTheAppFiles() throws Exception {
		// With storage unmounted, the screen must hand the camera the provider's URI rather than a
		// file on external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// Registers the provider under its authority so that openFile below and the screen both
		// reach the same instance.
		InternalStorageContentProvider provider = Robolectric.setupContentProvider(InternalStorageContentProvider.class,
				"com.caltevel.www.image.crop");
		RegisteredActivityTwo activity = Robolectric.buildActivity(RegisteredActivityTwo.class,
				new Intent().putExtra("from", 1)).setup().get();
		activity.findViewById(R.id.img_avatar).performClick();
		ShadowActivity.IntentForResult pop = shadowOf(activity).getNextStartedActivityForResult();
		// The reply's action selects the next step; with this one the screen starts the camera, as
		// the following lines show.
		shadowOf(activity).receiveResult(pop.intent, Activity.RESULT_OK, new Intent("10001"));
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(InternalStorageContentProvider.CONTENT_URI, output);

		// the camera app writes the picture where the screen said (through the provider's file)
		try (OutputStream out = new FileOutputStream(provider.openFile(output, "rw").getFileDescriptor())) {
			// A non-empty PNG is written, so a zero-length result file would mean the screen never
			// read it.
			Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// A null data intent is what the screen must handle, because the picture is already at the
		// output URI.
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// The avatar's tag changes from the empty string to the path of the processed image once
		// that work finishes.
		await(() -> !"".equals(activity.findViewById(R.id.img_avatar).getTag()));
		assertTrue(new File(activity.findViewById(R.id.img_avatar).getTag().toString()).length() > 0);
	}
}
