package com.galmenix.android.sdk.module.home;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the message home that a drug order was bought, so its card shows it.
 */
public class HomeRefresh {

    private static final List<OnRefresh> sListeners = new ArrayList<>();

    public static void addListener(OnRefresh listener) {
        sListeners.add(listener);
    }

    public static void clear() {
        sListeners.clear();
    }

    public interface OnRefresh {
        void onRefresh(String buy);
    }
}
