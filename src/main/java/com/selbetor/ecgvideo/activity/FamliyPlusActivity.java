/*
 * Adds a family member for the logged-in registered user in two stages on one screen. First, an
 * ID-card lookup decides whether the member already exists. Then a validated form creates or
 * updates that patient, binds it to the user and, when a stored HH token exists, adds the member
 * there too. Each network step runs on a plain worker thread that writes shared fields such as
 * patient, isCreate and reason, then posts a code to handler, which updates views on the main
 * thread. After a successful save the photo button appears, and a chosen photo goes through a
 * permission check, camera or gallery, a square crop and an upload keyed by the saved patient's ID
 * card.
 */
package com.selbetor.ecgvideo.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;

import com.selbetor.ecgvideo.BaseActivity;
import com.selbetor.ecgvideo.ECGVideoApplication;
import com.selbetor.ecgvideo.R;
import com.selbetor.ecgvideo.utils.CacheManager;
import com.selbetor.ecgvideo.utils.CommUtils;
import com.selbetor.ecgvideo.utils.ImageUtil;
import com.selbetor.ecgvideo.utils.ParseExcepiton;
import com.selbetor.ecgvideo.utils.PhotoUtils;
import com.selbetor.ecgvideo.utils.PreferUtils;
import com.selbetor.ecgvideo.utils.ToastUtil;
import com.selbetor.interfaces.NetWorkUtil;
import com.selbetor.interfaces.inter_register.SelbeTorPatient;
import com.selbetor.interfaces.inter_register.SelbeTorRegisteredUser;
import com.selbetor.interfaces.inter_third.SelbeTorHHAccount;
import com.selbetor.model.domain.enumutil.Gender;
import com.selbetor.model.domain.model.AuthToken;
import com.selbetor.model.domain.model.HHAccount;
import com.selbetor.model.domain.model.Patient;
import com.selbetor.model.domain.model.PatientPhoto;
import com.selbetor.model.domain.model.RegisteredUser;
import com.selbetor.model.domain.model.ResultPassHelper;
import com.selbetor.model.util.DateUtils;
import com.selbetor.model.util.IDCardValidator;
import com.selbetor.model.util.RegexUtil;
import com.selbetor.model.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.ParseException;

import retrofit2.Response;

/**
 * 添加成员界面
 */
