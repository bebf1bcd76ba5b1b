/*
 * Shows one registered user's name, phone and ID card number, plus a round avatar, all looked up
 * by the ID card number kept in preferences. The user record comes from the local DAO first and is
 * then replaced by a server copy fetched on a worker thread; the avatar is read from the local
 * cache and then from the server. A new avatar is picked from the gallery or camera, cropped
 * square, and sent to the server as a create or an update, depending on whether a photo object is
 * already known. Every worker thread reports back through the single Handler by posting one of the
 * message codes below, and the Handler does all UI work on the main thread.
 */
package com.selbetor.ecgvideo.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.selbetor.ecgvideo.BaseActivity;
import com.selbetor.ecgvideo.ECGVideoApplication;
import com.selbetor.ecgvideo.R;
import com.selbetor.ecgvideo.dao.RegisterUserDao;
import com.selbetor.ecgvideo.utils.CacheManager;
import com.selbetor.ecgvideo.utils.CommUtils;
import com.selbetor.ecgvideo.utils.ImageUtil;
import com.selbetor.ecgvideo.utils.PhotoUtils;
import com.selbetor.ecgvideo.utils.PreferUtils;
import com.selbetor.ecgvideo.utils.ToastUtil;
import com.selbetor.interfaces.NetWorkUtil;
import com.selbetor.interfaces.inter_register.SelbeTorRegisteredUser;
import com.selbetor.interfaces.inter_register.SelbetorRegisterUserPhoto;
import com.selbetor.model.domain.model.AuthToken;
import com.selbetor.model.domain.model.RegisteredUser;
import com.selbetor.model.domain.model.RegisteredUserPhoto;
import com.selbetor.model.util.IDCardValidator;
import com.selbetor.model.util.RegexUtil;
import com.selbetor.model.util.ResUtils;
import com.selbetor.model.util.StatusBarUtil;
import com.selbetor.model.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 用户详情设置
 */
