/*
 * Shows the start and expiry dates of the video doctor service package for the user keyed by the
 * stored ID card number. The account is looked for first in the application-wide copy, then in the
 * local database, and then on the server. An application copy is used on its own, and no request
 * is made. Otherwise any database copy is shown at once while a worker thread fetches the account.
 * The worker stores the result in preferences and in the application, then posts to the handler,
 * which redraws the dates or closes the screen with a notice when the package id is -1.
 */
package com.selbetor.ecgvideo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.selbetor.ecgvideo.BaseActivity;
import com.selbetor.ecgvideo.ECGVideoApplication;
import com.selbetor.ecgvideo.R;
import com.selbetor.ecgvideo.dao.HHAccountDao;
import com.selbetor.ecgvideo.utils.CommUtils;
import com.selbetor.ecgvideo.utils.PreferUtils;
import com.selbetor.interfaces.NetWorkUtil;
import com.selbetor.interfaces.inter_third.SelbeTorHHAccount;
import com.selbetor.model.domain.model.AuthToken;
import com.selbetor.model.domain.model.HHAccount;
import com.selbetor.model.util.DateUtils;

import retrofit2.Call;

/**
 * 视频医生服务--->视频医生服务时间信息（服务套餐）
 */

public class VideoDoctorActivity extends BaseActivity {

    /**
     * Keys the database lookup, the server request and the per-user preference entries written
     * after the request.
     */
    private String idCardNo;
    /**
     * The only message code the handler reacts to; the worker thread sends it once the server
     * reply has been handled.
     */
    private final int OBTAIN_USER = 200;
    /**
     * Shared by the main thread and the worker thread; the worker overwrites it with the server
     * result.
     */
    private HHAccount hh;

    private TextView detailTV;
    private TextView starTV;
    private TextView endTV;

    /**
     * Created on the thread that builds the activity, so the worker's result is handled here where
     * the views may be touched.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == OBTAIN_USER) {
                // The reply can arrive after the user has left, so the views are not touched once
                // the activity is finishing.
                if (isFinishing()) return;
                loaDialog.dismiss();
                // A null account means the request gave no body; the dialog is still closed and
                // any dates shown earlier stay on screen.
                if (hh == null) return;
                // A package id of -1 marks an account with no package; finishDialog shows the
                // notice telling the user to contact support.
                if (hh.getPackageId() == -1) {
                    finishDialog("视频医生服务没有套餐，请联系客服");
                } else {
                    if (hh.getStart() != null)
                        starTV.setText("开始日期：" + DateUtils.sdf_yyyy_MM_dd.format(hh.getStart()));
                    if (hh.getHhExpiredDate() != null)
                        endTV.setText("截止日期：" + DateUtils.sdf_yyyy_MM_dd.format(hh.getExpiredDate()));
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_doctor);

        detailTV = findViewById(R.id.videodoc_detail);
        starTV = findViewById(R.id.videodoc_startime);
        endTV = findViewById(R.id.videodoc_endtime);

        idCardNo = PreferUtils.getIntance().getIdCardNo();
        //读取环护账号信息
        hh = ECGVideoApplication.getInstance().getHhAccount();

        // The early return below means an application-wide copy is shown as is and never refreshed
        // from the server on this screen.
        if (hh != null) {
            if (hh.getPackageId() == -1) {
                finishDialog("视频医生服务没有套餐，请联系客服");
            } else {
                if (hh.getStart() != null)
                    starTV.setText("开始日期：" + DateUtils.sdf_yyyy_MM_dd.format(hh.getStart()));
                if (hh.getHhExpiredDate() != null)
                    endTV.setText("截止日期：" + DateUtils.sdf_yyyy_MM_dd.format(hh.getExpiredDate()));
            }
            return;
        }

        //环护账号信息为空，从数据库里取值，再请求服务器，将信息赋值给hh
        hh = HHAccountDao.getInstance(idCardNo).getHHAccount(idCardNo);
        // A database hit is shown at once, but the code still falls through to the server request,
        // even after finishDialog.
        if (hh != null) {
            if (hh.getPackageId() == -1) {
                finishDialog("视频医生服务没有套餐，请联系客服");
            } else {
                if (hh.getStart() != null)
                    starTV.setText("开始日期：" + DateUtils.sdf_yyyy_MM_dd.format(hh.getStart()));
                if (hh.getHhExpiredDate() != null)
                    endTV.setText("截止日期：" + DateUtils.sdf_yyyy_MM_dd.format(hh.getExpiredDate()));
            }
        }

        // Runs on both a database hit and a miss.
        obtainHHAccount();
    }

    /**
     * 获取环护账号信息
     */
    private void obtainHHAccount() {
        // Draws the dates again from whatever hh holds before the request starts.
        if (hh != null) {
            if (hh.getStart() != null)
                starTV.setText("开始日期：" + DateUtils.sdf_yyyy_MM_dd.format(hh.getStart()));
            if (hh.getHhExpiredDate() != null)
                endTV.setText("截止日期：" + DateUtils.sdf_yyyy_MM_dd.format(hh.getExpiredDate()));
        }
        // When offline, no request is made, the loading dialog is never shown, and the handler
        // gets no message.
        if (!CommUtils.isNetWorkConnected(this)) return;
        loaDialog.show();
        new Thread(() -> {
            try {
                // The token refresh and the blocking execute() are done on this worker thread
                // rather than on the main thread.
                AuthToken authToken = CommUtils.refreshToken();
                Call<HHAccount> hhCall =
                        NetWorkUtil.getInstance().create(SelbeTorHHAccount.class).getHHAccount(NetWorkUtil.bear + authToken.getAccess_token(), idCardNo);
                // A non-success response has a null body, so hh becomes null. If anything throws,
                // hh keeps the earlier database value.
                hh = hhCall.execute().body();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Stores the id and user token under idCardNo, or empty strings when no account came
            // back.
            if (hh != null) {
                PreferUtils.getIntance().setHHUUid(idCardNo, hh.getHhId());
                PreferUtils.getIntance().setHHUserToken(idCardNo, hh.getUserToken());
                ECGVideoApplication.getInstance().setHhAccount(hh);
            } else {
                PreferUtils.getIntance().setHHUUid(idCardNo, "");
                PreferUtils.getIntance().setHHUserToken(idCardNo, "");
            }

            // Sent in every case, so the dialog shown at the start of the request is always
            // dismissed by the handler.
            handler.sendEmptyMessage(OBTAIN_USER);
        }).start();
    }

    public void onBack(View view) {
        finish();
    }
}
