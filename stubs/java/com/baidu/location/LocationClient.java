package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Baidu's location client (a location service that can't be had here). There is no
 * positioning: the fix that a test or the start gives {@link #setLocation} is delivered once to
 * the registered listeners on the main thread after {@link #start()}; without one nothing is
 * delivered.
 */
public class LocationClient {

    private static volatile BDLocation location;

    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LocationClientOption option;
    private boolean started;

    public LocationClient(Context context) {
    }

    /** Sets the fix that every client hands to its listeners on start; null for none. */
    public static void setLocation(BDLocation fix) {
        location = fix;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        final BDLocation fix = location;
        if (fix == null) {
            return;
        }
        mainHandler.post(() -> {
            for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                if (!started) {
                    return;
                }
                listener.onReceiveLocation(fix);
            }
        });
    }

    public void stop() {
        started = false;
    }
}
