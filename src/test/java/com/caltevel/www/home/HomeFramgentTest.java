/*
 * Drives the home fragment inside ZhuyeActivity against the fake backend. The SpeechRecognizer is
 * told what it will "hear", so a held talk button leads to the normal or the government search.
 * Other tests cover the ad pager and city choice, the gov-mode tip, the news and help buttons, a
 * recording that runs out of time, and the prompts shown when nobody is signed in. Most checks
 * read the intents the activity starts, draining setup intents first with lastStarted, and each
 * test's activity is torn down afterwards through the kept controller.
 */
package com.caltevel.www.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.caltevel.www.R;
import com.caltevel.www.ZhuyeActivity;
import com.caltevel.www.shopping.CityChooseActivity;
import com.caltevel.www.entity.MapEntity;
import com.caltevel.www.user.WebPageV2Activity;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.config.Conf;
import com.iflytek.cloud.SpeechRecognizer;

import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendTestCase;

public class HomeFramgentTest extends BackendTestCase {

	/**
	 * Held so that closeMainScreen can pause, stop and destroy whichever main screen the test
	 * built.
	 */
	private ActivityController<ZhuyeActivity> controller;

	@After
	public void closeMainScreen() {
		// Clearing the heard text keeps one test's answer from reaching the recogniser in the
		// next.
		SpeechRecognizer.setHeardText(null);
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	/** Holds the talk button for over a second and lets the recogniser answer. */
	private static void holdToTalk(HomeFramgent home) {
		// Makes sure the external storage directory exists before the press starts a recording.
		android.os.Environment.getExternalStorageDirectory().mkdirs();
		View talk = home.getView().findViewById(R.id.refresh_image);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// Advances looper time by 1500 ms so that posted work during the hold runs; the up event
		// below carries the same 1500 ms event time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		try {
			Thread.sleep(1100); // the press is timed with the wall clock
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 1500, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent lastStarted(ZhuyeActivity activity) {
		Intent last = null;
		// Drains the whole started-intent queue and keeps only the last, giving null when nothing
		// was started; calling it once before an action discards the setup's intents.
		for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null;) {
			last = next;
		}
		return last;
	}

	@Test
	public void heardWordsGoToTheShoutSearch() {
		register("13800002003", "secret1");
		SpeechRecognizer.setHeardText("修电脑");
		ZhuyeActivity activity = (controller = Robolectric.buildActivity(ZhuyeActivity.class, new Intent()).setup()).get();
		lastStarted(activity);
		holdToTalk(HomeFramgent.getInstance());
		Intent next = lastStarted(activity);
		assertEquals(HyhSearchActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("修电脑", next.getStringExtra("listanerWords"));
		assertEquals(DrabenoApplication.voicefile, next.getStringExtra("voicefile"));
	}

	@Test
	public void inGovModeHeardWordsGoToTheGovSearchWithTheUsersArea() {
		com.drabeno.entity.User user = register("13800002004", "secret1");
		// This per-user flag puts the home screen in gov mode, so the talk result goes to
		// HyhGovSearchActivity instead.
		DrabenoApplication.systemSp.edit().putBoolean("gov_hyh_open" + user.id, true).commit();
		SpeechRecognizer.setHeardText("路灯坏了");
		ZhuyeActivity activity = (controller = Robolectric.buildActivity(ZhuyeActivity.class, new Intent()).setup()).get();
		lastStarted(activity);
		holdToTalk(HomeFramgent.getInstance());
		Intent next = lastStarted(activity);
		assertEquals(com.caltevel.www.gov.ap.HyhGovSearchActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("路灯坏了", next.getStringExtra("listanerWords"));
		// the area codes stored for the user at login, not timing marks
		assertEquals(DrabenoApplication.systemSp.getLong("city_code", -1), next.getLongExtra("city_code", 0));
	}

	@Test
	public void aChosenCityGetsItsOwnAds() {
		// The only stored ad, tied to the city name that the test later picks.
		server.addAdv(0, false, "http://img.example/hz.png", "", "", "杭州市", "", "");
		com.drabeno.entity.User user = register("13800002005", "secret1");
		DrabenoApplication.systemSp.edit().putBoolean("gov_hyh_open_set" + user.id, true).commit();
		ZhuyeActivity activity = (controller = Robolectric.buildActivity(ZhuyeActivity.class, new Intent()).setup()).get();
		HomeFramgent home = HomeFramgent.getInstance();
		lastStarted(activity);
		// the ads the screen loads by itself (the stored city's, then again once the gov notices
		// came) come first: a late answer for another city would drop the chosen city's stored ads
		awaitQuiet();
		// chooseCity only starts the picker, and its result is fed in by hand on the next lines.
		home.chooseCity();
		Intent picker = lastStarted(activity);
		assertEquals(CityChooseActivity.class.getName(), picker.getComponent().getClassName());
		// Request code 33 with RESULT_CITY and the city extra stands for the picker returning that
		// city.
		home.onActivityResult(33, CityChooseActivity.RESULT_CITY, new Intent().putExtra(CityChooseActivity.KEY_CITY, "杭州市"));
		// One ad is expected, the one stored for the chosen city.
		await(() -> home.adPager.getAdapter().getCount() == 1);
		assertEquals("杭州市", HomeFramgent.currentCity.name);
		assertEquals("杭州市", DrabenoApplication.systemSp.getString("city", ""));
	}

	@Test
	public void turningGovShoutingOnChangesTheTalkTip() {
		com.drabeno.entity.User user = register("13800002006", "secret1");
		ZhuyeActivity activity = (controller = Robolectric.buildActivity(ZhuyeActivity.class, new Intent()).setup()).get();
		// The flag is set only after setup, so the update broadcast with gdvListLoad false is what
		// makes the screen re-read it and switch the tip.
		DrabenoApplication.systemSp.edit().putBoolean("gov_hyh_open" + user.id, true).commit();
		activity.sendBroadcast(new Intent("gov.notice.msg.update").putExtra("gdvListLoad", false));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.shout_gov_home), HomeFramgent.getInstance().tipText.getText().toString());
		assertEquals(true, DrabenoApplication.instance.isShoutGovment);
	}

	@Test
	public void theAdPagerShowsTheStoredAds() {
		server.addAdv(0, false, "http://img.example/a.png", "http://example.com/a", "", "", "", "");
		server.addAdv(0, false, "http://img.example/b.png", "", "", "", "", "");
		com.drabeno.entity.User user = register("13800002001", "secret1");
		com.drabeno.basic.DrabenoApplication.systemSp.edit().putBoolean("gov_hyh_open_set" + user.id, true).commit();
		(controller = Robolectric.buildActivity(ZhuyeActivity.class, new Intent()).setup()).get();
		HomeFramgent home = HomeFramgent.getInstance();
		// Two stored ads should give two pages, and the indicator should get one child per page.
		await(() -> home.adPager.getAdapter() != null && home.adPager.getAdapter().getCount() == 2);
		assertEquals(View.VISIBLE, home.adPager.getVisibility());
		assertEquals(2, home.indicatorLayout.getChildCount());
	}

	@Test
	public void theNewsButtonOpensTheSecretary() {
		register("13800002002", "secret1");
		ZhuyeActivity activity = (controller = Robolectric.buildActivity(ZhuyeActivity.class, new Intent()).setup()).get();
		HomeFramgent.getInstance().newsButton.performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.caltevel.www.little.secretary.LittleSecretaryActivity", next.getComponent().getClassName());
	}

	@Test
	public void withNobodySignedInTheHomeTabOffersTheLogin() {
		// Nothing is registered here, so nobody is signed in when the screen opens.
		ZhuyeActivity activity = (controller = Robolectric.buildActivity(ZhuyeActivity.class, new Intent()).setup()).get();
		lastStarted(activity);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.view_call_log_hint),
				((TextView) prompt.findViewById(R.id.dialogMessageTextView)).getText().toString());
		// The right button is the confirm side, which leads to the login screen.
		prompt.findViewById(R.id.dialogRightBtn).performClick();
		assertEquals("com.caltevel.www.LoginActivity", lastStarted(activity).getComponent().getClassName());
	}

	@Test
	public void tappingAnAdOpensItsPageWithTheUsersToken() {
		server.addAdv(0, false, "http://img.example/a.png", "http://example.com/a", "", "", "", "");
		com.drabeno.entity.User user = register("13800002007", "secret1");
		DrabenoApplication.systemSp.edit().putBoolean("gov_hyh_open_set" + user.id, true).commit();
		ZhuyeActivity activity = (controller = Robolectric.buildActivity(ZhuyeActivity.class, new Intent()).setup()).get();
		HomeFramgent home = HomeFramgent.getInstance();
		// The adapter count is ready before the page's fragment has inflated its photoView, so the
		// wait also needs the view.
		await(() -> home.adPager.getAdapter() != null && home.adPager.getAdapter().getCount() == 1
				&& home.adPager.findViewById(R.id.photoView) != null);
		lastStarted(activity);
		home.adPager.findViewById(R.id.photoView).performClick();
		Intent page = lastStarted(activity);
		assertEquals(WebPageV2Activity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://example.com/a", page.getStringExtra("url"));
		Map<String, Object> map = ((MapEntity) page.getSerializableExtra("map")).getMap();
		// The ad page gets a map carrying the signed-in user's id and access token.
		assertEquals(user.id, map.get("uid"));
		assertEquals(user.access_token, map.get("oauth_token"));
	}

	@Test
	public void confirmingTheHelpPromptReloadsTheUser() {
		register("13800002008", "secret1");
		(controller = Robolectric.buildActivity(ZhuyeActivity.class, new Intent()).setup()).get();
		HomeFramgent home = HomeFramgent.getInstance();
		home.dialogButton.performClick();
		Dialog help = ShadowDialog.getLatestDialog();
		assertEquals(true, ((TextView) help.findViewById(R.id.dialogMessageTextView)).getText().toString()
				.startsWith(home.getString(R.string.home_dialog_3)));
		// Confirming starts a reload that shows a loading dialog, and that dialog must close once
		// the reload answers.
		help.findViewById(R.id.dialogRightBtn).performClick();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertEquals(true, loading.isShowing());
		await(() -> !loading.isShowing());
	}

	@Test
	public void aRecordingThatReachesTheTimeLimitIsSentAsIfReleased() {
		register("13800002009", "secret1");
		SpeechRecognizer.setHeardText("修空调");
		ZhuyeActivity activity = (controller = Robolectric.buildActivity(ZhuyeActivity.class, new Intent()).setup()).get();
		HomeFramgent home = HomeFramgent.getInstance();
		lastStarted(activity);
		android.os.Environment.getExternalStorageDirectory().mkdirs();
		// Only a down event is sent; the recording must end through the time limit, not through a
		// release.
		home.getView().findViewById(R.id.refresh_image).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, home.cancelView.getVisibility());
		// The recording began a minute ago by the clock that the countdown reads.
		home.countdownStartTime -= Conf.countdownSeconds * 1000;
		// recordStartTime is moved back by the same amount, so the recorded length agrees with the
		// countdown.
		home.recordStartTime -= Conf.countdownSeconds * 1000;
		// One second of looper time lets the countdown tick, see that the limit has passed and
		// finish as if released.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(true, home.countdownFinished);
		assertEquals(View.GONE, home.cancelView.getVisibility());
		// The search starts only after the recogniser answers, so the wait polls for the started
		// intent.
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = lastStarted(activity);
		assertEquals(HyhSearchActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("修空调", next.getStringExtra("listanerWords"));
	}

	@Test
	public void withNobodySignedInTheNewsButtonSignsOutToTheGuide() {
		ZhuyeActivity activity = (controller = Robolectric.buildActivity(ZhuyeActivity.class, new Intent()).setup()).get();
		lastStarted(activity);
		HomeFramgent.getInstance().newsButton.performClick();
		// Several dialogs may have been shown by then, so this picks the one still showing with
		// the relogin message.
		Dialog prompt = ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()
				&& d.findViewById(R.id.dialogMessageTextView) != null && activity.getString(R.string.im_error_relogin)
						.equals(((TextView) d.findViewById(R.id.dialogMessageTextView)).getText().toString()))
				.findFirst().get();
		prompt.findViewById(R.id.dialogRightBtn).performClick();
		assertEquals("com.caltevel.www.GuidenceActivity", lastStarted(activity).getComponent().getClassName());
		// Confirming also finishes the main screen, not just starting the guide.
		assertEquals(true, activity.isFinishing());
	}
}
