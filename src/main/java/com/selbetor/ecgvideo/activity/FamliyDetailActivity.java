/*
 * Shows one family member (a Patient passed in the launching Intent) in a form where only the
 * nickname and blood type can be edited, and lets the user save, delete the member, or pick a
 * picture either as the member's avatar or as a described upload. Each network action runs on a
 * new thread that refreshes a token and calls a Retrofit service with a blocking execute(). The
 * thread leaves its outcome in shared fields such as reson, patiPhoto or regiUser, then posts a
 * message code to handler, which dismisses loaDialog and shows the result on the main thread. The
 * picture flow goes from changePhoto through a permission check, then a PhotoUtils intent whose
 * request code depends on photOrInfo, then onActivityResult. From there the avatar branch crops
 * and calls uploadNewPhoto, and the upload branch asks for a description and calls
 * uploadNoamlPhoto.
 */
package com.selbetor.ecgvideo.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.selbetor.ecgvideo.BaseActivity;
import com.selbetor.ecgvideo.ECGVideoApplication;
import com.selbetor.ecgvideo.R;
import com.selbetor.ecgvideo.dao.HHFamliyMemberDao;
import com.selbetor.ecgvideo.dao.PatientDao;
import com.selbetor.ecgvideo.utils.CacheManager;
import com.selbetor.ecgvideo.utils.CommUtils;
import com.selbetor.ecgvideo.utils.ImageUtil;
import com.selbetor.ecgvideo.utils.ParseExcepiton;
import com.selbetor.ecgvideo.utils.PhotoUtils;
import com.selbetor.ecgvideo.utils.PreferUtils;
import com.selbetor.ecgvideo.utils.ToastUtil;
import com.selbetor.interfaces.NetWorkUtil;
import com.selbetor.interfaces.inter_register.SelbeTorPatient;
import com.selbetor.interfaces.inter_register.SelbeTorPatientUploadPhoto;
import com.selbetor.interfaces.inter_register.SelbeTorRegisteredUser;
import com.selbetor.interfaces.inter_third.SelbeTorHHAccount;
import com.selbetor.model.domain.enumutil.BloodType;
import com.selbetor.model.domain.model.AuthToken;
import com.selbetor.model.domain.model.HHAccount;
import com.selbetor.model.domain.model.Patient;
import com.selbetor.model.domain.model.PatientPhoto;
import com.selbetor.model.domain.model.PatientUploadPhoto;
import com.selbetor.model.domain.model.RegisteredUser;
import com.selbetor.model.domain.model.ResultPassHelper;
import com.selbetor.model.util.IDCardValidator;
import com.selbetor.model.util.RegexUtil;
import com.selbetor.model.util.ResUtils;
import com.selbetor.model.util.StatusBarUtil;
import com.selbetor.model.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;

import retrofit2.Response;

/**
 * 成员详情界面
 */
