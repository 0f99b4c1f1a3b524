/*
 * Checks that a merchant's licence image is downloaded from the server and shown on
 * LookShangjiaActivity. A 3×2 PNG is stored as a server file, and its URL goes into
 * company_license of a User passed as the friendinfo extra. The test then waits for the ImageView
 * to hold a bitmap with those dimensions.
 */
package com.drabeno.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.caltevel.www.R;
import com.caltevel.www.user.info.LookShangjiaActivity;
import com.drabeno.entity.User;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

import javax.imageio.ImageIO;

import backend.BackendTestCase;

public class RemoteImageViewTest extends BackendTestCase {

	@Test
	public void merchantsLicenceIsFetchedAndShown() throws Exception {
		register("15600000103", "secret1");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An unusual size, 3 wide and 2 high, so the final checks show that this very file was
		// decoded.
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
		User merchant = new User();
		// The URL is the server base, then files/, then the name that saveFile returns.
		merchant.company_license = server.getUrl() + "files/" + server.store().saveFile("licence.png", "image/png", png.toByteArray());
		LookShangjiaActivity activity = Robolectric.buildActivity(LookShangjiaActivity.class,
				new Intent().putExtra("friendinfo", merchant)).setup().get();
		ImageView licence = (ImageView) activity.findViewById(R.id.company_license);
		// the loader hands its results over in batches on a delay: let the clock run
		await(() -> {
			// Each poll advances the main looper by 300 ms before looking at the drawable.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			return licence.getDrawable() instanceof BitmapDrawable;
		});
		Bitmap shown = ((BitmapDrawable) licence.getDrawable()).getBitmap();
		// Width 3 and height 2 match the PNG written above.
		assertEquals(3, shown.getWidth());
		assertEquals(2, shown.getHeight());
	}
}
