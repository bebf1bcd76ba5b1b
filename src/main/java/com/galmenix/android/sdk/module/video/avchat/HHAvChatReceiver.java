/*
 * Handles incoming AVChat calls. A singleton keeps the first context it was given and a lazily
 * created DoctorDetailDC. accept waits until the main task is no longer launching, then loads the
 * caller's detail and opens HHAvChatAct. autoAccept runs the same lookup at once and uses
 * HHAvChatAct.autoAccept. On any failure it also ends the call through AvChatNotification.onFail.
 */
package com.galmenix.android.sdk.module.video.avchat;

import android.content.Context;
import android.widget.Toast;

import com.galmenix.android.sdk.HHDoctor;
import com.galmenix.android.sdk.module.common.CommonHandler;
import com.galmenix.android.sdk.module.video.avchat.data.DoctorDetailDC;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.orhanobut.logger.Logger;

public class HHAvChatReceiver {

    private Context mContext;
    private DoctorDetailDC mUserData;
    private static HHAvChatReceiver instance;

    /**
     * Only the context from the first getInstance call is kept; contexts passed later are ignored.
     */
    private HHAvChatReceiver(Context context) {
        this.mContext = context;
    }

    public static HHAvChatReceiver getInstance(Context context) {
        synchronized (HHAvChatReceiver.class) {
            if(instance == null) {
                instance = new HHAvChatReceiver(context);
            }
        }
        return instance;
    }

    /**
     * 用来音视频接通的
     */
    public static void accept(final Context context, final AVChatData data) {
        // Re-posts itself every 200 ms for as long as the main task is launching, with no retry
        // limit.
        CommonHandler.getHandler(context).postDelayed(() -> {
            if(!HHDoctor.isMainTaskLaunching())
                getInstance(context).accept(data);
            else
                accept(context, data);
        }, 200);
    }

    public static void autoAccept(Context context, AVChatData data) {
        getInstance(context).acceptForSound(data);
    }

    private void acceptForSound(AVChatData data) {
        // A null call reports failure with the same code used when the detail lookup fails.
        if(data == null) {
            AvChatNotification.onFail(-8);// 获取数据失败，通知挂断
            return;
        }
        // The caller account must be numeric; Long.parseLong throws on anything else.
        getUser().simpleDetail(Long.parseLong(data.getAccount()), data.getExtra(), (result, msg) -> {
            if(result) {
                HHAvChatAct.autoAccept(mContext, data.getExtra(), getUser().mData, data);
            } else {
                Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                AvChatNotification.onFail(-8);// 获取数据失败，通知挂断
            }
        });
    }

    private void accept(AVChatData data) {
        Logger.e("accept --->");
        // Unlike acceptForSound, null data is ignored without reporting a failure.
        if(data == null)
            return;
        getUser().simpleDetail(Long.parseLong(data.getAccount()),  data.getExtra(), (result, msg) -> {
            if(result) {
                HHAvChatAct.launch(mContext, data.getExtra(), getUser().mData, data);
            } else {
                // A failed lookup here only shows a toast; the call is not ended through
                // AvChatNotification.
                Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    private DoctorDetailDC getUser() {
        if(mUserData == null) {
            mUserData = new DoctorDetailDC(mContext);
        }
        return mUserData;
    }
}
