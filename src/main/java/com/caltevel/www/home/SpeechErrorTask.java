/*
 * Holds Listener6 to reach the fragment whose dialog, views and state it resets.
 */
package com.caltevel.www.home;

import com.caltevel.www.R;
import com.drabeno.basic.DrabenoAlertDialog;

/**
 * Recognition failed, on the UI thread: the waiting dialog closes, the recording views and the
 * countdown stop, the press state is reset and the user is told.
 */
class SpeechErrorTask implements Runnable {
	final Listener6 listener;

	SpeechErrorTask(Listener6 listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		HomeFramgent fragment = listener.fragment;
		// A failure while closing is printed and ignored so the cleanup below still runs.
		try {
			DrabenoAlertDialog.closeDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
		fragment.handler.removeCallbacks(fragment.countdownTask);
		fragment.hideTask.run();
		// state goes back to 1, the value this reset uses.
		fragment.state = 1;
		// getResources throws on a detached fragment, so the toast is skipped then.
		if (fragment.getActivity() != null) {
			fragment.showToast(fragment.getResources().getString(R.string.speech_recognition_error));
		}
	}
}
