/*
 * Starts a multi-party call: it reads a user token, nickname and photo URL from three text fields
 * and passes them as one invited user to HHDoctor.multiCall with call type all.
 */
package com.selbetor.ecgvideo.galmenix;

import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.galmenix.android.sdk.HHDoctor;
import com.galmenix.android.sdk.module.call.CallType;
import com.galmenix.android.sdk.video.multi.entity.HHInviteUser;
import com.selbetor.ecgvideo.BaseActivity;
import com.selbetor.ecgvideo.R;
import com.selbetor.ecgvideo.databinding.ActivityMultiVideoBinding;

public class MultiVideoAct extends BaseActivity {
    public ActivityMultiVideoBinding mBinding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 使用数据绑定来设置视图
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_multi_video);

        // 获取绑定的根视图
        View view = mBinding.getRoot();

        // 设置内容视图
        setContentView(view);
    }

    @Override
    protected boolean useDataBinding() {
        return true; //使用Binding
    }

    @Override
    protected void initUI() {
        super.initUI();
        // Uses mBinding for the toolbar and the start button, so the binding must exist before
        // initUI runs.
        initActionBar(mBinding.toolbar);
        mBinding.startCall.setOnClickListener(v -> startCall());
    }

    private void startCall() {
        // Fields are read as typed at click time, and an empty field is passed on as an empty
        // string.
        String token = mBinding.editUserToken.getText().toString();
        String name = mBinding.editUserName.getText().toString();
        String photo = mBinding.editUserPhoto.getText().toString();

        HHInviteUser user = new HHInviteUser(token);
        user.setNickName(name);
        user.setPhotoUrl(photo);
        HHDoctor.multiCall(this, CallType.all,user);
    }
}
