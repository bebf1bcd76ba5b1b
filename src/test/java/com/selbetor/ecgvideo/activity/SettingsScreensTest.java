/*
 * Robolectric tests of the main screen and account settings: tab switching and exit on a second
 * back press, the trial lock on the My tab, SetActivity's stored preferences, logout, and
 * deactivation from AboutActivity. The deactivation test ends with a login attempt that the server
 * refuses. Each test logs in with Accounts.loggedIn, or sets trial mode, before building its
 * screen. @After closes the application database so the next test opens its own.
 */
package com.selbetor.ecgvideo.activity;

import static com.selbetor.ecgvideo.Accounts.dialogMessage;
import static com.selbetor.ecgvideo.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selbetor.ecgvideo.Accounts;
import com.selbetor.ecgvideo.ECGVideoApplication;
import com.selbetor.ecgvideo.R;
import com.selbetor.ecgvideo.fragment.FileFragment;
import com.selbetor.ecgvideo.fragment.MyInfoFragment;
import com.selbetor.ecgvideo.utils.PreferUtils;
import com.selbetor.model.domain.model.RegisteredUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen's tabs and exit, the settings, logout and deactivation. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    @After
    public void closeDatabase() {
        ECGVideoApplication.getInstance().closeDB();
    }

    @Test
    public void mainTabsSwitchAndBackTwiceExits() throws Exception {
        // The argument is used as the account's password, as the deactivation test shows when it
        // signs in again with it.
        Accounts.loggedIn("tabs01");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_my_btn).performClick();
        // A tab click commits a fragment transaction that only runs once the main looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_framelayout) instanceof MyInfoFragment);
        main.findViewById(R.id.main_file_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_framelayout) instanceof FileFragment);

        // The first back press only warns with a toast; the screen finishes on the second press in
        // a row.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void trialModeKeepsTheMyTabClosed() {
        // In trial mode the My tab is never shown; a dialog sends the user to register or log in.
        PreferUtils.getIntance().setIsRegister(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_my_btn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您目前在试用，不能查看我的信息。请前往注册或登录！", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void measureModePaceAndTeachingVideoAreStored() throws Exception {
        RegisteredUser user = Accounts.loggedIn("set001");
        SetActivity activity = Robolectric.buildActivity(SetActivity.class).setup().get();
        activity.findViewById(R.id.set_testyle).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Picking 30 minutes stores style 3 and updates the label; cancelling the sheet later must
        // leave both unchanged.
        sheet.findViewById(R.id.test_ecg_style_30min).performClick();
        assertEquals(3, PreferUtils.getIntance().getSaveFileStyle());
        assertEquals("30分钟", ((TextView) activity.findViewById(R.id.set_testyle_time)).getText().toString());
        activity.findViewById(R.id.set_testyle).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.test_ecg_style_cancel).performClick();
        assertEquals(3, PreferUtils.getIntance().getSaveFileStyle());
        assertEquals("30分钟", ((TextView) activity.findViewById(R.id.set_testyle_time)).getText().toString());

        // Each row toggles its stored flag, so the check compares with the value read before the
        // click rather than a fixed one. The teaching-video flag is stored per ID card number.
        boolean pace = PreferUtils.getIntance().getPace();
        activity.findViewById(R.id.set_pacelyt).performClick();
        assertEquals(!pace, PreferUtils.getIntance().getPace());
        boolean video = PreferUtils.getIntance().isPlayVideo(user.getIdCardNo());
        activity.findViewById(R.id.set_videoplay).performClick();
        assertEquals(!video, PreferUtils.getIntance().isPlayVideo(user.getIdCardNo()));
        // each row keeps its label beside its state
        assertEquals("起搏器", ((TextView) ((ViewGroup) activity.findViewById(R.id.set_pacelyt)).getChildAt(0)).getText().toString());
        assertEquals("播放教学视频", ((TextView) ((ViewGroup) activity.findViewById(R.id.set_videoplay)).getChildAt(0)).getText().toString());
    }

    @Test
    public void logoutClearsTheAccountAndOpensLogin() throws Exception {
        Accounts.loggedIn("set002");
        SetActivity activity = Robolectric.buildActivity(SetActivity.class).setup().get();
        // Logging out clears the password and ID card number, finishes the settings screen and
        // starts the login screen.
        activity.findViewById(R.id.set_exit).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("", PreferUtils.getIntance().getPassword());
        assertEquals("", PreferUtils.getIntance().getIdCardNo());
        // The login screen is started from the application context, so its intent is read from the
        // application's shadow.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deactivatedAccountCanNoLongerSignIn() throws Exception {
        RegisteredUser user = Accounts.loggedIn("set003");
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        Thread.sleep(500); // the account's record arrives
        Accounts.waitFor(() -> true);
        activity.findViewById(R.id.about_unregister_lyt).performClick();
        // Confirming the deactivation dialog works asynchronously; the screen finishes only after
        // the server answers.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Accounts.waitFor(activity::isFinishing);
        assertEquals("您帐号已注销成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("", PreferUtils.getIntance().getIdCardNo());
        // every setting is gone, the server's address too; the app, still running, asks the server again
        Login2Activity login = Robolectric.buildActivity(Login2Activity.class).setup().get();
        // The old phone number and password are typed in; the server's answer, not a local check,
        // makes the login fail.
        type(login, R.id.login2_username, user.getCellPhone());
        type(login, R.id.login2_psd, "set003");
        ((CheckBox) login.findViewById(R.id.login2_agree_cb)).setChecked(true);
        login.findViewById(R.id.login2_btn).performClick();
        // The deactivated account is refused with a dialog telling the user to register again.
        Accounts.waitFor(() -> "账号已注销，请重新注册登录！".equals(dialogMessage()));
    }
}
