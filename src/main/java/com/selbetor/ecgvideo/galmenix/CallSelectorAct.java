/*
 * Lets the user start a video call through the partner SDK after resolving a call token and
 * checking that phone-state, camera and audio-recording permissions are granted. onCreate takes
 * the token from the selected family member or, failing that, from the account-level token in
 * preferences, then requests any missing permissions. Each of the two buttons re-checks all three
 * permissions and either places the call through HHDoctor.call or asks again. If any permission is
 * denied, the result callback shows a toast and closes the screen. A notice is given on the first
 * resume and again on each new intent.
 */
package com.selbetor.ecgvideo.galmenix;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.galmenix.android.sdk.HHDoctor;
import com.galmenix.android.sdk.listener.HHCallListener;
import com.selbetor.ecgvideo.R;
import com.selbetor.ecgvideo.dao.HHFamliyMemberDao;
import com.selbetor.ecgvideo.utils.PreferUtils;
import com.selbetor.ecgvideo.utils.ToastUtil;
import com.selbetor.model.domain.model.HHFamilyMember;

public class CallSelectorAct extends com.selbetor.ecgvideo.BaseActivity implements View.OnClickListener{
    /**
     * One request code is used for every permission request here, so the result handler can
     * recognise them.
     */
    private final int REQUEST_PERMISSION_RESULT = 100;

    private String hhUserToken;
    /**
     * Set after the first onResume so the notice runs once per activity instance there;
     * onNewIntent gives it regardless of this flag.
     */
    private boolean noticeTTS;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_callselector);
        findViewById(R.id.all_btn).setOnClickListener(this);
        findViewById(R.id.child_btn).setOnClickListener(this);
        String idCardNo = PreferUtils.getIntance().getIdCardNo();
        // The selected patient id is stored per id card number, so each account keeps its own
        // selection.
        String selectedPatid = PreferUtils.getIntance().getSelectedPatid(idCardNo);
        HHFamilyMember hhFamilyMember = HHFamliyMemberDao.getInstance(idCardNo).getHHFamilyMemberById(selectedPatid);
        // With no matching local family member, the token falls back to the one stored for the
        // account itself.
        if (hhFamilyMember == null) {
            //todo 这里没有在本地找到该患者，需调用接口获取该患者数据
            Log.e("TAG", "family is null");
            hhUserToken=PreferUtils.getIntance().getHHUserToken(idCardNo);
        } else {
            hhUserToken = hhFamilyMember.getHhUserToken();
            Log.e("TAG", "have family");
        }

        Log.e("TAG", "token resolved");

        // If any one of the three permissions is missing, all three are requested in a fixed
        // order, and onRequestPermissionsResult relies on that order by index.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(CallSelectorAct.this,
                    new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO},
                    REQUEST_PERMISSION_RESULT);
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons guard the call with the same three-permission check because the request
        // made in onCreate may have been denied; if anything is still missing, the request is
        // repeated instead of calling.
        if (v.getId() == R.id.all_btn) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,
                    Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED) {
                callAdult();
            } else {
                ActivityCompat.requestPermissions(CallSelectorAct.this,
                        new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO},
                        REQUEST_PERMISSION_RESULT);
            }
        } else if (v.getId() == R.id.child_btn) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED&& ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED&& ContextCompat.checkSelfPermission(this,
                    Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED) {
                callChild();
            } else {
                ActivityCompat.requestPermissions(CallSelectorAct.this,
                        new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO},
                        REQUEST_PERMISSION_RESULT);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // an interrupted request delivers empty result arrays
        if (requestCode == REQUEST_PERMISSION_RESULT && grantResults.length >= 3) {
            // Indices follow the request array: 0 is phone state, 1 camera, 2 audio recording.
            // Only the first denied permission is reported; for example, with camera and audio
            // both denied the camera toast is shown. Any denial finishes the activity.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtil.showShort(CallSelectorAct.this, "需要开启拨打电话和管理通话的权限");
                finish();
            } else if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                ToastUtil.showShort(CallSelectorAct.this, "需要开启相机的权限");
                finish();
            }else if (grantResults[2] != PackageManager.PERMISSION_GRANTED) {
                ToastUtil.showShort(CallSelectorAct.this, "需要开启录音的权限");
                finish();
            }

        }
    }

    public void onBack(View view) {
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Runs each time the activity receives a new intent, independent of the noticeTTS flag.
        HHDemoUtils.notice(this, getString(R.string.hp_notice_depart));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!noticeTTS)
            HHDemoUtils.notice(this, getString(R.string.hp_notice_depart));
        noticeTTS = true;
    }

    /**
     * Places the call with the resolved token; every listener callback is empty, so call progress,
     * timeouts and failures get no handling here.
     */
    private void callAdult() {
        HHDoctor.call(this, hhUserToken, new HHCallListener() {
            @Override
            public void onLineUp() {

            }

            @Override
            public void onStart(String s) {

            }

            @Override
            public void onLineUpTimeout() {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFail(int errorCode) {

            }

            @Override
            public void onInTheCall() {

            }

            @Override
            public void onCallSuccess() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onCalling() {

            }
        });
    }

    /**
     * Passes the same token and the same kind of empty listener as callAdult.
     */
    private void callChild() {
        HHDoctor.call(this, hhUserToken, new HHCallListener() {
            @Override
            public void onLineUp() {

            }

            @Override
            public void onStart(String s) {

            }

            @Override
            public void onLineUpTimeout() {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFail(int errorCode) {

            }

            @Override
            public void onInTheCall() {

            }

            @Override
            public void onCallSuccess() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onCalling() {

            }
        });
    }
}
