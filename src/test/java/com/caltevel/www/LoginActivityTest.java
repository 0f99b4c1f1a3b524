/*
 * Drives the login screen against the test backend. A helper types a phone and password and
 * presses login. Each test first registers an account and logs out, so the sign-in has to go
 * through the screen. A correct password should finish the screen, open the first-login screen and
 * store the user. A wrong one should show the server's text as a toast and leave no stored user.
 */
package com.caltevel.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.drabeno.basic.DrabenoApplication;
import com.drabeno.entity.User;
import com.drabeno.service.DrabenoService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.BackendTestCase;

public class LoginActivityTest extends BackendTestCase {

	private LoginActivity typeAndLogin(String phone, String password) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.ed_zhanghao)).setText(phone);
		((EditText) activity.findViewById(R.id.ed_passworld)).setText(password);
		activity.findViewById(R.id.Login_login).performClick();
		// Returns right after the click without waiting, because the request answers later, so
		// callers await its effect.
		return activity;
	}

	@Test
	public void phoneAndPasswordSignInAndLeadToTheFirstLoginScreen() {
		User registered = register("13800000611", "secret1");
		DrabenoService.getInstance().logout();
		LoginActivity activity = typeAndLogin("13800000611", "secret1");
		await(activity::isFinishing);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(FirstLogingActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(registered.id, DrabenoService.getInstance().getLoginUser(DrabenoApplication.getContext()).id);
	}

	@Test
	public void aWrongPasswordShowsTheServersMessage() {
		register("13800000612", "secret1");
		DrabenoService.getInstance().logout();
		// Clears earlier toasts so the await below only passes on the toast this login raises.
		ShadowToast.reset();
		LoginActivity activity = typeAndLogin("13800000612", "wrong-one");
		await(() -> ShadowToast.getLatestToast() != null);
		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertNull(DrabenoService.getInstance().getLoginUser(DrabenoApplication.getContext()));
	}
}
