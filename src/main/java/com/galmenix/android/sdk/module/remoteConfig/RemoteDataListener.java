package com.galmenix.android.sdk.module.remoteConfig;

/**
 * Told when the remote configuration has been asked for (loaded or not).
 */
public interface RemoteDataListener {
    void onLoaded();
}