public class FamliyDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleName;
    private ImageView photoImg;
    private ImageView modifyImg;
    private EditText namET;
    private EditText nickET;
    private EditText idCardET;
    private EditText phonET;
    private Spinner bloodTypeSpinner;
    private Button saveBtn;
    private Button deletBtn;
    private Button uploadImgBtn;
    /**
     * ID number of the logged-in registered user, read from PreferUtils in onCreate; it keys the
     * HH member DAO, PatientDao and the selected-member preference, and marks the one member that
     * delete refuses to remove.
     */
    private String regIdCardNo;
    private String hhUserToken;

    /**
     * Member being shown, taken from the "Patient" Serializable extra; when it is null initData
     * leaves the form empty and getPhoto returns early, while save and delete read and modify it
     * directly.
     */
    private Patient patient;
    /**
     * Cached registered user from the application object; save and delete fetch it from the server
     * when it is null, and its patient list is edited in place before being sent back.
     */
    private RegisteredUser regiUser;
    private LinearLayout idCardLyt;

    private String name;
    private String phone;
    private String nick;
    /**
     * Failure text shown by the UPDATA_FAILED and DELETE_FAILED cases; worker threads write it and
     * the main thread reads it, and a failure path that sets no text leaves whatever value it last
     * held.
     */
    private String reson = "网络连接超时";
    /**
     * Raw spinner position, 0 to 4: 0 means no blood type and 1 to 4 mean A, B, AB and O, the same
     * mapping initData uses to set the spinner and onClick uses to write the patient.
     */
    private int bloodType; // BloodType 状态


    /**
     * Message codes handled in handler; every value must stay distinct because the switch routes
     * on them alone.
     */
    private final int UPDATA_SUCCESS = 100;
    private final int UPDATA_FAILED = 101;

    private final int DELETE_SUCCESS = 200;
    private final int DELETE_FAILED = 201;

    private final int PROFILEINFO_FILE_NULL = 22;  // 个人信息文件为空
    private final int SAVE_PROFILE_INFO_SUCCESS = 23;
    private final int SAVE_PROFILE_INFO_FAILED = 24;
    private final int USERPHOTO_OBATIAN_RESULT_SUCCESS = 26;
    private final int USERPHOTO_OBATIAN_RESULT_FAILED = 27;
    private final int UPLOAD_NOMALIMG_FAILED = 30;
    private final int UPLOAD_NOMALIMG_SUCCESS = 31;

    /**
     * Avatar record, first read from CacheManager and then replaced by the server copy;
     * uploadNewPhoto creates a new record when it is null and updates it otherwise.
     */
    private PatientPhoto patiPhoto;
    /**
     * Built by uploadNoamlPhoto just before uploadNomalImg runs, which reads it from this field,
     * so that order must be kept.
     */
    private PatientUploadPhoto patientUploadPhoto;

    /**
     * Picture chosen or taken, set in onActivityResult and consumed by whichever upload thread
     * starts next; the avatar and the general upload flows share it.
     */
    private Bitmap protraitBitmap;

    /**
     * Request codes 5000 to 5002 drive the avatar flow (pick or shoot, then crop), and 5003 and
     * 5004 tag the runtime permission requests.
     */
    private static final int CODE_GALLERY_REQUEST = 5000;
    private static final int CODE_CAMERA_REQUEST = 5001;
    private static final int CODE_RESULT_REQUEST = 5002;
    private static final int CAMERA_PERMISSIONS_REQUEST_CODE = 5003;
    private static final int STORAGE_PERMISSIONS_REQUEST_CODE = 5004;

    /**
     * Separate codes for the general upload flow, so onActivityResult can skip cropping and go
     * straight to the description dialog.
     */
    private static final int CODE_GALLERY_UPLOAD_REQUEST = 5100;
    private static final int CODE_CAMERA_UPLOAD_REQUEST = 5101;

    /**
     * Crop output size in pixels, passed with a 1:1 aspect ratio to PhotoUtils.cropImageUri, so
     * avatars come back as 240 by 240.
     */
    private static final int OUTPUT_X = 240;         // 剪切图片
    private static final int OUTPUT_Y = 240;         // 剪切图片

    /**
     * Kept in a field because the camera and crop cases in onActivityResult read it back instead
     * of using the returned Intent.
     */
    private Uri imageUri;                          //原图uri 即通过相机拍照后得到原生的图片uri
    private Uri cropImageUri;                      // 最终剪裁得到的图片uPri
    /**
     * Fixed paths in the external storage root; each capture or crop overwrites the same file, and
     * both upload threads delete the two files after sending.
     */
    private File fileUri = new File(Environment.getExternalStorageDirectory().getPath() + "/photo.jpg");
    private File fileCropUri = new File(Environment.getExternalStorageDirectory().getPath() + "/crop_photo.jpg");

    /**
     * False selects the avatar flow and true the general upload flow; onClick sets it before
     * changePhoto, and it is read again in the permission callback, so it must hold until the
     * picker returns.
     */
    private boolean photOrInfo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_famliy_detail);
        StatusBarUtil.INSTANCE.setStatusBar(this, false, ResUtils.INSTANCE.getColor(R.color.title_back_color), false);
        initView();
        // Preferences are read after initView but before initData so the form and the ID are ready
        // before the photo thread starts.
        regIdCardNo = PreferUtils.getIntance().getIdCardNo();
        hhUserToken = PreferUtils.getIntance().getHHUserToken(regIdCardNo);
        Intent intent = getIntent();
        regiUser = ECGVideoApplication.getInstance().getRegisterUser();
        patient = (Patient) intent.getSerializableExtra("Patient");
        // Needs the views bound by initView and the patient read from the Intent, so it must come
        // after both.
        initData();
        hideKeyboard();
    }

    private void initView() {
        titleName = (TextView) findViewById(R.id.title_name);
        photoImg = (ImageView) findViewById(R.id.famliydetail_photo);
        modifyImg = (ImageView) findViewById(R.id.famliydetail_photo_modify);
        namET = (EditText) findViewById(R.id.famliydetail_name);
        idCardET = (EditText) findViewById(R.id.famliydetail_idcardno);
        phonET = (EditText) findViewById(R.id.famliydetail_phone);
        nickET = (EditText) findViewById(R.id.famliydetail_nick);
        saveBtn = (Button) findViewById(R.id.famliydetail_save);
        deletBtn = (Button) findViewById(R.id.famliydetail_delete);
        uploadImgBtn = (Button) findViewById(R.id.famliydetail_uploadimg);
        bloodTypeSpinner = (Spinner) findViewById(R.id.famliydetail_bloodtype);
        idCardLyt = (LinearLayout) findViewById(R.id.famliydetail_idcardlyt);
        titleName.setText("详情");
    }

    /**
     * Wires the listeners, fills the form from patient, locks the identity fields, hides the
     * actions when offline and starts loading the avatar.
     */
    private void initData() {
        deletBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        modifyImg.setOnClickListener(this);
        uploadImgBtn.setOnClickListener(this);
        // The upload button starts hidden, and nothing in this class makes it visible again.
        uploadImgBtn.setVisibility(View.GONE);
        bloodTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the position unchanged; the mapping to BloodType happens only when
                // saving.
                bloodType = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        if (patient != null) {
            phonET.setText("" + patient.getCellPhone());
            namET.setText("" + patient.getName());
            // The ID row stays hidden unless IDCardValidator accepts the stored ID number.
            idCardLyt.setVisibility(View.GONE);
            if (IDCardValidator.isValidateIDCard(patient.getIdCardNo())) {
                idCardET.setText("" + patient.getIdCardNo());
                idCardLyt.setVisibility(View.VISIBLE);
            }
            // Name, ID and phone cannot be edited, so the values save reads back from them are
            // normally the patient's stored ones.
            idCardET.setEnabled(false);
            namET.setEnabled(false);
            phonET.setEnabled(false);
            // Maps the enum to a spinner position: for example BloodType.AB selects 3, and a null
            // blood type selects 0.
            if (patient.getBloodType() == null) {
                bloodTypeSpinner.setSelection(0);
            } else {
                if (patient.getBloodType() == BloodType.A) {
                    bloodTypeSpinner.setSelection(1);
                } else if (patient.getBloodType() == BloodType.B) {
                    bloodTypeSpinner.setSelection(2);
                } else if (patient.getBloodType() == BloodType.AB) {
                    bloodTypeSpinner.setSelection(3);
                } else if (patient.getBloodType() == BloodType.O) {
                    bloodTypeSpinner.setSelection(4);
                }
            }

            if (!TextUtils.isEmpty(patient.getNickName())) {
                nickET.setText(patient.getNickName());
            }
        }
        // With no connection, every action that needs the server is hidden; save and delete still
        // check the network again on each click.
        if (!CommUtils.isNetWorkConnected(this)) {
            saveBtn.setVisibility(View.GONE);
            deletBtn.setVisibility(View.GONE);
            modifyImg.setVisibility(View.GONE);
            uploadImgBtn.setVisibility(View.GONE);
        }
        getPhoto();
    }

    @Override
    protected void onStart() {
        super.onStart();
        hideKeyboard();
    }


    @Override
    public void onClick(View v) {
        // Saves the member: it checks the network, validates the name and phone, copies the form
        // into patient and sends an update on a worker thread.
        if (v == saveBtn) {
            if (!CommUtils.isNetWorkConnected(this)) {
                ToastUtil.showShort(this, "网络不可用");
                return;
            }
            name = namET.getText().toString().trim();
            phone = phonET.getText().toString().trim();
            nick = nickET.getText().toString().trim();
            // Validation runs in order (name, then blood type copied into patient, then phone), so
            // a bad phone returns after the patient object already carries the new blood type,
            // which is not sent.
            if (TextUtils.isEmpty(name)) {
                ToastUtil.showShort(this, "姓名不能为空");
                return;
            } else if (!StringUtil.verifyName(name)) {
                ToastUtil.showShort(this, "姓名应该是汉字或者英文字母");
                return;
            }
            // Position to enum: for example position 2 sets BloodType.B, and 0 clears the blood
            // type to null.
            if (bloodType == 1) {//A
                patient.setBloodType(BloodType.A);
            } else if (bloodType == 2) {//B
                patient.setBloodType(BloodType.B);
            } else if (bloodType == 3) {//AB
                patient.setBloodType(BloodType.AB);
            } else if (bloodType == 4) {//O
                patient.setBloodType(BloodType.O);
            } else if (bloodType == 0) {
                patient.setBloodType(null);
            }

            if (TextUtils.isEmpty(phone)) {
                ToastUtil.showShort(this, "手机号不能为空");
                return;
            } else if (!RegexUtil.phone(phone)) {
                ToastUtil.showShort(this, "手机号码有误");
                return;
            }
            // An empty nickname is stored as an empty string, never as null.
            if (TextUtils.isEmpty(nick)) {
                patient.setNickName("");
            } else {
                patient.setNickName(nick);
            }

            patient.setCellPhone(phone);
            patient.setName(name);

            // Shown before the thread starts; every path of the thread posts UPDATA_SUCCESS or
            // UPDATA_FAILED, and the handler dismisses it in both cases.
            loaDialog.show();
            new Thread(() -> {
                try {
                    // A token is refreshed for each request, and its access token is sent with the
                    // NetWorkUtil.bear prefix.
                    AuthToken token = CommUtils.refreshToken();

                    // With no cached user, it is fetched by regIdCardNo and cached in the
                    // application before the patient update.
                    if (regiUser == null) {
                        Response<RegisteredUser> response2 = NetWorkUtil.getInstance().create(SelbeTorRegisteredUser.class).getRegisteredUser(NetWorkUtil.bear + token.getAccess_token(), regIdCardNo).execute();
                        regiUser = response2.body();
                        if (regiUser != null) {
                            ECGVideoApplication.getInstance().setRegisterUser(regiUser, true);
                        }
                    }

                    Response<Patient> response = NetWorkUtil.getInstance().create(SelbeTorPatient.class)
                            .updatePatient(NetWorkUtil.bear + token.getAccess_token(), patient).execute();

                    // A non-2xx reply gives a server-error reason and posts the failure without
                    // touching the cached user.
                    if (!response.isSuccessful()) {
                        reson = "服务器内部错误";
                        handler.sendEmptyMessage(UPDATA_FAILED);
                        return;
                    }

                    // Replaces the old entry in the cached patient list with the server's returned
                    // copy; List.remove matches by Patient.equals, so if no element matches, the
                    // new copy is only appended.
                    if (regiUser != null) {
                        regiUser.getPatients().remove(patient);
                        regiUser.getPatients().add(response.body());
                        ECGVideoApplication.getInstance().setRegisterUser(regiUser, true);
                    }
                    handler.sendEmptyMessage(UPDATA_SUCCESS);
                } catch (Exception e) {
                    e.printStackTrace();
                    ResultPassHelper resultPassHelper = ParseExcepiton.parsException(e);
                    reson = resultPassHelper.getValue();
                    if ("oauth_token_error".equals(resultPassHelper.getValue())) {
                        reson = "您的登录信息已失效，请退出后重新登录";
                    }
                    handler.sendEmptyMessage(UPDATA_FAILED);
                }
            }).start();
        }

        if (v == deletBtn) {
            if (!CommUtils.isNetWorkConnected(this)) {
                ToastUtil.showShort(this, "网络不可用");
                return;
            }
            // The member whose ID equals the logged-in user's own ID cannot be deleted.
            if (regIdCardNo.equals(patient.getIdCardNo())) {
                ToastUtil.showShort(this, "该成员不能删除");
                return;
            }
            // Only the positive button calls deleteMember; cancelling just closes the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("友情提示");
            builder.setMessage("您确定要删除该成员？");
            builder.setPositiveButton("确定", (dialog, which) -> deleteMember());
            builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
            builder.show();
        }

        // Avatar flow: the picked image is cropped and stored as the member's photo.
        if (modifyImg == v) {
            //上传头像
            photOrInfo = false;
            changePhoto("上传头像");
        }
        // General upload flow: the picked image is sent with a description and no crop.
        if (uploadImgBtn == v) {
            //上传普通图片
            photOrInfo = true;
            changePhoto("上传图片");
        }
    }

    /**
     * Removes the member on the server by uploading the registered user with the patient taken out
     * of its list, rolls the local list back on failure, then clears local state and posts
     * DELETE_SUCCESS or DELETE_FAILED.
     */
    private void deleteMember() {
        loaDialog.show();
        new Thread(() -> {
            // regUser becomes non-null only when the server returns the updated user; removed
            // records whether the local list was changed, so it can be undone.
            RegisteredUser regUser = null;
            boolean removed = false;
            try {
                AuthToken token = CommUtils.refreshToken();
                SelbeTorRegisteredUser regUserUrl = NetWorkUtil.getInstance().create(SelbeTorRegisteredUser.class);

                if (regiUser == null) {
                    Response<RegisteredUser> response;
                    response = regUserUrl.getRegisteredUser(NetWorkUtil.bear + token.getAccess_token(), regIdCardNo).execute();
                    if (response.isSuccessful()) {
                        regiUser = response.body();
                        if (regiUser != null) {
                            ECGVideoApplication.getInstance().setRegisterUser(regiUser, true);
                        }
                    }
                }

                // 如果是合并的成员，先去掉
                if (HHFamliyMemberDao.getInstance(regIdCardNo).getHHFamilyMemberById(patient.getIdCardNo()) != null) {
                    // A member listed in HHFamliyMemberDao is first removed through
                    // SelbeTorHHAccount, and the returned account is cached; only after that call
                    // succeeds is the patient removed and the user updated, so a failed HH call
                    // leaves regUser null and posts DELETE_FAILED.
                    HHAccount account = null;
                    Response<HHAccount> response;
                    response = NetWorkUtil.getInstance().create(SelbeTorHHAccount.class).deleteHHMember(NetWorkUtil.bear + token.getAccess_token(), patient.getIdCardNo(), regIdCardNo).execute();
                    if (response.isSuccessful()) {
                        account = response.body();
                        if (account != null) {
                            ECGVideoApplication.getInstance().setHhAccount(account);
                        }
                        removed = regiUser.getPatients().remove(patient);
                        regUser = regUserUrl.updateRegisteredUser(NetWorkUtil.bear + token.getAccess_token(), regiUser, true, null).execute().body();
                    }
                } else {
                    // The inner catch records the reason for a failed user update, then falls
                    // through to the rollback check below.
                    try {
                        removed = regiUser.getPatients().remove(patient);
                        Response<RegisteredUser> response = regUserUrl.updateRegisteredUser(NetWorkUtil.bear + token.getAccess_token(), regiUser, true, null).execute();
                        regUser = response.body();
                    } catch (Exception e) {
                        e.printStackTrace();
                        ResultPassHelper resultPassHelper = ParseExcepiton.parsException(e);
                        reson = resultPassHelper.getValue();
                        if ("oauth_token_error".equals(resultPassHelper.getValue())) {
                            reson = "您的登录信息已失效，请退出后重新登录";
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                ResultPassHelper resultPassHelper = ParseExcepiton.parsException(e);
                reson = resultPassHelper.getValue();
                if ("oauth_token_error".equals(resultPassHelper.getValue())) {
                    reson = "您的登录信息已失效，请退出后重新登录";
                }
            }

            // Rollback: for example, if the update throws after the patient was removed, removed
            // is true and regUser is null, so the patient is appended back to the cached list and
            // DELETE_FAILED is posted.
            if (regUser == null) {
                if (removed) {
                    regiUser.getPatients().add(patient);
                }
                handler.sendEmptyMessage(DELETE_FAILED);
                return;
            }

            // The server's returned user replaces the cached one and is stored in the application.
            regiUser = regUser;
            ECGVideoApplication.getInstance().setRegisterUser(regiUser, true);
            // If the deleted member was the selected one, the selection moves to the user's own
            // ID, but only when PatientDao holds a patient for that ID.
            String selectedPatid = PreferUtils.getIntance().getSelectedPatid(regIdCardNo);
            if (selectedPatid.equals(patient.getIdCardNo())) {
                PatientDao patientDao = PatientDao.getInstance(regIdCardNo);
                // This local variable hides the field; the deletePatient call below uses the field
                // again, meaning the member being deleted.
                Patient patient = patientDao.getPatientByPatid(regIdCardNo);
                if (patient != null) {
                    PreferUtils.getIntance().setSelectedPatid(regIdCardNo, regIdCardNo);
                }
            }
            // Removes the deleted member's local record by its ID number.
            PatientDao.getInstance(regIdCardNo).deletePatient(patient.getIdCardNo());
            handler.sendEmptyMessage(DELETE_SUCCESS);
        }).start();


    }

    /**
     * Runs on the thread that built the activity, the main thread, and turns worker results into
     * UI changes. Cases that show dialogs return early once the activity is finishing, while the
     * two photo-load cases skip that check.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATA_SUCCESS:
                    if (isFinishing()) {
                        return;
                    }
                    loaDialog.dismiss();
                    ToastUtil.showShort(FamliyDetailActivity.this, "更新成功！");
                    // RESULT_OK tells the calling screen the member changed before this screen
                    // closes.
                    setResult(RESULT_OK);
                    finish();
                    break;
                case UPDATA_FAILED:
                    if (isFinishing()) {
                        return;
                    }
                    loaDialog.dismiss();
                    noticeDialog("修改失败：" + reson);
                    break;
                case DELETE_SUCCESS:
                    if (isFinishing()) {
                        return;
                    }
                    loaDialog.dismiss();
                    ToastUtil.showShort(FamliyDetailActivity.this, "删除成功！");
                    setResult(RESULT_OK);
                    finish();
                    break;
                case DELETE_FAILED:
                    if (isFinishing()) {
                        return;
                    }
                    loaDialog.dismiss();
                    noticeDialog("删除失败：" + reson);
                    break;
                case PROFILEINFO_FILE_NULL:
                    if (isFinishing()) {
                        return;
                    }
                    loaDialog.dismiss();
                    noticeDialog("没有得到图片");
                    break;
                case SAVE_PROFILE_INFO_SUCCESS:
                    if (isFinishing()) {
                        return;
                    }
                    loaDialog.dismiss();
                    Bitmap bitmap;
                    // Decodes the bytes that uploadNewPhoto just stored in patiPhoto and shows
                    // them as a circle.
                    bitmap = BitmapFactory.decodeByteArray(patiPhoto.getPhoto(), 0, patiPhoto.getPhoto().length);
                    ImageUtil.createCircleImage(photoImg, bitmap, photoImg.getMeasuredHeight(), true);
                    ToastUtil.showShort(FamliyDetailActivity.this, "头像上传成功");
                    break;
                case SAVE_PROFILE_INFO_FAILED:
                    if (isFinishing()) {
                        return;
                    }
                    loaDialog.dismiss();
                    noticeDialog("头像上传失败");
                    break;
                // Shows the avatar loaded by getPhoto, sized to the view's measured width.
                case USERPHOTO_OBATIAN_RESULT_SUCCESS:
                    Bitmap bitmap1;
                    bitmap1 = BitmapFactory.decodeByteArray(patiPhoto.getPhoto(), 0, patiPhoto.getPhoto().length);
                    ImageUtil.createCircleImage(photoImg, bitmap1, photoImg.getMeasuredWidth(), true);
                    break;
                case USERPHOTO_OBATIAN_RESULT_FAILED:
                    if (patiPhoto != null) {
                        Bitmap bitmap2 = BitmapFactory.decodeByteArray(patiPhoto.getPhoto(), 0, patiPhoto.getPhoto().length);
                        ImageUtil.createCircleImage(photoImg, bitmap2, photoImg.getMeasuredWidth(), true);
                    }
                    break;
                case UPLOAD_NOMALIMG_FAILED:
                    if (isFinishing()) {
                        return;
                    }
                    loaDialog.dismiss();
                    noticeDialog("图片上传失败");
                    break;
                case UPLOAD_NOMALIMG_SUCCESS:
                    if (isFinishing()) {
                        return;
                    }
                    loaDialog.dismiss();
                    ToastUtil.showShort(FamliyDetailActivity.this, "图片上传成功");
                    break;
            }
        }
    };

    //获取头像
    private void getPhoto() {
        // The cache key and the server request both need the member's ID number, so nothing is
        // loaded without it.
        if (patient == null || patient.getIdCardNo() == null) {
            return;
        }
        // The cached avatar is read first, under the same "reg_pati" plus ID key that
        // uploadNewPhoto writes.
        patiPhoto = (PatientPhoto) CacheManager.readObject(this, "reg_pati" + patient.getIdCardNo());
        new Thread(new Runnable() {
            @Override
            public void run() {
                getPatiPhoto();
                Message message = new Message();
                // getPatiPhoto leaves the cached copy in place when the request throws, and sets
                // the field to null when the server returns no body; any non-null result is cached
                // again and shown.
                if (patiPhoto != null) {
                    CacheManager.saveObject(FamliyDetailActivity.this, patiPhoto, "reg_pati" + patient.getIdCardNo());
                    message.what = USERPHOTO_OBATIAN_RESULT_SUCCESS;
                } else {
                    message.what = USERPHOTO_OBATIAN_RESULT_FAILED;
                }
                handler.sendMessage(message);
            }
        }).start();
    }


    /**
     * Offers album (index 0) or camera (index 1), matching the which values tested in
     * imageChooseItem.
     */
    public void changePhoto(String title) {
        CharSequence[] items = {getString(R.string.img_from_album), getString(R.string.img_from_camera)};
        imageChooseItem(title, items);
    }

    public void imageChooseItem(String title, CharSequence[] items) {
        AlertDialog dlg = new AlertDialog.Builder(this).setTitle(title).setIcon(android.R.drawable.btn_star).setItems(items, (dialog, which) -> {
            if (which == 0) {
                //相册
                autoObtainStoragePermission();
            } else if (which == 1) {
                //摄像头
                autoObtainCameraPermission();
            }
        }).create();
        dlg.show();
    }

    /**
     * 动态获取相机权限
     */
    private void autoObtainCameraPermission() {
        // The camera path needs both CAMERA and READ_EXTERNAL_STORAGE; if either is missing, both
        // are requested under CAMERA_PERMISSIONS_REQUEST_CODE and the camera opens from
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(FamliyDetailActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(FamliyDetailActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {//已有权限
            //调用相机拍照
            if (hasSdcard()) {
                imageUri = Uri.fromFile(fileUri);
                //通过FileProvider创建一个content类型的Uri
                imageUri = FileProvider.getUriForFile(FamliyDetailActivity.this, "com.selbetor.ecgvideo.fileprovider", fileUri);
                if (photOrInfo) {
                    PhotoUtils.takePicture(this, imageUri, CODE_CAMERA_UPLOAD_REQUEST);
                } else {
                    PhotoUtils.takePicture(this, imageUri, CODE_CAMERA_REQUEST);
                }
            } else {
                ToastUtil.showShort(FamliyDetailActivity.this, "设备没有SD卡！");
            }
        } else {
            // The rationale toast appears only when the user has already denied the camera once.
            if (ActivityCompat.shouldShowRequestPermissionRationale(FamliyDetailActivity.this, Manifest.permission.CAMERA)) {
                ToastUtil.showShort(FamliyDetailActivity.this, "您已经拒绝过一次");
            }
            ActivityCompat.requestPermissions(FamliyDetailActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, CAMERA_PERMISSIONS_REQUEST_CODE);//自己申请权限
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CAMERA_PERMISSIONS_REQUEST_CODE:
                // Only the first grant result, the CAMERA permission, is checked before starting
                // the camera.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//允许权限，有调起相机拍照。
                    if (hasSdcard()) {
                        imageUri = Uri.fromFile(fileUri);
                        //通过FileProvider创建一个content类型的Uri
                        imageUri = FileProvider.getUriForFile(FamliyDetailActivity.this, "com.selbetor.ecgvideo.fileprovider", fileUri);
                        if (photOrInfo) {
                            PhotoUtils.takePicture(this, imageUri, CODE_CAMERA_UPLOAD_REQUEST);
                        } else {
                            PhotoUtils.takePicture(this, imageUri, CODE_CAMERA_REQUEST);
                        }
                    } else {
                        ToastUtil.showShort(FamliyDetailActivity.this, "设备没有SD卡！");
                    }
                } else {
                    ToastUtil.showShort(FamliyDetailActivity.this, "请允许打开相机！！");
                }
                break;
            // This request is issued only below Android R; from R on, storage access goes through
            // the settings screen in requestPermission.
            case STORAGE_PERMISSIONS_REQUEST_CODE: //调用系统相册申请Sdcard权限回调
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (photOrInfo) {
                        PhotoUtils.openPic(this, CODE_GALLERY_UPLOAD_REQUEST);
                    } else {
                        PhotoUtils.openPic(this, CODE_GALLERY_REQUEST);
                    }
                } else {
                    ToastUtil.showShort(FamliyDetailActivity.this, "请允许访问SDCard！！");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the temporary files and protraitBitmap keep
        // their earlier values.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // The gallery avatar path turns the picked content Uri into a file path, wraps it
                // in a FileProvider Uri and crops it 1:1 to 240 by 240 into fileCropUri; the crop
                // result returns as CODE_RESULT_REQUEST.
                case CODE_GALLERY_REQUEST:
                    if (hasSdcard()) {
                        cropImageUri = Uri.fromFile(fileCropUri);
                        Uri newUri = Uri.parse(PhotoUtils.getPath(this, data.getData()));
                        PhotoUtils.cropImageUri(this, FileProvider.getUriForFile(FamliyDetailActivity.this, "com.selbetor.ecgvideo.fileprovider", new File(newUri.getPath())), cropImageUri, 1, 1, OUTPUT_X, OUTPUT_Y, CODE_RESULT_REQUEST);
                    } else {
                        ToastUtil.showShort(FamliyDetailActivity.this, "设备没有SD卡！");
                    }
                    break;
                case CODE_CAMERA_REQUEST:
                    // The camera has already written its photo to imageUri, which is cropped the
                    // same way as a gallery pick.
                    cropImageUri = Uri.fromFile(fileCropUri);
                    PhotoUtils.cropImageUri(this, imageUri, cropImageUri, 1, 1, OUTPUT_X, OUTPUT_Y, CODE_RESULT_REQUEST);
                    break;
                // The upload flow skips cropping and reads the full photo, then asks for a
                // description.
                case CODE_CAMERA_UPLOAD_REQUEST:
                    protraitBitmap = PhotoUtils.getBitmapFromUri(imageUri, this);
                    uploadTitle();
                    break;
                // The cropped file is decoded and sent as the new avatar.
                case CODE_RESULT_REQUEST:
                    protraitBitmap = PhotoUtils.getBitmapFromUri(cropImageUri, this);
                    uploadNewPhoto();
                    break;
                // The gallery upload path decodes the picked image straight away, without
                // cropping.
                case CODE_GALLERY_UPLOAD_REQUEST:
                    if (hasSdcard()) {
                        cropImageUri = Uri.fromFile(fileCropUri);
                        Uri newUri = Uri.parse(PhotoUtils.getPath(this, data.getData()));
                        protraitBitmap = PhotoUtils.getBitmapFromUri(FileProvider.getUriForFile(FamliyDetailActivity.this, "com.selbetor.ecgvideo.fileprovider", new File(newUri.getPath())), this);
                        uploadTitle();
                    } else {
                        ToastUtil.showShort(FamliyDetailActivity.this, "设备没有SD卡！");
                    }
                    break;
                // Request code 2209 checks all-files access on API 30 and above and only shows a
                // toast when it is missing, then crops imageUri as in the camera case.
                case 2209:
                    if (Build.VERSION.SDK_INT >= 30) {
                        if (!Environment.isExternalStorageManager()) {
                            Toast.makeText(this, "Allow permission for storage access!", Toast.LENGTH_SHORT).show();
                        }
                    }
                    cropImageUri = Uri.fromFile(fileCropUri);
                    PhotoUtils.cropImageUri(this, imageUri, cropImageUri, 1, 1, OUTPUT_X, OUTPUT_Y, CODE_RESULT_REQUEST);
                    break;
            }
        }
    }


    /**
     * 动态申请SDCard权限 相册打开
     */
    private void autoObtainStoragePermission() {
        // On Android R and above "permission" means all-files access; below R it means
        // READ_EXTERNAL_STORAGE.
        if (isCheckPermission()) {//已有权限
            if (photOrInfo) {
                PhotoUtils.openPic(this, CODE_GALLERY_UPLOAD_REQUEST);
            } else {
                PhotoUtils.openPic(this, CODE_GALLERY_REQUEST);
            }
        } else {//申请权限
            requestPermission();
        }
    }

    private void requestPermission() {
        // Opens the app's all-files access settings page with code 2296; no case in
        // onActivityResult handles that code, so the picker opens only on the user's next tap once
        // access is on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                //Android R上申请权限
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // The package URI points the settings page at this app's own entry.
                intent.setData(Uri.parse(String.format("package:%s", getApplicationContext().getPackageName())));
                startActivityForResult(intent, 2296);
            } catch (Exception e) {
                //打不开本应用的设置页时改用通用的所有文件访问设置页
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                startActivityForResult(intent, 2296);
            }
        } else {
            // Below R the answer arrives in onRequestPermissionsResult under
            // STORAGE_PERMISSIONS_REQUEST_CODE, which then opens the picker.
            ActivityCompat.requestPermissions(FamliyDetailActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSIONS_REQUEST_CODE);

        }
    }

    private boolean isCheckPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        } else {
            return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * True only when external storage is mounted, the state needed to write the photo files.
     */
    public static boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Compresses protraitBitmap and creates or updates the member's avatar on a worker thread,
     * then deletes the temporary files, refreshes the cache and posts the outcome to handler.
     */
    private void uploadNewPhoto() {
        if (loaDialog != null) {
            loaDialog.setLoadText("正在上传头像···");
            loaDialog.show();
        }
        new Thread() {
            @Override
            public void run() {
                PatientPhoto patientPhoto = null;
                // No decoded picture means nothing to send; the handler reports that no image was
                // obtained.
                if (protraitBitmap == null) {
                    handler.sendEmptyMessage(PROFILEINFO_FILE_NULL);
                    return;
                }
                try {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // JPEG at quality 30 keeps the upload small; the bytes go into patiPhoto.
                    protraitBitmap.compress(Bitmap.CompressFormat.JPEG, 30, stream);
                    // With no existing record a new PatientPhoto tagged with the member's ID is
                    // created on the server; otherwise the existing record gets the new bytes and
                    // is updated, so those bytes are in memory before the server confirms.
                    if (patiPhoto == null) {
                        patiPhoto = new PatientPhoto();
                        patiPhoto.setIdCardNo(patient.getIdCardNo());
                        patiPhoto.setPhoto(stream.toByteArray());
                        patientPhoto = uploadPatiPhoto(patiPhoto);
                    } else {
                        patiPhoto.setPhoto(stream.toByteArray());
                        patientPhoto = updataPatiPhoto();
                    }
                    // 上传了以后
                    if (fileCropUri != null && fileCropUri.exists()) {
                        fileCropUri.delete();
                    }
                    if (fileUri != null && fileUri.exists()) {
                        fileUri.delete();
                    }
                    if (patientPhoto == null) {
                        handler.sendEmptyMessage(SAVE_PROFILE_INFO_FAILED);
                        return;
                    }
                    // The cache gets the local patiPhoto with its new bytes, not the object the
                    // server returned.
                    CacheManager.deleteCache(FamliyDetailActivity.this, "reg_pati" + patient.getIdCardNo());
                    CacheManager.saveObject(FamliyDetailActivity.this, patiPhoto, "reg_pati" + patient.getIdCardNo());
                    handler.sendEmptyMessage(SAVE_PROFILE_INFO_SUCCESS);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(SAVE_PROFILE_INFO_FAILED);
                }
            }
        }.start();
    }

    /**
     * Collects a description for the picked picture; the positive button passes the trimmed text,
     * which may be empty, to uploadNoamlPhoto.
     */
    private void uploadTitle() {
        final View view = getLayoutInflater().inflate(R.layout.dialog_input,
                (ViewGroup) findViewById(R.id.dialog_input_lyt));
        final EditText contentEdit = (EditText) view.findViewById(R.id.dialog_input_content);
        AlertDialog dlg = new AlertDialog.Builder(this).setTitle("上传图片的详述").setIcon(android.R.drawable.btn_star).setView(view).setPositiveButton("确定", (dialog, which) -> {
            //添加点击事件
            uploadNoamlPhoto(contentEdit.getText().toString().trim());
        }).setNegativeButton("取消", (dialog, which) -> {
            //添加点击事件
            dialog.dismiss();
        }).create();
        dlg.show();
    }

    /**
     * Scales, compresses and uploads protraitBitmap with its description on a worker thread, then
     * deletes the temporary files and posts the outcome.
     */
    private void uploadNoamlPhoto(String title) {
        if (loaDialog != null) {
            loaDialog.setLoadText("正在上传图片···");
            loaDialog.show();
        }
        new Thread() {
            @Override
            public void run() {
                if (protraitBitmap == null) {
                    handler.sendEmptyMessage(PROFILEINFO_FILE_NULL);
                    return;
                }
                try {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // Unlike the avatar, the picture is first scaled by PhotoUtils.imageScale and
                    // then compressed at JPEG quality 30.
                    protraitBitmap = PhotoUtils.imageScale(protraitBitmap);
                    protraitBitmap.compress(Bitmap.CompressFormat.JPEG, 30, stream);
                    patientUploadPhoto = new PatientUploadPhoto();
                    // Uploads are tied to the member's record id, while avatars use the ID number.
                    patientUploadPhoto.setPatientId(patient.getId());
                    patientUploadPhoto.setDescription(title);
                    patientUploadPhoto.setPhoto(stream.toByteArray());

                    ResultPassHelper resultPassHelper = null;
                    resultPassHelper = uploadNomalImg();

                    //释放
                    if (fileCropUri != null && fileCropUri.exists()) {
                        fileCropUri.delete();
                    }
                    if (fileUri != null && fileUri.exists()) {
                        fileUri.delete();
                    }

                    // Success requires a reply whose name is exactly "success"; a null reply or
                    // any other name counts as a failure.
                    if (resultPassHelper == null || !"success".equals(resultPassHelper.getName())) {
                        handler.sendEmptyMessage(UPLOAD_NOMALIMG_FAILED);
                        return;
                    }
                    handler.sendEmptyMessage(UPLOAD_NOMALIMG_SUCCESS);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(UPLOAD_NOMALIMG_FAILED);
                }
            }
        }.start();
    }

    /**
     * Blocks on the network, so it must run off the main thread; a non-2xx reply sets patiPhoto to
     * null, as Retrofit gives no body then, while an exception leaves the field unchanged.
     */
    private void getPatiPhoto() {
        try {
            AuthToken token = CommUtils.refreshToken();
            Response<PatientPhoto> response = NetWorkUtil.getInstance().create(SelbeTorPatient.class).getPatientPhotoById(NetWorkUtil.bear + token.getAccess_token(), patient.getIdCardNo()).execute();
            patiPhoto = response.body();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the server's created record, or null on any failure; the caller passes the patiPhoto
     * field itself.
     */
    private PatientPhoto uploadPatiPhoto(PatientPhoto patiPhoto) {
        PatientPhoto patiPhotos = null;
        try {
            AuthToken token = CommUtils.refreshToken();
            Response<PatientPhoto> response = NetWorkUtil.getInstance().create(SelbeTorPatient.class).createPatientPhoto(NetWorkUtil.bear + token.getAccess_token(), patiPhoto).execute();
            patiPhotos = response.body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return patiPhotos;
    }

    /**
     * Sends the patiPhoto field and returns the server's copy, or null on any failure.
     */
    private PatientPhoto updataPatiPhoto() {
        PatientPhoto patientPhoto = null;
        try {
            AuthToken token = CommUtils.refreshToken();
            Response<PatientPhoto> response = NetWorkUtil.getInstance().create(SelbeTorPatient.class).updataPatientPhoto(NetWorkUtil.bear + token.getAccess_token(), patiPhoto).execute();
            patientPhoto = response.body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return patientPhoto;
    }

    /**
     * Reads the patientUploadPhoto field, so it must be filled first; returns the server's result,
     * or null on an exception or a missing body.
     */
    private ResultPassHelper uploadNomalImg() {
        ResultPassHelper resultPassHelper = null;
        try {
            AuthToken token = CommUtils.refreshToken();
            Response<ResultPassHelper> response = NetWorkUtil.getInstance().create(SelbeTorPatientUploadPhoto.class).createPhoto(NetWorkUtil.bear + token.getAccess_token(), patientUploadPhoto).execute();
            resultPassHelper = response.body();
        } catch (Exception e) {
            resultPassHelper = null;
        }
        return resultPassHelper;
    }

    /**
     * Closes without setting a result, so the caller receives RESULT_CANCELED.
     */
    public void onBack(View vv) {
        finish();
    }
}
