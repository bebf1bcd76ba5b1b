/*
 * Plays an instructional video before ECG collection, then moves on to the binding or test screen.
 * onCreate looks for device2anim2.mp4 in a directory that depends on the SDK level. When the file
 * is missing, read2WriteSD copies it from assets on a worker thread and reports back through the
 * handler, which either starts playback or skips ahead on failure. startVideoMeasureView and
 * refreshPortraitScreen resize the view to the video's aspect ratio at a fixed height. Playback
 * completion and the skip link both end in onNextStepButtonClick, which always finishes this
 * activity.
 */
package com.selbetor.ecgvideo.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.MediaController;
import android.widget.TextView;

import com.hyphenate.util.DensityUtil;
import com.selbetor.ecgvideo.BaseActivity;
import com.selbetor.ecgvideo.R;
import com.selbetor.ecgvideo.utils.PreferUtils;
import com.selbetor.ecgvideo.view.DiyVideoView;
import com.selbetor.model.util.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ECGReadyActivity extends BaseActivity implements View.OnClickListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    private MediaController mMediaController;
    private TextView skipTV;
    private DiyVideoView videoView;
    private int mVideoWidth;
    private int mVideoHeight;
    private CheckBox videoPlayCB;
    private String idCardNo;
    private Uri mUri;
    private final int SHOW_DIALOG = 103;
    private final int NEXT_STEP_EXCEPTION = 101;
    private final int PLAY_VIDEO = 102;
    private File mp4File;
    /**
     * Measured height of the video view after its first layout; it stays 0 until the posted
     * runnable in onCreate has run.
     */
    private int showVideoHeight;
    /**
     * Width-to-height ratio of the video, used to derive the display width from a chosen height.
     */
    private float scale;

    /**
     * 子线程资源拷贝使用
     */
    Handler handler = new Handler(){
        // The handler is created with the activity on the UI thread, so messages from the copy
        // thread are handled on the main looper. The isFinishing checks stop a late result from
        // touching the dialog or starting screens after the user has left.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case NEXT_STEP_EXCEPTION:
                    if (isFinishing())
                        return;
                    loaDialog.dismiss();
                    onNextStepButtonClick();
                    break;
                case PLAY_VIDEO:
                    if (isFinishing())
                        return;
                    loaDialog.dismiss();
                    // This path must match the ones in onCreate and read2WriteSD, because the copy
                    // writes exactly that file.
                    if (Build.VERSION.SDK_INT >= 29) {
                        mUri = Uri.parse(getExternalFilesDir(Constant.Version_ECG)+"/device2anim2.mp4");
                    }else {
                        mUri = Uri.parse(Constant.ECGDATA+"/device2anim2.mp4");
                    }
                    videoView.setVideoURI(mUri);
                    startVideoMeasureView();
                    break;
                case SHOW_DIALOG:
                    loaDialog.show();
                    break;
                default:
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the video plays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_ecgready);
        videoPlayCB = findViewById(R.id.ecgread_checkbox);
        skipTV = findViewById(R.id.ecgread_skip);
        videoView = findViewById(R.id.ecgread_videoview);
        mMediaController = new MediaController(ECGReadyActivity.this);
        videoView.setMediaController(mMediaController);
        videoView.setOnCompletionListener(this);
        // The measured size is only known after the first layout pass, so it is read in a posted
        // runnable; until then showVideoHeight is 0.
        videoView.post(() -> {
            showVideoHeight = videoView.getMeasuredHeight();
            int measuredWidth = videoView.getMeasuredWidth();
            Log.e("TAG","videoView Post measureHeight:"+showVideoHeight+"   W="+measuredWidth);
        });

        /**
         * 判断文件存不存在
         */
        if (Build.VERSION.SDK_INT >= 29) {
            mp4File = new File(getExternalFilesDir(Constant.Version_ECG)+"/device2anim2.mp4");
        }else {
            mp4File = new File(Constant.ECGDATA+"/device2anim2.mp4");
        }
        // A missing file starts the asset copy. The loading dialog is shown through the handler
        // and is dismissed when PLAY_VIDEO or NEXT_STEP_EXCEPTION arrives.
        if (!mp4File.exists()){
            Log.e("TAG","mp4 不存在");
            handler.sendEmptyMessage(SHOW_DIALOG);
            read2WriteSD();
        }else {
            if (Build.VERSION.SDK_INT >= 29) {
                mUri = Uri.parse(getExternalFilesDir(Constant.Version_ECG)+"/device2anim2.mp4");
            }else {
                mUri = Uri.parse(Constant.ECGDATA+"/device2anim2.mp4");
            }
            Log.e("TAG","开始Uri");
            videoView.setVideoURI(mUri);
            startVideoMeasureView();
        }
        idCardNo = PreferUtils.getIntance().getIdCardNo();
        videoPlayCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the inverse of the checkbox state, keyed by the user's ID card number.
                PreferUtils.getIntance().setPlayVideo(idCardNo,!isChecked);
            }
        });
        skipTV.setOnClickListener(this);
    }

    private void startVideoMeasureView() {
        // The size listener is attached only once the player is prepared; start() is called right
        // away, and VideoView begins playback when preparation finishes.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {//在MediaPlayer初始化以及视频尺寸变化
                        mVideoWidth = mp.getVideoWidth();
                        mVideoHeight = mp.getVideoHeight();
                        // Example: a 640x480 video gives a scale of 1.333, and with a measured
                        // height of 900 px refreshPortraitScreen sets the width to 1200 px. If the
                        // view was not yet measured, 300 dp converted to pixels is used as the
                        // height.
                        scale = (float)mVideoWidth/(float)mVideoHeight;
                        refreshPortraitScreen(showVideoHeight==0?DensityUtil.dip2px(ECGReadyActivity.this,300f):showVideoHeight);
                    }
                });
            }
        });
        videoView.start();
    }

    public void refreshPortraitScreen(int videoHeight) {
        // A height of 0 falls back to the measured height. The size guard below also skips the
        // case where scale was computed from a zero height.
        videoHeight = videoHeight==0? showVideoHeight :videoHeight;
        if(mVideoHeight > 0&&mVideoWidth>0){
            mVideoWidth = (int) (videoHeight*scale);
            // Both the surface buffer size and DiyVideoView's measure are set, and then a layout
            // is requested so the new size takes effect.
            videoView.getHolder().setFixedSize(mVideoWidth,videoHeight);
            videoView.setMeasure(mVideoWidth,videoHeight);
            videoView.requestLayout();
        }
    }

    public void onBack(View view) {
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view==skipTV){
            onNextStepButtonClick();//下一步动作
        }
    }

    /**
     * 点击下一步按钮触发，跳到下一步
     */
    private void onNextStepButtonClick() {
        // A set registered flag goes straight to the test screen. Otherwise, an empty stored
        // serial number for this ID card leads to binding, and a stored one leads to the test
        // screen. Every branch finishes this activity.
        if (PreferUtils.getIntance().getIsRegister()){//获取这个值是否有值判断是否需要需要绑定使用那个心电采集页面
            startActivity(new Intent(this,ECGTestActivity.class));
            finish();
            return;
        }
        String serialNo = PreferUtils.getIntance().getSerialNo(idCardNo);//序列号
        if (TextUtils.isEmpty(serialNo)){
            startActivity(new Intent(this,ECGBindActivity.class));
            finish();
        }else {
            startActivity(new Intent(this,ECGTestActivity.class));
            finish();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        onNextStepButtonClick();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        finish();
        return false;
    }

    /**
     * 拷贝assets中的视频文件到存储目录，供MediaPlayer按路径播放
     */
    private void read2WriteSD() {
        // The copy runs on a background thread so reading the asset does not block the UI.
        new Thread(()->{
            InputStream is = null;
            FileOutputStream fos = null;
            // The data is written to a .tmp file and renamed at the end, so the final path only
            // exists once the copy is complete and the exists() check in onCreate never picks up a
            // partial file.
            File tmpFile = new File(mp4File.getPath() + ".tmp");
            try {
                is = getAssets().open("device2anim2.mp4");

                if (Build.VERSION.SDK_INT >= 29) {
                    fos = new FileOutputStream(tmpFile);
                }else {
                    // Only below SDK 29 is the shared directory created here, and mkdir creates
                    // just the last path level. getExternalFilesDir creates the app-specific
                    // directory itself.
                    File videoFile = new File(Constant.ECGDATA);
                    if (!videoFile.exists()){
                        videoFile.mkdir();
                    }
                    fos = new FileOutputStream(tmpFile);
                }
                byte[] buffer = new byte[2048];
                int len = 0;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                // The streams are closed and set to null before the rename, so the catch block
                // does not close them a second time.
                fos.close();
                fos = null;
                is.close();
                is = null;
                if (!tmpFile.renameTo(mp4File)) {
                    throw new IOException("rename failed");
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Any failure, including a failed rename, closes whatever is still open, deletes
                // the temporary file and skips the video by going to the next step.
                try { if (fos != null) fos.close(); } catch (IOException ignored) {}
                try { if (is != null) is.close(); } catch (IOException ignored) {}
                tmpFile.delete();
                handler.sendEmptyMessage(NEXT_STEP_EXCEPTION);
                return;
            }
            handler.sendEmptyMessage(PLAY_VIDEO);
        }).start();
    }
}
