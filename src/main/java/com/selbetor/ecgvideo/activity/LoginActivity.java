/*
 * Runs the phone-number login screen, which offers two modes: SMS-code login and an experience
 * mode that opens the main screen without signing in. At startup it checks four storage and
 * location permissions and shows the privacy dialog if any is missing. Otherwise nextStep either
 * signs in again with the saved phone and password or checks for an app update. Requesting a code
 * starts a 60-second countdown driven by SMSTimeTask and the handler, and it also stores the reply
 * in smsRPH, which LoginServerTask later uses as the code id. LoginServerTask checks the code,
 * gets an OAuth token, fetches the user and caches its account, device and agency data.
 * onPostExecute then shows a mapped error, or starts the EMClient chat login, whose callback opens
 * MainActivity.
 */
package com.selbetor.ecgvideo.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.selbetor.ecgvideo.BaseActivity;
import com.selbetor.ecgvideo.ECGVideoApplication;
import com.selbetor.ecgvideo.R;
import com.selbetor.ecgvideo.interfa.AppInstallResult;
import com.selbetor.ecgvideo.utils.CommUtils;
import com.selbetor.ecgvideo.utils.ParseExcepiton;
import com.selbetor.ecgvideo.utils.PreferUtils;
import com.selbetor.ecgvideo.utils.ToastUtil;
import com.selbetor.ecgvideo.utils.UpdateInfoService;
import com.selbetor.ecgvideo.view.PrivateDialog;
import com.selbetor.interfaces.NetWorkUtil;
import com.selbetor.interfaces.inter_other.SelbeTorSms;
import com.selbetor.interfaces.inter_other.SelbeTorToken;
import com.selbetor.interfaces.inter_other.SelbetorTokenFree;
import com.selbetor.interfaces.inter_register.SelbeTorRegisteredUser;
import com.selbetor.interfaces.inter_third.SelbeTorHHAccount;
import com.selbetor.model.domain.enumutil.AppType;
import com.selbetor.model.domain.model.AppVersion;
import com.selbetor.model.domain.model.AuthToken;
import com.selbetor.model.domain.model.ECGDevice;
import com.selbetor.model.domain.model.HHAccount;
import com.selbetor.model.domain.model.RegisteredUser;
import com.selbetor.model.domain.model.ResultPassHelper;
import com.selbetor.model.domain.model.ThirdAgency;
import com.selbetor.model.util.DataUtil;
import com.selbetor.model.util.DateUtils;
import com.selbetor.model.util.MD5Util;
import com.selbetor.model.util.RegexUtil;

