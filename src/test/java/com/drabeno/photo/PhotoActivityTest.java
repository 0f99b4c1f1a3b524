/*
 * Checks single-photo picking. The album screen opens one album in the photo grid. Tapping a photo
 * closes the grid with a result, and that result, forwarded to the album screen, makes it finish
 * with RESULT_OK and the photo's file Uri. The test uses the static await from BackendTestCase
 * without extending that class.
 */
package com.drabeno.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ListView;

import com.caltevel.www.R;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.entity.PhotoAlbumModel;
import com.drabeno.entity.PhotoItemModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import backend.BackendTestCase;

@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {

	/**
	 * Builds a photo entry holding only an id and a file path.
	 */
	private static PhotoItemModel photo(int id, String path) {
		PhotoItemModel p = new PhotoItemModel();
		p.photoID = id;
		p.path = path;
		return p;
	}

	@Test
	public void singlePhotoChosenInAnAlbumIsHandedToTheCaller() {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), PhotoAlbumActivity.class)
				.putExtra("chooseNum", 0).putExtra("returnData", false).putExtra("singleSelection", true);
		PhotoAlbumActivity albums = Robolectric.buildActivity(PhotoAlbumActivity.class, start).setup().get();
		// Waits until no dialog is showing before the album list is replaced by hand.
		BackendTestCase.await(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d == null || !d.isShowing();
		});
		// A hand-made album with two photos is used in place of whatever the device's media would
		// supply.
		PhotoAlbumModel album = new PhotoAlbumModel();
		album.name = "Camera";
		album.count = "2";
		album.bitList.add(photo(11, "/sdcard/DCIM/Camera/a.jpg"));
		album.bitList.add(photo(12, "/sdcard/DCIM/Camera/b.jpg"));
		ArrayList<DrabenoEntity_I> list = new ArrayList<DrabenoEntity_I>();
		list.add(album);
		albums.adapter.setList(list, false);
		ListView rows = (ListView) albums.findViewById(R.id.listview);
		// Clicking the rendered row starts the photo grid for this album.
		albums.adapter.getView(0, null, rows).performClick();
		Intent open = shadowOf(albums).getNextStartedActivity();

		PhotoActivity photos = Robolectric.buildActivity(PhotoActivity.class, open).setup().get();
		GridView grid = (GridView) photos.findViewById(R.id.gridview);
		// The shadow grid has no item views until populateItems builds them, and the click below
		// needs one to hit.
		shadowOf(grid).populateItems();
		// Position 1 is the second photo, b.jpg.
		shadowOf(grid).performItemClick(1);
		assertTrue(photos.isFinishing());

		// Hands the grid's result code and intent to the album screen, as the system would on
		// return.
		shadowOf(albums).receiveResult(open, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
		assertTrue(albums.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(albums).getResultCode());
		// The result Uri is the file Uri of the chosen photo's path.
		assertEquals(Uri.fromFile(new java.io.File("/sdcard/DCIM/Camera/b.jpg")), shadowOf(albums).getResultIntent().getData());
	}
}
