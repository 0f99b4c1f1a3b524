/*
 * Hosts one ImageAdvPagerFragment in a bare FragmentActivity and follows it through its life. The
 * listener must receive the fragment's own photo view once that view exists. A click on the view
 * must count as exactly one photo tap. Removing the fragment must leave the view without a
 * drawable.
 */
package com.caltevel.www.gov.ap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.caltevel.www.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ImageAdvPagerFragmentTest {

	@Test
	public void aBannerPageHandsOverItsImageViewReportsTapsAndLetsGoOfItsImage() {
		AtomicReference<ImageView> ready = new AtomicReference<>();
		AtomicInteger taps = new AtomicInteger();
		ImageAdvPagerFragment page = ImageAdvPagerFragment.newInstance("http://img.example/ad.png",
				new ImageAdvPagerFragment.OnImageAdvPagerFragmentListener() {
					@Override
					public void onPhotoTapped() {
						taps.incrementAndGet();
					}

					@Override
					public void onImageViewReady(ImageView imageView) {
						ready.set(imageView);
					}
				});
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// commitNow runs the add synchronously, so getView is already non-null on the next line.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
		ImageView photo = (ImageView) page.getView().findViewById(R.id.photoView);
		// assertSame demands the very view from the layout, not just some ImageView.
		assertSame(photo, ready.get());

		photo.performClick();
		assertEquals(1, taps.get());

		// The photo reference is kept from before removal, so its drawable can still be read after
		// the fragment lets go.
		host.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
		assertNull(photo.getDrawable());
	}
}
