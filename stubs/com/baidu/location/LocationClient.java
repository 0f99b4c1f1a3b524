// Stand-in, in this project, for the Baidu location SDK (com.baidu.location): the location client.
// The device position comes from the app's settings file (/drabeno.properties, keys location.*)
// and is handed to the registered listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class LocationClient {

    private static BDLocation testLocation;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private BDLocation lastLocation;

    private final Runnable deliverTask = new Runnable() {
        @Override
        public void run() {
            deliver();
        }
    };

    /**
     * Test hook: every later fix is a copy of the given one (any loc type, also the error
     * types). null returns to the position in the settings file.
     */
    public static void setTestLocation(BDLocation location) {
        testLocation = location == null ? null : new BDLocation(location);
    }

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option == null ? new LocationClientOption() : option;
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    /** Starts locating: one fix follows, then one every scan span if that is 1000 ms or more. */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        mainHandler.post(deliverTask);
    }

    public void stop() {
        started = false;
        mainHandler.removeCallbacks(deliverTask);
    }

    public boolean isStarted() {
        return started;
    }

    /** Asks for one more fix; 0 when it is on its way, 1 when the client is not started. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        mainHandler.removeCallbacks(deliverTask);
        mainHandler.post(deliverTask);
        return 0;
    }

    public BDLocation getLastKnownLocation() {
        return lastLocation;
    }

    public Context getContext() {
        return context;
    }

    private void deliver() {
        if (!started) {
            return;
        }
        BDLocation location = testLocation != null ? new BDLocation(testLocation) : readSettings();
        lastLocation = location;
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
            listener.onReceiveLocation(new BDLocation(location));
        }
        if (started && option.getScanSpan() >= 1000) {
            mainHandler.postDelayed(deliverTask, option.getScanSpan());
        }
    }

    private BDLocation readSettings() {
        BDLocation location = new BDLocation();
        Properties settings = new Properties();
        try (InputStream in = getClass().getResourceAsStream("/drabeno.properties")) {
            if (in != null) {
                settings.load(new java.io.InputStreamReader(in, "UTF-8"));
            }
        } catch (Exception e) {
            settings.clear();
        }
        String lat = settings.getProperty("location.latitude");
        String lng = settings.getProperty("location.longitude");
        if (lat == null || lng == null) {
            // No position configured: no basis for a fix.
            location.setLocType(BDLocation.TypeCriteriaException);
            return location;
        }
        try {
            location.setLatitude(Double.parseDouble(lat.trim()));
            location.setLongitude(Double.parseDouble(lng.trim()));
            location.setRadius(Float.parseFloat(settings.getProperty("location.radius", "0").trim()));
        } catch (NumberFormatException e) {
            location.setLocType(BDLocation.TypeCriteriaException);
            return location;
        }
        // Every configured fix reports the network type, never TypeGpsLocation, even with open GPS
        // set; the Baidu client marks fixes it takes from satellites with the GPS type.
        location.setLocType(BDLocation.TypeNetWorkLocation);
        if (option.isNeedAddress()) {
            location.setProvince(settings.getProperty("location.province"));
            location.setCity(settings.getProperty("location.city"));
            location.setDistrict(settings.getProperty("location.district"));
            location.setStreet(settings.getProperty("location.street"));
            location.setAddrStr(settings.getProperty("location.address"));
        }
        return location;
    }
}
