/*
 * Checks and requests the camera and microphone permissions a video call needs. havePermission
 * returns true only when both are granted; askForPermissions asks for both at once.
 */
package com.galmenix.android.sdk.module.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * The permissions a video call needs: camera and microphone.
 */
public class PermissionUtils {

    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    public static boolean havePermission(Activity activity) {
        for (String permission : PERMISSIONS) {
            // The loop returns at the first permission not granted, so one missing permission is
            // enough to return false.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /** The answer comes to the activity's onRequestPermissionsResult. */
    public static void askForPermissions(Activity activity) {
        // The request code comes back with the result, so the activity can tell this answer from
        // others.
        ActivityCompat.requestPermissions(activity, PERMISSIONS, 0x4851);
    }
}
