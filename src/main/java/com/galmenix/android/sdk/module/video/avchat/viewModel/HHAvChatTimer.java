/*
 * Runs a one-second tick on the main looper from start until stop. Each tick reports the time
 * since start, and every HEART-th tick also sends a heartbeat.
 */
package com.galmenix.android.sdk.module.video.avchat.viewModel;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * The call's clock: each second it tells the time since start, and each HEART seconds a heartbeat.
 */
public class HHAvChatTimer {

    private static final int HEART = 30;

    private final OnTimer mOnTimer;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mStart;
    private int mTicks;
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mTicks++;
            // The time comes from elapsedRealtime rather than from the tick count, so late ticks
            // do not add up to an error.
            mOnTimer.onTimer(SystemClock.elapsedRealtime() - mStart);
            if (mTicks % HEART == 0) mOnTimer.onHeart();
            mHandler.postDelayed(this, 1000);
        }
    };

    public HHAvChatTimer(OnTimer onTimer) {
        mOnTimer = onTimer;
    }

    public void start() {
        // Stopping first keeps a second start from running two tick chains at once.
        stop();
        mStart = SystemClock.elapsedRealtime();
        mTicks = 0;
        mHandler.postDelayed(mTick, 1000);
    }

    public void stop() {
        mHandler.removeCallbacks(mTick);
    }

    public interface OnTimer {
        void onTimer(long timeMs);

        void onHeart();
    }
}
