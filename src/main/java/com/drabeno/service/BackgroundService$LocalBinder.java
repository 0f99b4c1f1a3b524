package com.drabeno.service;

import android.os.Binder;

/**
 * Handed out by onBind so that bound clients can reach the service instance held in the field
 * below.
 */
public class BackgroundService$LocalBinder extends Binder {
  final BackgroundService service;

	public BackgroundService$LocalBinder(BackgroundService service) {
		super();
		this.service = service;
	}

}
