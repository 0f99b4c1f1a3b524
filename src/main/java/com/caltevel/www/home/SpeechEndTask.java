/*
 * Holds Listener6 only to reach its fragment's handler, countdown task and hide task.
 */
package com.caltevel.www.home;

/**
 * End of speech, on the UI thread: the countdown stops and the volume, countdown and cancel views
 * are hidden; the session itself ends with the release or the result.
 */
class SpeechEndTask implements Runnable {
	final Listener6 listener;

	SpeechEndTask(Listener6 listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		// Pending countdown callbacks are removed first, so no queued tick runs after the views
		// are hidden.
		listener.fragment.handler.removeCallbacks(listener.fragment.countdownTask);
		listener.fragment.hideTask.run();
	}
}
