/*
 * Prepares the NIM AVChat engine for a video call and tears it down again. setting enables RTC and
 * video, applies call parameters and a quality strategy, installs a camera capturer, starts the
 * local preview, and returns the capturer to the caller. close stops the preview and disables
 * video and RTC, in the reverse order.
 */
package com.galmenix.android.sdk.module.video.avchat;

import android.util.Log;

import com.galmenix.android.sdk.config.SDKConfig;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.model.AVChatCameraCapturer;
import com.netease.nimlib.sdk.avchat.model.AVChatParameters;
import com.netease.nimlib.sdk.avchat.model.AVChatVideoCapturerFactory;
import com.orhanobut.logger.Logger;

class AvChatSetting {
    static final byte COMMAND_CONNECTING = 70;//建立连接
    /**
     * Private constructor: the class is used only through its static methods.
     */
    private AvChatSetting() {}
    /**
     * record switches server-side audio and video recording on or off together; false also logs
     * "close".
     */
    static AVChatCameraCapturer setting(boolean record) {
        if(!record) {
            Log.e("AvChatSetting", "close");
        }
        AVChatManager.getInstance().enableRtc();
        AVChatManager.getInstance().enableVideo();

        // Parameters are applied before the capturer is installed and the preview starts.
        videoParameters(record);
        AVChatManager.getInstance().setVideoQualityStrategy(1);

        // 设置为采集模式
        AVChatCameraCapturer mVideoCapturer = AVChatVideoCapturerFactory.createCameraCapturer();
        AVChatManager.getInstance().setupVideoCapturer(mVideoCapturer);
        // 开启视频预览
        AVChatManager.getInstance().startVideoPreview();
        return mVideoCapturer;
    }


    private static void videoParameters(boolean record) {
        // Any exception while building or applying parameters is logged and swallowed, so setting
        // continues without them.
        try {
            AVChatParameters parameters = new AVChatParameters();
            parameters.setBoolean(AVChatParameters.KEY_VIDEO_ROTATE_IN_RENDING, true);
            //语音服务器录制开关
            parameters.set(AVChatParameters.KEY_SERVER_AUDIO_RECORD,record);
            // The server record mode is set only when recording is on.
            if(record) {
                //录制模式
                parameters.set(AVChatParameters.KEY_SERVER_RECORD_MODE, 0);
            }
            //视频服务器录制开关
            parameters.set(AVChatParameters.KEY_SERVER_VIDEO_RECORD,record);
            //帧率上报开关
            parameters.set(AVChatParameters.KEY_VIDEO_FPS_REPORTED,true);
            //默认前后摄像头
            parameters.set(AVChatParameters.KEY_VIDEO_DEFAULT_FRONT_CAMERA, SDKConfig.defaultFrontCamera);
            AVChatManager.getInstance().setParameters(parameters);
        } catch (Exception e) {
            Logger.e(e.toString());
        }
    }

    /**
     * 关闭对音视频的控制
     */
    public static void close() {
        // Each call is made in reverse of setting; a failure is logged and skips the remaining
        // steps.
        try {
            AVChatManager.getInstance().stopVideoPreview();
            AVChatManager.getInstance().disableVideo();
            AVChatManager.getInstance().disableRtc();
        } catch (Exception e) {
            Logger.e(e.toString());
        }
    }
}
