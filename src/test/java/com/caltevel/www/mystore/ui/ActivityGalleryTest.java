/*
 * Runs ActivityGallery on its own, with three remote FileInfo paths and a "select" extra. It
 * checks that the pager opens on the selected index, that the counter shows a one-based position
 * over the total, and that tapping galleryDoneFrame finishes the screen.
 */
package com.caltevel.www.mystore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.caltevel.www.R;
import com.caltevel.www.mystore.item.FileInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ActivityGalleryTest {

	@Test
	public void opensAtTheTappedImageAndClosesOnDone() {
		ArrayList<FileInfo> files = new ArrayList<FileInfo>();
		for (int i = 0; i < 3; i++) {
			FileInfo f = new FileInfo();
			f.path = "http://img.example/banner" + i + ".jpg";
			files.add(f);
		}
		// "select" is passed as the String "1", not as an int.
		ActivityGallery activity = Robolectric.buildActivity(ActivityGallery.class,
				new Intent().putParcelableArrayListExtra("files", files).putExtra("select", "1")).setup().get();
		// The counter is the index plus one over the file count: index 1 of 3 shows "2/3".
		assertEquals("2/3", ((TextView) activity.findViewById(R.id.pageCounter)).getText().toString());
		ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
		assertEquals(1, pager.getCurrentItem());

		activity.findViewById(R.id.galleryDoneFrame).performClick();
		assertTrue(activity.isFinishing());
	}
}
