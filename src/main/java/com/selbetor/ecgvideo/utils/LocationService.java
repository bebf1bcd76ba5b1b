/*
 * Wraps one lazily created LocationClient for the whole process. Callers register listeners, apply
 * an option through setLocationOption, then call start, and they get fixes through their listeners
 * until stop. Each option getter builds its option on the first call and returns that same object
 * afterwards, so changes a caller makes to it persist.
 */
package com.selbetor.ecgvideo.utils;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/** The app's one location client (Baidu), with its default and custom options. */
public class LocationService {
    private static LocationService instance;
    private final LocationClient client;
    private LocationClientOption defaultOption;
    private LocationClientOption option;

    private LocationService(Context context) {
        // The application context lets the shared client outlive the first caller's activity
        // without keeping that activity alive.
        client = new LocationClient(context.getApplicationContext());
    }

    /**
     * Synchronized so that two first calls cannot create two clients; the context passed on later
     * calls is ignored.
     */
    public static synchronized LocationService getInstance(Context context) {
        if (instance == null) {
            instance = new LocationService(context);
        }
        return instance;
    }

    public void registerListener(BDAbstractLocationListener listener) {
        client.registerLocationListener(listener);
    }

    public void unregisterListener(BDAbstractLocationListener listener) {
        client.unRegisterLocationListener(listener);
    }

    public void setLocationOption(LocationClientOption locationOption) {
        // A running client is stopped before the new option is applied and is not restarted here,
        // so start must be called again.
        if (client.isStarted()) {
            client.stop();
        }
        client.setLocOption(locationOption);
    }

    /** Coordinates in bd09ll, with the address, one fix a minute. */
    public LocationClientOption getDefaultLocationClientOption() {
        if (defaultOption == null) {
            defaultOption = new LocationClientOption();
            defaultOption.setCoorType("bd09ll");
            // Interval between fixes in milliseconds.
            defaultOption.setScanSpan(60000);
            defaultOption.setIsNeedAddress(true);
            defaultOption.setOpenGps(true);
        }
        return defaultOption;
    }

    /** The custom option: a single fix with the address. */
    public LocationClientOption getOption() {
        if (option == null) {
            option = new LocationClientOption();
            option.setCoorType("bd09ll");
            option.setIsNeedAddress(true);
        }
        return option;
    }

    public void start() {
        if (!client.isStarted()) {
            client.start();
        }
    }

    public void stop() {
        client.stop();
    }
}
