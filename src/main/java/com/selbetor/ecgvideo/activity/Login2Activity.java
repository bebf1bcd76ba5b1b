/*
 * Signs a user in with a phone number and password, then loads and caches their account before
 * logging into the EMClient chat service. A click on the login button checks the inputs and starts
 * LoginServerTask. On a worker thread, that task gets a token, looks up the registered user and
 * trades the user's ID card number and stored password for a second token. It then writes profile,
 * account, agency and device data to PreferUtils and the application object. The task's result is
 * either an error ResultPassHelper, shown in a dialog, or the RegisteredUser, which starts the
 * chat login; that login's callback closes the screen with RESULT_OK.
 */
package com.selbetor.ecgvideo.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.selbetor.ecgvideo.BaseActivity;
import com.selbetor.ecgvideo.ECGVideoApplication;
import com.selbetor.ecgvideo.R;
import com.selbetor.ecgvideo.utils.CommUtils;
import com.selbetor.ecgvideo.utils.ParseExcepiton;
import com.selbetor.ecgvideo.utils.PreferUtils;
import com.selbetor.ecgvideo.utils.ToastUtil;
import com.selbetor.interfaces.NetWorkUtil;
import com.selbetor.interfaces.inter_other.SelbeTorToken;
import com.selbetor.interfaces.inter_register.SelbeTorRegisteredUser;
import com.selbetor.interfaces.inter_third.SelbeTorHHAccount;
import com.selbetor.model.domain.model.AuthToken;
import com.selbetor.model.domain.model.ECGDevice;
import com.selbetor.model.domain.model.HHAccount;
import com.selbetor.model.domain.model.RegisteredUser;
import com.selbetor.model.domain.model.ResultPassHelper;
import com.selbetor.model.domain.model.ThirdAgency;
import com.selbetor.model.util.DataUtil;
import com.selbetor.model.util.MD5Util;
import com.selbetor.model.util.ParseRetrofitError;
import com.selbetor.model.util.RegexUtil;

import java.util.Iterator;
import java.util.Set;

import retrofit2.Response;

