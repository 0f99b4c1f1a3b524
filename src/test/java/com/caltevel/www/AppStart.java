/*
 * Runs the app's start-up path as one Robolectric test, which main can also run and which exits
 * with 0 or 1. start opens WelcomeActivity, then repeatedly waits for the current screen to start
 * another activity and opens that one, for at most 12 hops. When a phone is given and a screen
 * stalls, actOn presses what a new user would press, and the wait resumes. The last screen reached
 * is printed.
 */
package com.caltevel.www;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import backend.BackendServer;

/**
 * Starts the app as its host would, here under Robolectric: the backend stand-in, then the
 * launcher (WelcomeActivity); every activity the app starts is started in turn, and each screen
 * reached is printed. With -Dstart.register=PHONE a new user registers on the way, as a person
 * would: guide, register (the SMS code read from the backend, where the phone would show it),
 * first-login hub, main screen. The README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	public static void main(String[] args) {
		// Stack traces of the failures are printed, so the exit code is not the only signal.
		Result result = new JUnitCore().run(AppStart.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	private BackendServer server;
	/**
	 * An unset or empty property leaves phone null, and then actOn is never called.
	 */
	private final String phone = System.getProperty("start.register", "").isEmpty() ? null : System.getProperty("start.register");

	@Test
	public void start() throws Exception {
		// backend.port fixes the port when it is set; otherwise 0 picks a free one.
		server = new BackendServer().start(Integer.getInteger("backend.port", 0));
		System.setProperty("drabeno.server.url", server.getUrl());
		System.out.println("backend stand-in: " + server.getUrl());
		Activity screen = open(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
		// Twelve hops at most, so a loop between screens cannot run forever.
		for (int step = 0; step < 12; step++) {
			Intent next = nextStarted(screen);
			// The test acts only after nothing started on its own, so timers and redirects get
			// their turn first.
			if (next == null && phone != null && actOn(screen)) {
				next = nextStarted(screen);
			}
			if (next == null) {
				break;
			}
			screen = open(next);
		}
		System.out.println("screen reached: " + screen.getClass().getSimpleName());
		server.stop();
	}

	private Activity open(Intent intent) throws Exception {
		// setup drives create, start and resume, so the screen has run its start-up code before it
		// is watched.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		System.out.println("screen: " + type.getSimpleName());
		return activity;
	}

	/** Runs the app (its timers and HTTP answers) until it starts another activity, for up to 10 s. */
	private Intent nextStarted(Activity screen) throws InterruptedException {
		// 100 rounds of 100 ms of looper time, plus 20 ms of real time each, allow up to 10 s. The
		// real sleep lets HTTP answers arrive from other threads.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// Activities started from the application context are recorded on the application's
			// shadow, so both places are checked.
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next == null) {
				next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			// Intents without a component are skipped, because open needs a class name.
			if (next != null && next.getComponent() != null) {
				return next;
			}
			Thread.sleep(20);
		}
		return null;
	}

	/** What a new user does on the screens of the way in; false where there is nothing to do. */
	private boolean actOn(Activity screen) throws InterruptedException {
		if (screen instanceof GuidenceActivity) {
			screen.findViewById(R.id.Registered_registered).performClick();
		} else if (screen instanceof RegisteredActivityTwo) {
			((EditText) screen.findViewById(R.id.et_phone)).setText(phone);
			screen.findViewById(R.id.btn_code).performClick();
			// Polls up to 100 times, 50 ms apart, for the server to record the code sent to this
			// phone; if none arrives, the field is set to null.
			for (int i = 0; i < 100 && server.lastCode(phone) == null; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			((EditText) screen.findViewById(R.id.et_code)).setText(server.lastCode(phone));
			((EditText) screen.findViewById(R.id.ed_enter_password)).setText("secret1");
			screen.findViewById(R.id.btn_submit).performClick();
		} else if (screen instanceof FirstLogingActivity) {
			screen.findViewById(R.id.myMoreBtn).performClick();
		} else {
			return false;
		}
		return true;
	}
}
