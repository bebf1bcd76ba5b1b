package com.selbetor.ecgvideo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.EditText;

import com.selbetor.ecgvideo.utils.PreferUtils;
import com.selbetor.interfaces.NetWorkUtil;
import com.selbetor.interfaces.inter_other.SelbeTorSms;
import com.selbetor.interfaces.inter_other.SelbeTorToken;
import com.selbetor.interfaces.inter_register.SelbeTorRegisteredUser;
import com.selbetor.model.domain.enumutil.AppType;
import com.selbetor.model.domain.model.AuthToken;
import com.selbetor.model.domain.model.RegisteredUser;
import com.selbetor.model.domain.model.ResultPassHelper;
import com.selbetor.model.util.DataUtil;
import com.selbetor.model.util.DateUtils;
import com.selbetor.model.util.MD5Util;
import com.selbetor.stub.server.AppBackend;
import com.selbetor.stub.server.BackendServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;
import java.util.concurrent.Callable;

/** Accounts on the server stand-in, a signed-in app and waiting for the app's threads, for the screens' tests. */
public final class Accounts {
    private static int next = 100;

    private Accounts() {
    }

    /** A fresh phone number and a valid ID card number (with its check digit). */
    public static synchronized String[] newPhoneAndIdCard() {
        int n = next++;
        String phone = "1370000" + String.format("%04d", n);
        String id17 = "11010119800101" + String.format("%03d", n);
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id17.charAt(i) - '0') * w[i];
        }
        return new String[]{phone, id17 + "10X98765432".charAt(sum % 11)};
    }

    /** Registers an account on the server as the register screen does (SMS code, token, sign-up). */
    public static RegisteredUser register(String phone, String idCardNo, String password) throws Exception {
        return register(phone, idCardNo, password, false);
    }

    /** As {@link #register(String, String, String)}; a commercial account when {@code commercial}. */
    public static RegisteredUser register(String phone, String idCardNo, String password, boolean commercial) throws Exception {
        BackendServer.start();
        SelbeTorSms sms = NetWorkUtil.getInstance().create(SelbeTorSms.class);
        String sign = DataUtil.urlEncode(MD5Util.md5UTF8(DateUtils.sdfsign.format(new Date()) + AppType.anInstantCadiac.getAppKey()));
        ResultPassHelper sent = sms.patientAppRegisterInConsumerVerify(phone, AppType.anInstantCadiac.getText(), sign).execute().body();
        sms.verifyCode(sent.getValue(), AppBackend.lastSmsCode(phone)).execute();
        AuthToken token = NetWorkUtil.getInstance().create(SelbeTorToken.class)
                .authorize(NetWorkUtil.cli_cred, "AppUserRegister", phone, sent.getValue()).execute().body();
        RegisteredUser user = new RegisteredUser();
        user.setIdCardNo(idCardNo);
        user.setName("李四");
        user.setCellPhone(phone);
        user.setPassword(MD5Util.md5(password));
        return NetWorkUtil.getInstance().create(SelbeTorRegisteredUser.class)
                .registerRegisteredUser(NetWorkUtil.bear + token.getAccess_token(), user, true, commercial).execute().body();
    }

    /** A token for phone and password, or null when the server refuses them. */
    public static AuthToken signIn(String phone, String password) throws Exception {
        return NetWorkUtil.getInstance().create(SelbeTorToken.class)
                .authorize(NetWorkUtil.cli_cred, "RegisteredUser", phone, MD5Util.md5(password)).execute().body();
    }

    /** The app's state after a login with this account, as the login screens leave it. */
    public static RegisteredUser loggedIn(String password) throws Exception {
        String[] ids = newPhoneAndIdCard();
        return loggedIn(ids[0], ids[1], password);
    }

    /** As {@link #loggedIn(String)}, for an account with this phone and ID card number. */
    public static RegisteredUser loggedIn(String phone, String idCardNo, String password) throws Exception {
        RegisteredUser user = register(phone, idCardNo, password);
        ECGVideoApplication.getInstance().closeDB();
        PreferUtils.getIntance().setIdCardNo(user.getIdCardNo());
        PreferUtils.getIntance().setUserPhone(user.getCellPhone());
        PreferUtils.getIntance().setPassword(user.getPassword());
        PreferUtils.getIntance().setIsRegister(false);
        ECGVideoApplication.getInstance().setToken(signIn(phone, password));
        ECGVideoApplication.getInstance().setRegisterUser(user, false);
        return user;
    }

    /** Runs the main looper until the condition holds (the app's calls run on other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Types into a text field of the screen. */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The message of the dialog that shows now, or null. */
    public static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Installs WeChat on the device, which the share and pay screens look for. */
    public static void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }
}