import java.io.File;
import java.util.Date;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 登录的Activity
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,AppInstallResult{
    private EditText userNamET;//用户名输入框
    private EditText verifyET;//验证码输入框
    private TextView loginBtn;//登录按钮
    private TextView forgetPsdTV;//忘记密码的提示
    private TextView signUpTV;//注册提示
    /**
     * Shows the HTML-formatted notice inside the experience-mode layout.
     */
    private TextView scaNoticeTV;
    private TextView signType;
    private TextView scanType;
    private LinearLayout loginLyt;//登录界面的布局
    private LinearLayout scanLyt;
    private TextView agreeTV;
    private CheckBox agreeCB;
    private TextView verifyTV;
    private TextView loginByPsd;//密码登录按钮
    /**是否是体验模式*/
    private boolean useType;
    /**
     * Request codes for startActivityForResult and permission requests. They are matched only in
     * onActivityResult and onRequestPermissionsResult, so they never meet the handler message
     * codes below, even where the numbers repeat.
     */
    private final int REQUEST_PERMISSION_RESULT = 100;//请求权限
    private final int REQUEST_SIGN_IN_RESULT = 101;//注册
    private final int REQUEST_FORGET_PSD_RESULT = 102;//忘记密码
    private final int REQUEST_PERMISSION_APK_INSTALL = 103;//apk下载安装权限
    private final int REQUEST_PASSWORD_LOGIN = 104;//使用密码登录

    /**
     * Message codes for the handler. Worker threads (the SMS timer and the code-request callback)
     * post these so that only the main thread touches verifyTV and the dialogs.
     */
    private final int UPDATE_VERSION = 110;//版本更新
    private final int PHONE_VERIFY_FAILED = 120;//验证码获取失败
    private final int PHONE_VERIFY_REGISTER = 119;//未注册
    private final int PHONE_VERIFY_SUCCESS = 100;//请求验证码成功
    private final int PHONE_VERIFY_CODE_COUNT = 12;//验证码倒数的消息what
    private final int PHONE_VERIFY_CODE_OVER = 11;//验证码倒计时计时结束的消息
    private ResultPassHelper smsRPH;//smsRPH.getValue()为验证的code
    /**
     * Written by LoginServerTask on its background thread and read in onPostExecute for the chat
     * login, so it is only valid once the task has returned it.
     */
    private RegisteredUser registeredUser;
    private AppVersion appVersion = null;
    /**
     * Shared by onClick, nextStep and LoginServerTask. psd holds either the typed SMS code or the
     * saved password, depending on which path started the task.
     */
    private String userId;
    private String psd;
    private UpdateInfoService updateInfoService;
    /**
     * 安装软件
     */
    private String apkFilePath;
    /**
     * 进度条
     */
    private ProgressDialog progressDialog;
    //验证码的计时
    private SMSTimeTask task;
    /**
     * A new Timer is created for each code request, after the previous one has been cancelled, so
     * only one countdown ticks at a time.
     */
    private Timer timerSMS;
    /**
     * Seconds left in the countdown. SMSTimeTask decrements it on the timer thread and the handler
     * reads it on the main thread.
     */
    private int count = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or the window will not
        // accept it.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        initView();
        initData();
        hideKeyboard();
        // Created after initData, but any update dialog that needs it comes from an asynchronous
        // version check, so the field is set by the time downFile runs. The activity is passed
        // twice; it also implements AppInstallResult, whose installApk takes the downloaded file
        // path.
        updateInfoService = new UpdateInfoService(this, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so that no more ticks post messages that would update the views of a
        // destroyed activity.
        if (timerSMS != null) {
            timerSMS.cancel();
        }
    }
    /**
     * 初始化界面
     */
    private void initView() {
        userNamET = findViewById(R.id.login_username);//账号
        verifyET = findViewById(R.id.login_psd);//验证码
        loginBtn = findViewById(R.id.login_btn);//登录按钮
        forgetPsdTV = findViewById(R.id.login_forget_psd);//忘记密码
        signUpTV = findViewById(R.id.login_register_info);//注册
        scaNoticeTV = findViewById(R.id.login_scan_notice);//提示
        signType = findViewById(R.id.login_accountype);
        scanType = findViewById(R.id.login_scantype);
        loginLyt = findViewById(R.id.login_lyt);
        scanLyt = findViewById(R.id.login_scanlyt);
        agreeTV = findViewById(R.id.login_agreement);
        agreeCB = findViewById(R.id.login_agree_cb);
        verifyTV = findViewById(R.id.login_verify);
        loginByPsd = findViewById(R.id.login_by_psd);

        loginBtn.setOnClickListener(this);
        signUpTV.setOnClickListener(this);
        verifyTV.setOnClickListener(this);
        forgetPsdTV.setOnClickListener(this);
        loginByPsd.setOnClickListener(this);
        signType.setOnClickListener(this);
        scanType.setOnClickListener(this);
        agreeTV.setOnClickListener(this);

        String s = getResources().getString(R.string.login_scan_notice);
        // Lets the notice string carry HTML formatting instead of plain text.
        Spanned htmlString = Html.fromHtml(s);
        scaNoticeTV.setText(htmlString);

        // The screen always opens in account-login mode, which matches useType being false.
        loginLyt.setVisibility(View.VISIBLE);
        scanLyt.setVisibility(View.GONE);
        loginBtn.setText("登录");
    }

    private void initData() {
        //已保存的手机号填入输入框
        userId = PreferUtils.getIntance().getUserPhone();
        // The saved phone is filled in only if it passes the phone regex, so an empty or malformed
        // value leaves the field blank.
        if (RegexUtil.phone(userId)) {
            userNamET.setText(String.valueOf(userId));
        }

        userNamET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the phone number clears the typed code, because a code belongs to
                // the number it was requested for.
                verifyET.setText(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        /**权限都已授予时直接进行下一步，否则先弹出隐私协议对话框*/
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED) {
            // All four permissions are already granted, so go straight on to auto-login or the
            // version check.
            nextStep();
        } else {
            PrivateDialog.getInstance()
                    .message("")
                    .sure("同意")
                    .cancel("退出应用")
                    .setOnTipItemClickListener(new PrivateDialog.OnTipItemClickListener() {
                        @Override
                        public void cancelClick() {
                            // Declining closes this activity and every activity below it in the
                            // task, which exits the app.
                            finishAffinity();
                        }

                        @Override
                        public void sureClick() {
                            // The agree callback itself only logs, so nextStep is not called from
                            // this branch.
                            Log.e("TAG", "PrivateDialog sure");
                        }

                        @Override
                        public void userClick() {
                            Intent intent = new Intent(LoginActivity.this, HTMLActivity.class);
                            intent.putExtra("title", "agree");
                            startActivity(intent);
                        }

                        @Override
                        public void termsClick() {
                            Intent intent = new Intent(LoginActivity.this, HTMLActivity.class);
                            intent.putExtra("title", "private_agree");
                            startActivity(intent);
                        }
                    })
                    .create(this);
        }
    }


    /**
     * 下一步
     * 从sp中获取注册的用户信息然后进行登录，登录流程：
     * 1.先检查存储的电话号码是不是一个正确的号码
     * 2.如果是，那么就检查一下有没有存密码
     * 3.如果存了密码且不是体验模式，就直接进行自动登录
     */
    private void nextStep(){
        // Reloaded from preferences rather than taken from the input field, because auto-login
        // uses only the saved credentials.
        userId = PreferUtils.getIntance().getUserPhone();
        if(!RegexUtil.phone(userId)){
            //需要登录
            checkVersion();
            return;
        }
        psd = PreferUtils.getIntance().getPassword();
        // With no saved password there is nothing to sign in with, so only the update check runs.
        if(TextUtils.isEmpty(psd)){
            checkVersion();
            return;
        }

        // This flag is set to true when experience mode is entered and cleared by a successful
        // login. While it is true, neither auto-login nor the version check runs.
        if(PreferUtils.getIntance().getIsRegister()){
            return;
        }
        // smsRPH is still null here, so the task skips code verification and uses the password
        // grant with the saved phone and password.
        new LoginServerTask().execute();
    }

    /**
     * 点击事件
     * @param v:点击的控件
     */
    @Override
    public void onClick(View v) {
        /**登录按钮*/
        if (v == loginBtn) {
            if(useType){//这里用了两种登陆方式——一种是直接体验，另一种才是正式登陆
                // Marks experience mode so that the next launch's nextStep stops before
                // auto-login.
                PreferUtils.getIntance().setIsRegister(true);
                ECGVideoApplication.getInstance().closeDB();
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }else{
                // Validation order: network, empty phone, phone format, empty code, code
                // requested, agreement checked. The first failure shows a toast and stops.
                userId = userNamET.getText().toString().trim();
                psd = verifyET.getText().toString().trim();

                /**判断网络是否可用*/
                if (!CommUtils.isNetWorkConnected(LoginActivity.this)) {
                    ToastUtil.showShort(LoginActivity.this, "网络不可用");
                    return;
                }
                if(TextUtils.isEmpty(userId)){
                    ToastUtil.showShort(LoginActivity.this, "手机号码不能为空");
                    return;
                }
                if(!RegexUtil.phone(userId)){
                    ToastUtil.showShort(LoginActivity.this, "手机号码有误");
                    return;
                }
                if(TextUtils.isEmpty(psd)){
                    ToastUtil.showShort(LoginActivity.this, "验证码不能为空");
                    return;
                }
                // smsRPH is set only by the code request, and its value is the id that
                // LoginServerTask sends with the typed code.
                if(smsRPH == null) {
                    ToastUtil.showShort(LoginActivity.this, "请先获取验证码");
                    return;
                }

                if(!agreeCB.isChecked()){
                    ToastUtil.showShort(LoginActivity.this, "请详细阅读《用户服务协议》");
                    return;
                }
                PreferUtils.getIntance().setSaveFileStyle(0);
                // Because smsRPH is non-null here, the task verifies the code first and then asks
                // for a token with the SMS grant.
                new LoginServerTask().execute();
            }
        }

        /**使用密码登录*/
        if(v == loginByPsd){
            Intent intent = new Intent(LoginActivity.this, Login2Activity.class);
            // The result is handled in onActivityResult, which opens MainActivity only if a
            // password was saved and the result is RESULT_OK.
            startActivityForResult(intent, REQUEST_PASSWORD_LOGIN);
        }

        /**忘记密码*/
        if (v == forgetPsdTV) {
            Intent intent = new Intent(LoginActivity.this, FindPsdActivity.class);
            // Uses REQUEST_SIGN_IN_RESULT, so the return from this screen is handled by the branch
            // that refills the phone from preferences.
            startActivityForResult(intent, REQUEST_SIGN_IN_RESULT);
        }

        /**注册新用户*/
        if (v == signUpTV) {
            Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
            userId = userNamET.getText().toString().trim();
            if(!TextUtils.isEmpty(userId))
                intent.putExtra("Phone",userId);
            startActivity(intent);
            // Registration replaces this screen rather than returning to it.
            finish();
        }

        // Switches to experience mode: the code layout is hidden (INVISIBLE, so it keeps its
        // space), and the login button now skips authentication.
        if(scanType == v){
            signType.setBackgroundResource(R.drawable.btnblue2_pressed_shape);
            scanType.setBackgroundResource(R.drawable.btnblue2_normal_shape);
            loginLyt.setVisibility(View.INVISIBLE);
            scanLyt.setVisibility(View.VISIBLE);
            loginBtn.setText("进入体验模式");
            useType = true;
        }

        // Switches back to account login, reversing the backgrounds, the visibility and useType.
        if(signType == v){
            signType.setBackgroundResource(R.drawable.btnblue2_normal_shape);
            scanType.setBackgroundResource(R.drawable.btnblue2_pressed_shape);
            loginLyt.setVisibility(View.VISIBLE);
            scanLyt.setVisibility(View.INVISIBLE);
            loginBtn.setText("登录");
            useType = false;
        }

        if(agreeTV == v){
            Intent intent = new Intent(this, HTMLActivity.class);
            intent.putExtra("title","agree");
            startActivity(intent);
        }

        if(verifyTV == v){
            if (!CommUtils.isNetWorkConnected(LoginActivity.this)) {
                ToastUtil.showShort(LoginActivity.this, "网络不可用");
                return;
            }
            String phone = userNamET.getText().toString().trim();
            if(!RegexUtil.phone(phone)){
                ToastUtil.showShort(LoginActivity.this, "手机号码有误");
                return;
            }
            // The button is disabled before the request is sent, and the handler turns it back on
            // when the countdown ends or the request fails.
            verifyTV.setEnabled(false);
            hideKeyboard();
            if (timerSMS != null) {
                timerSMS.cancel();
            }
            timerSMS = new Timer();
            // The first tick runs at once, and then one runs each second. Counts 60 down to 1 post
            // countdown messages, and the 61st tick, about 60 seconds in, sees 0 and posts the end
            // message.
            count = 60;//60秒内不能点击
            task = new SMSTimeTask();
            timerSMS.schedule(task, 0, 1000);
            // Request signature: MD5 of the current time formatted by sdfsign with the app key
            // appended, then URL-encoded for the query.
            String date = DataUtil.urlEncode(MD5Util.md5UTF8(DateUtils.sdfsign.format(new Date()) + AppType.anInstantCadiac.getAppKey()));
            NetWorkUtil.getInstance().create(SelbeTorSms.class).patAppInConsumerVerify(phone, AppType.anInstantCadiac.name(), date).enqueue(new Callback<ResultPassHelper>() {
                @Override
                public void onResponse(Call<ResultPassHelper> call, Response<ResultPassHelper> response) {
                    Log.e("TAG", response.toString());
                    if(response.isSuccessful()){
                        // The reply is stored before it is checked, so even an error reply leaves
                        // smsRPH non-null.
                        smsRPH = response.body();
                        if(smsRPH == null){
                            handler.sendEmptyMessage(PHONE_VERIFY_FAILED);
                        }else {
                            if ("error".equalsIgnoreCase(smsRPH.getName())) {
                                handler.sendEmptyMessage(PHONE_VERIFY_FAILED);
                            } else {
                                // A reply that is not an error but whose value contains the
                                // unregistered-phone text triggers the registration prompt instead
                                // of the success path.
                                if (smsRPH.getValue().contains("没有注册")) {
                                    handler.sendEmptyMessage(PHONE_VERIFY_REGISTER);
                                } else {
                                    ToastUtil.showShort(LoginActivity.this, "验证码已发送");
                                    handler.sendEmptyMessage(PHONE_VERIFY_SUCCESS);
                                }
                            }
                        }
                    }else {
                        handler.sendEmptyMessage(PHONE_VERIFY_FAILED);
                    }
                }

                @Override
                public void onFailure(Call<ResultPassHelper> call, Throwable t) {
                    handler.sendEmptyMessage(PHONE_VERIFY_FAILED);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /**从找回密码界面返回*/
        if (requestCode == REQUEST_SIGN_IN_RESULT) {
            // Both the find-password return and REQUEST_FORGET_PSD_RESULT refill the phone from
            // preferences, because those screens may have saved a new one.
            userNamET.setText(PreferUtils.getIntance().getUserPhone());
        }
        if (requestCode == REQUEST_FORGET_PSD_RESULT) {
            userNamET.setText(PreferUtils.getIntance().getUserPhone());
        }
        if(requestCode == REQUEST_PERMISSION_APK_INSTALL){
            if(resultCode == RESULT_OK){
                Log.e("TAG","授权了");
            }
            if(resultCode == RESULT_CANCELED){
                Log.e("TAG","用户取消了");
            }
        }
        if(requestCode == REQUEST_PASSWORD_LOGIN){
            //判断是否在sp中保存了
            String psd = PreferUtils.getIntance().getPassword();
            if(TextUtils.isEmpty(psd))
                return;
            if(resultCode == RESULT_OK){
                Intent intent = new Intent(this,MainActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == REQUEST_PERMISSION_RESULT){
            // Each result index is checked in turn, and only the first denied permission produces
            // a notice. Index 0 gets the location text, and indexes 1 and 2 get the file text.
            if(grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                noticeDialog("为了您的正常使用，请授予及时心电APP当前设备的位置信息权限。您可以通过系统“设置”进行权限的管理");
                return;
            }
            if(grantResults[1] != PackageManager.PERMISSION_GRANTED){
                noticeDialog("为了您的正常使用，请授予及时心电APP当前设备的文件读写权限。您可以通过系统“设置”进行权限的管理");
                return;
            }
            if(grantResults[2] != PackageManager.PERMISSION_GRANTED){
                noticeDialog("为了您的正常使用，请授予及时心电APP当前设备的文件读写权限。您可以通过系统“设置”进行权限的管理");
            }
        }
    }

    @Override
    public void installApk(String filePath) {
        // Called through AppInstallResult once the update download finishes. The path is kept in a
        // field because installApkMethod reads it from there.
        apkFilePath = filePath;
        installApkMethod();
    }

    /**
     * Does the whole login on a worker thread. It returns either a ResultPassHelper, whose name is
     * "error" or "error_occur", or the RegisteredUser on success. Any network step that fails ends
     * the task early with an "error_occur" message.
     */
    class LoginServerTask extends AsyncTask<Void, Void, Object> {
        ResultPassHelper resultPassHelper = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loaDialog.show();
        }

        @Override
        protected Object doInBackground(Void... params) {
            Response<ResultPassHelper> responseVerify;
            try {
                // The automatic login of nextStep has no code: it signs in with the saved password.
                if (smsRPH != null) {
                    // Sends the code id from the request reply with the typed code. Only a body
                    // value of "verify_passed" lets the login continue.
                    Call<ResultPassHelper> callVerify = NetWorkUtil.getInstance().create(SelbeTorSms.class).verifyCode(smsRPH.getValue(), psd);
                    responseVerify = callVerify.execute();
                    if (!responseVerify.isSuccessful())
                        return new ResultPassHelper().setProps("error_occur", "验证码校验失败，请稍候重试");
                    ResultPassHelper verifyResult = responseVerify.body();
                    if (verifyResult == null || !verifyResult.getValue().equals("verify_passed"))
                        return new ResultPassHelper().setProps("error_occur", "验证码输入有误，请输入正确的验证码");
                }
            } catch (Exception e) {
                e.printStackTrace();
                return new ResultPassHelper().setProps("error_occur", "由于网络原因，没有获取到信息，请稍候重试");
            }
            AuthToken at;
            try {
                // Chooses the grant by path. Without smsRPH it uses the password grant with phone
                // and password; with smsRPH it uses the SMS grant with phone and code id.
                Response<AuthToken> responseToken = smsRPH == null
                        ? NetWorkUtil.getInstance().create(SelbeTorToken.class).authorize(NetWorkUtil.cli_cred, "RegisteredUser", userId, psd).execute()
                        : NetWorkUtil.getInstance().create(SelbeTorToken.class).authorize(NetWorkUtil.cli_cred, "LoginWithSMS", userId, smsRPH.getValue()).execute();
                at = responseToken.body();
                if (at == null)
                    return new ResultPassHelper().setProps("error_occur", "由于网络原因，没有获取到信息，请稍候重试");
            } catch (Exception e) {
                e.printStackTrace();
                return new ResultPassHelper().setProps("error_occur", "由于网络原因，没有获取到信息，请稍候重试");
            }

            try {
                // From here on the user counts as signed in rather than in experience mode, and
                // the first-use flag is cleared.
                PreferUtils.getIntance().setIsRegister(false);
                PreferUtils.getIntance().setIsFirstUse(false);
                Call<RegisteredUser> retrofitCall;
                // An id of type 1 is looked up by cell phone, and any other type by the
                // registered-user lookup. Both use the token just obtained.
                if (DataUtil.checkIdType(userId) == 1) {
                    retrofitCall = NetWorkUtil.getInstance().create(SelbeTorRegisteredUser.class).getByCellPhoneInConsumer(NetWorkUtil.bear + at.getAccess_token(), userId);
                    Response<RegisteredUser> responseUser = retrofitCall.execute();
                    registeredUser = responseUser.body();
                } else {
                    retrofitCall = NetWorkUtil.getInstance().create(SelbeTorRegisteredUser.class).getRegisteredUser(NetWorkUtil.bear + at.getAccess_token(), userId);
                    Response<RegisteredUser> responseUser = retrofitCall.execute();
                    registeredUser = responseUser.body();
                }
                if (registeredUser == null)
                    return new ResultPassHelper().setProps("error_occur", "由于网络原因，没有获取到信息，请稍候重试");
                // These two checks return name "error" rather than "error_occur", so onPostExecute
                // maps them to its fixed messages.
                if(registeredUser.getRegType() == 1){
                    return new ResultPassHelper().setProps("error", "commerial");
                }
                if(!registeredUser.isEnabled()){
                    return new ResultPassHelper().setProps("error", "UNREGISTER_ENABLE");
                }
                // Closes the previous database before new account data is saved.
                ECGVideoApplication.getInstance().closeDB();
                PreferUtils.getIntance().setIdCardNo(registeredUser.getIdCardNo());
                PreferUtils.getIntance().setUserPhone(registeredUser.getCellPhone());
                // The password saved from the server record is what nextStep later uses for
                // automatic password login.
                PreferUtils.getIntance().setPassword(registeredUser.getPassword());
                try {
                    // Asks for a second token with the id card number and password. If it
                    // succeeds, that token replaces the first; if it fails, the first token stays
                    // in use.
                    Response<AuthToken> authTokenResponse = NetWorkUtil.getInstance().create(SelbeTorToken.class).authorize(NetWorkUtil.cli_cred, "AppUserRegister", registeredUser.getIdCardNo(), registeredUser.getPassword()).execute();
                    if (authTokenResponse.isSuccessful() && authTokenResponse.body() != null) {
                        at = authTokenResponse.body();
                        ECGVideoApplication.getInstance().setToken(at);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // A stored value of true means the account id was not of type 1.
                PreferUtils.getIntance().setLoginType(DataUtil.checkIdType(userId) != 1);
                try {
                    // Failure to fetch this account is not fatal. An unsuccessful response clears
                    // the stored uid and token, while an exception leaves them unchanged.
                    Response<HHAccount> responseFromHH = NetWorkUtil.getInstance().create(SelbeTorHHAccount.class).getHHAccount(NetWorkUtil.bear + at.getAccess_token(), registeredUser.getIdCardNo()).execute();
                    if (responseFromHH.isSuccessful()) {
                        HHAccount hhAccount = responseFromHH.body();
                        // Only an account whose packageId is not -1 has its uid and token stored,
                        // but the account object is set on the application either way.
                        if (hhAccount != null && hhAccount.getPackageId() != -1) {
                            PreferUtils.getIntance().setHHUUid(registeredUser.getIdCardNo(), hhAccount.getHhId());
                            PreferUtils.getIntance().setHHUserToken(registeredUser.getIdCardNo(), hhAccount.getUserToken());
                        }
                        ECGVideoApplication.getInstance().setHhAccount(hhAccount);
                    } else {
                        PreferUtils.getIntance().setHHUUid(registeredUser.getIdCardNo(), "");
                        PreferUtils.getIntance().setHHUserToken(registeredUser.getIdCardNo(), "");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Sets the token after the user, using whichever token survived the second
                // authorization.
                ECGVideoApplication.getInstance().setRegisterUser(registeredUser, false);
                ECGVideoApplication.getInstance().setToken(at);
                ECGDevice ecgDevice = registeredUser.getDevice();
                if (ecgDevice != null) {
                    Set<ThirdAgency> thirdAgencies = ecgDevice.getAgencySet();
                    if (thirdAgencies != null && !thirdAgencies.isEmpty()) {
                        StringBuilder builder = new StringBuilder();
                        for (ThirdAgency thirdAgency : thirdAgencies
                        ) {
                            builder.append(thirdAgency.getClientId());
                            builder.append(",");
                        }
                        // Joins agency client ids with commas and drops the trailing one. For
                        // example, ids A and B build "A,B," and this becomes "A,B".
                        String cids = builder.substring(0, builder.lastIndexOf(","));
                        PreferUtils.getIntance().setThirdAgency(registeredUser.getIdCardNo(), cids);
                    }
                    // The serial is saved only when its first three letters match C12, ignoring
                    // case. Other serials leave the stored value unchanged.
                    if (ecgDevice.getSerialNo() != null && ecgDevice.getSerialNo().regionMatches(true, 0, "C12", 0, 3)) {
                        PreferUtils.getIntance().setSerialNo(registeredUser.getIdCardNo(), ecgDevice.getSerialNo());
                    }
                } else {
                    PreferUtils.getIntance().setThirdAgency(registeredUser.getIdCardNo(), "");
                    PreferUtils.getIntance().setSerialNo(registeredUser.getIdCardNo(), "");
                }
                // The saved Bluetooth address is cleared on every login, whatever the device.
                PreferUtils.getIntance().setECGDeviceBTMAC(registeredUser.getIdCardNo(), "");
            }catch (Exception e){
                e.printStackTrace();
                // Turns any exception from user lookup or caching into a ResultPassHelper for
                // onPostExecute to show.
                return ParseExcepiton.parse(e);
            }
            return registeredUser;
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);
            // If the activity is finishing, the result is dropped and no dialog is shown on a
            // closing window.
            if(isFinishing())
                return;
            loaDialog.dismiss();
            // Any login result ends the code countdown and resets the button, so a new code can be
            // requested after a failure.
            if(task != null){
                task.cancel();
            }
            verifyTV.setEnabled(true);
            verifyTV.setText("获取验证码");
            if(object instanceof ResultPassHelper){
                resultPassHelper = (ResultPassHelper) object;
                if("error".equals(resultPassHelper.getName())){
                    String content = "";
                    // invalid_client offers registration. The other known values get fixed texts,
                    // and any unmatched value leaves the message empty.
                    if("invalid_client".equals(resultPassHelper.getValue())){
                        signDialog("您输入的账号还未注册，请先注册再登录");
                        return;
                    }else if("unauthorized_client".equals(resultPassHelper.getValue())){
                        content = "手机号或者验证码错误，请您确认后再登录";
                    }else if("oauth_token_error".equals(resultPassHelper.getValue())){
                        content = "手机号或者验证码错误，或者手机号不存在，请确认后再登录";
                    }else if("timeout".equals(resultPassHelper.getValue())){
                        content = "网络连接超时，请稍候重试";
                    }else if(resultPassHelper.getValue().contains("400")){
                        content = "手机号或者验证码错误，请确认后再登录";
                    }else if(resultPassHelper.getValue().equals("commerial")){
                        content = "您所登录的账号是商业版本，不可以登录，请用自己的真实手机号登录";
                    }else if(resultPassHelper.getValue().equals("UNREGISTER_ENABLE")){
                        content = "账号已注销，请重新注册登录！";
                    }
                    noticeDialog(content);
                    return;
                }
                if("error_occur".equals(resultPassHelper.getName())){
                    noticeDialog(resultPassHelper.getValue());
                    return;
                }
            }
            // The loading dialog is shown again because the chat login is a second asynchronous
            // step, and emCallBack dismisses it.
            if (object instanceof RegisteredUser) {//这里返回来的才是登陆时的用户
                loaDialog.show();
                //环信登陆
                ECGVideoApplication.getInstance().logInfo();
                // Uses the chat credentials from the fetched user, so this relies on
                // registeredUser being set by the task.
                EMClient.getInstance().login(registeredUser.getEasemobUserName(),
                        registeredUser.getEasemobPassword(),emCallBack);
            }
        }
    }

    /**
     * Only onSuccess opens MainActivity. A chat login error leaves the user on this screen.
     */
    EMCallBack emCallBack = new EMCallBack() { // 回调
        @Override
        public void onSuccess() {
            if(isFinishing())
                return;
            loaDialog.dismiss();
            Intent intent = new Intent(LoginActivity.this,MainActivity.class);
            startActivity(intent);
            finish();
        }

        @Override
        public void onProgress(int progress, String status) {
            System.out.println("环信登录：" + status);
        }

        @Override
        public void onError(final int code, final String message) {
            // The saved password is cleared before the finishing check, so the next launch's
            // nextStep finds no password and does not auto-login.
            PreferUtils.getIntance().setPassword("");
            if(isFinishing())
                return;
            // The dismiss and the toast are posted to the UI thread from the callback.
            runOnUiThread(new Runnable() {
                public void run() {
                    loaDialog.dismiss();
                    ToastUtil.showShort(LoginActivity.this, "登录失败：" + message + "请再次登录");
                }
            });
        }
    };

    /**
     * 继续注册提示框
     *
     * @param msg:要提示的内容
     */
    protected void signDialog(String msg) {
        // Cannot be cancelled, so the user must choose register or cancel.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("友情提示");
        builder.setMessage(msg);
        // Clears the code and opens registration with the typed phone, then finishes this screen.
        builder.setPositiveButton("注册", (dialog, which) -> {//注册
            verifyET.setText("");
            Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
            intent.putExtra("Phone",userNamET.getText().toString().trim());
            startActivity(intent);
            finish();
        });
        builder.setNegativeButton("取消", (dialog, which) -> {
            dialog.dismiss();
        });
        builder.setCancelable(false);
        builder.show();
    }

    private void showUpdateDialog() {
        // Does nothing unless the version check returned a version.
        if (appVersion == null)
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("版本更新提示");
        builder.setMessage(appVersion.getNote());
        // With no negative button and cancelling off, the only way out is to update.
        builder.setCancelable(false);
        builder.setPositiveButton("立即更新", (dialog, which) -> downFile(appVersion));
        AlertDialog updateDialog = builder.create();
        updateDialog.show();
    }

    private void downFile(AppVersion ver) {
        // The progress dialog is created here and handed to the update service, which is expected
        // to advance it during the download.
        progressDialog = new ProgressDialog(LoginActivity.this);
        progressDialog.setCancelable(false);// 设置是否可以通过点击Back键取消
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置进度条的形式为水平
        progressDialog.setTitle("正在下载最新的版本");
        progressDialog.setMessage("下载过程中，为了尽快下载完成，请不要操作");
        progressDialog.setProgress(0);
        progressDialog.show();
        updateInfoService.downLoadFile(ver, progressDialog);
    }

    /**
     * 检查版本号
     */
    private void checkVersion(){
        // The update check is skipped offline, and a failed request is ignored.
        if (!CommUtils.isNetWorkConnected(this)) {
            return ;
        }
        int verCode = -1;
        PackageInfo packInfo = null;
        PackageManager _packageManager = getPackageManager();
        try {
            packInfo = _packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packInfo == null) {
            return ;
        }
        // The installed version code is sent so the server can compare it.
        verCode = packInfo.versionCode;
        NetWorkUtil.getInstance().create(SelbetorTokenFree.class).getNewVersion(AppType.anInstantCadiac, verCode).enqueue(new Callback<AppVersion>() {
            @Override
            public void onResponse(Call<AppVersion> call, Response<AppVersion> response) {
                // When no version is returned, the saved deadline is checked. A deadline of -1
                // means none, and any other value is compared with the current time in
                // milliseconds.
                appVersion = response.body();
                if (appVersion == null){
                    long time = PreferUtils.getIntance().getVersionDateLine();
                    if(time != -1){
                        if(new Date().getTime() > time){//超过了截止日期
                            finishDialog("该软件版本已经到了使用截止日期，请更新后再使用");
                        }
                    }
                    return;
                }
                // The update dialog is not shown if the activity closed while the request was
                // running.
                if (!isFinishing())
                    showUpdateDialog();
            }

            @Override
            public void onFailure(Call<AppVersion> call, Throwable t) {

            }
        });
    }

    private void installApkMethod() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(apkFilePath);
        // Shares the APK through FileProvider with this authority and grants the installer read
        // access to the content URI.
        Uri uri = FileProvider.getUriForFile(this, "com.selbetor.ecgvideo.fileprovider", file);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
    }

    private void startInstallPermissionSettingActivity() {
        // Opens the unknown-sources setting for this package, and the result arrives under
        // REQUEST_PERMISSION_APK_INSTALL.
        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(intent, REQUEST_PERMISSION_APK_INSTALL);
    }


    /**
     * Runs on the Timer thread, so it only posts messages and leaves the views to the handler.
     */
    class SMSTimeTask extends TimerTask {
        @Override
        public void run() {
            Message msg = new Message();
            // The test uses the value before the decrement, so a count of 0 sends the end message
            // and count then becomes -1.
            if(count == 0){
                msg.what = PHONE_VERIFY_CODE_OVER;
            }else
                msg.what = PHONE_VERIFY_CODE_COUNT;
            count--;
            handler.sendMessage(msg);
        }
    }

    /**
     * Runs on the thread that created the activity, which is where the view updates for the
     * countdown and code-request results happen.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case PHONE_VERIFY_CODE_COUNT://正在计时
                    // Shows the seconds still left, using count as it is when the message is
                    // handled.
                    verifyTV.setText(count+"s后获取");
                    break;
                case PHONE_VERIFY_FAILED://验证码获取失败
                    // Cancelling the task stops further ticks, so a failed request does not keep
                    // the countdown running.
                    verifyTV.setEnabled(true);
                    if(task != null){
                        task.cancel();
                    }
                    verifyTV.setText("获取验证码");
                    noticeDialog("由于网络等原因，获取验证码失败");
                    break;
                case PHONE_VERIFY_REGISTER://该手机号没有注册
                    if(task != null){
                        task.cancel();
                    }
                    verifyTV.setEnabled(true);
                    verifyTV.setText("获取验证码");
                    signDialog("您输入的手机号还未注册，是否前往注册？");
                    break;
                case PHONE_VERIFY_SUCCESS://验证码获取成功
                    // Repeats the error-name check on the stored reply before confirming that the
                    // code was sent.
                    if(smsRPH.getName().equalsIgnoreCase("error")){//验证码获取失败，解析失败原因
                        if(task != null){
                            task.cancel();
                        }
                        verifyTV.setEnabled(true);
                        verifyTV.setText("获取验证码");
                        noticeDialog("获取验证码失败，原因："+smsRPH.getValue());
                        return;
                    }
                    ToastUtil.showShort(LoginActivity.this,"验证码已发送");
                    break;
                case PHONE_VERIFY_CODE_OVER://倒计时结束，可以重新获取验证码
                    if(task != null){
                        // After the countdown ends the button reads "重新获取" instead of the initial
                        // "获取验证码".
                        task.cancel();
                    }
                    verifyTV.setEnabled(true);
                    verifyTV.setText("重新获取");
                    break;
            }
        }
    };
}
