/*
 * A singleton that gates calls on camera and microphone permission. start runs the call at once
 * when both are granted. Otherwise it stores the callback and context and asks the Activity for
 * the permissions. The Activity's permission result then calls permissionResult, which clears the
 * stored state and runs the call only if both permissions are now granted.
 */
package com.galmenix.android.sdk.module.home;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Camera and microphone for a call: the call starts at once when both are granted, or after the
 * user grants them (the screen hands its permission result on to {@link #permissionResult()}).
 */
public class CallPermission {

    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    private static final CallPermission INSTANCE = new CallPermission();

    private Context mContext;
    /**
     * Only one request is held. A second start before the result arrives replaces the first
     * callback.
     */
    private CallPermissionResult mPending;

    public static CallPermission getInstance() {
        return INSTANCE;
    }

    public void start(Context context, CallPermissionResult result) {
        if (granted(context)) {
            result.startCall();
            return;
        }
        mContext = context;
        mPending = result;
        // A context that is not an Activity cannot be asked, so the callback waits until
        // permissionResult is called.
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, PERMISSIONS, 0x4850);
        }
    }

    public void permissionResult() {
        CallPermissionResult pending = mPending;
        Context context = mContext;
        // Cleared before the check, so a repeated result never starts the same call twice, and a
        // denial drops the call.
        mPending = null;
        mContext = null;
        if (pending != null && granted(context)) pending.startCall();
    }

    private static boolean granted(Context context) {
        for (String permission : PERMISSIONS) {
            // Both permissions must be granted; one missing permission fails the check.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    public interface CallPermissionResult {
        void startCall();
    }
}
