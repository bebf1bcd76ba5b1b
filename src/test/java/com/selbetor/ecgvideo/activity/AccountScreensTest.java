/*
 * Drives the password reset, password change and emergency contact screens end to end under
 * Robolectric, against the server reached through NetWorkUtil. The Accounts helpers register or
 * sign in accounts and run the main looper while the app's background calls finish. Each test
 * takes a fresh phone and ID card pair from Accounts, so tests do not share accounts. Each outcome
 * is checked on the screen, through a toast, a dialog or the activity finishing. It is also
 * checked on the server, by signing in with the old and new passwords or by reading the user
 * record back.
 */
package com.selbetor.ecgvideo.activity;

import static com.selbetor.ecgvideo.Accounts.dialogMessage;
import static com.selbetor.ecgvideo.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.selbetor.ecgvideo.Accounts;
import com.selbetor.ecgvideo.ECGVideoApplication;
import com.selbetor.ecgvideo.R;
import com.selbetor.ecgvideo.utils.PreferUtils;
import com.selbetor.interfaces.NetWorkUtil;
import com.selbetor.interfaces.inter_register.SelbeTorRegisteredUser;
import com.selbetor.model.domain.model.AuthToken;
import com.selbetor.model.domain.model.ContactPerson;
import com.selbetor.model.domain.model.RegisteredUser;
import com.selbetor.stub.server.AppBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The account jobs of the screens that come without the main screen: reset and change password, contact. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    @After
    public void closeDatabase() {
        // The database opened by the signed-in account of one test must not stay open for the next
        // test's account.
        ECGVideoApplication.getInstance().closeDB();
    }

    /** Fills the reset form with the code the server sent, or with a wrong one. */
    private static FindPsdActivity resetPassword(String phone, String idCardNo, boolean rightCode) throws Exception {
        FindPsdActivity activity = Robolectric.buildActivity(FindPsdActivity.class).setup().get();
        type(activity, R.id.findpsd_phonenum, phone);
        activity.findViewById(R.id.findpsd_veribtn).performClick();
        // Waiting for the sent toast guarantees the server has issued a code before lastSmsCode
        // reads it. Reading it straight after the click would race the request.
        Accounts.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        String code = AppBackend.lastSmsCode(phone);
        // Appending a digit always yields a different code; for example, 123456 becomes 1234569.
        // This is how the wrong-code case is built.
        type(activity, R.id.findpsd_vericode, rightCode ? code : code + "9");
        type(activity, R.id.findpsd_idcardno, idCardNo);
        type(activity, R.id.findpsd_psd, "newpass1");
        type(activity, R.id.findpsd_okpsd, "newpass1");
        Thread.sleep(1100); // the screen ignores a second tap within a second
        activity.findViewById(R.id.findpsd_savebtn).performClick();
        return activity;
    }

    @Test
    public void passwordIsResetWithTheSmsCodeAndIdCard() throws Exception {
        String[] ids = Accounts.newPhoneAndIdCard();
        Accounts.register(ids[0], ids[1], "oldpass1");

        FindPsdActivity activity = resetPassword(ids[0], ids[1], true);
        // The screen finishes itself only after the server accepts the reset, so waitFor keeps
        // running the looper until then.
        Accounts.waitFor(activity::isFinishing);

        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // signIn returns null when the server refuses, so these two lines prove that the server
        // now holds the new password and no longer accepts the old one.
        assertNotNull(Accounts.signIn(ids[0], "newpass1"));
        assertNull(Accounts.signIn(ids[0], "oldpass1"));
    }

    @Test
    public void aWrongSmsCodeLeavesThePasswordAsItWas() throws Exception {
        String[] ids = Accounts.newPhoneAndIdCard();
        Accounts.register(ids[0], ids[1], "oldpass2");

        FindPsdActivity activity = resetPassword(ids[0], ids[1], false);
        // A wrong code is reported in a dialog, not a toast, so the wait polls dialogMessage.
        Accounts.waitFor(() -> "您输入的验证码错误".equals(dialogMessage()));

        assertTrue(!activity.isFinishing());
        assertNotNull(Accounts.signIn(ids[0], "oldpass2"));
    }

    @Test
    public void loggedInUserChangesThePasswordAndAWrongOldOneIsRefused() throws Exception {
        // loggedIn registers a fresh account and fills PreferUtils and the application's token and
        // user, so the screen opens as it would for a signed-in user.
        RegisteredUser user = Accounts.loggedIn("before1");

        ModifyPsdActivity refused = Robolectric.buildActivity(ModifyPsdActivity.class).setup().get();
        type(refused, R.id.modifypsd_oldpsd, "notmine");
        type(refused, R.id.modifypsd_newpsd, "after1");
        type(refused, R.id.modifypsd_okpsd, "after1");
        refused.findViewById(R.id.modifypsd_save).performClick();
        // Only the prefix is matched, because the failure text may carry more after it.
        // dialogMessage is called twice because the first call guards against null.
        Accounts.waitFor(() -> dialogMessage() != null && dialogMessage().startsWith("修改密码失败"));
        // The refused attempt must leave the old password valid, since the second screen below
        // depends on it.
        assertNotNull(Accounts.signIn(user.getCellPhone(), "before1"));

        // A new screen is built rather than reusing the refused one, so the successful change
        // starts from an empty form with no open dialog.
        ModifyPsdActivity activity = Robolectric.buildActivity(ModifyPsdActivity.class).setup().get();
        type(activity, R.id.modifypsd_oldpsd, "before1");
        type(activity, R.id.modifypsd_newpsd, "after1");
        type(activity, R.id.modifypsd_okpsd, "after1");
        activity.findViewById(R.id.modifypsd_save).performClick();
        Accounts.waitFor(activity::isFinishing);

        assertEquals("密码修改成功！", ShadowToast.getTextOfLatestToast());
        assertNotNull(Accounts.signIn(user.getCellPhone(), "after1"));
        // loggedIn stored the MD5 hash in PreferUtils; after the change, this assertion expects
        // the plain new password there instead.
        assertEquals("after1", PreferUtils.getIntance().getPassword());
    }

    @Test
    public void emergencyContactIsSavedOnTheServer() throws Exception {
        RegisteredUser user = Accounts.loggedIn("contact1");

        ContactActivity activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
        Thread.sleep(500); // the user's record arrives with nothing to show (no contact yet)
        // A condition that is already true makes waitFor idle the main looper exactly once. This
        // delivers the fetched record before the fields are typed.
        Accounts.waitFor(() -> true);
        type(activity, R.id.contact_name1, "王五");
        type(activity, R.id.contact_phone1, "13812345678");
        type(activity, R.id.contact_rale1, "父子");
        activity.findViewById(R.id.contact_save).performClick();
        // The save goes to the server in the background, so the wait is for the success toast
        // rather than for the screen to finish.
        Accounts.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

        AuthToken token = Accounts.signIn(user.getCellPhone(), "contact1");
        // A new token is taken and the user record is read straight from the server, so the check
        // does not rely on anything the screen cached.
        ContactPerson saved = NetWorkUtil.getInstance().create(SelbeTorRegisteredUser.class)
                .getRegisteredUser(NetWorkUtil.bear + token.getAccess_token(), user.getIdCardNo()).execute().body()
                .getEmergencyContact();
        assertEquals("王五", saved.getName());
        assertEquals("13812345678", saved.getPhoneNumber());

        ContactActivity reopened = Robolectric.buildActivity(ContactActivity.class).setup().get();
        // A reopened screen shows the saved relation only after its own fetch returns, so the test
        // waits for the field's text instead of reading it at once.
        Accounts.waitFor(() -> "父子".equals(((TextView) reopened.findViewById(R.id.contact_rale1)).getText().toString()));
    }
}
