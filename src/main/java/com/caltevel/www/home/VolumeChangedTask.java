/*
 * Carries one level, fixed at construction, to the fragment's volume icon.
 */
package com.caltevel.www.home;

/**
 * A new input volume, on the UI thread: the volume icon follows it; level 0 leaves the icon as it
 * is.
 */
class VolumeChangedTask implements Runnable {
	final Listener6 listener;
	private final int level;

	VolumeChangedTask(Listener6 listener, int level) {
		this.listener = listener;
		this.level = level;
	}

	@Override
	public void run() {
		// Zero and negative levels are both ignored.
		if (level > 0) {
			listener.fragment.updateVolumeIcon(level);
		}
	}
}
