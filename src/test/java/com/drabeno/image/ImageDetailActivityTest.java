/*
 * Checks the full-screen picture viewer. Saving copies the picture on show from the server into
 * the phone's picture folder and triggers a media scan. A missing file is reported and nothing is
 * written. A tap on the picture closes the viewer. A merchant's licence opened from the merchant
 * page is displayed and can be saved. All pictures are served from the test server's file store.
 */
package com.drabeno.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.caltevel.www.R;
import com.caltevel.www.user.info.LookShangjiaActivity;
import com.drabeno.entity.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

import backend.BackendTestCase;

public class ImageDetailActivityTest extends BackendTestCase {

	@Test
	public void pictureOnShowIsSavedToThePhoneAndATapCloses() throws Exception {
		byte[] first = "first-picture".getBytes("UTF-8");
		// Each URL is the server address, then files/, then the id that the store returned.
		String[] urls = { server.getUrl() + "files/" + server.store().saveFile("a.jpg", "image/jpeg", first),
				server.getUrl() + "files/" + server.store().saveFile("b.jpg", "image/jpeg", "second".getBytes("UTF-8")) };
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageDetailActivity.class)
				.putExtra("images", urls).putExtra("index", 1);
		ImageDetailActivity activity = Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get();
		// The container holds one child per URL.
		assertEquals(2, ((ViewGroup) activity.findViewById(R.id.detailImages_container)).getChildCount());

		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(0);
		activity.findViewById(R.id.button_sharePicture).performClick();
		// The download and write finish after the click returns, so the test polls for the toast.
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		File[] saved = new File(Environment.getExternalStorageDirectory(),
				activity.getString(R.string.pic_cache)).listFiles();
		assertNotNull(saved);
		assertEquals(1, saved.length);
		// The saved bytes match the first picture, so the page on show was the one saved.
		assertArrayEquals(first, Files.readAllBytes(saved[0].toPath()));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The last broadcast asks the media scanner to index the new file.
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(sent.size() - 1).getAction());

		activity.findViewById(R.id.image).performClick();
		// A tap on the picture closes the viewer.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pictureTheServerNoLongerHasIsReportedAsNotSaved() {
		// No file with this name was ever stored, so the download fails.
		String[] urls = { server.getUrl() + "files/gone.jpg" };
		ImageDetailActivity activity = Robolectric.buildActivity(ImageDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ImageDetailActivity.class).putExtra("images", urls).putExtra("index", 0)).setup().get();
		activity.findViewById(R.id.button_sharePicture).performClick();
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("下载失败,请重新下载", ShadowToast.getTextOfLatestToast());
		// listFiles returns null when the folder does not exist, so the failed save left no folder
		// behind.
		assertNull(new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.pic_cache)).listFiles());
	}

	@Test
	public void aMerchantsLicenceEnlargedIsShownAndSaved() throws Exception {
		register("15600000105", "secret1");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A real 3 by 2 PNG is used, so the viewer can decode it into a bitmap with a known width.
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
		User merchant = new User();
		merchant.company_license = server.getUrl() + "files/" + server.store().saveFile("licence.png", "image/png", png.toByteArray());
		LookShangjiaActivity page = Robolectric.buildActivity(LookShangjiaActivity.class,
				new Intent().putExtra("friendinfo", merchant)).setup().get();
		// Tapping the licence on the merchant page starts the viewer for it.
		page.findViewById(R.id.company_license).performClick();
		ImageDetailActivity activity = Robolectric.buildActivity(ImageDetailActivity.class,
				shadowOf(page).getNextStartedActivity()).setup().get();
		ImageView photo = (ImageView) activity.findViewById(R.id.image);
		await(() -> {
			// Each poll moves the main looper 300 ms ahead, so image-load work posted to it gets
			// to run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			// A bitmap 3 pixels wide shows that the licence picture itself is displayed.
			return photo.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 3;
		});
		activity.findViewById(R.id.button_sharePicture).performClick();
		// The save is checked only by its success toast.
		await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
	}
}
