/*
 * Tests the introduction editor. It covers leaving with save, the 30-character minimum on confirm,
 * and adding then removing a picture. Content comes in as lines where a url line is a picture. On
 * save, the plain lines are returned under "strContent" and an HTML version under "content".
 * Inserting a picture goes through a chooser sheet and the album, uploads the file to the test
 * backend, and deleting it in the editor removes the upload again.
 */
package com.caltevel.www.user.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;

import com.caltevel.www.R;
import com.caltevel.www.widget.RichTextEditor;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendTestCase;

public class IntroduceActivityTest extends BackendTestCase {

	private IntroduceActivity open(String content) {
		// Every editor opened through this helper registers the same user, so each test may open
		// it only once.
		register("13800000301", "secret1");
		return Robolectric.buildActivity(IntroduceActivity.class,
				new Intent().putExtra("strContent", content).putExtra("from", 0)).setup().get();
	}

	@Test
	public void backThenSaveReturnsTheEditorContent() {
		IntroduceActivity activity = open("Hello\nhttp://img.test/a.jpg");
		// The left title button asks whether to save. The right button of the dialog saves and
		// returns the result.
		activity.findViewById(R.id.btn_title_left).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.dialogRightBtn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals("Hello\nhttp://img.test/a.jpg", result.getStringExtra("strContent"));
		// Each text line becomes a paragraph and each url line becomes an img tag, joined with no
		// separator between them.
		assertEquals("<p>Hello</p><img src=\"http://img.test/a.jpg\"/>", result.getStringExtra("content"));
	}

	@Test
	public void confirmRefusesAnIntroductionUnder30Characters() {
		IntroduceActivity activity = open("too short\nhttp://img.test/a.jpg");
		activity.findViewById(R.id.btn_title_right).performClick();
		// A text under 30 characters is refused with a toast, and the editor stays open.
		assertEquals("活动介绍在30-2000字之间", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	/** Opened as the goods editor opens it for a description; a picture from the album is added, then taken out. */
	@Test
	public void anAddedPictureIsUploadedAndDeletedAgainFromTheServer() throws Exception {
		register("15300000105", "secret1");
		IntroduceActivity activity = Robolectric.buildActivity(IntroduceActivity.class,
				new Intent().putExtra("from", 2)).setup().get();
		activity.findViewById(R.id.tv_insertpic).performClick();
		Intent sheet = shadowOf(activity).getNextStartedActivity();
		// The chooser sheet returns its choice as the result intent's action, and this value leads
		// to the album being opened.
		shadowOf(activity).receiveResult(sheet, Activity.RESULT_OK, new Intent("10002"));
		Intent album = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, album.getAction());
		File photo = new File(activity.getCacheDir(), "intro.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A real 1200 by 900 PNG is written so the editor has a decodable image to show and
			// upload.
			Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		RichTextEditor editor = (RichTextEditor) activity.findViewById(R.id.rltuwen);
		// Uploading happens in the background, so the test waits until the backend has one upload
		// row and the editor holds a "/files/" url.
		await(() -> server.store().table("upload").all().size() == 1 && editor.getRichEditData().contains("/files/"));
		// The editor's data is exactly the uploaded url, so the empty editor now contains only the
		// picture.
		assertEquals(server.store().table("upload").all().get(0).get("url"), editor.getRichEditData());
		// The picture sits as the first child of the editor's first child, and its second child is
		// the delete control.
		ViewGroup picture = (ViewGroup) ((ViewGroup) editor.getChildAt(0)).getChildAt(0);
		picture.getChildAt(1).performClick();
		// Deleting the picture must also remove its upload from the backend, which the test waits
		// for.
		await(() -> server.store().table("upload").all().isEmpty());
	}
}
