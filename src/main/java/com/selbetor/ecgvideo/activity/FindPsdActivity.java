/*
 * Lets a user reset their password. It requests an SMS code for the entered phone number, then
 * checks the code, ID card number and new password locally and sends them to the server. Both
 * network calls run on plain background threads and report back only through integer codes posted
 * to handler, which does all UI work on the main thread. The verify button starts a one-second
 * Timer countdown that also posts to handler. That timer stops when the countdown ends, when the
 * SMS request fails, or in onDestroy. The fields phone, verifyCode, psd, idCaNo, reason and smsRPH
 * carry input and results between the click handler, the worker threads and handler.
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
import com.selbetor.interfaces.inter_other.SelbeTorSms;
import com.selbetor.interfaces.inter_other.SelbetorTokenFree;
import com.selbetor.model.domain.enumutil.AppType;
import com.selbetor.model.domain.model.ResultPassHelper;
import com.selbetor.model.util.IDCardValidator;
import com.selbetor.model.util.MD5Util;
import com.selbetor.model.util.RegexUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 找回密码页
 */
public class FindPsdActivity extends BaseActivity implements View.OnClickListener {

    private Button okBtn;
    private Button verifyBtn;
    private EditText phoneET;//手机号
    private EditText verifyET;//验证码
    private EditText newPsdET;
    private EditText surePsdET;
    private EditText idCardET;
    private String phone;
    private String verifyCode;
    private String psd;
    private String surePsd;
    private String idCaNo;
    private String reason;
    /**
     * Result of the last SMS request. It is null until the verify button's request has returned a
     * body. Its value is sent back with the typed code to both verifyCode and
     * regUserChangePassword, so the save button refuses to proceed without it.
     */
    private ResultPassHelper smsRPH;
    /**
     * Message codes dispatched in handler; each worker thread or timer tick posts exactly one of
     * these per event.
     */
    private final int PHONE_OBTAIN_VERIFY_FAILED = 120;//获取验证码失败
    private final int PHONE_OBTAIN_VERIFY_SUCCESS = 100;//获取验证码成功
    private final int PHONE_OBTAIN_VERIFY_CODE_COUNT = 12;
    private final int PHONE_OBTAIN_VERIFY_CODE_OVER = 11;
    private final int PHONE_VERIFY_FAILED = 121;//验证码校验失败
    private final int CHANGE_PASSWORD_RESULT = 201;//修改密码返回结果
    private final int CHANGE_PASSWORD_SUCCESS = 200;//修改密码成功
    private final int TIMEOUT = 400;

