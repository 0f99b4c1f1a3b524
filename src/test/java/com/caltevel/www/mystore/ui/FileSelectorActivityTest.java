/*
 * Robolectric tests of FileSelectorActivity, the image picker. A fake MediaStore provider feeds it
 * two empty files from a DCIM folder in the cache directory, and openPicker waits until the grid
 * shows both. The tests then tap the selection toggles, the confirm button, a grid cell and the
 * preview button. They check the selection limit, the returned paths and the intents that open
 * ActivityGallery. Media.paths is static, and openPicker overwrites it before registering the
 * provider, so every test must call openPicker before anything reads the grid.
 */
package com.caltevel.www.mystore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.content.Intent;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.caltevel.www.R;
import com.caltevel.www.mystore.item.FileInfo;
import com.caltevel.www.utils.FileContainer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import backend.BackendTestCase;

public class FileSelectorActivityTest extends BackendTestCase {

	/** The phone's image index: two photos in the camera folder. */
	public static class Media extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider instance itself and the test has no
		 * other handle to pass data into it. It starts empty, so a query made before openPicker
		 * yields a cursor with no rows.
		 */
		static String[] paths = new String[0];

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(
					new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE });
			for (int i = 0; i < paths.length; i++)
				cursor.addRow(new Object[] { i + 1, paths[i], new File(paths[i]).length() });
			return cursor;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private File a;
	private File b;

	/** The picker over two photos in the camera folder, at most max of them to pick. */
	private FileSelectorActivity openPicker(int max) throws IOException {
		// mkdirs and createNewFile return false when the folder or file already exists, and that
		// is harmless because the files only need to exist.
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM");
		dir.mkdirs();
		a = new File(dir, "a.jpg");
		b = new File(dir, "b.jpg");
		a.createNewFile();
		b.createNewFile();
		// Set before the provider is registered and the activity is built, so the activity's first
		// query already sees both files.
		Media.paths = new String[] { a.getPath(), b.getPath() };
		// Registered under the authority "media", which MediaStore content URIs use, so the
		// activity's image queries reach Media.query.
		Robolectric.setupContentProvider(Media.class, "media");
		// Applied before buildActivity so the limit is in force from the first tap.
		FileContainer.setMaxCount(max);
		FileSelectorActivity activity = Robolectric.buildActivity(FileSelectorActivity.class).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.grid);
		// The grid is filled asynchronously; waiting for an adapter with exactly 2 rows ensures
		// both cursor rows have been bound before any test taps a cell.
		await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		return activity;
	}

	@Test
	public void selectsUpToTheLimitAndReturnsThePaths() throws IOException {
		FileSelectorActivity activity = openPicker(1);
		GridView grid = (GridView) activity.findViewById(R.id.grid);

		// With a limit of 1, tapping position 1 (b) takes the only slot. The next tap on position
		// 0 (a) goes over the limit, so it only shows the limit toast and a stays unselected.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.rl_selected).performClick();
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.rl_selected).performClick();
		assertEquals("你最多只能选择1张图片", ShadowToast.getTextOfLatestToast());

		// tvRight confirms the selection: the activity finishes with RESULT_OK and returns the
		// selected paths under "sel_images", here only b's path.
		activity.findViewById(R.id.tvRight).performClick();
		await(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(Arrays.asList(b.getPath()), shadowOf(activity).getResultIntent().getStringArrayListExtra("sel_images"));
	}

	@Test
	public void aTappedPictureAndThePreviewOpenTheViewer() throws IOException {
		FileSelectorActivity activity = openPicker(9);
		GridView grid = (GridView) activity.findViewById(R.id.grid);
		// Clicking cell 1 opens ActivityGallery with all 2 files and the tapped position passed as
		// the string "1".
		grid.performItemClick(null, 1, 1);
		Intent shown = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityGallery.class.getName(), shown.getComponent().getClassName());
		assertEquals(2, shown.getParcelableArrayListExtra("files").size());
		assertEquals("1", shown.getStringExtra("select"));

		// Selecting b and then pressing yulan sends only the selected files, so the gallery
		// receives a list of 1 and its page counter reads "1/1".
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.rl_selected).performClick();
		activity.findViewById(R.id.yulan).performClick();
		Intent preview = shadowOf(activity).getNextStartedActivity();
		ArrayList<FileInfo> files = preview.getParcelableArrayListExtra("files");
		assertEquals(b.getPath(), files.get(0).getPath());
		ActivityGallery gallery = Robolectric.buildActivity(ActivityGallery.class, preview).setup().get();
		assertEquals("1/1", ((TextView) gallery.findViewById(R.id.pageCounter)).getText().toString());
	}
}
