package com.galmenix.android.sdk.listener;

/**
 * Result of {@code HHDoctor.login}.
 */
public interface HHLoginListener {
    void onSuccess();

    void onError(String error);
}
