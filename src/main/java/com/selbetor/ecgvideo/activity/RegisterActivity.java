/*
 * Runs the registration screen: it collects a name, an ID card number, a phone number and an SMS
 * code, then creates an account on the server. Requesting a code starts a background request and a
 * one-second Timer that counts down on the button. Submitting validates the fields locally, builds
 * a RegisteredUser and runs a chain of server calls on another thread. Worker threads and the
 * timer never touch views; they post message codes to the Handler, which updates the UI. The
 * shared field smsRPH is filled by the code request, and its value is reused as the SMS key during
 * registration, so a code must be requested before registering.
 */
package com.selbetor.ecgvideo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.selbetor.ecgvideo.BaseActivity;
import com.selbetor.ecgvideo.ECGVideoApplication;
import com.selbetor.ecgvideo.R;
import com.selbetor.ecgvideo.utils.CommUtils;
import com.selbetor.ecgvideo.utils.PreferUtils;
import com.selbetor.ecgvideo.utils.ToastUtil;
import com.selbetor.interfaces.NetWorkUtil;
import com.selbetor.interfaces.inter_other.SelbeTorSms;
import com.selbetor.interfaces.inter_other.SelbeTorToken;
import com.selbetor.interfaces.inter_register.SelbeTorRegisteredUser;
import com.selbetor.model.domain.enumutil.AppType;
import com.selbetor.model.domain.enumutil.Gender;
import com.selbetor.model.domain.model.AuthToken;
import com.selbetor.model.domain.model.RegisteredUser;
import com.selbetor.model.domain.model.ResultPassHelper;
import com.selbetor.model.util.DataUtil;
import com.selbetor.model.util.DateUtils;
import com.selbetor.model.util.IDCardValidator;
import com.selbetor.model.util.MD5Util;
import com.selbetor.model.util.RegexUtil;
import com.selbetor.model.util.StringUtil;

import java.text.ParseException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Response;

