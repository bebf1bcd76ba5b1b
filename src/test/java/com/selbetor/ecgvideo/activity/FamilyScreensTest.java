/*
 * Drives the family-member screens end to end under Robolectric, with a logged-in account and
 * server-side patients prepared by the helpers. patientOnServer and member set up server state
 * through the same Retrofit interfaces the app uses, and member reloads the app's user afterwards.
 * family, started, opened and detailOf open screens from the intents the previous screen recorded.
 * returnTo hands a finished screen's result back to the list, so the list's refresh can be
 * checked. Results are often asynchronous, so tests wait on a toast, a dialog or isFinishing
 * before asserting server state.
 */
package com.selbetor.ecgvideo.activity;

import static com.selbetor.ecgvideo.Accounts.dialogMessage;
import static com.selbetor.ecgvideo.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.selbetor.ecgvideo.Accounts;
import com.selbetor.ecgvideo.ECGVideoApplication;
import com.selbetor.ecgvideo.R;
import com.selbetor.ecgvideo.utils.PreferUtils;
import com.selbetor.interfaces.NetWorkUtil;
import com.selbetor.interfaces.inter_register.SelbeTorPatient;
import com.selbetor.interfaces.inter_register.SelbeTorRegisteredUser;
import com.selbetor.interfaces.inter_register.SelbetorRegisterUserPhoto;
import com.selbetor.interfaces.inter_third.SelbeTorHHAccount;
import com.selbetor.model.domain.enumutil.BloodType;
import com.selbetor.model.domain.enumutil.Gender;
import com.selbetor.model.domain.model.HHAccount;
import com.selbetor.model.domain.model.HHFamilyMember;
import com.selbetor.model.domain.model.Patient;
import com.selbetor.model.domain.model.PatientPhoto;
import com.selbetor.model.domain.model.RegisteredUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Family members through the screens: the list, adding one by ID card, a member's detail, the account holder's own. */
@RunWith(RobolectricTestRunner.class)
public class FamilyScreensTest {

    /**
     * Runs before every test, because each test opens its own screens and writes its own images.
     */
    @Before
    public void deviceWithStorage() throws Exception {
        // Marks external storage mounted, because the photo tests write their images under
        // Environment.getExternalStorageDirectory().
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FileProvider keeps its roots in a static cache; each test has its own storage directory.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // getDeclaredField plus setAccessible reaches the static field whatever its declared
        // access, and get(null) reads it without an instance.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void closeDatabase() {
        // Closes the app's database after each test, so the next test's login starts without the
        // previous account's handle still open.
        ECGVideoApplication.getInstance().closeDB();
    }

    private static String auth() {
        // Builds the Authorization value from NetWorkUtil.bear and the app's current access token,
        // so every helper call acts as the logged-in user.
        return NetWorkUtil.bear + ECGVideoApplication.getInstance().getToken().getAccess_token();
    }

    private static RegisteredUser onServer(String idCardNo) throws Exception {
        // Reads the user's record back from the server by ID card; Retrofit's body() is null when
        // the response is not successful.
        return NetWorkUtil.getInstance().create(SelbeTorRegisteredUser.class).getRegisteredUser(auth(), idCardNo).execute().body();
    }

    private static List<String> idCardsOf(RegisteredUser user) {
        List<String> ids = new ArrayList<>();
        for (Patient p : user.getPatients()) {
            ids.add(p.getIdCardNo());
        }
        return ids;
    }

    /** A patient that someone created on the server, bound to no one. */
    private static Patient patientOnServer(String name, String nickName) throws Exception {
        // ids[0] is used as the phone number and ids[1] as the ID card number, here and in the
        // tests.
        String[] ids = Accounts.newPhoneAndIdCard();
        Patient p = new Patient();
        p.setIdCardNo(ids[1]);
        p.setCellPhone(ids[0]);
        p.setName(name);
        p.setNickName(nickName);
        p.setGender(Gender.male);
        // Returns the patient as the server stored it; callers take its ID card and phone from
        // this object.
        return NetWorkUtil.getInstance().create(SelbeTorPatient.class).registerPatient(auth(), p).execute().body();
    }

