/*
 * Android service that publishes itself in the static instance field when created and gives bound
 * clients a LocalBinder holding a reference to it.
 */
package com.drabeno.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class BackgroundService extends Service {
	public static BackgroundService instance;
	
	private Binder binder=new LocalBinder(this);
	
	public BackgroundService() {
	}

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
    
    @Override
	public void onCreate() {
    	super.onCreate();
    	// instance stays null until the system creates the service.
    	instance=this;
    }
    
    

	public static class LocalBinder extends Binder {
	  final BackgroundService service;

		public LocalBinder(BackgroundService service) {
			super();
			this.service = service;
		}

	}
}
