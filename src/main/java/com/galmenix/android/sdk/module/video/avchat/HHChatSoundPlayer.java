/*
 * Plays call tones on the ring stream: a looping calling tone or a one-shot hangup tone through a
 * one-stream SoundPool, plus a separate MediaPlayer for playHandUp. play(type) stops the previous
 * sound, then loads the resource. Playback itself starts in the load-complete callback, and only
 * in normal ringer mode. While a sound is active, a receiver watches for ringer-mode changes and
 * replays the current type when the mode changes. One instance is shared and built on the
 * application context.
 */
package com.galmenix.android.sdk.module.video.avchat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.config.SDKConfig;

import java.io.IOException;

public class HHChatSoundPlayer {

    //音响相关
    private AudioManager audioManager;
    private SoundPool soundPool;
    private RingModeChangeReceiver ringModeChangeReceiver;
    /**
     * Remembers the last requested type so the ringer-mode receiver can replay it.
     */
    private RingerTypeEnum ringerTypeEnum;
    private boolean isRingModeRegister = false;
    /**
     * Stays -1 until the SoundPool is created; the receiver ignores broadcasts until then.
     */
    private int ringMode = -1;
    /**
     * 0 means no sample is loaded; streamId 0 means nothing is playing.
     */
    private int soundId;
    private int streamId;
    private boolean loop;
    private MediaPlayer mHandUpPlayer;
    private Context context;
    private static HHChatSoundPlayer instance;

    public enum RingerTypeEnum {
        CONNECTING, NO_RESPONSE, PEER_BUSY, PEER_REJECT, RING
    }

    private HHChatSoundPlayer(Context context) {
        // Prefers the application context so the shared instance does not keep a shorter-lived
        // context alive.
        if(context.getApplicationContext() != null)
            this.context = context.getApplicationContext();
        else
            this.context = context;
    }

    public static HHChatSoundPlayer instance(Context context) {
        synchronized (HHChatSoundPlayer.class) {
            if(instance == null) {
                instance = new HHChatSoundPlayer(context);
            }
        }
        return instance;
    }
    public synchronized void play(RingerTypeEnum type) {
        // With sound disabled in SDKConfig this is a no-op, and no receiver is registered.
        if(SDKConfig.disableSound)
            return;
        ringerTypeEnum = type;
        int res = 0;
        // RING and CONNECTING loop the calling tone; the three failure types play the hangup tone
        // once.
        switch (type) {
            case RING:
            case CONNECTING:
                res = R.raw.calling;
                loop = true;
                break;
            case NO_RESPONSE:
            case PEER_BUSY:
            case PEER_REJECT:
                res = R.raw.hangup;
                loop = false;
                break;
        }
        play(res); // 播放
    }

    /**
     * Resets each id to 0 after use and unregisters only if registered, so repeated calls do
     * nothing extra; exceptions are printed.
     */
    public void stop() {
        try{
            if (soundPool != null) {
                if (streamId != 0) {
                    soundPool.stop(streamId);
                    streamId = 0;
                }

                if (soundId != 0) {
                    soundPool.unload(soundId);
                    soundId = 0;
                }
            }

            if (isRingModeRegister) {
                registerVolumeReceiver(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private SoundPool.OnLoadCompleteListener onLoadCompleteListener = new SoundPool.OnLoadCompleteListener() {
        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            Log.e("onLoadComplete = ", soundId + " +++++++++++++++ " + status);
            // soundId is 0 when stop ran after the load began, so a load that finishes late is not
            // played.
            if (soundId == 0)
                return;
            if (status == 0) {
                // Ringer mode is checked again here, since it may have changed while loading.
                if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                    int volume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                    // The ring-stream volume is used for both channels; loop -1 repeats until
                    // stopped, 0 plays once.
                    streamId = soundPool.play(soundId, volume, volume, 1, loop ? -1 : 0, 1f);
                }
            }
        }
    };


    private void play(int res) {
        initSoundPool();

        // The receiver is already registered at this point, so in silent or vibrate mode nothing
        // loads, but a later switch to normal mode replays the tone.
        if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            return;
        }
        soundId = soundPool.load(context, res, 1);
        Log.e("soundId = ", soundId + " +++++++++++++++");
    }

    private void initSoundPool() {
        // Stopping first unregisters any existing receiver, so the registration below never
        // doubles up.
        stop();
        if (soundPool == null) {
            // At most one stream plays at a time, on the ring stream.
            soundPool = new SoundPool(1, AudioManager.STREAM_RING, 0);
            soundPool.setOnLoadCompleteListener(onLoadCompleteListener);
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            // Taken once, when the pool is created; afterwards only the receiver updates it.
            ringMode = audioManager.getRingerMode();
        }

        registerVolumeReceiver(true);
    }


    private class RingModeChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ringMode == -1) {
                return;
            }

            // Reacts only to a real change: e.g. silent to normal updates ringMode, then play
            // loads the tone again.
            if (ringMode != audioManager.getRingerMode()) {
                if (intent.getAction().equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
                    ringMode = audioManager.getRingerMode();

                    play(ringerTypeEnum);
                }
            }
        }
    }
    /**
     * isRingModeRegister records the current state, so stop unregisters only a receiver that is
     * registered.
     */
    private void registerVolumeReceiver(boolean register) {
        if (ringModeChangeReceiver == null) {
            ringModeChangeReceiver = new RingModeChangeReceiver();
        }

        if (register) {
            isRingModeRegister = true;

            IntentFilter filter = new IntentFilter();
            filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
            context.registerReceiver(ringModeChangeReceiver, filter);
        } else {
            context.unregisterReceiver(ringModeChangeReceiver);
            isRingModeRegister = false;
        }
    }

    private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
            // Rewinds after each playback so the next start plays from the beginning.
            mHandUpPlayer.seekTo(0);
        }
    };

    public void playHandUp() {
        if(SDKConfig.disableSound)
            return;
        // If initialisation failed the player stays null and nothing plays.
        initHandupAudio(context);
        if(mHandUpPlayer != null)
            mHandUpPlayer.start();
    }

    private void initHandupAudio(Context context) {
        // The player is created once and reused; an IOException drops it so the next call tries
        // again.
        if(mHandUpPlayer == null) {
            mHandUpPlayer = new MediaPlayer();
            mHandUpPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            AssetFileDescriptor fd = context.getResources().openRawResourceFd(R.raw.hangup);
            try {
                mHandUpPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                mHandUpPlayer
                        .setOnCompletionListener(mOnCompletionListener);
                fd.close();
                mHandUpPlayer.prepare();
            } catch (IOException e) {
                mHandUpPlayer = null;
            }
        }
    }
}