    /** A member bound to the user on the server, then in the app as a fresh login leaves it. */
    private static Patient member(RegisteredUser user, String name, String nickName) throws Exception {
        Patient p = patientOnServer(name, nickName);
        // The bind response is not checked; the reload on the next line is what the assertions
        // depend on.
        NetWorkUtil.getInstance().create(SelbeTorRegisteredUser.class).bindPatient(auth(), user.getIdCardNo(), p.getIdCardNo()).execute();
        // Installs the freshly reloaded user in the app, so screens opened afterwards see the new
        // member in the user's patient list.
        ECGVideoApplication.getInstance().setRegisterUser(onServer(user.getIdCardNo()), false);
        return p;
    }

    /** The video-doctor account, opened as the video-doctor service opens it. */
    private static HHAccount videoDoctorAccount(RegisteredUser user) throws Exception {
        SelbeTorHHAccount hh = NetWorkUtil.getInstance().create(SelbeTorHHAccount.class);
        HHAccount given = new HHAccount();
        given.setRegisteredUserId(user.getIdCardNo());
        // The create response is ignored; the account is read back on the next line so it carries
        // the server's user token.
        hh.createHHAccount(auth(), given).execute();
        HHAccount account = hh.getHHAccount(auth(), user.getIdCardNo()).execute().body();
        ECGVideoApplication.getInstance().setHhAccount(account);
        // Stores the account's user token in preferences under the holder's ID card, beside the
        // account kept in the application.
        PreferUtils.getIntance().setHHUserToken(user.getIdCardNo(), account.getUserToken());
        return account;
    }

    private static List<String> hhMembers(String idCardNo) throws Exception {
        // Collects the ID cards of the family members the server holds on the holder's
        // video-doctor account.
        List<String> ids = new ArrayList<>();
        for (HHFamilyMember m : NetWorkUtil.getInstance().create(SelbeTorHHAccount.class)
                .getHHAccount(auth(), idCardNo).execute().body().getFamilyMembers()) {
            ids.add(m.getIdCardNo());
        }
        return ids;
    }

    /** The family list, started as the home tab's family icon starts it. */
    private static FamliyGroupActivity family() {
        // setup() takes the activity through create, start and resume, so its views and list are
        // filled before the test reads them.
        return Robolectric.buildActivity(FamliyGroupActivity.class,
                new Intent(ECGVideoApplication.getInstance(), FamliyGroupActivity.class)).setup().get();
    }

