/*
 * Gives the main screen's tabs one shared view of the signed-in user. The static currentUser is
 * refilled from DrabenoService whenever a tab builds its view or is shown again after being
 * hidden, so the visible tab reads a fresh value. Every helper checks the hosting activity first,
 * because a fragment may be detached when an asynchronous answer arrives.
 */
package com.caltevel.www;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.drabeno.entity.User;
import com.drabeno.service.DrabenoService;

/**
 * Base of the main screen's tab fragments: the signed-in user (loaded before each tab builds its
 * view and again when a hidden tab comes back), toasts, a message box and the way to the login
 * screen.
 */
public class BaseFragment extends Fragment {

	/** The signed-in user, or null; shared by every tab. */
	public static User currentUser;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		loadUser();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Only on showing: while the tab was hidden, a login or logout may have happened on
		// another tab or screen, so the static user is read again.
		if (!hidden) {
			loadUser();
		}
		super.onHiddenChanged(hidden);
	}

	/** Reads the session's user (null when nobody is signed in). */
	protected void loadUser() {
		// Without an activity there is no context to read the session from, so the previous user
		// stays in place.
		if (getActivity() != null) {
			currentUser = DrabenoService.getInstance().getCurrentUser(getActivity());
		}
	}

	/** A short toast, when the fragment is still attached. */
	public void showToast(String msg) {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	/** A message box with one button that closes it. */
	public void showMessage(String msg) {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		// The positive button has no listener, so a tap only dismisses the dialog.
		new AlertDialog.Builder(getActivity()).setTitle(R.string.prompt).setMessage(msg)
				.setPositiveButton(R.string.confirm, null).show();
	}

	/** Opens the login screen. */
	public void showLogin() {
		if (getActivity() == null) {
			return;
		}
		Intent intent = new Intent();
		// The login screen is named by a class string, so it must stay in this package under
		// exactly that name.
		intent.setClassName(getActivity(), "com.caltevel.www.LoginActivity");
		startActivity(intent);
	}

	/** Shows the unread like/comment count in the view, as the main screen counts them. */
	public void refreshMessageHint(TextView hintView) {
		// Only the main screen counts the hints; under any other host the view is left as it is.
		if (getActivity() instanceof ZhuyeActivity) {
			((ZhuyeActivity) getActivity()).loadNewMessages(hintView, null);
		}
	}

	/** A government account: there are government notices ("system_gov_notice" hintCount above 0). */
	public boolean isGovAccount(Context context) {
		// A missing file or key reads as 0, so a fresh install is not a government account.
		return context.getSharedPreferences("system_gov_notice", Context.MODE_PRIVATE)
				.getLong("hintCount", 0) > 0;
	}
}