    private MyTimeTask task;
    private Timer timer;
    /**
     * Seconds left in the resend countdown; written by the timer thread and read by handler on the
     * main thread.
     */
    private int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_find_psd);
        initView();
        hideKeyboard();
    }

    private void initView() {
        verifyBtn = findViewById(R.id.findpsd_veribtn);
        okBtn = findViewById(R.id.findpsd_savebtn);
        phoneET = findViewById(R.id.findpsd_phonenum);
        verifyET = findViewById(R.id.findpsd_vericode);
        newPsdET = findViewById(R.id.findpsd_psd);
        idCardET = findViewById(R.id.findpsd_idcardno);
        surePsdET = findViewById(R.id.findpsd_okpsd);
        okBtn.setOnClickListener(this);
        verifyBtn.setOnClickListener(this);
        // Prefills the phone field from saved preferences only when the stored value passes the
        // phone regex; otherwise the field is left as laid out.
        phone = PreferUtils.getIntance().getUserPhone();
        if (RegexUtil.phone(phone)) {
            phoneET.setText(String.valueOf(phone));
        }
    }

    @Override
    public void onClick(View view) {
        if (view == okBtn) {
            // Drops repeated quick taps on the save button so a burst of clicks does not start
            // several reset threads.
            if (!CommUtils.isNotFastClick()) {
                return;
            }
            if (!CommUtils.isNetWorkConnected(this)) {
                ToastUtil.showShort(FindPsdActivity.this, "网络不可用，请检查网络");
                return;
            }
            // Reads every field fresh on each tap. The checks below run in this order and stop at
            // the first failure, usually focusing the offending field.
            phone = phoneET.getText().toString().trim();
            verifyCode = verifyET.getText().toString().trim();
            idCaNo = idCardET.getText().toString().trim();
            psd = newPsdET.getText().toString().trim();
            surePsd = surePsdET.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                ToastUtil.showShort(FindPsdActivity.this, "手机号码为空，请输入手机号码");
                phoneET.requestFocus();
                return;
            }
            if (!RegexUtil.phone(phone)) {
                ToastUtil.showShort(FindPsdActivity.this, "手机号码有误");
                phoneET.requestFocus();
                return;
            }

            // Requires a completed SMS request, because its value is needed by both server calls
            // in the thread below.
            if (smsRPH == null || smsRPH.getValue() == null) {
                ToastUtil.showShort(FindPsdActivity.this, "您还没有获取验证码");
                return;
            }

            if (TextUtils.isEmpty(verifyCode)) {
                ToastUtil.showShort(FindPsdActivity.this, "请输入短信验证码");
                verifyET.requestFocus();
                return;
            }
            if (TextUtils.isEmpty(idCaNo)) {
                ToastUtil.showShort(FindPsdActivity.this, "请输入您的身份证号");
                idCardET.requestFocus();
                return;
            }
            if (!IDCardValidator.isValidateIDCard(idCaNo)) {
                ToastUtil.showShort(FindPsdActivity.this, "您输入的身份证号有误");
                idCardET.requestFocus();
                return;
            }
            if (TextUtils.isEmpty(psd)) {
                ToastUtil.showShort(FindPsdActivity.this, "请输入新密码");
                newPsdET.requestFocus();
                return;
            }

            // Accepts only ASCII letters and digits, at least three of them: "ab1" passes, while
            // "ab" or "ab_1" fail.
            if (!(psd.matches("^[a-zA-Z0-9]{3,}$"))) {
                noticeDialog("密码应为：由数字或字母组成的3位及3位以上的字符");
                newPsdET.requestFocus();
                return;
            }

            if (!psd.equals(surePsd)) {
                ToastUtil.showShort(FindPsdActivity.this, "两次输入的密码不一致");
                surePsdET.requestFocus();
                return;
            }
            // The loading dialog stays up until handler receives TIMEOUT, PHONE_VERIFY_FAILED,
            // CHANGE_PASSWORD_RESULT or CHANGE_PASSWORD_SUCCESS, each of which dismisses it.
            loaDialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ResultPassHelper verifyResult;
                    try {
                        // Calls run synchronously with execute() on this worker thread. Any
                        // exception here is reported as TIMEOUT, and the password change is then
                        // never attempted.
                        verifyResult = NetWorkUtil.getInstance().create(SelbeTorSms.class).verifyCode(smsRPH.getValue(), verifyCode).execute().body();
                    } catch (Exception e) {
                        new ResultPassHelper().setProps("error", "timeout");
                        handler.sendEmptyMessage(TIMEOUT);
                        return;
                    }
                    // Only the literal value verify_passed counts as a correct code; a null body
                    // or any other value stops here.
                    if (verifyResult == null || !"verify_passed".equals(verifyResult.getValue())) {
                        handler.sendEmptyMessage(PHONE_VERIFY_FAILED);
                        return;
                    }

                    ResultPassHelper result;
                    try {
                        // The new password is sent as its MD5 hash, together with the phone, the
                        // SMS result value and the ID card number.
                        result = NetWorkUtil.getInstance().create(SelbetorTokenFree.class).regUserChangePassword(phone, smsRPH.getValue(), MD5Util.md5(psd), idCaNo).execute().body();
                    } catch (Exception e) {
                        // On a failed call an empty helper is substituted, so the value checks
                        // below decide the outcome instead of the exception.
                        result = new ResultPassHelper();
                    }
                    String value = result.getValue();
                    if (TextUtils.isEmpty(value)) {
                        reason = "由于网络等原因，修改密码失败";
                        handler.sendEmptyMessage(CHANGE_PASSWORD_RESULT);
                        return;
                    }
                    // Success is matched case-insensitively. Known server messages are mapped to
                    // friendlier text and any other value is passed on unchanged through reason,
                    // which handler reads after this thread posts.
                    if (!value.equalsIgnoreCase("success")) {
                        if (value.equals("参数错误:1.")) {
                            reason = "手机号码不一致";
                        } else if (value.equals("operator format error")) {
                            reason = "请确认自己的身份证号是否正确";
                        } else if (value.contains("用户手机号不符")) {
                            reason = "不是您的手机号码";
                        } else if (value.equals("验证码错误")) {
                            reason = "您输入的验证码错误";
                        } else {
                            reason = value;
                        }
                        handler.sendEmptyMessage(CHANGE_PASSWORD_RESULT);
                        return;
                    }
                    // The ID card number is saved to preferences only after a successful change.
                    PreferUtils.getIntance().setIdCardNo(idCaNo);
                    handler.sendEmptyMessage(CHANGE_PASSWORD_SUCCESS);
                }
            }).start();
        }
        // Checked separately from the save branch; one click matches at most one button, since
        // view is compared by identity.
        if (view == verifyBtn) {

            phone = phoneET.getText().toString().trim();
            if (!CommUtils.isNetWorkConnected(this)) {
                ToastUtil.showShort(FindPsdActivity.this, "网络不可用");
                return;
            }
            if (TextUtils.isEmpty(phone)) {
                ToastUtil.showShort(FindPsdActivity.this, "请输入手机号码");
                return;
            }
            if (!RegexUtil.phone(phone)) {
                ToastUtil.showShort(FindPsdActivity.this, "手机号码不符合规则，请确认");
                return;
            }
            // The button is disabled and the countdown started before the request returns, so the
            // user cannot request again for 60 seconds; a failed request re-enables it early.
            verifyBtn.setEnabled(false);

            timer = new Timer();
            count = 60;
            task = new MyTimeTask();
            // First tick runs immediately, then every 1000 ms.
            timer.schedule(task, 0, 1000);

            new Thread(() -> {
                try {
                    // smsRPH is assigned on this worker thread and later read on the main thread
                    // by the save branch.
                    smsRPH = NetWorkUtil.getInstance().create(SelbeTorSms.class).patientAppChangePasswordVerify(phone, "", AppType.anInstantCadiac.getText()).execute().body();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    smsRPH = null;
                }
                if (null == smsRPH) {
                    handler.sendEmptyMessage(PHONE_OBTAIN_VERIFY_FAILED);
                    return;
                }
                handler.sendEmptyMessage(PHONE_OBTAIN_VERIFY_SUCCESS);
            }).start();
        }
    }

    public void onBack(View view) {
        hideKeyboard();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no further ticks post to handler after the activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Countdown tick on the Timer thread: posts a count update while count is positive and the
     * over message once it reaches 0. Because count is decremented before posting, handler shows
     * the already lowered value. Starting from 60, the first tick displays 59s and the 61st tick
     * sends the over message.
     */
    class MyTimeTask extends TimerTask {
        @Override
        public void run() {
            Message message = new Message();
            if (count == 0) {
                message.what = PHONE_OBTAIN_VERIFY_CODE_OVER;
            } else {
                message.what = PHONE_OBTAIN_VERIFY_CODE_COUNT;

            }
            count--;
            handler.sendMessage(message);
        }
    }

    /**
     * Runs on the main thread and owns every view and dialog change triggered by the worker
     * threads and the timer.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PHONE_OBTAIN_VERIFY_FAILED://获取验证码失败：超时，由于网络等原因获取验证码失败，请重新获取
                    verifyBtn.setEnabled(true);
                    // Stops both the task and its timer so later ticks do not overwrite the retry
                    // text.
                    if (task != null) {
                        task.cancel();
                        timer.cancel();
                    }
                    verifyBtn.setText("重新获取");
                    noticeDialog("由于网络等原因，获取验证码失败");
                    break;
                case PHONE_VERIFY_FAILED://验证码对比失败，您输入的验证码有误
                    // The isFinishing checks skip dialog work once the activity is closing, since
                    // these results can arrive after the user has left.
                    if (isFinishing())
                        return;
                    loaDialog.dismiss();
                    noticeDialog("您输入的验证码错误");
                    break;
                case CHANGE_PASSWORD_RESULT://返回结果
                    if (isFinishing())
                        return;
                    loaDialog.dismiss();
                    noticeDialog("修改密码失败，原因：" + reason);
                    break;
                case CHANGE_PASSWORD_SUCCESS://成功：密码修改成功！
                    if (isFinishing())
                        return;
                    loaDialog.dismiss();
                    ToastUtil.showShort(FindPsdActivity.this, "修改密码成功");
                    // Reports RESULT_OK to the calling activity before closing.
                    setResult(RESULT_OK);
                    finish();
                    break;
                case PHONE_OBTAIN_VERIFY_SUCCESS:
                    ToastUtil.showShort(FindPsdActivity.this, "验证码已发送");
                    break;
                case PHONE_OBTAIN_VERIFY_CODE_COUNT:
                    // count is read here on the main thread, after the timer thread has already
                    // decremented it.
                    verifyBtn.setText(count + "s后获取");
                    break;
                case PHONE_OBTAIN_VERIFY_CODE_OVER:
                    if (task != null) {
                        task.cancel();
                        timer.cancel();
                    }
                    verifyBtn.setEnabled(true);
                    verifyBtn.setText("重新获取");
                    break;
                case TIMEOUT:
                    if (isFinishing())
                        return;
                    loaDialog.dismiss();
                    noticeDialog("由于网络等原因，验证码校验失败");
                    break;
            }
        }
    };
}