    private static List<String> rows(FamliyGroupActivity group) {
        ListView list = group.findViewById(R.id.famgroup_listview);
        List<String> names = new ArrayList<>();
        // Builds each row through the adapter, so no layout pass is needed; the name field shows
        // the nickname when one is set, otherwise the name.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.famgroup_item_name)).getText().toString());
        }
        return names;
    }

    /** The screen that {@code from} started, opened with its intent. */
    private static <T extends Activity> T started(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the recorded intent, and the class check fails fast if
        // the click started a different screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen that {@code from} started for a result, opened with its intent. */
    private static <T extends Activity> T opened(Activity from, Class<T> type) {
        // Takes the intent recorded by startActivityForResult; the new activity is built with that
        // same intent, which returnTo later relies on.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the finished screen's result back to the list, as the system does. */
    private static void returnTo(FamliyGroupActivity group, Activity finished) {
        // receiveResult matches the pending request by intent, and finished.getIntent() is the
        // intent the list started it with, because opened built the screen from it.
        shadowOf(group).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    private static FamliyDetailActivity detailOf(FamliyGroupActivity group, int position) {
        ListView list = group.findViewById(R.id.famgroup_listview);
        // Passes a null row view and uses the position as the item id; the list starts
        // FamliyDetailActivity for a result.
        list.performItemClick(null, position, position);
        return opened(group, FamliyDetailActivity.class);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The add screen from the list, with the ID card checked on the server. */
    private static FamliyPlusActivity addScreen(FamliyGroupActivity group, String idCardNo) {
        // The add button starts the add screen for a result, unless the member limit is reached
        // (see badIdCardAndSeventhMemberAreRefused).
        group.findViewById(R.id.famgroup_add).performClick();
        FamliyPlusActivity plus = opened(group, FamliyPlusActivity.class);
        type(plus, R.id.famliyplus_checkidcardno, idCardNo);
        // The check runs against the server, so callers wait for its toast or dialog before
        // reading the screen.
        plus.findViewById(R.id.famliyplus_checkbtn).performClick();
        return plus;
    }

    /** An image as the camera, the gallery or the crop screen writes it. */
    private static void writeImage(File file, int size, int color) throws Exception {
        // A square in one solid colour lets the upload tests tell which image reached the server:
        // red from the camera, green from the gallery, blue from the crop.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90 does not reproduce colours exactly, which is why the pixel check
            // below uses thresholds.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Answers the crop screen that {@code activity} opened: the cropped image at its output. */
    private static void crop(Activity activity) throws Exception {
        // The crop screen must be the next screen started for a result, after the camera or
        // gallery result was delivered.
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop request must ask for a 240-pixel-wide output; the uploaded image is later
        // checked to be 240 wide.
        assertEquals(240, crop.intent.getIntExtra("outputX", 0));
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes the cropped image to the file named by EXTRA_OUTPUT, because the result below
        // carries no data and the screen has to read that file.
        writeImage(new File(output.getPath()), 240, Color.BLUE);
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
    }

    /**
     * The account holder's row comes first, ahead of members; the member here has a nickname, so
     * its row shows the nickname rather than the name.
     */
    @Test
    public void homeTabsFamilyIconListsEachMemberByNicknameOrElseByName() throws Exception {
        RegisteredUser user = Accounts.loggedIn("fam001");
        member(user, "王小明", "小明");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.fraghome_famliy_group).performClick();
        FamliyGroupActivity group = started(main, FamliyGroupActivity.class);
        assertEquals(List.of("李四", "小明"), rows(group));
    }

    /**
     * The ID card has never been registered, so the check reports the card as free, and saving
     * registers the patient, binds it and adds it to the video-doctor account.
     */
    @Test
    public void newMemberIsAddedByIdCardAndJoinsTheVideoDoctorAccount() throws Exception {
        RegisteredUser user = Accounts.loggedIn("fam002");
        videoDoctorAccount(user);
        String[] ids = Accounts.newPhoneAndIdCard();
        FamliyGroupActivity group = family();

        FamliyPlusActivity plus = addScreen(group, ids[1]);
        // The check answers asynchronously; the toast marks that the ID field has been filled in
        // and locked.
        Accounts.waitFor(() -> "您可以正常添加".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(ids[1], text(plus, R.id.famliyplus_idcardno));
        assertFalse(plus.findViewById(R.id.famliyplus_idcardno).isEnabled());
        type(plus, R.id.famliyplus_name, "赵六");
        type(plus, R.id.famliyplus_phone, ids[0]);
        type(plus, R.id.famliyplus_nick, "六六");
        plus.findViewById(R.id.famliyplus_save).performClick();
        // The save is confirmed by the dialog's message; only then are both server lists checked.
        Accounts.waitFor(() -> "保存成功！".equals(dialogMessage()));

        assertTrue(idCardsOf(onServer(user.getIdCardNo())).contains(ids[1]));
        assertTrue(hhMembers(user.getIdCardNo()).contains(ids[1]));
        // The positive button closes the add screen; the list refreshes once it receives the
        // result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Accounts.waitFor(plus::isFinishing);
        returnTo(group, plus);
        assertEquals(List.of("李四", "六六"), rows(group));
    }

    /**
     * The patient exists on the server but is bound to no one, so the check shows a dialog and
     * fills the name and phone from the server's record.
     */
    @Test
    public void patientKnownOnTheServerIsFoundByIdCardAndAdded() throws Exception {
        RegisteredUser user = Accounts.loggedIn("fam003");
        Patient known = patientOnServer("钱七", "");
        FamliyGroupActivity group = family();

        FamliyPlusActivity plus = addScreen(group, known.getIdCardNo());
        Accounts.waitFor(() -> "该成员已被其他用户创建，您可以直接添加".equals(dialogMessage()));
        assertEquals("钱七", text(plus, R.id.famliyplus_name));
        assertEquals(known.getCellPhone(), text(plus, R.id.famliyplus_phone));
        plus.findViewById(R.id.famliyplus_save).performClick();
        Accounts.waitFor(() -> "保存成功！".equals(dialogMessage()));

        // Saving without entering anything binds the existing patient to the user rather than
        // creating a second one.
        assertTrue(idCardsOf(onServer(user.getIdCardNo())).contains(known.getIdCardNo()));
    }

    /**
     * Two refusals: an ID card that fails the screen's rule, and an add once the holder plus five
     * members make six rows.
     */
    @Test
    public void badIdCardAndSeventhMemberAreRefused() throws Exception {
        RegisteredUser user = Accounts.loggedIn("fam004");
        FamliyGroupActivity group = family();

        FamliyPlusActivity plus = addScreen(group, "110101198001010011");
        // Asserted right after the click with no wait, and the patient panel stays GONE because
        // the check was refused.
        assertEquals("身份证号不符合规则", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, plus.findViewById(R.id.famliyplus_patinfo).getVisibility());

        for (int i = 0; i < 5; i++) {
            // Five members plus the holder give six, the limit in the dialog, so the next add is
            // refused.
            member(user, "成员", "");
        }
        group.findViewById(R.id.famgroup_add).performClick();
        assertEquals("家庭成员最多可以添加六位！", dialogMessage());
        // Null means no screen was started for a result after the refusal.
        assertNull(shadowOf(group).getNextStartedActivityForResult());
    }

    /**
     * Edits a member's nickname and blood type on the detail screen and checks both on the server
     * and in the refreshed list.
     */
    @Test
    public void memberNicknameAndBloodTypeAreSaved() throws Exception {
        RegisteredUser user = Accounts.loggedIn("fam005");
        Patient member = member(user, "孙八", "");
        FamliyGroupActivity group = family();

        // Position 1 is the member; position 0 is the account holder.
        FamliyDetailActivity detail = detailOf(group, 1);
        assertEquals("孙八", text(detail, R.id.famliydetail_name));
        assertEquals(member.getIdCardNo(), text(detail, R.id.famliydetail_idcardno));
        type(detail, R.id.famliydetail_nick, "八哥");
        ((Spinner) detail.findViewById(R.id.famliydetail_bloodtype)).setSelection(3);
        // Runs the spinner's selection callback before saving; spinner position 3 is saved as
        // BloodType.AB, per the assertion below.
        shadowOf(Looper.getMainLooper()).idle();
        detail.findViewById(R.id.famliydetail_save).performClick();
        // The detail screen finishes itself after a successful update; the toast and server state
        // are checked after that.
        Accounts.waitFor(detail::isFinishing);

        assertEquals("更新成功！", ShadowToast.getTextOfLatestToast());
        Patient saved = NetWorkUtil.getInstance().create(SelbeTorPatient.class).getPatient(auth(), member.getIdCardNo()).execute().body();
        assertEquals("八哥", saved.getNickName());
        assertEquals(BloodType.AB, saved.getBloodType());
        returnTo(group, detail);
        assertEquals(List.of("李四", "八哥"), rows(group));
    }

    /**
     * Deleting the holder is refused; deleting a member removes it from the user's patients and
     * from the video-doctor account.
     */
    @Test
    public void memberIsDeletedAlsoFromTheVideoDoctorAccountButTheAccountHolderIsNot() throws Exception {
        RegisteredUser user = Accounts.loggedIn("fam006");
        videoDoctorAccount(user);
        Patient member = member(user, "周九", "");
        // Adds the member to the video-doctor account on the server and stores the returned
        // account in the app, so the delete sees the member there.
        ECGVideoApplication.getInstance().setHhAccount(NetWorkUtil.getInstance().create(SelbeTorHHAccount.class)
                .addHHMember(auth(), member.getIdCardNo(), user.getIdCardNo()).execute().body());
        FamliyGroupActivity group = family();

        detailOf(group, 0).findViewById(R.id.famliydetail_delete).performClick();
        // Position 0 is the holder; the delete is refused with a toast and nothing is confirmed.
        assertEquals("该成员不能删除", ShadowToast.getTextOfLatestToast());

        FamliyDetailActivity detail = detailOf(group, 1);
        detail.findViewById(R.id.famliydetail_delete).performClick();
        // The delete asks for confirmation, and only the positive button sends it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Accounts.waitFor(detail::isFinishing);

        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        // After the delete, the user's patient list holds only the holder's own ID card.
        assertEquals(List.of(user.getIdCardNo()), idCardsOf(onServer(user.getIdCardNo())));
        assertFalse(hhMembers(user.getIdCardNo()).contains(member.getIdCardNo()));
        returnTo(group, detail);
        assertEquals(List.of("李四"), rows(group));
    }

    @Test
    public void memberPhotoIsTakenWithTheCameraCroppedAndUploaded() throws Exception {
        RegisteredUser user = Accounts.loggedIn("fam007");
        Patient member = member(user, "吴十", "");
        // Grants the camera and storage permissions, so the camera choice opens the camera without
        // a permission request.
        shadowOf(ECGVideoApplication.getInstance()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        FamliyDetailActivity detail = detailOf(family(), 1);

        detail.findViewById(R.id.famliydetail_photo_modify).performClick();
        // Item 1 of the photo dialog is the camera; item 0 is the gallery, as the last test uses.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult camera = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Writes the camera's picture as photo.jpg at the storage root, where the detail screen
        // reads it; the result below carries no data.
        writeImage(new File(Environment.getExternalStorageDirectory(), "photo.jpg"), 640, Color.RED);
        shadowOf(detail).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // Camera result (640 red) leads to a crop request; the crop's 240-pixel blue file is what
        // should be uploaded.
        crop(detail);
        Accounts.waitFor(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));

        PatientPhoto photo = NetWorkUtil.getInstance().create(SelbeTorPatient.class).getPatientPhotoById(auth(), member.getIdCardNo()).execute().body();
        Bitmap uploaded = BitmapFactory.decodeByteArray(photo.getPhoto(), 0, photo.getPhoto().length);
        assertEquals(240, uploaded.getWidth());
        // Pixel (120, 120) is the centre of the 240-pixel image; blue over 200 and red under 50
        // show the crop's file was sent, not the camera's red one.
        assertTrue(Color.blue(uploaded.getPixel(120, 120)) > 200 && Color.red(uploaded.getPixel(120, 120)) < 50);
    }

    /**
     * Opens the account holder's own detail from the my tab, checks its fields, and changes its
     * photo through gallery, crop and upload.
     */
    @Test
    public void myTabOpensTheAccountHoldersDetailAndItsPhotoIsChangedFromTheGallery() throws Exception {
        RegisteredUser user = Accounts.loggedIn("fam008");
        shadowOf(ECGVideoApplication.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_my_btn).performClick();
        // Lets the fragment switch to the my tab finish before its views are clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.fragmyinfo_detail).performClick();
        FamliyInfoDetailActivity own = started(main, FamliyInfoDetailActivity.class);
        // The holder's details load asynchronously, so the test waits for the ID card before
        // reading the other fields.
        Accounts.waitFor(() -> user.getIdCardNo().equals(text(own, R.id.famliydetail_idcardno)));
        assertEquals("李四", text(own, R.id.famliydetail_name));
        assertEquals(user.getCellPhone(), text(own, R.id.famliydetail_phone));

        own.findViewById(R.id.famliydetail_photo_modify).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult gallery = shadowOf(own).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        File picked = new File(Environment.getExternalStorageDirectory(), "picked.jpg");
        writeImage(picked, 480, Color.GREEN);
        // Unlike the camera, the gallery result carries the picked file's URI as its data.
        shadowOf(own).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        crop(own);
        Accounts.waitFor(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));

        // The photo is stored as the registered user's photo, not as a patient photo.
        assertNotNull(NetWorkUtil.getInstance().create(SelbetorRegisterUserPhoto.class)
                .getRegisteredUserPhotoById(auth(), user.getIdCardNo()).execute().body());
    }
}
