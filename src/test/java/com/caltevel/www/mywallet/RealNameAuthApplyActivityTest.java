/*
 * Tests RealNameAuthApplyActivity. pick answers the two activity results behind each photo slot
 * and waits until the slot's delete icon shows. After three photos, a name and an id number are
 * submitted, the server stores a realname row and RealNameAuthResultActivity opens. When that
 * screen returns, this one finishes with RESULT_OK. An id number that fails its check is refused
 * locally before anything is sent.
 */
package com.caltevel.www.mywallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.caltevel.www.R;
import com.drabeno.entity.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import backend.BackendTestCase;

public class RealNameAuthApplyActivityTest extends BackendTestCase {

	/** Taps a photo slot, picks "album" in the picker and the photo in the album. */
	private void pick(Activity activity, int slot, int deleteIcon, File photo) {
		// The slot opens a chooser activity, which the next line consumes.
		activity.findViewById(slot).performClick();
		Intent picker = shadowOf(activity).getNextStartedActivity();
		// The chooser is answered with the action string that the activity treats as the album
		// choice, which makes it start a second activity for the image itself.
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent("10002"));
		Intent album = shadowOf(activity).getNextStartedActivity();
		// The album answer carries the photo's file URI. The image is handled asynchronously, and
		// the delete icon appears once the slot holds a picture.
		shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		await(() -> activity.findViewById(deleteIcon).getVisibility() == View.VISIBLE);
	}

	@Test
	public void submitsNameNumberAndThreePhotos() throws IOException {
		User user = register("13800000131", "secret1");
		RealNameAuthApplyActivity activity = Robolectric.buildActivity(RealNameAuthApplyActivity.class).setup().get();
		File photo = new File(activity.getCacheDir(), "id.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A real 1200×900 PNG is written so the activity has a decodable image. The same file
			// fills all three slots.
			Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		pick(activity, R.id.id_number_front_pic, R.id.id_number_front_pic_delete, photo);
		pick(activity, R.id.id_number_back_pic, R.id.id_number_back_pic_delete, photo);
		pick(activity, R.id.hand_id_number_pic, R.id.hand_id_number_pic_delete, photo);
		((EditText) activity.findViewById(R.id.real_name_input)).setText("孙八");
		((EditText) activity.findViewById(R.id.id_number_input)).setText("11010519491231002X");

		activity.findViewById(R.id.submit_auth).performClick();
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent result = shadowOf(activity).getNextStartedActivity();
		assertEquals(RealNameAuthResultActivity.class.getName(), result.getComponent().getClassName());
		// The row is looked up by uid. Status 2 and a stored hand photo show that the submission
		// reached the server with all three pictures.
		Map<String, Object> row = server.store().table("realname").find("uid", user.id);
		assertEquals("孙八", row.get("real_name"));
		assertEquals(2, row.get("status"));
		assertNotNull(row.get("hand_id_pic"));

		// closing the result screen closes this one for the status screen to reload
		shadowOf(activity).receiveResult(result, Activity.RESULT_CANCELED, null);
		// Any return from the result screen, even RESULT_CANCELED, finishes this screen with
		// RESULT_OK.
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void anIdNumberThatFailsItsCheckIsRefusedBeforeSending() {
		register("15200000132", "secret1");
		RealNameAuthApplyActivity activity = Robolectric.buildActivity(RealNameAuthApplyActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.real_name_input)).setText("孙八");
		((EditText) activity.findViewById(R.id.id_number_input)).setText("110105194912310021");
		activity.findViewById(R.id.submit_auth).performClick();
		// The toast is shown synchronously and no realname row is written, so no wait is needed.
		assertEquals(activity.getString(R.string.err_id_number), ShadowToast.getTextOfLatestToast());
		assertTrue(server.store().table("realname").all().isEmpty());
		assertFalse(activity.isFinishing());
	}
}
