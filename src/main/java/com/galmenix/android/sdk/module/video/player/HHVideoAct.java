/*
 * Opens a full-screen player for one video. startPlay packs the address and the autoplay flag into
 * the intent, and onCreate reads them back to load the video view and, if asked, start it.
 */
package com.galmenix.android.sdk.module.video.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.galmenix.android.sdk.R;

/**
 * Plays one video full screen.
 */
public class HHVideoAct extends Activity {

    private static final String EXTRA_URL = "url";
    private static final String EXTRA_AUTO_PLAY = "autoPlay";

    public static void startPlay(Context context, String url, boolean autoPlay) {
        Intent intent = new Intent(context, HHVideoAct.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_AUTO_PLAY, autoPlay);
        // A context that is not an Activity has no task to start into, so it needs the new-task
        // flag.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hh_video_layout);
        VideoView video = findViewById(R.id.hh_video);
        video.setMediaController(new MediaController(this));
        video.setVideoURI(Uri.parse(getIntent().getStringExtra(EXTRA_URL)));
        // A missing flag reads as false, so playback then waits for the media controls.
        if (getIntent().getBooleanExtra(EXTRA_AUTO_PLAY, false)) video.start();
    }
}