/**
 * 注册界面
 *
 */

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private EditText phoneNumET, verifyCodET, idCardNoET, namET;//姓名
	private Button verifyBtn, registerBtn;
	private TextView agreeTV;
	private RegisteredUser regUser;
	private String phone, verifyCode;
	private String idCaNo;//身份证号
	private String name;
	private String reason;
	private CheckBox regAgreeCB;
	
	/**
	 * Message codes for the Handler below. Only their distinctness matters, including from the two
	 * countdown codes on the next line.
	 */
	private final int SIGN_UP_SUCCESS = 200, SIGN_UP_FAILED = 400, SIGN_UP_TIMEOUT = 300, PHONE_VERIFY_FAILED = 120, PHONE_VERIFY_SUCCESS = 100, VERIFY_CODE_FAILED = 130, SIGN_UP_FAILED_ID_CARD_EXISTS = 701, SIGN_UP_FAILED_ID_CARD_ERROR = 702, SIGN_UP_FAILED_PHONE_EXISTS = 703;
	private final int PHONE_VERIFY_CODE_COUNT = 12, PHONE_VERIFY_CODE_OVER = 11;
	/**
	 * Response to the last code request, written by the request thread. Null means no code was
	 * requested or the request failed; the register flow refuses to start in that case.
	 */
	private ResultPassHelper smsRPH;
	/**
	 * Seconds left on the countdown. It is set to 60 on each request, decremented by the Timer
	 * thread and read by the Handler to build the button label.
	 */
	private int count = 0;
	private MyTimeTask task;
	private Timer timer;
	
	/**
	 * Created on the main thread, so every case runs there and may touch views. The isFinishing
	 * checks keep it from dismissing dialogs or showing notices on a closing screen.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PHONE_VERIFY_FAILED:				
				verifyBtn.setEnabled(true);
				verifyBtn.setText("获取验证码");
				if (task != null) {
					task.cancel();
				}
				noticeDialog("由于网络等原因，获取验证码失败");
				break;
            case PHONE_VERIFY_SUCCESS:
            	// A name of "error" means the server refused to send a code; the value carries the
            	// reason shown to the user. The countdown is stopped and the button is re-enabled.
            	if (smsRPH.getName().equalsIgnoreCase("error")) {
            		if (task != null) {
    					task.cancel();
    				}
            		verifyBtn.setEnabled(true);
	            	verifyBtn.setText("获取验证码");
	            	noticeDialog("获取验证码失败，原因：" + smsRPH.getValue());
	            	return;
            	}
            	else{
            		ToastUtil.showShort(RegisterActivity.this, "验证码已发送");
            	}
				break;
            case PHONE_VERIFY_CODE_COUNT:
            	verifyBtn.setText(count + "s后获取");
				break;
            // Reached once count hits 0: the task is cancelled and the user may request a new
            // code.
            case PHONE_VERIFY_CODE_OVER:
            	if (task != null) {
					task.cancel();
				}
            	verifyBtn.setEnabled(true);
				verifyBtn.setText("重新获取");
				break;
            case SIGN_UP_FAILED:
            	if (!RegisterActivity.this.isFinishing()) {
            		loaDialog.dismiss();
            		noticeDialog("由于网络等原因，注册失败");
				}
				break;
            case SIGN_UP_SUCCESS:
            	if (RegisterActivity.this.isFinishing()) {
					return;
				}
				loaDialog.dismiss();
            	// After success it opens SplashActivity and finishes, so Back does not return to
            	// this form.
            	Intent intent = new Intent(RegisterActivity.this,SplashActivity.class);
            	startActivity(intent);
            	finish();
            	break;
            case SIGN_UP_FAILED_ID_CARD_EXISTS:
            	if (!RegisterActivity.this.isFinishing()) {
            		loaDialog.dismiss();
            		noticeDialog("您输入的身份证号码已存在，请换个身份证号");
				}
            	break;
            case SIGN_UP_FAILED_ID_CARD_ERROR:
            	if (!RegisterActivity.this.isFinishing()) {
            		loaDialog.dismiss();
            		noticeDialog("您输入的身份证号码有误，请仔细确认");
				}
            	break;
            case SIGN_UP_FAILED_PHONE_EXISTS:
            	if (!RegisterActivity.this.isFinishing()) {
            		loaDialog.dismiss();
            		noticeDialog("您输入的手机号已存在，请换个手机号码");
				}
            	break;
			case VERIFY_CODE_FAILED:
				if (!RegisterActivity.this.isFinishing()) {
					loaDialog.dismiss();
					noticeDialog("您输入的验证码有误");
				}
				break;
			case SIGN_UP_TIMEOUT:
				if (!RegisterActivity.this.isFinishing()) {
					loaDialog.dismiss();
					noticeDialog("由于网络等原因，注册失败");
				}
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		initView();
		hideKeyboard();
		initData();
	}

	private void initView() {
		phoneNumET = (EditText) findViewById(R.id.register_phonenum);
		verifyCodET = (EditText) findViewById(R.id.register_vericode);
		namET = (EditText) findViewById(R.id.register_name);
		idCardNoET = (EditText) findViewById(R.id.register_idcardno);
		verifyBtn = (Button) findViewById(R.id.register_veribtn);
		registerBtn = (Button) findViewById(R.id.register_savebtn);
		regAgreeCB = (CheckBox) findViewById(R.id.register_agree_cb);
		agreeTV = (TextView) findViewById(R.id.register_agreement);
		verifyBtn.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        agreeTV.setOnClickListener(this);
	}
	
	/**
	 * A "Phone" extra may hold either a phone number or an ID card number. It fills whichever
	 * field's validator accepts it; if neither accepts it, it is ignored.
	 */
	private void initData(){
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}
		String phone = intent.getStringExtra("Phone");
		if (TextUtils.isEmpty(phone)) {
			return;
		}
		if (RegexUtil.phone(phone)) {
			phoneNumET.setText(phone);
		}
		else {
			if (IDCardValidator.isValidateIDCard(phone)) {
				idCardNoET.setText(phone);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
			// One listener serves the code button, the agreement link and the register button,
			// told apart by view identity.
			if (v == verifyBtn) {
			phone = phoneNumET.getText().toString().trim();
			if (!CommUtils.isNetWorkConnected(RegisterActivity.this)) {
				ToastUtil.showShort(RegisterActivity.this, "网络不可用");
				return;
			}
			if (TextUtils.isEmpty(phone)) {
				ToastUtil.showShort(RegisterActivity.this, "请输入手机号码");
				return;
			}
			if (!RegexUtil.phone(phone)) {
				ToastUtil.showShort(RegisterActivity.this,"手机号码不符合规则，请确认");
				return;
			}
			// The button is disabled and any older Timer is cancelled, so only one countdown ticks
			// and no second request starts during it.
			verifyBtn.setEnabled(false);
			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer();
			count = 60;
			task = new MyTimeTask();
			// A zero delay makes the first tick immediate. Ticks with count 60 down to 1 post the
			// countdown code; the 61st tick, at 60 s, sees 0 and posts the end code.
			timer.schedule(task, 0, 1000);
			new Thread(() -> {
				try {
					// The request signature is the MD5 of the current time, formatted by
					// DateUtils.sdfsign, followed by the app key, then URL-encoded for the query.
					String code = MD5Util.md5UTF8(DateUtils.sdfsign.format(new Date()) + AppType.anInstantCadiac.getAppKey());
					String mdcode = DataUtil.urlEncode(code);
					smsRPH = NetWorkUtil.getInstance().create(SelbeTorSms.class)
							.patientAppRegisterInConsumerVerify(phone, AppType.anInstantCadiac.getText(), mdcode)
							.execute().body();
				} catch (Exception e) {
					e.printStackTrace();
					smsRPH = null;
				}
				// A thrown exception and a null response body both end here as a generic failure,
				// which cancels the countdown.
				if (smsRPH == null) {
                    handler.sendEmptyMessage(PHONE_VERIFY_FAILED);
					return;
				}
				handler.sendEmptyMessage(PHONE_VERIFY_SUCCESS);

			}).start();
		}
		if (agreeTV == v) {
			Intent intent = new Intent(RegisterActivity.this,HTMLActivity.class);
			intent.putExtra("title", "agree");
			startActivity(intent);
		}
		if (v == registerBtn) {
			phone = phoneNumET.getText().toString().trim();
			verifyCode = verifyCodET.getText().toString().trim();
			idCaNo = idCardNoET.getText().toString().trim();
			name = namET.getText().toString().trim();
			if (!CommUtils.isNetWorkConnected(RegisterActivity.this)) {
				ToastUtil.showShort(RegisterActivity.this, "网络不可用");
				return;
			}
			if (TextUtils.isEmpty(name)) {
				ToastUtil.showShort(RegisterActivity.this, "请输入姓名");
				return;
			}
			if (!StringUtil.verifyName(name)) {
				ToastUtil.showShort(RegisterActivity.this,"姓名应为英文或汉字");
				return;
			}
			if (TextUtils.isEmpty(idCaNo)) {
				ToastUtil.showShort(RegisterActivity.this, "请输入身份证号");
				return;
			}
			if (!IDCardValidator.isValidateIDCard(idCaNo)) {
				ToastUtil.showShort(RegisterActivity.this,"身份证号不符合规则，请确认");
				return;
			}
			if (TextUtils.isEmpty(phone)) {
				ToastUtil.showShort(RegisterActivity.this, "请输入手机号码");
				return;
			}
			if (!RegexUtil.phone(phone)) {
				ToastUtil.showShort(RegisterActivity.this,"手机号码不符合规则，请确认");
				return;
			}
			// Blocks registration until a code request has returned a response with a value,
			// because that value is sent back when verifying the code.
			if (smsRPH == null || smsRPH.getValue() == null) {
				ToastUtil.showShort(RegisterActivity.this, "您还没有获取验证码");
				return;
			}
			if (TextUtils.isEmpty(verifyCode)) {
				ToastUtil.showShort(RegisterActivity.this, "请输入验证码");
				return;
			}
			if (!IDCardValidator.isValidateIDCard(idCaNo)) {
				ToastUtil.showShort(RegisterActivity.this,"身份证号不符合规则，请确认");
				return;
			}
			if (!regAgreeCB.isChecked()) {
				ToastUtil.showShort(RegisterActivity.this, "请您仔细阅读协议并同意");
				return;
			}
			PreferUtils.getIntance().setIsRegister(false);
        	PreferUtils.getIntance().setIsFirstUse(false);
        	regUser = new RegisteredUser();
        	regUser.setCellPhone(phone);
        	regUser.setIdCardNo(idCaNo);
        	PreferUtils.getIntance().setLoginType(false);
        	regUser.setName(name);
        	// A random password is generated, and only its MD5 hash is placed on the user sent to
        	// the server.
        	String passWord = StringUtil.getRandomPsd();
        	regUser.setPassword(MD5Util.md5(passWord));
        	// Birth date and gender are derived from the ID number. If parsing the birth date
        	// fails, the date stays unset and registration continues. Any gender result other than
        	// "男" is treated as female.
        	if (!TextUtils.isEmpty(idCaNo)) {
        		try {
					regUser.setDateOfBirth(DateUtils.sdf_yyyy_MM_dd.parse(StringUtil.getBirthDay(idCaNo)));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				if (StringUtil.getGender(idCaNo).equals("男")) {
					regUser.setGender(Gender.male);
				}
				else {
					regUser.setGender(Gender.female);
				}
			}
        	// Despite its name, this call performs the server-side registration.
        	registerNoticeDialog();
		}
	}
	
	public void onBack(View view) {
		hideKeyboard();
		finish();
	}
	
	@Override
	protected void onDestroy() {
		// Stops the countdown so the Timer thread stops posting messages once the screen is gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * Runs on the Timer's own thread. It only changes count and posts messages; the Handler
	 * applies them to the button.
	 */
	class MyTimeTask extends TimerTask {
	    @Override
	    public void run() {
	    	Message message = new Message();
	        if (count == 0) {
	            message.what = PHONE_VERIFY_CODE_OVER;
	        } else {
	        	message.what = PHONE_VERIFY_CODE_COUNT;
	        }
	        count --;
	        handler.sendMessage(message);
	    }
	} 
	
	/**
	 * 注加用户
	 */
	private void registerNoticeDialog() {
		// Every exit from the thread below posts a message whose Handler case dismisses this
		// loading dialog.
		loaDialog.show();
        new Thread(() -> {
            try {
            	// The steps run in a fixed order: verify the SMS code, check the ID card, get a
            	// token, then register. A failure at any step posts its own code and stops the
            	// chain.
            	Response<ResultPassHelper> ver_result = NetWorkUtil.getInstance().create(SelbeTorSms.class)
            			.verifyCode(smsRPH.getValue(), verifyCode).execute();
            	if (!ver_result.isSuccessful()) {
            		handler.sendEmptyMessage(SIGN_UP_TIMEOUT);
            		return;
            	}
            	ResultPassHelper verifyRPH = ver_result.body();
            	// Only the exact value "verify_passed" counts as a correct code. A missing body is
            	// reported as a wrong code.
            	if (verifyRPH == null || !verifyRPH.getValue().equals("verify_passed")) {
            		handler.sendEmptyMessage(VERIFY_CODE_FAILED);
            		return;
				}
            	Response<ResultPassHelper> idresult = NetWorkUtil.getInstance().create(SelbeTorSms.class)
            			.checkIDCardExists(idCaNo).execute();
            	if (!idresult.isSuccessful()) {
            		handler.sendEmptyMessage(SIGN_UP_TIMEOUT);
            		return;
				}
            	ResultPassHelper idRPH = idresult.body();
            	if (idRPH == null) {
            		handler.sendEmptyMessage(SIGN_UP_TIMEOUT);
            		return;
				}
            	// A name of "exist" means the ID card is already registered. It is checked before
            	// the "format_error" value.
            	if (idRPH.getName().equals("exist")) {
            		handler.sendEmptyMessage(SIGN_UP_FAILED_ID_CARD_EXISTS);
            		return;
				}
            	if (idRPH.getValue() != null && idRPH.getValue().equals("format_error")) {
            		handler.sendEmptyMessage(SIGN_UP_FAILED_ID_CARD_ERROR);
            		return;
				}
            	// The token is requested with client credentials, the "AppUserRegister" label, the
            	// phone number and the SMS key. Its access token becomes the bearer header of the
            	// register call.
            	AuthToken token = NetWorkUtil.getInstance().create(SelbeTorToken.class)
            			.authorize(NetWorkUtil.cli_cred, "AppUserRegister", phone, smsRPH.getValue()).execute().body();
            	if (token == null) {
            		handler.sendEmptyMessage(SIGN_UP_TIMEOUT);
            		return;
				}
            	Response<RegisteredUser> regResult = NetWorkUtil.getInstance().create(SelbeTorRegisteredUser.class)
            			.registerRegisteredUser(NetWorkUtil.bear + token.getAccess_token(), regUser, true, false).execute();
            	// On success, the server's copy of the ID number, phone and password is stored in
            	// preferences and the application, and then the success message is sent. Any
            	// non-success HTTP status gets the generic failure notice.
            	if(regResult.isSuccessful()){
            		RegisteredUser user = regResult.body();
                    PreferUtils.getIntance().setIdCardNo(user.getIdCardNo());
                    PreferUtils.getIntance().setUserPhone(user.getCellPhone());
                    PreferUtils.getIntance().setPassword(user.getPassword());
                    ECGVideoApplication.getInstance().setRegisterUser(user,false);
                    handler.sendEmptyMessage(SIGN_UP_SUCCESS);
            	}
            	else{
            		handler.sendEmptyMessage(SIGN_UP_TIMEOUT);
            	}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(SIGN_UP_TIMEOUT);
			}
        }).start();
	}
}
