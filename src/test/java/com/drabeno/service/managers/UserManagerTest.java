/*
 * Exercises sign-in through UserManager against the server. login builds the username and password
 * params, passes a callback from into to UserManager.login and returns the String that callback
 * receives. Tests then read the stored login user from DrabenoService, the IM user from TIMManager
 * and push rows from the server. After register, each login test logs out first, so the later
 * login starts signed out.
 */
package com.drabeno.service.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.entity.User;
import com.drabeno.service.DrabenoService;
import com.loopj.android.http.RequestParams;
import com.tencent.TIMManager;

import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

import java.util.concurrent.atomic.AtomicReference;

import backend.BackendTestCase;

public class UserManagerTest extends BackendTestCase {

	@After
	public void forgetPushRegistrations() {
		// Clears the MiPush registrations that a test made, which
		// onAXiaomiPhoneTheSignInRegistersMiPushAndReportsTheDevice reads back.
		MiPushClient.reset();
	}

	private String login(String phone, String password) {
		RequestParams params = new RequestParams();
		params.put("username", phone);
		params.put("password", password);
		AtomicReference<String> answer = new AtomicReference<>();
		UserManager.getInstance().login(DrabenoApplication.getContext(), params, into(answer));
		return await(answer);
	}

	@Test
	public void registersLogsInWithThePasswordAndReadsTheUserBack() {
		User registered = register("13800000001", "secret1");
		assertEquals("13800000001", registered.phone);
		DrabenoService.getInstance().logout();

		// A successful login answer starts with "1|". A rejected one starts with "-1|", as
		// aWrongPasswordFailsWithTheServersMessage checks.
		assertTrue(login("13800000001", "secret1").startsWith("1|"));
		User stored = DrabenoService.getInstance().getLoginUser(DrabenoApplication.getContext());
		assertEquals(registered.id, stored.id);
		// expires_in is compared in seconds, so the current time in milliseconds is divided by
		// 1000.
		assertTrue(stored.expires_in > System.currentTimeMillis() / 1000);
		// the IM sign-in went through with the identifier the backend issued
		assertEquals(String.valueOf(registered.id), TIMManager.getInstance().getLoginUser());

		AtomicReference<DrabenoEntity_I> back = new AtomicReference<>();
		UserManager.getInstance().checkUserStatus(new DrabenoManager_I.OnAsynGetOneListener() {
			@Override
			public void OnGetOneDone(DrabenoEntity_I entity) {
				back.set(entity);
			}

			@Override
			public void OnAsynRequestFail(String code, String msg) {
				// A failure still sets a value, an empty User, so the assertion below reports it
				// as an id mismatch.
				back.set(new User());
			}
		});
		assertEquals(registered.id, ((User) await(back)).id);
	}

	@Test
	public void aWrongPasswordFailsWithTheServersMessage() {
		register("13800000002", "secret1");
		DrabenoService.getInstance().logout();
		String answer = login("13800000002", "wrong-one");
		assertTrue(answer, answer.startsWith("-1|"));
		// A rejected login leaves no stored login user.
		assertTrue(DrabenoService.getInstance().getLoginUser(DrabenoApplication.getContext()) == null);
	}

	@Test
	public void onAXiaomiPhoneTheSignInRegistersMiPushAndReportsTheDevice() {
		// Set before register, so the sign-in inside register sees a Xiaomi device.
		ShadowBuild.setManufacturer("Xiaomi");
		User me = register("15700000131", "secret1");
		// The device report reaches the server asynchronously, so the test waits for the push_info
		// row of this user.
		await(() -> server.store().table("push_info").find("uid", me.id) != null);
		assertEquals("Xiaomi", server.store().table("push_info").find("uid", me.id).get("brand"));
		String token = TIMManager.getInstance().getOfflinePushToken().getToken();
		// The IM offline-push token must equal a regId that MiPush registered.
		assertTrue(MiPushClient.registrations().stream().anyMatch(r -> r.regId.equals(token)));
	}
}