public class Login2Activity extends BaseActivity implements View.OnClickListener {
    private TextView loginBtn;
    private TextView agreeTV;
    private EditText userNamET;
    private EditText psdET;
    /**
     * Holds the trimmed phone field at click time; LoginServerTask reads it on its worker thread
     * for both token requests and the user lookup.
     */
    private String userId;
    private String psd;
    private CheckBox agreeCB;
    private TextView loginByCode;
    private TextView forgetPsdTV;
    /**
     * Request code for the password-recovery screen, matched in onActivityResult to refill the
     * phone field.
     */
    private final int REQUEST_FORGET_PSD_RESULT = 102;
    private TextView signUpTV;
    /**
     * Set by LoginServerTask.doInBackground and read again in onPostExecute for the chat user name
     * and password, so it must be assigned before the task returns.
     */
    private RegisteredUser registeredUser;
    /**
     * Receives the outcome of the chat login started at the end of onPostExecute, the last step of
     * a successful sign-in.
     */
    EMCallBack emCallBack = new EMCallBack() {
        @Override
        public void onSuccess() {
            // The activity may already be closing when the callback arrives; skipping here avoids
            // touching its dialog or result.
            if (isFinishing())
                return;
            loaDialog.dismiss();
            // RESULT_OK tells the calling screen the whole sign-in chain, server plus chat,
            // succeeded.
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onError(int i, final String s) {
            // This runs before the finishing check, so a failed chat login always clears the saved
            // password, even if the screen is closing.
            PreferUtils.getIntance().setPassword("");
            if (isFinishing())
                return;
            // The dismiss and toast are posted to the UI thread, so they run there whatever thread
            // delivers the error.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loaDialog.dismiss();
                    ToastUtil.showShort(Login2Activity.this, "登录失败：" + s + "请再次登录");
                }
            });
        }

        @Override
        public void onProgress(int i, String s) {
            System.out.println("环信登录：" + s);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login2);
        userNamET = (EditText) findViewById(R.id.login2_username);
        psdET = (EditText) findViewById(R.id.login2_psd);
        loginBtn = (TextView) findViewById(R.id.login2_btn);
        agreeTV = (TextView) findViewById(R.id.login2_agreement);
        agreeCB = (CheckBox) findViewById(R.id.login2_agree_cb);
        loginByCode = (TextView) findViewById(R.id.login2_by_code);
        forgetPsdTV = (TextView) findViewById(R.id.login2_forget_psd);
        signUpTV = (TextView) findViewById(R.id.login2_register_info);

        agreeTV.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        signUpTV.setOnClickListener(this);
        loginByCode.setOnClickListener(this);
        forgetPsdTV.setOnClickListener(this);
        // Prefills the phone field with the last saved phone, but only if it still passes the
        // phone-format check.
        userId = PreferUtils.getIntance().getUserPhone();
        if (RegexUtil.phone(userId))
            userNamET.setText(String.valueOf(userId));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so the field is refilled from preferences however the
        // recovery screen ended.
        if (requestCode == REQUEST_FORGET_PSD_RESULT) {
            userNamET.setText(PreferUtils.getIntance().getUserPhone());
        }
    }

    @Override
    public void onClick(View v) {
        // Checks run in this order and stop at the first failure: network, empty phone, phone
        // format, empty password, then the agreement checkbox.
        if (v == loginBtn) {
            userId = userNamET.getText().toString().trim();
            psd = psdET.getText().toString().trim();
            if (!CommUtils.isNetWorkConnected(this)) {
                ToastUtil.showShort(Login2Activity.this, "网络不可用");
                return;
            }
            if (TextUtils.isEmpty(userId)) {
                ToastUtil.showShort(Login2Activity.this, "手机号码不能为空");
                return;
            }
            if (!RegexUtil.phone(userId)) {
                ToastUtil.showShort(Login2Activity.this, "手机号码有误");
                return;
            }
            if (TextUtils.isEmpty(psd)) {
                ToastUtil.showShort(Login2Activity.this, "密码不能为空");
                return;
            }
            if (!agreeCB.isChecked()) {
                ToastUtil.showShort(Login2Activity.this, "请详细阅读《用户服务协议》");
                return;
            }
            // A fresh task is created per click because an AsyncTask instance can execute only
            // once.
            new LoginServerTask().execute();
        }
        if (v == loginByCode) {
            // Closing this screen returns to whichever screen started it.
            finish();
        }
        if (v == forgetPsdTV) {
            startActivityForResult(new Intent(this, FindPsdActivity.class), REQUEST_FORGET_PSD_RESULT);
        }
        if (v == signUpTV) {
            Intent intent = new Intent(this, RegisterActivity.class);
            userId = userNamET.getText().toString().trim();
            // The phone is passed as the "Phone" extra only when the field is non-empty.
            if (!TextUtils.isEmpty(userId))
                intent.putExtra("Phone", userId);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Offers registration for an unknown account; it is not cancelable, so only its two buttons
     * close it.
     */
    protected void signDialog(String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("友情提示");
        builder.setMessage(content);
        builder.setPositiveButton("注册", (dialog, which) -> {
            Intent intent = new Intent(Login2Activity.this, RegisterActivity.class);
            // The field text is sent even when empty, unlike the sign-up link in onClick.
            intent.putExtra("Phone", userNamET.getText().toString().trim());
            startActivity(intent);
            Login2Activity.this.finish();
        });
        builder.setNegativeButton("取消", (dialog, which) -> {
            dialog.dismiss();
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Returns a ResultPassHelper for any handled failure or the RegisteredUser on success;
     * onPostExecute branches on that runtime type.
     */
    class LoginServerTask extends AsyncTask<Void, Void, Object> {
        ResultPassHelper resultPassHelper;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loaDialog.show();
        }

        @Override
        protected Object doInBackground(Void... params) {
            AuthToken authToken;
            //登录
            try {
                // First token request uses client credentials with the phone and the MD5 hash of
                // the typed password.
                Response<AuthToken> response = NetWorkUtil.getInstance().
                        create(SelbeTorToken.class).authorize(NetWorkUtil.cli_cred,
                        RegisteredUser.class.getSimpleName(),
                        userId,
                        MD5Util.md5(psd)).execute();
                if (response.isSuccessful()) {
                    authToken = response.body();
                    if (authToken == null)
                        return new ResultPassHelper().setProps("error", "oauth_token_error");
                } else {
                    // A non-2xx reply is turned into a ResultPassHelper from the error body text,
                    // such as the invalid_client case handled later.
                    return ParseRetrofitError.parse(response.errorBody().string());
                }
            } catch (Exception e) {
                ResultPassHelper errorResult = new ResultPassHelper();
                errorResult.setName("error");
                errorResult.setValue("timeout");
                return errorResult;
            }
            try {
                // These flags are cleared before the lookup, so they stay cleared even if a later
                // step fails.
                PreferUtils.getIntance().setIsRegister(false);
                PreferUtils.getIntance().setIsFirstUse(false);

                //这里先判断是否是手机号，是手机号的话，要使用手机号的接口去查询用户名，然后再使用身份证号和密码
                if (DataUtil.checkIdType(userId) == 1) {
                    Response<RegisteredUser> userResponse = NetWorkUtil.getInstance().create(SelbeTorRegisteredUser.class).getByCellPhoneInConsumer(NetWorkUtil.bear +
                            authToken.getAccess_token(), userId).execute();
                    registeredUser = userResponse.body();

                } else {
                    Response<RegisteredUser> userResponse = NetWorkUtil.getInstance().create(SelbeTorRegisteredUser.class).getRegisteredUser(NetWorkUtil.bear +
                            authToken.getAccess_token(), userId).execute();
                    registeredUser = userResponse.body();
                }
                // A null body, for example from a failed lookup response, becomes an "error_occur"
                // result whose value is shown as is.
                if (registeredUser == null) {
                    return new ResultPassHelper().setProps("error_occur", "由于网络原因，没有获取到信息，请稍候重试");
                }

                if (registeredUser.getRegType() == 1) {
                    return new ResultPassHelper().setProps("error", "commerial");
                }
                if (!registeredUser.isEnabled()) {
                    return new ResultPassHelper().setProps("error", "UNREGISTER_ENABLE");
                }
                //缓存服务返回的用户数据
                ECGVideoApplication.getInstance().closeDB();
                PreferUtils.getIntance().setIdCardNo(registeredUser.getIdCardNo());
                PreferUtils.getIntance().setUserPhone(registeredUser.getCellPhone());
                PreferUtils.getIntance().setPassword(registeredUser.getPassword());
                // The second token uses the stored ID card number and password; if it fails or
                // throws, authToken keeps the first token, which is then used below.
                try {
                    //再使用身份证号和密码获取令牌
                    Response<AuthToken> authResponse = NetWorkUtil.getInstance().
                            create(SelbeTorToken.class).authorize(NetWorkUtil.cli_cred,
                            "AppUserRegister",
                            registeredUser.getIdCardNo(),
                            registeredUser.getPassword()).execute();
                    if (authResponse.isSuccessful() && authResponse.body() != null) {
                        authToken = authResponse.body();
                        ECGVideoApplication.getInstance().setToken(authToken);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The login type flag is false for a checkIdType result of 1 and true otherwise.
                PreferUtils.getIntance().setLoginType(DataUtil.checkIdType(userId) == 1 ? false : true);

                try {
                    // The account lookup is keyed by ID card number; its failures are only logged
                    // and do not stop the sign-in.
                    Response<HHAccount> accountResponse = NetWorkUtil.getInstance().create(SelbeTorHHAccount.class).getHHAccount(NetWorkUtil.bear + authToken.getAccess_token(),
                            registeredUser.getIdCardNo()).execute();

                    if (accountResponse.isSuccessful()) {
                        HHAccount account = accountResponse.body();
                        if (account != null) {
                            // The id and user token are stored only when getPackageId() is not -1,
                            // but the account object is cached in either case.
                            if (account.getPackageId() != -1) {
                                PreferUtils.getIntance().setHHUUid(registeredUser.getIdCardNo(), account.getHhId());
                                PreferUtils.getIntance().setHHUserToken(registeredUser.getIdCardNo(), account.getUserToken());
                            }
                        }
                        //把账号对象缓存起来
                        ECGVideoApplication.getInstance().setHhAccount(account);
                    } else {
                        // A failed response clears both stored values for this ID card number.
                        PreferUtils.getIntance().setHHUUid(registeredUser.getIdCardNo(), "");
                        PreferUtils.getIntance().setHHUserToken(registeredUser.getIdCardNo(), "");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                ECGVideoApplication.getInstance().setRegisterUser(registeredUser, false);
                ECGVideoApplication.getInstance().setToken(authToken);

                ECGDevice device = registeredUser.getDevice();
                if (device != null) {
                    Set<ThirdAgency> agencyList = device.getAgencySet();
                    if (agencyList != null && !agencyList.isEmpty()) {
                        Iterator<ThirdAgency> iterator = agencyList.iterator();
                        String agency = "";
                        // Joins client ids with commas, then cuts the trailing one: ids a and b
                        // give "a,b," and then "a,b".
                        while (iterator.hasNext()) {
                            agency += iterator.next().getClientId() + ",";
                        }
                        agency = agency.substring(0, agency.lastIndexOf(","));
                        PreferUtils.getIntance().setThirdAgency(registeredUser.getIdCardNo(), agency);
                    }

                    //只缓存C12设备的数据和值，其它C12L,75C等数据抛弃
                    String serialNO = device.getSerialNo();
                    // Stores the serial only when its first three characters match "C12" ignoring
                    // case, so "c12x" matches and "75C" does not.
                    if (serialNO != null && serialNO.regionMatches(true, 0, "C12", 0, 3))
                        PreferUtils.getIntance().setSerialNo(registeredUser.getIdCardNo(), device.getSerialNo());

                } else {
                    PreferUtils.getIntance().setThirdAgency(registeredUser.getIdCardNo(), "");
                    PreferUtils.getIntance().setSerialNo(registeredUser.getIdCardNo(), "");
                }
                // The Bluetooth MAC for this user is reset on every successful login.
                PreferUtils.getIntance().setECGDeviceBTMAC(registeredUser.getIdCardNo(), "");
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception after the first token becomes whatever ParseExcepiton.parse
                // returns.
                return ParseExcepiton.parse(e);
            }
            return registeredUser;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Dropping the result when the activity is finishing avoids showing dialogs on a
            // closing screen.
            if (isFinishing())
                return;
            loaDialog.dismiss();
            if (o instanceof ResultPassHelper) {
                resultPassHelper = (ResultPassHelper) o;
                // Later checks overwrite earlier ones, so a value containing "400" wins over any
                // earlier match; invalid_client alone returns early with the register dialog.
                if ("error".equals(resultPassHelper.getName())) {

                    if ("invalid_client".equals(resultPassHelper.getValue())) {
                        signDialog("您输入的账号还未注册，请先注册再登录");
                        return;
                    }
                    String error = "";
                    if ("unauthorized_client".equals(resultPassHelper.getValue()))
                        error = "手机号或者验证码错误，请您确认后再登录";

                    if ("oauth_token_error".equals(resultPassHelper.getValue()))
                        error = "手机号或者验证码错误，或者手机号不存在，请确认后再登录";

                    if ("timeout".equals(resultPassHelper.getValue()))
                        error = "网络连接超时，请稍候重试";

                    if (resultPassHelper.getValue().contains("400"))//服务器返回400
                        error = "手机号或者验证码错误，请确认后再登录";

                    if (resultPassHelper.getValue().equals("commerial"))
                        error = "您所登录的账号是商业版本，不可以登录，请用自己的真实手机号登录";

                    if (resultPassHelper.getValue().equals("UNREGISTER_ENABLE"))
                        error = "账号已注销，请重新注册登录！";
                    noticeDialog(error);
                    return;
                }
                if ("error_occur".equals(resultPassHelper.getName())) {
                    noticeDialog(resultPassHelper.getValue());
                    return;
                }
            }

            // The loading dialog is shown again because the chat login is asynchronous; emCallBack
            // dismisses it.
            if (o instanceof RegisteredUser) {
                loaDialog.show();
                ECGVideoApplication.getInstance().logInfo();
                EMClient.getInstance().login(registeredUser.getEasemobUserName(), registeredUser.getEasemobPassword(), emCallBack);
            }
        }
    }

}
