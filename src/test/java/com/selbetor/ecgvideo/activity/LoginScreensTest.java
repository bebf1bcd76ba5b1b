/*
 * Drives the login, password-login, registration, splash and guide screens under Robolectric
 * against the stub backend in AppBackend. Each test checks which screen a flow starts next and
 * what PreferUtils holds afterwards. Accounts creates phone and ID-card pairs and registered users
 * on the backend, and its waitFor holds the test until a condition becomes true while asynchronous
 * calls finish. smsLogin requests a code, reads it back from AppBackend.lastSmsCode and submits
 * it. nextStarted takes the next activity the application started.
 */
package com.selbetor.ecgvideo.activity;

import static com.selbetor.ecgvideo.Accounts.dialogMessage;
import static com.selbetor.ecgvideo.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.selbetor.ecgvideo.Accounts;
import com.selbetor.ecgvideo.ECGVideoApplication;
import com.selbetor.ecgvideo.R;
import com.selbetor.ecgvideo.utils.PreferUtils;
import com.selbetor.interfaces.NetWorkUtil;
import com.selbetor.interfaces.inter_register.SelbeTorRegisteredUser;
import com.selbetor.model.domain.model.AuthToken;
import com.selbetor.model.domain.model.RegisteredUser;
import com.selbetor.stub.server.AppBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Login by SMS code or password, trial mode and the rules of the login screens. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    /**
     * Closes the database the screens opened through the application singleton once each test has
     * finished.
     */
    @After
    public void closeDatabase() {
        ECGVideoApplication.getInstance().closeDB();
    }

    /**
     * Robolectric's getNextStartedActivity removes the intent it returns from the queue, so each
     * call yields the following start; it returns null when nothing is left.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Asks for a code on the login screen and types it (or a wrong one), with the agreement ticked. */
    private static LoginActivity smsLogin(String phone, boolean rightCode) throws Exception {
        // setup() runs create, start and resume and makes the activity visible, so the layout's
        // views can be found and clicked.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Clears earlier toasts so the wait below can only succeed on the toast raised by this
        // click.
        ShadowToast.reset();
        type(activity, R.id.login_username, phone);
        activity.findViewById(R.id.login_verify).performClick();
        // The code request completes asynchronously, so the backend's code for this phone is read
        // only after the sent-code toast shows.
        Accounts.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        String code = AppBackend.lastSmsCode(phone);
        // For the refusal path a digit is appended, so a sent code of 123456 is entered as 1234569
        // and can never match.
        type(activity, R.id.login_psd, rightCode ? code : code + "9");
        ((CheckBox) activity.findViewById(R.id.login_agree_cb)).setChecked(true);
        // The login result arrives asynchronously, so callers wait for its dialog or for the
        // screen to finish.
        activity.findViewById(R.id.login_btn).performClick();
        return activity;
    }

    @Test
    public void smsCodeLoginOpensTheMainScreenAndAWrongCodeIsRefused() throws Exception {
        // newPhoneAndIdCard returns the phone at index 0 and the ID card number at index 1; the
        // tests below use the same layout.
        String[] ids = Accounts.newPhoneAndIdCard();
        RegisteredUser user = Accounts.register(ids[0], ids[1], "pass01");

        // The wrong code must end in the error dialog, and the code button stays enabled so
        // another code can be requested.
        LoginActivity refused = smsLogin(ids[0], false);
        Accounts.waitFor(() -> "验证码输入有误，请输入正确的验证码".equals(dialogMessage()));
        assertTrue(refused.findViewById(R.id.login_verify).isEnabled());

        // A second, separate activity instance is used for the right code, so the refused one's
        // state does not carry over.
        LoginActivity activity = smsLogin(ids[0], true);
        Accounts.waitFor(activity::isFinishing);
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // A real login stores the ID card number and the user's password in preferences and leaves
        // the trial flag false, the reverse of trial mode below.
        assertEquals(ids[1], PreferUtils.getIntance().getIdCardNo());
        assertEquals(user.getPassword(), PreferUtils.getIntance().getPassword());
        assertFalse(PreferUtils.getIntance().getIsRegister());
    }

    @Test
    public void commercialAndDeactivatedAccountsAreRefused() throws Exception {
        String[] business = Accounts.newPhoneAndIdCard();
        // The extra true registers the account as a commercial one, which the SMS login refuses
        // with the dialog waited for below.
        Accounts.register(business[0], business[1], "pass02", true);
        smsLogin(business[0], true);
        Accounts.waitFor(() -> "您所登录的账号是商业版本，不可以登录，请用自己的真实手机号登录".equals(dialogMessage()));

        String[] ids = Accounts.newPhoneAndIdCard();
        RegisteredUser user = Accounts.register(ids[0], ids[1], "pass03");
        // The disabled flag reaches the backend only through the update call below, made with the
        // bearer token from this sign-in.
        AuthToken token = Accounts.signIn(ids[0], "pass03");
        user.setEnabled(false);
        NetWorkUtil.getInstance().create(SelbeTorRegisteredUser.class)
                .updateRegisteredUser(NetWorkUtil.bear + token.getAccess_token(), user, true, ids[1]).execute();
        // The password login screen is the one that meets the deactivated account and shows the
        // deactivated dialog.
        Login2Activity activity = Robolectric.buildActivity(Login2Activity.class).setup().get();
        type(activity, R.id.login2_username, ids[0]);
        type(activity, R.id.login2_psd, "pass03");
        ((CheckBox) activity.findViewById(R.id.login2_agree_cb)).setChecked(true);
        activity.findViewById(R.id.login2_btn).performClick();
        Accounts.waitFor(() -> "账号已注销，请重新注册登录！".equals(dialogMessage()));
        // A refused login keeps the screen open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void passwordLoginReturnsToTheLoginScreenWhichOpensTheMainScreen() throws Exception {
        String[] ids = Accounts.newPhoneAndIdCard();
        Accounts.register(ids[0], ids[1], "pass04");

        Login2Activity activity = Robolectric.buildActivity(Login2Activity.class).setup().get();
        type(activity, R.id.login2_username, ids[0]);
        type(activity, R.id.login2_psd, "pass04");
        ((CheckBox) activity.findViewById(R.id.login2_agree_cb)).setChecked(true);
        activity.findViewById(R.id.login2_btn).performClick();
        Accounts.waitFor(activity::isFinishing);
        // On success the password screen finishes with RESULT_OK for its caller instead of
        // starting the main screen itself.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The login screen opens the password screen for a result; feeding RESULT_OK back through
        // receiveResult makes it start the main screen.
        login.findViewById(R.id.login_by_psd).performClick();
        Intent asked = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(asked, Activity.RESULT_OK, null);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aSavedPhoneAndPasswordSignInWithoutACode() throws Exception {
        String[] ids = Accounts.newPhoneAndIdCard();
        RegisteredUser user = Accounts.register(ids[0], ids[1], "pass05");
        // With a phone and password already in preferences, the login screen signs in at startup
        // without any typing or SMS code.
        PreferUtils.getIntance().setUserPhone(ids[0]);
        PreferUtils.getIntance().setPassword(user.getPassword());
        // The four location and storage permissions are granted before the screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The automatic sign-in ends with the screen finishing, and the stored ID card number
        // shows which account was used.
        Accounts.waitFor(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(ids[1], PreferUtils.getIntance().getIdCardNo());
    }

    @Test
    public void trialModeOpensTheMainScreenWithoutAnAccount() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The scan-type control switches the login button into trial mode, which the button's
        // label confirms.
        activity.findViewById(R.id.login_scantype).performClick();
        assertEquals("进入体验模式", ((android.widget.TextView) activity.findViewById(R.id.login_btn)).getText().toString());
        activity.findViewById(R.id.login_btn).performClick();
        // Trial mode is recorded as getIsRegister true; no account or code is involved.
        assertTrue(PreferUtils.getIntance().getIsRegister());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void pastTheVersionCutOffDateTheAppClosesAndANewerVersionIsDownloadedAndInstalled() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // the cut-off date is a stored setting (nothing in the app sets it)
        setVersionDateLine(System.currentTimeMillis() - 1000);
        // A cut-off one second (1000 ms) in the past makes the screen show the expiry dialog at
        // startup.
        LoginActivity closed = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Accounts.waitFor(() -> "该软件版本已经到了使用截止日期，请更新后再使用".equals(dialogMessage()));
        // Confirming the dialog and then draining the main looper runs the close, so isFinishing
        // becomes true.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(closed.isFinishing());

        // Version code 46 is published with its release note and a short package body; the next
        // login screen offers it, showing the note as the dialog message.
        AppBackend.publishVersion(46, "1.3.3", "修复了已知问题", new byte[]{'P', 'K', 3, 4});
        LoginActivity offered = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Accounts.waitFor(() -> "修复了已知问题".equals(dialogMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The download runs in the background, so the install intent appears only after it
        // completes.
        Accounts.waitFor(() -> shadowOf(offered).peekNextStartedActivity() != null);
        Intent install = shadowOf(offered).getNextStartedActivity();
        // The install intent views the downloaded package through the app's FileProvider authority
        // with the Android package MIME type.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.selbetor.ecgvideo.fileprovider", install.getData().getAuthority());
        // Offering an update leaves the screen open, unlike the cut-off dialog above.
        assertFalse(offered.isFinishing());
    }

    @Test
    public void splashRoutesFirstUseToTheGuideAndTheGuideToLogin() throws Exception {
        // With the first-use flag set, the splash routes to the guide rather than to login or the
        // main screen.
        PreferUtils.getIntance().setIsFirstUse(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advancing the main looper two seconds lets the splash's delayed step run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        // The splash clears the first-use flag, so later launches skip the guide.
        assertFalse(PreferUtils.getIntance().getIsFirstUse());
        Intent guide = nextStarted();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());

        // The guide is built with the intent the splash started, as the real launch would pass it.
        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        android.view.View skip = null;
        // The skip control is searched among the first page's children; the loop overwrites skip
        // on each match, so the last TextView found is the one clicked.
        android.view.ViewGroup page = (android.view.ViewGroup) ((android.view.ViewGroup) activity.findViewById(R.id.vp_guide)).getChildAt(0);
        for (int i = 0; i < page.getChildCount(); i++) {
            if (page.getChildAt(i) instanceof android.widget.TextView) skip = page.getChildAt(i);
        }
        assertEquals("跳过", ((android.widget.TextView) skip).getText().toString());
        skip.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void splashOpensTheMainScreenForAStoredAccountAndLoginAfterTrialMode() throws Exception {
        // loggedIn stores a signed-in account, so a splash that is not a first use goes straight
        // to the main screen.
        Accounts.loggedIn("pass05");
        PreferUtils.getIntance().setIsFirstUse(false);
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        // With the trial flag set the splash goes to login instead; one second of looper time is
        // enough for this route.
        PreferUtils.getIntance().setIsRegister(true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void registeringThroughTheScreenCreatesTheAccountAndRestartsTheApp() throws Exception {
        String[] ids = Accounts.newPhoneAndIdCard();
        // The phone arrives in the Phone extra; only name, ID card and code are typed on this
        // screen.
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class).putExtra("Phone", ids[0])).setup().get();
        ShadowToast.reset();
        activity.findViewById(R.id.register_veribtn).performClick();
        // As on the login screen, the code exists only once the sent-code toast has appeared.
        Accounts.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        type(activity, R.id.register_name, "赵六");
        type(activity, R.id.register_idcardno, ids[1]);
        type(activity, R.id.register_vericode, AppBackend.lastSmsCode(ids[0]));
        ((CheckBox) activity.findViewById(R.id.register_agree_cb)).setChecked(true);
        activity.findViewById(R.id.register_savebtn).performClick();
        // Saving finishes the screen and restarts the app through the splash screen.
        Accounts.waitFor(activity::isFinishing);

        assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(ids[1], PreferUtils.getIntance().getIdCardNo());
        assertEquals(ids[0], PreferUtils.getIntance().getUserPhone());
        // The password stored in preferences gets a client-credentials token for the
        // RegisteredUser role, and the name read back from the backend proves the account was
        // created there.
        AuthToken token = NetWorkUtil.getInstance().create(com.selbetor.interfaces.inter_other.SelbeTorToken.class)
                .authorize(NetWorkUtil.cli_cred, "RegisteredUser", ids[0], PreferUtils.getIntance().getPassword()).execute().body();
        assertEquals("赵六", NetWorkUtil.getInstance().create(SelbeTorRegisteredUser.class)
                .getRegisteredUser(NetWorkUtil.bear + token.getAccess_token(), ids[1]).execute().body().getName());
        // signIn returns null on failure; for an 11-digit phone substring(5) is the last six
        // digits, and that guess must not be the password.
        assertNull(Accounts.signIn(ids[0], ids[0].substring(ids[0].length() - 6)));
    }

    /**
     * Writes VersionDateLine straight into PreferUtils' private sp preferences by reflection;
     * commit writes synchronously, so the activity built next reads the value.
     */
    private static void setVersionDateLine(long time) throws Exception {
        java.lang.reflect.Field f = PreferUtils.class.getDeclaredField("sp");
        f.setAccessible(true);
        ((android.content.SharedPreferences) f.get(PreferUtils.getIntance())).edit().putLong("VersionDateLine", time).commit();
    }
}
