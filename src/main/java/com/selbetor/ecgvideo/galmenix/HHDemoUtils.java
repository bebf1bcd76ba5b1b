package com.selbetor.ecgvideo.galmenix;

import android.content.Context;
import android.widget.Toast;

/** Small helpers of the video-doctor screens. */
public class HHDemoUtils {

    /** Tells the user something briefly. */
    public static void notice(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
