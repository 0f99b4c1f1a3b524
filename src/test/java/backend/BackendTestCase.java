/*
 * Base for Robolectric tests that talk to a local BackendServer. Before each test it starts the
 * server on a free port, points the app at it through a system property, gives the HTTP client a
 * fresh thread pool and logs out. After each test it stops those request threads, the server and
 * the IM manager's state. The await helpers pump the main looper while answers come back on other
 * threads, and register goes through the app's UserManager so a test can start with a logged-in
 * user.
 */
package backend;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.entity.User;
import com.drabeno.http.HttpUtil;
import com.drabeno.service.DrabenoService;
import com.drabeno.service.managers.UserManager;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.tencent.TIMManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Starts the backend stand-in on a free port and points the app's settings at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestCase {
	protected BackendServer server;

	@Before
	public void startBackend() throws Exception {
		// Port 0 lets the system pick a free port, and getUrl reports the one chosen.
		server = new BackendServer().start(0);
		// Set before the logout and any request below, so all of them go to this server.
		System.setProperty("drabeno.server.url", server.getUrl());
		// Each test has its own request threads, so no answer of an earlier test lands in this one.
		HttpUtil.httpClient.setThreadPool(Executors.newCachedThreadPool());
		// Clears any user an earlier test left logged in.
		DrabenoService.getInstance().logout();
		// The image loader is one per process; its worker threads end with each test.
		Field imageLoader = Picasso.class.getDeclaredField("singleton");
		imageLoader.setAccessible(true);
		imageLoader.set(null, null);
	}

	@After
	public void stopBackend() throws InterruptedException {
		ExecutorService requests = HttpUtil.httpClient.getThreadPool();
		// shutdownNow interrupts requests that are still running, so none finishes after the
		// server stops. The wait of up to 5 s lets them end before the next test installs its own
		// pool.
		requests.shutdownNow();
		requests.awaitTermination(5, TimeUnit.SECONDS);
		server.stop();
		System.clearProperty("drabeno.server.url");
		// Resets the IM manager so that state from this test does not carry into the next.
		TIMManager.getInstance().reset();
	}

	/** Runs the main looper, then gives the other threads 20 ms. */
	private static void runMainLooperAndWait() {
		// idle runs everything queued on the main looper now, and the sleep gives background
		// threads time to post their answers.
		shadowOf(Looper.getMainLooper()).idle();
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the main looper until done holds (the HTTP answers arrive on other threads). */
	public static void await(BooleanSupplier done) {
		// A 15 s budget; the final assert fails the test if done still does not hold.
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			runMainLooperAndWait();
		}
		// One more idle runs any callback posted by the last answer before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("no answer in time", done.getAsBoolean());
	}

	/**
	 * Runs the main looper until the app has nothing in flight: no request, no background task and
	 * no answer posted to the main thread (a screen's own loads, before a test does the next step).
	 */
	public static void awaitQuiet() {
		ThreadPoolExecutor requests = (ThreadPoolExecutor) HttpUtil.httpClient.getThreadPool();
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 15000;
		// quiet at two checks in a row, 20 ms apart, so that work handed over just now is seen running
		for (int quietChecks = 0; quietChecks < 2;) {
			assertTrue("still busy", System.currentTimeMillis() < end);
			runMainLooperAndWait();
			// The count drops back to 0 whenever anything is busy, e.g. the rounds quiet, busy,
			// quiet, quiet finish after the fourth.
			quietChecks = requests.getActiveCount() == 0 && tasks.getActiveCount() == 0
					&& shadowOf(Looper.getMainLooper()).isIdle() ? quietChecks + 1 : 0;
		}
	}

	public static <T> T await(AtomicReference<T> answer) {
		// A null value counts as no answer yet, so only a non-null value ends the wait.
		await(() -> answer.get() != null);
		return answer.get();
	}

	/** A listener that keeps "code|msg". */
	public static DrabenoManager_I.OnAsynRequestFailListener into(AtomicReference<String> answer) {
		// register treats a value that starts with "1|" as success.
		return (code, msg) -> answer.set(code + "|" + msg);
	}

	/** Registers through the app's own UserManager with the code the server sent; the user is then logged in. */
	public User register(String phone, String password) {
		AtomicReference<String> sent = new AtomicReference<>();
		// Both outcomes set sent, so the wait ends either way; the code itself is later read from
		// the server, not from this answer.
		UserManager.getInstance().sendVerifyCode(phone, 0, new DrabenoManager_I.OnAsynUpdateListener() {
			@Override
			public void OnUpdateDone(String result) {
				sent.set(result);
			}

			@Override
			public void OnAsynRequestFail(String code, String msg) {
				sent.set(msg);
			}
		});
		await(sent);
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("password", password);
		params.put("oldpassword", password);
		// lastCode returns the code the server recorded for this phone when sendVerifyCode was
		// awaited above, so that call must come first.
		params.put("code", server.lastCode(phone));
		AtomicReference<String> registered = new AtomicReference<>();
		UserManager.getInstance().register(null, params, into(registered));
		// The whole answer is the assert message, so a failed registration shows the server's
		// text.
		assertTrue(await(registered), registered.get().startsWith("1|"));
		User user = DrabenoService.getInstance().getCurrentUser(DrabenoApplication.getContext());
		assertNotNull(user);
		return user;
	}
}
