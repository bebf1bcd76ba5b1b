/*
 * Routes call audio through AudioManager to a wired headset, a Bluetooth headset or the speaker.
 * checkHeadset prefers a wired headset and otherwise tries Bluetooth. release returns the device
 * to normal mode with the speaker on. resume turns the speaker back on but leaves the mode as it
 * is. Every public method catches and logs exceptions instead of throwing.
 */
package com.galmenix.android.sdk.module.video.avchat;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.media.AudioManager;

import com.orhanobut.logger.Logger;

public class HHAudioManager {

    /**
     * 2 equals BluetoothProfile.STATE_CONNECTED; a device without Bluetooth has a null adapter and
     * yields false.
     */
    private static boolean blueToothConnect() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean isBlueConnect = bluetoothAdapter != null
                && 2 == bluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET);
        return isBlueConnect;
    }
    /**
     * Returns true only for a wired headset; when it falls back to Bluetooth, that result is
     * ignored and false is returned even if audio was moved.
     */
    public static boolean checkHeadset(Context context) {

        boolean result = false;
        try {
            AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            // A null AudioManager is treated like no wired headset and falls through to the
            // Bluetooth check.
            if (audioManager != null && audioManager.isWiredHeadsetOn()) {
                changeToHeadset(audioManager);
                result = true;
            } else {
                checkBlueTooth(context);
            }
        } catch (Exception e){
            Logger.e(e.toString());
        }
        return result;
    }


    public static boolean checkBlueTooth(Context context) {
        boolean result = false;
        try {
            if(blueToothConnect()) {
                changeToBlueToothHeadset(context);
                result = true;
            }
        } catch (Exception e) {
            Logger.e(e.toString());
        }
        return result;
    }

    /**
     * Communication mode plus SCO sends call audio over the Bluetooth headset, with the speaker
     * off.
     */
    private static void changeToBlueToothHeadset(Context context) {
        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.startBluetoothSco();
            audioManager.setBluetoothScoOn(true);
            audioManager.setSpeakerphoneOn(false);
        }
    }

    /**
     * Undoes both headset routings: normal mode, SCO stopped, speaker on.
     */
    public static void release(Context context) {
        try {
            AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.stopBluetoothSco();
                audioManager.setBluetoothScoOn(false);
                audioManager.setSpeakerphoneOn(true);
            }
        } catch (Exception e) {
            Logger.e(e.toString());
        }

    }

    /**
     * Same as release except the audio mode is kept, so a call in communication mode stays in it.
     */
    public static void resume(Context context) {
        try {
            AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                audioManager.stopBluetoothSco();
                audioManager.setBluetoothScoOn(false);
                audioManager.setSpeakerphoneOn(true);
            }
        } catch (Exception e) {
            Logger.e(e.toString());
        }
    }
    /**
     * Stops SCO and the speaker so that communication-mode audio goes to the wired headset.
     */
    private static void changeToHeadset(AudioManager audioManager) {
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.stopBluetoothSco();
            audioManager.setBluetoothScoOn(false);
            audioManager.setSpeakerphoneOn(false);
        }
    }
}
