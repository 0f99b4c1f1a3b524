/*
 * Drives the registration screen under Robolectric against the test backend reached through
 * server. It covers SMS code requests, the service-phone hint, avatar selection by album or
 * camera, submission, the WeChat login broadcast, back navigation and a refused code. Each test
 * builds the activity with start, fills fields through type and clicks views. It then waits with
 * await for the asynchronous reply before asserting on toasts, started intents, stored rows or
 * shared preferences.
 */
package com.caltevel.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.entity.User;
import com.drabeno.service.DrabenoService;
import com.drabeno.service.managers.SystemManager;
import com.drabeno.widget.SelectPicPopupWindow;
import com.tencent.sample.WxUserbean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import backend.BackendTestCase;

public class RegisteredActivityTwoTest extends BackendTestCase {

	/**
	 * The "from" extra decides where back navigation leads: start(0) returns to LoginActivity and
	 * start(1) to GuidenceActivity, as the terms test checks. setup() takes the activity through
	 * create, start and resume so its views can be found and clicked.
	 */
	private RegisteredActivityTwo start(int from) {
		return Robolectric.buildActivity(RegisteredActivityTwo.class, new Intent().putExtra("from", from)).setup().get();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void theCodeButtonSendsAnSmsAndCountsDown() {
		// verifyTime is reset to 0 first so that the later await on it becoming positive can only
		// pass once this test's click has started a countdown.
		DrabenoApplication.verifyTime = 0;
		RegisteredActivityTwo activity = start(1);
		Button code = (Button) activity.findViewById(R.id.btn_code);
		// Seven digits are too short for a phone number, so this click only shows the hint toast
		// and sends nothing.
		type(activity, R.id.et_phone, "1380000");
		code.performClick();
		assertEquals(activity.getString(R.string.hint_phonenum), ShadowToast.getTextOfLatestToast());

		type(activity, R.id.et_phone, "13800000631");
		code.performClick();
		// The backend records the code it sent for each number, so a non-null code proves the
		// request reached the server.
		await(() -> server.lastCode("13800000631") != null);
		await(() -> DrabenoApplication.verifyTime > 0);
		// Advancing the main looper by 1.1 seconds gives the countdown time to rewrite the button
		// label before the label is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertFalse(code.isEnabled());
		assertTrue(code.getText().toString(), code.getText().toString().endsWith("秒后"));
	}

	@Test
	public void theHintNamesTheServicePhone() {
		// Configuration id 1001 carries the service phone number; the test fetches it into
		// SystemManager and waits for it before starting the activity, so the hint can include the
		// number.
		server.addConfiguration(1001, "客服电话", "4008001234", "service_tel", "客服");
		// The callbacks are left empty because the test polls getConfiguration instead of reacting
		// to the listener.
		SystemManager.getInstance().configuration(new DrabenoManager_I.OnAsynGetListListener() {
			public void OnGetListDone(ArrayList<DrabenoEntity_I> list) {
			}

			public void OnAsynRequestFail(String code, String message) {
			}
		});
		await(() -> SystemManager.getInstance().getConfiguration(1001) != null);
		RegisteredActivityTwo activity = start(1);
		String hint = ((TextView) activity.findViewById(R.id.txt_hintText)).getText().toString();
		assertTrue(hint, hint.contains("4008001234"));
	}

	@Test
	public void thePickedAvatarIsCompressedAndShown() throws Exception {
		RegisteredActivityTwo activity = start(1);
		activity.findViewById(R.id.img_avatar).performClick();
		ShadowActivity.IntentForResult pop = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(SelectPicPopupWindow.class.getName(), pop.intent.getComponent().getClassName());
		assertEquals(10002, pop.requestCode);

		// The popup answers with an intent whose action is "10002", and the activity follows it by
		// starting an ACTION_PICK request with code 103.
		shadowOf(activity).receiveResult(pop.intent, Activity.RESULT_OK, new Intent("10002"));
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(103, pick.requestCode);

		// picture supplies a real PNG file whose URI is returned as the picked image.
		File photo = picture(activity);
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// The img_avatar tag is compared with "" until processing stores the resulting file path,
		// so a non-empty tag marks the end of the work.
		await(() -> !"".equals(activity.findViewById(R.id.img_avatar).getTag()));
		assertTrue(new File(activity.findViewById(R.id.img_avatar).getTag().toString()).exists());
	}

	@Test
	public void theCameraWritesTheAvatarThroughAContentUri() throws Exception {
		// External storage is marked mounted before the activity starts, because the test writes
		// the captured photo under Environment.getExternalStorageDirectory below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		RegisteredActivityTwo activity = start(1);
		activity.findViewById(R.id.img_avatar).performClick();
		ShadowActivity.IntentForResult pop = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(pop.intent, Activity.RESULT_OK, new Intent("10001"));
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("content", output.getScheme());

		// the camera writes the photo to the file behind the Uri
		Files.copy(picture(activity).toPath(), new File(Environment.getExternalStorageDirectory(), "picker_hyh_temp.jpg").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		// The camera result carries no data intent, so the activity has to read the photo from the
		// file behind the URI it handed out.
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		await(() -> !"".equals(activity.findViewById(R.id.img_avatar).getTag()));
		assertTrue(new File(activity.findViewById(R.id.img_avatar).getTag().toString()).exists());
	}

	/**
	 * Writes a blank 1200x900 PNG into the cache directory, replacing any earlier photo.png.
	 * Try-with-resources closes the stream before the path is returned, so the file is complete
	 * when used.
	 */
	private static File picture(Activity activity) throws Exception {
		File photo = new File(activity.getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return photo;
	}

	@Test
	public void submitRegistersWithTheAvatarAndLeadsToTheFirstLoginScreen() throws Exception {
		RegisteredActivityTwo activity = start(1);
		type(activity, R.id.et_phone, "13800000632");
		// A real code from the backend is needed, because a code the server did not send is
		// refused, as the last test shows.
		activity.findViewById(R.id.btn_code).performClick();
		await(() -> server.lastCode("13800000632") != null);
		type(activity, R.id.et_code, server.lastCode("13800000632"));
		type(activity, R.id.ed_enter_password, "secret1");
		// Setting the avatar tag directly skips the picker and hands submit an image path, the
		// same form the picking tests show the activity stores.
		activity.findViewById(R.id.img_avatar).setTag(picture(activity).getPath());
		activity.findViewById(R.id.btn_submit).performClick();
		// The activity finishing marks the end of the asynchronous submit; only then are the
		// started intent and the stored user checked.
		await(activity::isFinishing);

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(FirstLogingActivity.class.getName(), next.getComponent().getClassName());
		User user = DrabenoService.getInstance().getLoginUser(activity);
		assertEquals("13800000632", user.phone);
		Map<String, Object> row = server.store().table("user").get(user.id);
		assertEquals("Hangzhou", row.get("urban_name"));
		assertFalse(String.valueOf(row.get("head")).isEmpty());
		// The head URL saved on the server row must equal the one cached in systemSp under
		// userHead.
		assertEquals(row.get("head"), DrabenoApplication.systemSp.getString("userHead", ""));
	}

	@Test
	public void aWechatSignInFromTheBroadcastLogsInAndRoutes() {
		RegisteredActivityTwo activity = start(1);
		// setPackage makes the broadcast explicit to this app, so the activity's receiver for
		// hyh.login.msg.wx gets it.
		activity.sendBroadcast(new Intent("hyh.login.msg.wx").setPackage(activity.getPackageName())
				.putExtra("bean", new WxUserbean("c1", "openid-633", "小明")));
		await(activity::isFinishing);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(FirstLogingActivity.class.getName(), next.getComponent().getClassName());
		User user = DrabenoService.getInstance().getLoginUser(activity);
		assertNotNull(user);
		assertEquals("小明", user.nickname);
		assertTrue(DrabenoApplication.systemSp.contains("third_oauth_token"));
	}

	@Test
	public void aWechatBroadcastWithoutItsUserIsIgnored() {
		RegisteredActivityTwo activity = start(1);
		// Without the bean extra the receiver must do nothing. idle() delivers the queued
		// broadcast before the check that the activity is still open.
		activity.sendBroadcast(new Intent("hyh.login.msg.wx").setPackage(activity.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());
	}

	@Test
	public void termsOpenTheServicePageAndBackLeadsToWhereTheUserCameFrom() {
		// from = 0 is passed on to ServiceActivity and makes the title-bar back button return to
		// LoginActivity.
		RegisteredActivityTwo activity = start(0);
		activity.findViewById(R.id.txt_service).performClick();
		Intent terms = shadowOf(activity).getNextStartedActivity();
		assertEquals(ServiceActivity.class.getName(), terms.getComponent().getClassName());
		assertEquals(0, terms.getIntExtra("from", -1));

		activity.findViewById(R.id.imgbtn_left).performClick();
		Intent back = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
		assertTrue(activity.isFinishing());

		// A second instance with from = 1 shows that the system back key leads to GuidenceActivity
		// instead.
		RegisteredActivityTwo fromGuide = start(1);
		fromGuide.onBackPressed();
		assertEquals(GuidenceActivity.class.getName(),
				shadowOf(fromGuide).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aWrongSmsCodeIsRefusedWithTheServersAnswer() {
		RegisteredActivityTwo activity = start(1);
		type(activity, R.id.et_phone, "15000000104");
		activity.findViewById(R.id.btn_code).performClick();
		await(() -> server.lastCode("15000000104") != null);
		// Picks whichever of two fixed codes differs from the one the server sent, so the
		// submitted code is certain to be wrong.
		type(activity, R.id.et_code, "000000".equals(server.lastCode("15000000104")) ? "111111" : "000000");
		type(activity, R.id.ed_enter_password, "secret1");
		activity.findViewById(R.id.btn_submit).performClick();
		await(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
		// No user row exists for the number, so a refused code registers nothing.
		assertTrue(server.store().table("user").find("phone", "15000000104") == null);
	}
}
