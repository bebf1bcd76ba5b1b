/*
 * Keeps one shared list of card-message listeners. Listeners are added in order, duplicates are
 * kept, and clearCardListener empties the list.
 */
package com.galmenix.android.sdk.module.message;

import java.util.ArrayList;
import java.util.List;

/**
 * The listeners of pushed card messages.
 */
public class CustomMessage {

    /**
     * The single instance is created with the class, and getInstance always returns it.
     */
    private static final CustomMessage INSTANCE = new CustomMessage();
    private final List<OnMessageListener> mCardListeners = new ArrayList<>();

    public static CustomMessage getInstance() {
        return INSTANCE;
    }

    public void addCardListener(OnMessageListener listener) {
        mCardListeners.add(listener);
    }

    public void clearCardListener() {
        mCardListeners.clear();
    }
}