public class FamliyInfoDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes used to tell apart activity results and permission results; they only need to
     * differ from one another.
     */
    private static final int CODE_GALLERY_REQUEST = 5000;
    private static final int CODE_CAMERA_REQUEST = 5001;
    private static final int CODE_RESULT_REQUEST = 5002;
    private static final int CAMERA_PERMISSIONS_REQUEST_CODE = 5003;
    private static final int STORAGE_PERMISSIONS_REQUEST_CODE = 5004;
    /**
     * Crop output size in pixels, passed with a 1:1 aspect ratio, so a saved avatar is 240 by 240.
     */
    private final static int OUTPUT_X = 240;
    private final static int OUTPUT_Y = 240;
    /**
     * Message codes posted by the worker threads and handled in the Handler; each background task
     * sends exactly one of them on each path it takes.
     */
    private final int UPDATA_SUCCESS = 100;
    private final int UPDATA_FAILED = 101;
    private final int OBTAIN_USER = 200;
    private final int PROFILEINFO_FILE_NULL = 22;
    private final int SAVE_PROFILE_INFO_SUCCESS = 23;
    private final int SAVE_PROFILE_INFO_FAILED = 24;
    private final int USERPHOTO_OBATIAN_RESULT_SUCCESS = 26;
    private final int USERPHOTO_OBATIAN_RESULT_FAILED = 27;
    private ImageView photoIMG, modifyIMG;
    private EditText nickET, phonET, namET, idCardET;
    private Button deletBtn, saveBtn;
    private Spinner bloodTypeSpinner;
    private LinearLayout nickLyt, bloodTypeLyt;
    private int bloodType;
    /**
     * Fixed temporary files at the external storage root: the camera writes to the first, and the
     * crop step writes to the second. Both are deleted only after an upload succeeds.
     */
    private File fileUri = new File(Environment.getExternalStorageDirectory().getPath() + "/photo.jpg");
    private File fileCropUri = new File(Environment.getExternalStorageDirectory().getPath() + "/crop_photo.jpg");
    private Uri imageUri, cropImageUri;//照片位置
    /**
     * Set from the crop result in onActivityResult, then read by the upload thread and again by
     * the SAVE_PROFILE_INFO_SUCCESS branch to draw the new avatar.
     */
    private Bitmap protraitBitmap;//照片
    private String name, nick, phone, idCardNo;
    /**
     * Loaded from the DAO in onCreate and replaced by the server copy in obtainUser and after a
     * successful save.
     */
    private RegisteredUser regiUser;
    /**
     * Shared between the main thread and the worker threads: set from cache, then overwritten by
     * the server fetch, and filled or changed by the upload.
     */
    private RegisteredUserPhoto regisUserPhoto;
    private TextView titleName;
    /**
     * Built during construction on the main thread with the no-argument constructor, so it is
     * bound to the main looper and every message is handled on the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATA_SUCCESS:
                    // Skips UI work once the activity is closing, because a worker thread may
                    // finish after the user has left.
                    if (isFinishing()) return;
                    loaDialog.dismiss();
                    finishDialog("更新成功！");
                    break;
                case UPDATA_FAILED:
                    if (isFinishing()) return;
                    loaDialog.dismiss();
                    noticeDialog("由于网络等原因，修改失败");
                    break;
                case OBTAIN_USER:
                    if (isFinishing()) return;
                    loaDialog.dismiss();
                    initData();
                    break;
                case PROFILEINFO_FILE_NULL:
                    if (isFinishing()) return;
                    loaDialog.dismiss();
                    noticeDialog("没有得到图片");
                    break;
                case SAVE_PROFILE_INFO_SUCCESS:
                    if (isFinishing()) return;
                    loaDialog.dismiss();
                    ToastUtil.showShort(FamliyInfoDetailActivity.this, "头像上传成功");
                    // Draws the cropped bitmap only after the server accepted it; the size comes
                    // from the view's measured height.
                    ImageUtil.createCircleImage(photoIMG, protraitBitmap, photoIMG.getMeasuredHeight(), true);
                    break;
                case SAVE_PROFILE_INFO_FAILED:
                    if (isFinishing()) return;
                    loaDialog.dismiss();
                    noticeDialog("头像上传失败");
                    break;

                case USERPHOTO_OBATIAN_RESULT_SUCCESS:
                    // Decodes the whole stored byte array of the photo, from offset 0 to its full
                    // length.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(regisUserPhoto.getPhoto(), 0, regisUserPhoto.getPhoto().length);
                    ImageUtil.createCircleImage(photoIMG, bitmap, photoIMG.getMeasuredWidth(), true);
                    break;
                case USERPHOTO_OBATIAN_RESULT_FAILED:
                    // Reached when the server fetch left no photo object; nothing is drawn then,
                    // and the default image stays.
                    if (regisUserPhoto == null) {
                        return;
                    }
                    Bitmap bit = BitmapFactory.decodeByteArray(regisUserPhoto.getPhoto(), 0, regisUserPhoto.getPhoto().length);
                    ImageUtil.createCircleImage(photoIMG, bit, photoIMG.getMeasuredWidth(), true);
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_famliy_detail);
        StatusBarUtil.INSTANCE.setStatusBar(this, false, ResUtils.INSTANCE.getColor(R.color.title_back_color), false);
        initView();
        // The ID card number is the single key used for the DAO lookup, the server calls and the
        // cache name "reg_regi" + number.
        idCardNo = PreferUtils.getIntance().getIdCardNo();
        regiUser = RegisterUserDao.getInstance(idCardNo).getIdCardNo(idCardNo);
        hideKeyboard();
        // obtainUser and getPhoto each start their own thread, so the user record and the avatar
        // can arrive in either order.
        obtainUser();

        getPhoto();
    }

    private void initView() {
        titleName = findViewById(R.id.title_name);
        namET = findViewById(R.id.famliydetail_name);
        idCardET = findViewById(R.id.famliydetail_idcardno);
        photoIMG = findViewById(R.id.famliydetail_photo);
        modifyIMG = findViewById(R.id.famliydetail_photo_modify);
        phonET = findViewById(R.id.famliydetail_phone);
        nickET = findViewById(R.id.famliydetail_nick);
        saveBtn = findViewById(R.id.famliydetail_save);
        deletBtn = findViewById(R.id.famliydetail_delete);
        bloodTypeSpinner = findViewById(R.id.famliydetail_bloodtype);
        nickLyt = findViewById(R.id.famliydetail_nicklyt);
        bloodTypeLyt = findViewById(R.id.famliydetail_bloodtypelyt);

        // Every action control except the avatar edit icon is hidden here, which leaves the screen
        // read-only apart from the photo.
        titleName.setText("用户");
        deletBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        modifyIMG.setOnClickListener(this);

        deletBtn.setVisibility(View.GONE);
        nickLyt.setVisibility(View.GONE);
        bloodTypeLyt.setVisibility(View.GONE);
        saveBtn.setVisibility(View.GONE);
    }

    public void onBack(View view) {
        finish();
    }

    private void obtainUser() {
        // When offline, the editing controls are hidden and the locally loaded record is shown
        // straight away, with no dialog.
        if (!CommUtils.isNetWorkConnected(this)) {
            saveBtn.setVisibility(View.GONE);
            modifyIMG.setVisibility(View.GONE);
            initData();
            return;
        }
        loaDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // user stays null if the token refresh or the request throws, or if the body is
                // empty; in that case the DAO copy in regiUser is kept.
                RegisteredUser user = null;
                try {
                    AuthToken authToken = CommUtils.refreshToken();
                    Call<RegisteredUser> call = NetWorkUtil.getInstance().create(SelbeTorRegisteredUser.class).getRegisteredUser(NetWorkUtil.bear + authToken.getAccess_token(), idCardNo);
                    Response<RegisteredUser> response = call.execute();
                    user = response.body();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (user != null) {
                    regiUser = user;
                    ECGVideoApplication.getInstance().setRegisterUser(regiUser, false);
                }
                // Sent on every path, so the loading dialog is always dismissed and initData runs
                // with whichever record is current.
                handler.sendEmptyMessage(OBTAIN_USER);
            }
        }).start();
    }

    private void initData() {
        if (regiUser != null) {
            phonET.setText("" + regiUser.getCellPhone());
            namET.setText("" + regiUser.getName());

            // The ID card field is filled only when the number passes the validator; otherwise it
            // is left blank.
            if (IDCardValidator.isValidateIDCard(regiUser.getIdCardNo())) {
                idCardET.setText("" + regiUser.getIdCardNo());
            }

            // All three fields are disabled, so the values shown can't be edited on this screen.
            idCardET.setEnabled(false);
            phonET.setEnabled(false);
            namET.setEnabled(false);
            nickET.setText(regiUser.getName());
        }
    }

    private void getPhoto() {
        // Without an ID card number there is no key for the cache or the server, so no avatar is
        // loaded.
        if (TextUtils.isEmpty(idCardNo)) {
            return;
        }
        // The cached photo is read first so that a failed server fetch still has something to
        // show.
        regisUserPhoto = (RegisteredUserPhoto) CacheManager.readObject(this, "reg_regi" + idCardNo);
        new Thread(() -> {
            // getRegisPhoto runs synchronously on this worker. If it throws, the cached value is
            // kept; if the server returns an empty body, the field becomes null.
            getRegisPhoto();
            Message message = new Message();
            if (regisUserPhoto != null) {
                // A photo obtained from the server, or kept from the cache, is written back under
                // the same cache key.
                CacheManager.saveObject(this, regisUserPhoto, "reg_regi" + idCardNo);
                message.what = USERPHOTO_OBATIAN_RESULT_SUCCESS;
            } else {
                message.what = USERPHOTO_OBATIAN_RESULT_FAILED;
            }
            handler.sendMessage(message);
        }).start();
    }

    @Override
    public void onClick(View v) {
        // The two branches are separate if statements with no else, and each checks the network on
        // its own before acting.
        if (v == modifyIMG) {
            if (!CommUtils.isNetWorkConnected(this)) {
                ToastUtil.showShort(this, "网络不可用");
                return;
            }
            changePhoto();
        }
        if (v == saveBtn) {
            if (!CommUtils.isNetWorkConnected(this)) {
                ToastUtil.showShort(this, "网络不可用");
                return;
            }
            // The inputs are trimmed before validation; nick is read here but is not sent in the
            // update.
            name = namET.getText().toString().trim();
            phone = phonET.getText().toString().trim();
            nick = nickET.getText().toString().trim();

            if (TextUtils.isEmpty(name)) {
                ToastUtil.showShort(this, "姓名不能为空");
                return;
            }
            if (!StringUtil.verifyName(name)) {
                ToastUtil.showShort(this, "姓名应该是汉字或者英文字母");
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
            // The local object is changed before the request is made, so it keeps the edited
            // values even if the update fails.
            regiUser.setCellPhone(phone);
            regiUser.setName(name);
            loaDialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    RegisteredUser user = null;
                    try {
                        AuthToken authToken = CommUtils.refreshToken();
                        // The whole edited regiUser is sent together with the flag true and a null
                        // final argument.
                        Call<RegisteredUser> call = NetWorkUtil.getInstance().create(SelbeTorRegisteredUser.class).updateRegisteredUser(NetWorkUtil.bear + authToken.getAccess_token(), regiUser, true, null);
                        Response<RegisteredUser> response = call.execute();
                        user = response.body();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A null result covers both an exception and an empty response; either way the
                    // failure dialog is shown.
                    if (user==null){
                        handler.sendEmptyMessage(UPDATA_FAILED);
                        return;
                    }
                    regiUser = user;
                    ECGVideoApplication.getInstance().setRegisterUser(regiUser, false);
                    handler.sendEmptyMessage(UPDATA_SUCCESS);
                }
            }).start();

        }
    }


    public void changePhoto() {
        // The order of this array fixes the indexes used in imageChooseItem: 0 is the album and 1
        // is the camera.
        String[] items = {getString(R.string.img_from_album), getString(R.string.img_from_camera)};
        imageChooseItem(items);
    }

    /**
     * 选择图片的方式，调用系统图片还是照相机拍照
     *
     * @param items
     */
    public void imageChooseItem(CharSequence[] items) {
        new AlertDialog.Builder(this).setTitle("上传头像")
                .setIcon(android.R.drawable.btn_star)
                .setItems(items, (dialog, which) -> {
                    if (which == 0) {
                        autoObtainStoragePermission();
                    } else if (which == 1) {
                        autoObtainCameraPermission();
                    }
                })
                .create().show();
    }


    /*******
     * 相机权限操作
     *****************************/
    private void autoObtainCameraPermission() {
        // Both the camera and the storage read permission must already be granted before the
        // camera is launched directly.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            if (hasSdcard()) {
                // The file Uri set here is replaced at once inside the call's argument by a
                // FileProvider content Uri for the same file, and that content Uri is what the
                // camera receives.
                imageUri = Uri.fromFile(fileUri);
                PhotoUtils.takePicture(FamliyInfoDetailActivity.this, imageUri = FileProvider.getUriForFile(FamliyInfoDetailActivity.this, "com.selbetor.ecgvideo.fileprovider", fileUri), CODE_CAMERA_REQUEST);
            } else {
                ToastUtil.showShort(this, "设备没有SD卡！");
            }
        } else {
            // The toast appears only when the user has denied before; the permission request is
            // issued in either case.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                ToastUtil.showShort(this, "您已经拒绝过一次");
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, CAMERA_PERMISSIONS_REQUEST_CODE);//自定义的code
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CAMERA_PERMISSIONS_REQUEST_CODE:
                // The result is judged by the first entry only, which is CAMERA in the order the
                // permissions were requested.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//点击了确定
                    if (hasSdcard()) {
                        imageUri = Uri.fromFile(fileUri);
                        //通过FileProvider创建一个content类型的Uri
                        PhotoUtils.takePicture(FamliyInfoDetailActivity.this, imageUri = FileProvider.getUriForFile(FamliyInfoDetailActivity.this, "com.selbetor.ecgvideo.fileprovider", fileUri), CODE_CAMERA_REQUEST);
                    } else {
                        ToastUtil.showShort(this, "设备没有SD卡！");
                    }
                } else {//点击了拒绝
                    ToastUtil.showShort(this, "请允许打开相机！！");
                }
                break;
            case STORAGE_PERMISSIONS_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // On a grant, the gallery opens straight away, just as in
                    // autoObtainStoragePermission when the permission is already held.
                    PhotoUtils.openPic(FamliyInfoDetailActivity.this, CODE_GALLERY_REQUEST);
                } else {
                    ToastUtil.showShort(this, "请允许打操作SDCard！！");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the flow simply stops at whatever step the
        // user backed out of.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CODE_GALLERY_REQUEST:
                    if (hasSdcard()) {
                        cropImageUri = Uri.fromFile(fileCropUri);
                        // The gallery Uri is turned into a file path, then wrapped in a
                        // FileProvider content Uri for the crop app. The crop output goes to
                        // fileCropUri as a plain file Uri.
                        Uri newUri = Uri.parse(PhotoUtils.getPath(this, data.getData()));
                        PhotoUtils.cropImageUri(FamliyInfoDetailActivity.this, FileProvider.getUriForFile(FamliyInfoDetailActivity.this, "com.selbetor.ecgvideo.fileprovider", new File(newUri.getPath())), cropImageUri, 1, 1, OUTPUT_X, OUTPUT_Y, CODE_RESULT_REQUEST);
                    } else {
                        ToastUtil.showShort(this, "设备没有SD卡！");
                    }
                    break;
                case CODE_CAMERA_REQUEST:
                    // If imageUri is unset, the content Uri for the camera file is rebuilt, so
                    // cropping reads the same photo.jpg.
                    if (imageUri == null) {
                        imageUri = FileProvider.getUriForFile(FamliyInfoDetailActivity.this, "com.selbetor.ecgvideo.fileprovider", fileUri);
                    }
                    cropImageUri = Uri.fromFile(fileCropUri);
                    PhotoUtils.cropImageUri(FamliyInfoDetailActivity.this, imageUri, cropImageUri, 1, 1, OUTPUT_X, OUTPUT_Y, CODE_RESULT_REQUEST);
                    break;
                case CODE_RESULT_REQUEST:
                    // Reads the cropped bitmap from the crop output file, then starts the upload,
                    // which checks it for null on its worker thread.
                    protraitBitmap = PhotoUtils.getBitmapFromUri(cropImageUri, this);
                    uploadNewPhoto();
                    break;
            }
        }
    }

    private void autoObtainStoragePermission() {
        // If the permission is missing, it is requested and the gallery opens from
        // onRequestPermissionsResult; otherwise the gallery opens at once.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    STORAGE_PERMISSIONS_REQUEST_CODE);
        } else {
            PhotoUtils.openPic(FamliyInfoDetailActivity.this, CODE_GALLERY_REQUEST);
        }
    }

    /**
     * True only when the external storage state is MEDIA_MOUNTED; any other state, such as
     * read-only, counts as no card.
     */
    public static boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * **上传头像**
     */
    private void uploadNewPhoto() {
        // The loading text is changed before the dialog is shown, so it reads as an upload rather
        // than a general load.
        if (loaDialog != null) {
            loaDialog.setLoadText("正在上传头像···");
            loaDialog.show();
        }
        new Thread() {

            @Override
            public void run() {
                // No bitmap could be read from the crop file, so PROFILEINFO_FILE_NULL is reported
                // and nothing is sent.
                if (protraitBitmap == null) {//判断头像文件是否存在
                    handler.sendEmptyMessage(PROFILEINFO_FILE_NULL);
                    return;
                }
                try {

                    //保存图片
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // PNG is lossless, so Android ignores the quality value of 30 for this format.
                    protraitBitmap.compress(Bitmap.CompressFormat.PNG, 30, baos);
                    RegisteredUserPhoto bitRegisterUser = null;
                    // With no photo object from the cache or the server, a new one keyed by the ID
                    // card number is created on the server. Otherwise the existing object gets the
                    // new bytes and is updated.
                    if (regisUserPhoto == null) {
                        //如果首次注册该用户，没有从服务器上获取到设置头像
                        regisUserPhoto = new RegisteredUserPhoto();
                        regisUserPhoto.setIdCardNo(idCardNo);
                        regisUserPhoto.setPhoto(baos.toByteArray());
                        bitRegisterUser = createRegisPhoto(regisUserPhoto);
                    } else {
                        regisUserPhoto.setPhoto(baos.toByteArray());
                        bitRegisterUser = updataRegisPhoto();
                    }

                    // Any non-null server response counts as success. The cache is then replaced
                    // with the local object, not with the server's response.
                    if (bitRegisterUser != null) {
                        CacheManager.deleteCache(FamliyInfoDetailActivity.this, "reg_regi" + idCardNo);
                        CacheManager.saveObject(FamliyInfoDetailActivity.this, regisUserPhoto, "reg_regi" + idCardNo);
                        handler.sendEmptyMessage(SAVE_PROFILE_INFO_SUCCESS);
                    } else {
                        handler.sendEmptyMessage(SAVE_PROFILE_INFO_FAILED);
                        // On failure, the method returns before deleting anything, so the
                        // temporary photo and crop files stay on disk.
                        return;
                    }
                    // Both temporary images are deleted only after a successful upload.
                    if (fileUri != null) {
                        fileUri.delete();
                    }
                    if (fileCropUri != null) {
                        fileCropUri.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception while compressing or uploading is reported as the same failure
                    // as a rejected upload.
                    handler.sendEmptyMessage(SAVE_PROFILE_INFO_FAILED);
                }
            }

        }.start();
    }


    /**
     * 获取注册用户头像信息
     */
    private void getRegisPhoto() {
        // Blocks on the calling thread; it is called only from getPhoto's worker and writes its
        // result straight into the shared field.
        try {
            AuthToken authToken = CommUtils.refreshToken();
            Call<RegisteredUserPhoto> call = NetWorkUtil.getInstance().create(SelbetorRegisterUserPhoto.class).getRegisteredUserPhotoById(NetWorkUtil.bear + authToken.getAccess_token(), idCardNo);
            Response<RegisteredUserPhoto> response = call.execute();
            regisUserPhoto = response.body();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建注册用户头像信息
     */
    private RegisteredUserPhoto createRegisPhoto(RegisteredUserPhoto regis) {
        // The local variable has the same name as the field and hides it, so the field is not
        // changed here; the caller receives the server's response.
        RegisteredUserPhoto regisUserPhoto = null;
        try {
            AuthToken authToken = CommUtils.refreshToken();
            Call<RegisteredUserPhoto> call = NetWorkUtil.getInstance().create(SelbetorRegisterUserPhoto.class).createRegisteredUserPhoto(NetWorkUtil.bear + authToken.getAccess_token(), regis);
            Response<RegisteredUserPhoto> response = call.execute();
            regisUserPhoto = response.body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return regisUserPhoto;
    }

    /**
     * 更新注册用户头像信息
     */
    private RegisteredUserPhoto updataRegisPhoto() {
        // The request sends the field (this.regisUserPhoto), which already holds the new bytes,
        // while the result goes into the local variable of the same name and is returned; null
        // means the update failed.
        RegisteredUserPhoto regisUserPhoto = null;
        try {
            AuthToken authToken = CommUtils.refreshToken();
            Call<RegisteredUserPhoto> call = NetWorkUtil.getInstance().create(SelbetorRegisterUserPhoto.class).updateRegisteredUserPhoto(NetWorkUtil.bear + authToken.getAccess_token(), this.regisUserPhoto);
            Response<RegisteredUserPhoto> response = call.execute();
            regisUserPhoto = response.body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return regisUserPhoto;
    }


}
