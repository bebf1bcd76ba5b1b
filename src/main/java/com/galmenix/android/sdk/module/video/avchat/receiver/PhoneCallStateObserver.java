/*
 * Keeps one PhoneStateListener on the telephony service while any observer is registered, and
 * passes each call state other than idle to all observers.
 */
package com.galmenix.android.sdk.module.video.avchat.receiver;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.galmenix.android.sdk.config.HHConfig;
import com.netease.nimlib.sdk.Observer;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the phone's own calls: when one rings or is taken, the observers hear its state, so a
 * video call can end.
 */
public class PhoneCallStateObserver {

    private static final PhoneCallStateObserver INSTANCE = new PhoneCallStateObserver();

    private final List<Observer<Integer>> mObservers = new ArrayList<>();
    private PhoneStateListener mListener;

    public static PhoneCallStateObserver getInstance() {
        return INSTANCE;
    }

    public void observeAutoHangUpForLocalPhone(Observer<Integer> observer, boolean register) {
        // Removing first keeps each observer in the list at most once, so registering twice still
        // needs only one unregister.
        mObservers.remove(observer);
        if (register) mObservers.add(observer);
        TelephonyManager telephony = (TelephonyManager) HHConfig.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony == null) return;
        // The listener is attached with the first observer and detached when the last one leaves;
        // if there is no telephony service, nothing is attached, but the list still changes.
        if (!mObservers.isEmpty() && mListener == null) {
            mListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String phoneNumber) {
                    if (state == TelephonyManager.CALL_STATE_IDLE) return;
                    // A copy is walked so an observer can unregister itself while it handles the
                    // event.
                    for (Observer<Integer> o : new ArrayList<>(mObservers)) o.onEvent(state);
                }
            };
            telephony.listen(mListener, PhoneStateListener.LISTEN_CALL_STATE);
        } else if (mObservers.isEmpty() && mListener != null) {
            telephony.listen(mListener, PhoneStateListener.LISTEN_NONE);
            mListener = null;
        }
    }
}