public class FamliyPlusActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleName;
    private EditText nickET, idCardET, namET, phonET;
    private Button saveBtn, checkBtn;
    private ImageView photoIMG, modifyIMG;
    /**
     * Holds the patient found by the lookup or, after a save, the server's returned copy.
     * uploadNewPhoto reads its ID card, so it must be set before any photo upload.
     */
    private Patient patient;
    /**
     * Registered user taken from the application at creation. The save thread fetches it again
     * when it is null, and appends each newly bound patient to its list.
     */
    private RegisteredUser regiUser;
    /**
     * reason is filled by worker threads just before they post a failure code, and handler shows
     * it. An empty hhUserToken means the HH member step is skipped. regIdCardNo identifies the
     * logged-in user for user lookup and binding.
     */
    private String name, nick, idCardNo, phone, reason, hhUserToken, regIdCardNo, checkIdCN;

    /**
     * Message codes posted to handler and only compared in its switch, so each value must differ
     * from the others.
     */
    private final int SAVE_SUCCESS = 100;
    private final int SAVE_FAILED = 101;
    private final int SAVE_TIMEOUT = 300;
    private final int OBTAIN_PATIENT_SUCCESS = 600;
    private final int OBTAIN_PATIENT_FAILED = 601;
    private final int OBTAIN_PATIENT_EXCEPTION = 604;
    private final int PROFILEINFO_FILE_NULL = 22;
    private final int SAVE_PROFILE_INFO_SUCCESS = 23;
    private final int SAVE_PROFILE_INFO_FAILED = 24;
    private final int USERPHOTO_OBATIAN_RESULT_SUCCESS = 26;
    private final int USERPHOTO_OBATIAN_RESULT_FAILED = 27;
    /**
     * Set true when the ID-card lookup finds an existing patient; save then edits that fetched
     * object and calls updatePatient instead of registerPatient. Nothing on this screen resets it
     * to false.
     */
    private boolean isCreate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_famliy_plus);
        // Must be read before the HH token, because that token is looked up by this ID card
        // number.
        regIdCardNo = PreferUtils.getIntance().getIdCardNo();
        regiUser = ECGVideoApplication.getInstance().getRegisterUser();
        hhUserToken = PreferUtils.getIntance().getHHUserToken(regIdCardNo);
        initView();
        this.hideKeyboard();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the keyboard is also hidden when the screen comes back from the
        // camera, gallery or crop activities.
        this.hideKeyboard();
    }

    /**
     * Public with a single View parameter, so it can serve as an android:onClick target; it only
     * closes the screen.
     */
    public void onBack(View view) {
        finish();
    }

    private void initView() {
        titleName = findViewById(R.id.title_name);
        namET = findViewById(R.id.famliyplus_name);
        idCardET = findViewById(R.id.famliyplus_idcardno);
        phonET = findViewById(R.id.famliyplus_phone);
        nickET = findViewById(R.id.famliyplus_nick);
        saveBtn = findViewById(R.id.famliyplus_save);
        photoIMG = findViewById(R.id.famliyplus_photo);
        modifyIMG = findViewById(R.id.famliyplus_photo_modify);
        scrollView = findViewById(R.id.famliyplus_patinfo);
        checkLyt = findViewById(R.id.famliyplus_checklyt);
        checkBtn = findViewById(R.id.famliyplus_checkbtn);
        checkIdCardET = findViewById(R.id.famliyplus_checkidcardno);

        saveBtn.setOnClickListener(this);
        checkBtn.setOnClickListener(this);
        modifyIMG.setOnClickListener(this);

        // The photo button stays hidden until a save succeeds, since a photo upload needs the
        // saved patient's ID card.
        modifyIMG.setVisibility(View.GONE);
        titleName.setText("添加成员");
    }

    @Override
    public void onClick(View view) {
        // These are separate ifs rather than else-if; a given view matches at most one of them.
        if (modifyIMG == view) {
            changePhoto();
        }
        if (checkBtn == view) {
            if (!CommUtils.isNetWorkConnected(this)) {
                ToastUtil.showShort(this, "网络不可用");
                return;
            }

            // Only the lookup field is read here. After the lookup, the form's own ID-card field
            // is filled from this value and locked.
            checkIdCN = checkIdCardET.getText().toString().trim();

            if (TextUtils.isEmpty(checkIdCN)) {
                ToastUtil.showShort(this, "身份证号不能为空");
                return;
            }

            if (!IDCardValidator.isValidateIDCard(checkIdCN)) {
                ToastUtil.showShort(this, "身份证号不符合规则");
                return;
            }

            // The loading dialog stays up until handler receives one of the three OBTAIN_PATIENT
            // codes.
            loaDialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        //刷新API客服端标识
                        AuthToken authToken = CommUtils.refreshToken();
                        // 按身份证号查询成员是否已存在
                        SelbeTorPatient selbeTorPatient = NetWorkUtil.getInstance().create(SelbeTorPatient.class);
                        // The header is the NetWorkUtil.bear prefix plus the freshly refreshed
                        // access token. Under Retrofit an error status also gives a null body,
                        // which is treated the same as not found.
                        Response<Patient> response = selbeTorPatient.getPatient(NetWorkUtil.bear + authToken.getAccess_token(), checkIdCN).execute();
                        Patient patient = response.body();
                        if (patient == null) {
                            //未查到该成员，可以新建
                            handler.sendEmptyMessage(OBTAIN_PATIENT_FAILED);
                        } else {
                            //成员已存在，保存时改为更新
                            isCreate = true;
                            // Written on the worker thread before the message is posted, so
                            // handler sees the fetched patient when it fills the form.
                            FamliyPlusActivity.this.patient = patient;
                            //获取数据成功
                            handler.sendEmptyMessage(OBTAIN_PATIENT_SUCCESS);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure, including the token refresh, is mapped to a
                        // ResultPassHelper whose value becomes the shown message. The token-error
                        // value is replaced by a re-login prompt.
                        ResultPassHelper resultPassHelper = ParseExcepiton.parsException(e);
                        reason = resultPassHelper.getValue();
                        if ("oauth_token_error".equals(resultPassHelper.getValue())) {
                            reason = "您的登录信息已失效，请退出后重新登录";
                        }
                        handler.sendEmptyMessage(OBTAIN_PATIENT_EXCEPTION);
                    }

                }
            }).start();

        }

        if (view == saveBtn) {
            if (!CommUtils.isNetWorkConnected(this)) {
                ToastUtil.showShort(this, "网络不可用");
                return;
            }

            // Form values are read on the main thread before the worker starts; the worker uses
            // these snapshots and the patient built below.
            name = namET.getText().toString().trim();
            phone = phonET.getText().toString().trim();
            nick = nickET.getText().toString().trim();
            idCardNo = idCardET.getText().toString().trim();

            if (TextUtils.isEmpty(name)) {
                ToastUtil.showShort(this, "姓名不能为空");
                return;
            }

            if (!StringUtil.verifyName(name)) {
                ToastUtil.showShort(this, "姓名应该是汉字或者英文字母");
                return;
            }

            if (TextUtils.isEmpty(idCardNo)) {
                ToastUtil.showShort(this, "身份证号不能为空");
                return;
            }

            if (!IDCardValidator.isValidateIDCard(idCardNo)) {
                ToastUtil.showShort(this, "身份证号不符合规则");
                return;
            }

            if (TextUtils.isEmpty(phone)) {
                ToastUtil.showShort(this, "手机号不能为空");
                return;
            }

            if (!RegexUtil.phone(phone)) {
                ToastUtil.showShort(this, "手机号码有误");
                return;
            }

            // When the lookup found someone, the fetched object is edited in place, so its server
            // fields that are not on this form go back unchanged on update. Otherwise a fresh
            // Patient is built.
            if (!isCreate) {
                patient = new Patient();
            }
            patient.setCellPhone(phone);
            patient.setIdCardNo(idCardNo);
            patient.setName(name);
            try {
                // Birth date is derived from the ID number. If parsing fails the error is only
                // logged, and the date of birth keeps whatever value the object already had.
                patient.setDateOfBirth(DateUtils.sdf_yyyy_MM_dd.parse(StringUtil.getBirthDay(idCardNo)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Gender also comes from the ID number. Only the exact result 男 gives male; any other
            // result gives female.
            if (StringUtil.getGender(idCardNo).equals("男")) {
                patient.setGender(Gender.male);
            } else {
                patient.setGender(Gender.female);
            }
            patient.setNickName(nick);

            loaDialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AuthToken authToken = CommUtils.refreshToken();
                        //注册新成员并保存成员
                        ResultPassHelper resultPassHelper;
                        SelbeTorRegisteredUser selbeTorRegisteredUser = NetWorkUtil.getInstance().create(SelbeTorRegisteredUser.class);
                        SelbeTorPatient selbeTorPatient = NetWorkUtil.getInstance().create(SelbeTorPatient.class);
                        // The application may have no cached user. In that case it is fetched
                        // again by the logged-in ID card and stored back in the application.
                        if (regiUser == null) {
                            // 重新获取用户
                            Response<RegisteredUser> mmm_rs = selbeTorRegisteredUser.getRegisteredUser(
                                    NetWorkUtil.bear + authToken.getAccess_token(), regIdCardNo).execute();
                            regiUser = mmm_rs.body();
                            if (regiUser != null) {
                                ECGVideoApplication.getInstance().setRegisterUser(regiUser, true);
                            }
                        }
                        Response<Patient> res;
                        // The same patient object goes to either call; only isCreate decides which
                        // one.
                        if (!isCreate) {
                            //创建Patioent
                            res = selbeTorPatient.registerPatient(
                                    NetWorkUtil.bear + authToken.getAccess_token(), patient).execute();
                        } else {
                            //修改Patioent
                            res = selbeTorPatient.updatePatient(
                                    NetWorkUtil.bear + authToken.getAccess_token(), patient).execute();
                        }

                        Patient result_rs = res.body();
                        // A null body covers both a non-success status and an empty reply, and the
                        // flow stops before binding.
                        if (result_rs == null) {
                            reason = "由于网络等情况导致失败";
                            handler.sendEmptyMessage(SAVE_FAILED);
                            return;
                        }
                        // 绑定成员
                        Response<ResultPassHelper> passHelper =
                                selbeTorRegisteredUser.bindPatient(NetWorkUtil.bear + authToken.getAccess_token(),
                                        regIdCardNo, result_rs.getIdCardNo()).execute();
                        // Binding links the member's ID card, as returned by the server, to the
                        // logged-in user's ID card.
                        resultPassHelper = passHelper.body();

                        if (resultPassHelper == null) {
                            reason = "由于网络等情况导致失败";
                            handler.sendEmptyMessage(SAVE_FAILED);
                            return;
                        }
                        // A name other than success is a refusal. The value not_available is
                        // reported as already being a family member, and any other value as a
                        // generic failure. A null name or value throws and ends in the outer
                        // catch.
                        if (!resultPassHelper.getName().equals("success")) { // 绑定失败
                            if (resultPassHelper.getValue().equals("not_available")) {
                                reason = "该成员已是您的家庭成员";
                            } else {
                                reason = "创建该成员失败，请稍候重试";
                            }
                            handler.sendEmptyMessage(SAVE_FAILED);
                            return;
                        }

                        // 绑定完成，更新信息
                        regiUser.getPatients().add(result_rs);
                        // The local list is only extended after a confirmed bind. The append above
                        // needs regiUser to be non-null; if the fetch left it null, the outer
                        // catch reports the error.
                        ECGVideoApplication.getInstance().setRegisterUser(regiUser, false);

                        // 已有医汇通账号时添加医汇通成员
                        try {
                            // Has its own try, so a failure here is only logged and the save still
                            // counts as successful. The returned account is cached only when the
                            // body is non-null.
                            if (!TextUtils.isEmpty(hhUserToken)) {
                                Response<HHAccount> hhAccountRes = NetWorkUtil.getInstance().create(SelbeTorHHAccount.class)
                                        .addHHMember(NetWorkUtil.bear + authToken.getAccess_token(),
                                                idCardNo, regIdCardNo).execute();
                                HHAccount hhA = hhAccountRes.body();
                                if (hhA != null) { // 缓存属于自己的账号
                                    ECGVideoApplication.getInstance().setHhAccount(hhA);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Replacing patient with the server copy lets a later photo upload use the
                        // stored ID card.
                        FamliyPlusActivity.this.patient = result_rs;
                        handler.sendEmptyMessage(SAVE_SUCCESS);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ResultPassHelper resultPassHelper = ParseExcepiton.parsException(e);
                        reason = resultPassHelper.getValue();
                        if ("oauth_token_error".equals(resultPassHelper.getValue())) {
                            reason = "您的登录信息已失效，请退出后重新登录";
                        }
                        // Every exception in the save path, not only timeouts, is reported as
                        // SAVE_TIMEOUT, which handler treats the same as SAVE_FAILED.
                        handler.sendEmptyMessage(SAVE_TIMEOUT);
                    }
                }
            }).start();
        }
    }

    /**
     * Created during construction on the main thread, so this no-argument constructor binds it to
     * the main looper and all view updates below run there. Most cases check isFinishing first, so
     * no dialog is shown on a closing screen.
     */
    Handler handler = new Handler() {//消息处理机制Handler
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SAVE_SUCCESS://完成操作
                    if (isFinishing()) return;
                    loaDialog.dismiss();
                    finishDialog("保存成功！");
                    // The photo button is revealed only here, once patient holds the saved copy.
                    modifyIMG.setVisibility(View.VISIBLE);
                    break;
                case SAVE_FAILED://保存失败
                case SAVE_TIMEOUT://超时操作
                    if (isFinishing()) return;
                    loaDialog.dismiss();
                    noticeDialog(reason);
                    break;
                case USERPHOTO_OBATIAN_RESULT_SUCCESS: {
                    // Decodes the stored photo bytes and draws them as a circle sized to the image
                    // view's measured width.
                    Bitmap bmap = BitmapFactory.decodeByteArray(
                            patiPhoto.getPhoto(),
                            0,
                            patiPhoto.getPhoto().length);
                    ImageUtil.createCircleImage(photoIMG, bmap,
                            photoIMG.getMeasuredWidth(), true);

                    break;
                }
                case USERPHOTO_OBATIAN_RESULT_FAILED: {
                    // The null check means a missing photo leaves the view unchanged instead of
                    // decoding.
                    if (patiPhoto != null) {
                        Bitmap bMap = BitmapFactory.decodeByteArray(
                                patiPhoto.getPhoto(),
                                0,
                                patiPhoto.getPhoto().length);
                        ImageUtil.createCircleImage(photoIMG, bMap,
                                photoIMG.getMeasuredWidth(), true);
                    }
                    break;
                }
                case PROFILEINFO_FILE_NULL: {
                    if (isFinishing()) return;
                    loaDialog.dismiss();
                    noticeDialog("没有得到图片");
                    break;
                }
                case SAVE_PROFILE_INFO_SUCCESS: {
                    if (isFinishing()) return;
                    loaDialog.dismiss();
                    ToastUtil.showShort(FamliyPlusActivity.this, "头像上传成功");
                    // Draws the locally cropped bitmap rather than the server copy, sized by the
                    // view's measured height.
                    ImageUtil.createCircleImage(photoIMG, protraitBitmap,
                            photoIMG.getMeasuredHeight(), true);

                    break;
                }
                case SAVE_PROFILE_INFO_FAILED: {
                    if (isFinishing()) return;
                    loaDialog.dismiss();
                    noticeDialog("头像上传失败");
                    break;
                }

                case OBTAIN_PATIENT_SUCCESS: {//获取成员的接口回调成功
                    if (isFinishing()) return;
                    loaDialog.dismiss();

                    // Swaps the lookup panel for the form.
                    scrollView.setVisibility(View.VISIBLE);
                    checkLyt.setVisibility(View.GONE);
                    if (patient != null) {
                        // The ID card is locked so an update targets the member that was looked
                        // up. Other inputs are filled only when the server value is non-empty;
                        // otherwise they are left as typed.
                        idCardET.setText(patient.getIdCardNo());
                        idCardET.setEnabled(false);
                        if (!TextUtils.isEmpty(patient.getName())) {
                            namET.setText(patient.getName());
                        }
                        if (!TextUtils.isEmpty(patient.getCellPhone())) {
                            phonET.setText(String.valueOf(patient.getCellPhone()));
                        }
                        if (!TextUtils.isEmpty(patient.getNickName())) {
                            nickET.setText(String.valueOf(patient.getNickName()));
                        }
                    }

                    noticeDialog("该成员已被其他用户创建，您可以直接添加");
                    break;
                }

                case OBTAIN_PATIENT_FAILED: {//未查到该成员，可以新建
                    if (isFinishing()) return;
                    loaDialog.dismiss();

                    ToastUtil.showShort(FamliyPlusActivity.this, "您可以正常添加");
                    scrollView.setVisibility(View.VISIBLE);
                    checkLyt.setVisibility(View.GONE);
                    // The checked number carries over into the locked form field, so the saved
                    // member matches the lookup.
                    idCardET.setText(checkIdCN);
                    idCardET.setEnabled(false);
                    break;
                }

                case OBTAIN_PATIENT_EXCEPTION://得到数据异常
                    if (isFinishing()) return;
                    loaDialog.dismiss();
                    // Shown only as a toast, and the lookup panel stays visible so the user can
                    // try again.
                    ToastUtil.showShort(FamliyPlusActivity.this, reason);
                    break;
            }
        }
    };

    ///////////////////////////////上传图片相关

    private NestedScrollView scrollView;
    /**
     * Lookup panel views; declared here, but assigned in initView like the other views.
     */
    private RelativeLayout checkLyt;
    private EditText checkIdCardET;
    /**
     * Request codes route results back through onActivityResult and onRequestPermissionsResult, so
     * each must differ from the others.
     */
    private static final int CODE_GALLERY_REQUEST = 5000;
    private static final int CODE_CAMERA_REQUEST = 5001;
    private static final int CODE_RESULT_REQUEST = 5002;
    private static final int CAMERA_PERMISSIONS_REQUEST_CODE = 5003;
    private static final int STORAGE_PERMISSIONS_REQUEST_CODE = 5004;
    // 裁剪头像的绝对路径
    private Uri cropImageUri;
    /**
     * After a capture is launched, this holds the FileProvider content Uri of the camera output,
     * which the crop step then reads. The crop output goes to cropImageUri, a file Uri read back
     * at CODE_RESULT_REQUEST.
     */
    private Uri imageUri;
    /**
     * Crop output size in pixels; with the 1:1 aspect passed alongside, the result is a 240 by 240
     * square.
     */
    private static final int OUTPUT_X = 240;
    private static final int OUTPUT_Y = 240;
    private Bitmap protraitBitmap;
    private PatientPhoto patiPhoto;
    /**
     * Fixed files at the root of external storage, so every capture and every crop overwrites the
     * same two files.
     */
    private File fileUri = new File(Environment.getExternalStorageDirectory().getPath() + "/photo.jpg");

    private File fileCropUri = new File(Environment.getExternalStorageDirectory().getPath() + "/crop_photo.jpg");

    /**
     * Item order matters: index 0 is the album and index 1 the camera, matching the branches in
     * imageChooseItem.
     */
    public void changePhoto() {
        imageChooseItem(new CharSequence[]{ //
                this.getString(R.string.img_from_album), // 相册
                this.getString(R.string.img_from_camera)// 拍照
        });
    }

    public void imageChooseItem(CharSequence[] items) {
        AlertDialog imageDialog = new AlertDialog.Builder(this).setTitle("上传头像")
                .setIcon(android.R.drawable.btn_star).setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        if (item == 0) {
                            autoObtainStoragePermission();
                        } else if (item == 1) {
                            autoObtainCameraPermission();
                        }
                    }
                }).create();
        imageDialog.show();
    }

    private void autoObtainCameraPermission() {
        // Both camera and storage-read permission are required. If either is missing, both are
        // requested together.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            if (hasSdcard()) {
                imageUri = Uri.fromFile(fileUri);
                //通过FileProvider创建一个content类型的Uri
                Uri uri = FileProvider.getUriForFile(this, "com.selbetor.ecgvideo.fileprovider", fileUri);
                // The camera app receives a content Uri from the provider with this authority, and
                // imageUri keeps that Uri for the crop step. The authority must match a
                // FileProvider declared for the app, or getUriForFile throws.
                PhotoUtils.takePicture(this, imageUri = uri, CODE_CAMERA_REQUEST);
            } else {
                ToastUtil.showShort(this, "设备没有SD卡！");
            }
        } else {
            // Shows a note when the user has already declined once, then still asks again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(FamliyPlusActivity.this, Manifest.permission.CAMERA)) {
                ToastUtil.showShort(this, "您已经拒绝过一次");
            }
            ActivityCompat.requestPermissions(FamliyPlusActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, CAMERA_PERMISSIONS_REQUEST_CODE);//提示用户开户权限
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CAMERA_PERMISSIONS_REQUEST_CODE://调用相机拍照
                // Only the first result, which is the camera permission, is checked before the
                // capture starts.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (hasSdcard()) {
                        imageUri = Uri.fromFile(fileUri);
                        //通过FileProvider创建一个content类型的Uri
                        Uri uri = FileProvider.getUriForFile(this, "com.selbetor.ecgvideo.fileprovider", fileUri);
                        PhotoUtils.takePicture(this, imageUri = uri, CODE_CAMERA_REQUEST);
                    } else {
                        ToastUtil.showShort(this, "设备没有SD卡！");
                    }
                } else {
                    ToastUtil.showShort(FamliyPlusActivity.this, "请允许打开相机！！");
                }
                break;

            case STORAGE_PERMISSIONS_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    PhotoUtils.openPic(FamliyPlusActivity.this, CODE_GALLERY_REQUEST);
                } else {

                    ToastUtil.showShort(FamliyPlusActivity.this, "请允许打操作SDCard！！");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, capture or crop ends here, so the photo flow simply stops.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case CODE_GALLERY_REQUEST: // 相册
                if (hasSdcard()) {
                    cropImageUri = Uri.fromFile(fileCropUri);
                    // PhotoUtils turns the picked item into a file path, which is wrapped again as
                    // a content Uri for the crop activity. The crop writes to the fixed crop file.
                    Uri newUri = Uri.parse(PhotoUtils.getPath(FamliyPlusActivity.this, data.getData()));
                    PhotoUtils.cropImageUri(this, FileProvider.getUriForFile(this, "com.selbetor.ecgvideo.fileprovider", new File(newUri.getPath())), cropImageUri, 1, 1, OUTPUT_X, OUTPUT_Y, CODE_RESULT_REQUEST);
                } else {
                    ToastUtil.showShort(this, "设备没有SD卡！");
                }

                break;
            case CODE_CAMERA_REQUEST: // 拍照
                cropImageUri = Uri.fromFile(fileCropUri);
                // Camera output is cropped from the content Uri saved when the capture was
                // launched.
                PhotoUtils.cropImageUri(this, imageUri, cropImageUri, 1, 1, OUTPUT_X, OUTPUT_Y, CODE_RESULT_REQUEST);

                break;
            case CODE_RESULT_REQUEST:
                // Reads the cropped image back from the crop file; uploadNewPhoto reports a null
                // bitmap as no image.
                protraitBitmap = PhotoUtils.getBitmapFromUri(cropImageUri, this);
                uploadNewPhoto();
                break;
            default:
                break;
        }
    }

    private void autoObtainStoragePermission() {

        // The gallery needs only storage-read permission.
        if (ContextCompat.checkSelfPermission(FamliyPlusActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(FamliyPlusActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSIONS_REQUEST_CODE);//提示用户开户权限
        } else {
            PhotoUtils.openPic(FamliyPlusActivity.this, CODE_GALLERY_REQUEST);
        }
    }

    public static boolean hasSdcard() {
        // Only the fully mounted read-write state counts, so read-only or absent media return
        // false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    private void uploadNewPhoto() {
        // The loading dialog is reused with new text; handler dismisses it on any of the three
        // photo result codes.
        if (loaDialog != null) {
            loaDialog.setLoadText("正在上传头像···");
            loaDialog.show();
        }
        // 开启一个新线程，上传图片给服务器
        new Thread() {
            @Override
            public void run() {
                if (protraitBitmap == null) {
                    handler.sendEmptyMessage(PROFILEINFO_FILE_NULL);
                    return;
                }

                try {

                    // 压缩格式和压缩质量
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // PNG is lossless, so the platform ignores the quality value of 30 here.
                    protraitBitmap.compress(Bitmap.CompressFormat.PNG, 30, baos);

                    PatientPhoto remotePhoto = null;
                    // With no photo yet, a new record keyed by the patient's ID card is created on
                    // the server; otherwise the existing record's bytes are replaced and sent as
                    // an update. Since patiPhoto is set before the create call, every later upload
                    // from this screen takes the update branch.
                    if (patiPhoto == null) {
                        patiPhoto = new PatientPhoto();

                        patiPhoto.setIdCardNo(patient.getIdCardNo());
                        patiPhoto.setPhoto(baos.toByteArray());
                        remotePhoto = uploadPatiPhoto(patiPhoto);
                    } else {
                        patiPhoto.setPhoto(baos.toByteArray());
                        // 不为空 则更改图像
                        remotePhoto = updataPatiPhoto();

                    }

                    // Both helpers return null on an exception or an empty body, so this single
                    // check covers either failure.
                    if (remotePhoto == null) {
                        // 发送上传失败标记
                        handler.sendEmptyMessage(SAVE_PROFILE_INFO_FAILED);
                        return;
                    }
                    // 更新缓存中的头像
                    CacheManager.deleteCache(FamliyPlusActivity.this, "reg_pati" + patient.getIdCardNo());
                    // The cache entry keyed by reg_pati plus the ID card is removed and then
                    // rewritten with the local photo object holding the new bytes.
                    CacheManager.saveObject(FamliyPlusActivity.this, patiPhoto, "reg_pati" + patient.getIdCardNo());

                    handler.sendEmptyMessage(SAVE_PROFILE_INFO_SUCCESS);

                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(SAVE_PROFILE_INFO_FAILED);
                }
            }
        }.start();
    }

    /**
     * Fetches the stored photo for the current patient into patiPhoto, blocking the calling thread
     * on execute. A null body sets patiPhoto to null, while an exception leaves it unchanged.
     */
    private void getPatiPhoto() {
        PatientPhoto yPhoto = null;

        try {
            //刷新API客服端标识
            AuthToken authToken = CommUtils.refreshToken();

            SelbeTorPatient selbeTorPatient = NetWorkUtil.getInstance().create(SelbeTorPatient.class);
            Response<PatientPhoto> userphotoRes = selbeTorPatient.getPatientPhotoById(
                    NetWorkUtil.bear + authToken.getAccess_token(), patient.getIdCardNo()).execute();

            yPhoto = userphotoRes.body();

            patiPhoto = yPhoto;
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Blocking create call for a new photo record; returns the server's copy, or null on an
     * exception or empty body.
     */
    private PatientPhoto uploadPatiPhoto(PatientPhoto upload) {
        PatientPhoto remotePhoto = null;
        try {
            //刷新API客服端标识
            AuthToken authToken = CommUtils.refreshToken();
            SelbeTorPatient selbeTorPatient = NetWorkUtil.getInstance().create(SelbeTorPatient.class);
            Response<PatientPhoto> ypatiPhotoRes = selbeTorPatient.createPatientPhoto(
                    NetWorkUtil.bear + authToken.getAccess_token(), upload).execute();

            remotePhoto = ypatiPhotoRes.body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return remotePhoto;
    }

    /**
     * Blocking update call that sends the patiPhoto field rather than a parameter; returns the
     * server's copy, or null on an exception or empty body.
     */
    private PatientPhoto updataPatiPhoto() {
        PatientPhoto remotePhoto = null;
        try {
            //刷新API客服端标识
            AuthToken authToken = CommUtils.refreshToken();

            SelbeTorPatient selbeTorPatient = NetWorkUtil.getInstance().create(SelbeTorPatient.class);
            Response<PatientPhoto> ypatiPhotoRes = selbeTorPatient.updataPatientPhoto(
                    NetWorkUtil.bear + authToken.getAccess_token(), patiPhoto).execute();
            remotePhoto = ypatiPhotoRes.body();
        } catch (Exception e) {
            e.printStackTrace();

        }

        return remotePhoto;

    }

}
