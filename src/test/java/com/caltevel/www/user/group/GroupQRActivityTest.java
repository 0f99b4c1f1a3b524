/*
 * Tests the group QR screen's save and share buttons. The activity is started with the QR image
 * url, a logo and a group name as extras. Saving downloads the image from the test backend, writes
 * it to a file, shows a toast and then asks the media scanner to index that file. Sharing opens
 * the share popup activity with the QR url as its picture.
 */
package com.caltevel.www.user.group;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.caltevel.www.R;
import com.drabeno.widget.SharePopupWindow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import backend.BackendTestCase;

public class GroupQRActivityTest extends BackendTestCase {

	private GroupQRActivity open(String qr) {
		// The logo is left empty, so only the QR url and the group name affect what these tests
		// see.
		return Robolectric.buildActivity(GroupQRActivity.class, new Intent().putExtra("ucg_qrcode", qr)
				.putExtra("ucg_logo", "").putExtra("ucg_name", "跑步群")).setup().get();
	}

	@Test
	public void saveKeepsTheQrCodeAndAnnouncesTheFile() throws Exception {
		register("13800009171", "secret1");
		// These bytes are only compared after the round trip, so their exact content does not
		// matter as long as both sides match.
		byte[] png = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };
		String qr = server.getUrl() + "files/" + server.store().saveFile("qr.png", "image/png", png);
		GroupQRActivity activity = open(qr);
		assertEquals("跑步群", ((TextView) activity.findViewById(R.id.ucg_title)).getText().toString());
		activity.findViewById(R.id.ucg_save_btn).performClick();
		// Saving downloads and writes the file off the main thread, so the test waits for the
		// success toast before reading the broadcasts.
		await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
		// The scan request is taken as the last broadcast sent, which assumes nothing else is
		// broadcast after the save.
		Intent scan = sent.get(sent.size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		// The scanned path must point at a file holding exactly the bytes the backend served,
		// which proves the image was saved without being re-encoded.
		assertArrayEquals(png, Files.readAllBytes(new File(scan.getData().getPath()).toPath()));
	}

	@Test
	public void shareOffersTheQrCode() {
		register("13800009172", "secret1");
		GroupQRActivity activity = open("http://img.test/qr.png");
		activity.findViewById(R.id.ucg_share_btn).performClick();
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(SharePopupWindow.class.getName(), share.getComponent().getClassName());
		assertEquals("http://img.test/qr.png", share.getStringExtra("litpic"));
		// The share text must quote the group name inside the Chinese quotation marks.
		assertTrue(share.getStringExtra("content").contains("“跑步群”"));
	}
}
