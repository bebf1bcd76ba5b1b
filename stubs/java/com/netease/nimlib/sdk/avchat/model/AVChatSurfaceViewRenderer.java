// Stand-in for the NetEase NIM SDK (com.netease.nimlib): the surface a call's video is drawn on.
// There is no media engine here: it is a plain SurfaceView that draws nothing.
package com.netease.nimlib.sdk.avchat.model;

import android.content.Context;
import android.view.SurfaceView;

public class AVChatSurfaceViewRenderer extends SurfaceView {

    public AVChatSurfaceViewRenderer(Context context) {
        super(context);
    }
}
