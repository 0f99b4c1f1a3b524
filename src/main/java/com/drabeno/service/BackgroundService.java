package com.drabeno.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class BackgroundService extends Service {
	/**
	 * Set in onCreate and stays null until the service has been created.
	 */
	public static BackgroundService instance;
	
	private Binder binder=new BackgroundService$LocalBinder(this);
	
	public BackgroundService() {
	}

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
    
    @Override
	public void onCreate() {
    	super.onCreate();
    	// Publishes this instance through the static field for callers that do not bind.
    	instance=this;
    }
    
    
}
