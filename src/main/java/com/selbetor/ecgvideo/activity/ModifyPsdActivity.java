/*
 * Changes the account password. A tap on save checks for a network connection and validates the
 * three fields in order, stopping at the first problem. It then shows the loading dialog and
 * starts a worker thread. That thread refreshes the token, sends the MD5 hashes of the old and new
 * passwords with the id card number, and posts one of three codes to the handler. The handler
 * closes the dialog and then either finishes the activity on success or shows a notice.
 */
package com.selbetor.ecgvideo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.selbetor.ecgvideo.BaseActivity;
import com.selbetor.ecgvideo.R;
import com.selbetor.ecgvideo.utils.CommUtils;
import com.selbetor.ecgvideo.utils.PreferUtils;
import com.selbetor.ecgvideo.utils.ToastUtil;
import com.selbetor.interfaces.NetWorkUtil;
import com.selbetor.interfaces.inter_register.SelbeTorRegisteredUser;
import com.selbetor.model.domain.model.AuthToken;
import com.selbetor.model.domain.model.ResultPassHelper;
import com.selbetor.model.util.MD5Util;

import retrofit2.Call;
import retrofit2.Response;

public class ModifyPsdActivity extends BaseActivity implements View.OnClickListener{
	
	private EditText oldPsdET;
	private EditText newPsdET;
	private EditText okPsdET;
	private Button saveBtn;
	
	private String idCardNo;
	/**
	 * These three fields are written by onClick on the main thread before the worker starts, and
	 * the worker reads them.
	 */
	private String oldPsd;
	private String newPsd;
	private String okPsd;
	/**
	 * Written by the worker when the server answers "error", and read by the handler when it shows
	 * the failure notice.
	 */
	private String reason;
	
	// 修改密码成功
	private final int MODIFY_PSD_SUCCESS = 200;
	// 修改密码失败
	private final int MODIFY_PSD_FAILED = 201;
	// 修改密码超时
	private final int MODIFY_PSD_TIMEOUT = 202;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_modify_psd);
		
		oldPsdET = (EditText) findViewById(R.id.modifypsd_oldpsd);
		newPsdET = (EditText) findViewById(R.id.modifypsd_newpsd);
		okPsdET = (EditText) findViewById(R.id.modifypsd_okpsd);
		saveBtn = (Button) findViewById(R.id.modifypsd_save);
		
		idCardNo = PreferUtils.getIntance().getIdCardNo();
		saveBtn.setOnClickListener(this);
		hideKeyboard();
	}

	@Override
	public void onClick(View v) {
		if(v == saveBtn){
			if(!CommUtils.isNetWorkConnected(this)){//网络不可用
				ToastUtil.showShort(this, "网络不可用");
				return;
			}
			// Leading and trailing spaces are dropped before validation and hashing, so " abc " is
			// treated as "abc".
			oldPsd = oldPsdET.getText().toString().trim();
			newPsd = newPsdET.getText().toString().trim();
			okPsd = okPsdET.getText().toString().trim();
			
			if(TextUtils.isEmpty(oldPsd)){
				ToastUtil.showShort(this, "请输入原密码");
				oldPsdET.requestFocus();
				return;
			}
			if(TextUtils.isEmpty(newPsd)){
				ToastUtil.showShort(this, "请输入新密码");
				newPsdET.requestFocus();
				return;
			}
			// The new password needs at least three ASCII letters or digits: "ab1" passes, while
			// "ab" and "ab_1" fail.
			if(!newPsd.matches("^[a-zA-Z0-9]{3,}$")){
				noticeDialog("密码应为：由数字或字母组成的3位或3位以上的字符");
				newPsdET.requestFocus();
				return;
			}
			// The confirmation is compared only after the new password has passed the format
			// check.
			if(!newPsd.equals(okPsd)){
				ToastUtil.showShort(this, "两次输入的密码不一致");
				okPsdET.requestFocus();
				return;
			}
			// Every handler case dismisses this dialog, so each path of the worker posts exactly
			// one code.
			loaDialog.show();
			//发送修改请求
			
			new Thread(()->{
				try{
					AuthToken token = CommUtils.refreshToken();
					Call<ResultPassHelper> call = NetWorkUtil.getInstance().create(SelbeTorRegisteredUser.class)
							.changeOldPassword(NetWorkUtil.bear+token.getAccess_token(), idCardNo, 
							MD5Util.md5(oldPsd), MD5Util.md5(newPsd));
					Response<ResultPassHelper> response = call.execute();
					ResultPassHelper body = response.body();
					
					//成功返回的数据
					if(body == null){
						handler.sendEmptyMessage(MODIFY_PSD_TIMEOUT);
						return;
					}
					// The two checks are separate ifs, so both are evaluated for every reply.
					if(body.getName().equalsIgnoreCase("error")){
						reason = body.getValue();
						handler.sendEmptyMessage(MODIFY_PSD_FAILED);
					}
					if(body.getValue().equalsIgnoreCase("success")){ //密码修改成功
						handler.sendEmptyMessage(MODIFY_PSD_SUCCESS);
						// The new trimmed password is saved to preferences after the success
						// message has been posted.
						PreferUtils.getIntance().setPassword(newPsd);
					}
					
				}catch(Exception e){
					e.printStackTrace();
					handler.sendEmptyMessage(MODIFY_PSD_TIMEOUT);
				}
			}).start();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		hideKeyboard();
	}

	/**
	 * 返回
	 * @param v
	 */
	public void onBack(View v){
		this.finish();
	}
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MODIFY_PSD_SUCCESS:  //密码修改成功
				if(isFinishing()) return;
				loaDialog.dismiss();
				ToastUtil.showShort(ModifyPsdActivity.this, "密码修改成功！");
				// The activity closes only on success; on the two failure paths it stays open so
				// the user can retry.
				finish();
				break;
			case MODIFY_PSD_FAILED: //密码修改失败
				if(isFinishing()) return;
				loaDialog.dismiss();
				// Shows the server's value text as the reason.
				noticeDialog("修改密码失败，原因："+reason);
				break;
			case MODIFY_PSD_TIMEOUT: //修改失败
				if(isFinishing()) return;
				loaDialog.dismiss();
				noticeDialog("由于网络等原因，导致修改失败！");
				break;
			default:
				break;
			}
		}
		
	};


}
