// Stand-in for the NetEase NIM SDK (com.netease.nimlib): the camera that a call's video comes from.
// No camera is opened; it keeps which lens is in use and the flash, which only the back lens has.
package com.netease.nimlib.sdk.avchat.model;

public class AVChatCameraCapturer {

    boolean front = true;
    private boolean flash;

    public static boolean hasMultipleCameras() {
        return true;
    }

    /** 0: switched. */
    public int switchCamera() {
        front = !front;
        flash = false;
        return 0;
    }

    /** 0: done; 2: the front lens has no flash. */
    public int setFlash(boolean on) {
        if (front) return 2;
        flash = on;
        return 0;
    }

    public boolean isFrontCamera() {
        return front;
    }

    public boolean isFlashOn() {
        return flash;
    }
}
