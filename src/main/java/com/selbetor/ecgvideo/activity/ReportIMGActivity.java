/*
 * Shows an ECG report image opened from a notification message and lets the user share the saved
 * file through the WX SDK. onCreate takes the message from the intent, builds the local image path
 * from the patient id and test time, then fetches the ECG record asynchronously. When that
 * succeeds, a worker thread blocks on the third-party check result. Its signature bytes are either
 * rendered with the ECG record into a new image (createImage) or saved as they are to imgPath.
 * Worker threads report back only through the handler's three message codes, and the handler, on
 * the main thread, dismisses the loading dialog and shows imgBitmap; imgPath and imgBitmap are
 * written on worker threads and read there.
 */
package com.selbetor.ecgvideo.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXFileObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.selbetor.ecgvideo.BaseActivity;
import com.selbetor.ecgvideo.R;
import com.selbetor.ecgvideo.dao.PatientDao;
import com.selbetor.ecgvideo.utils.ByteFileUtil;
import com.selbetor.ecgvideo.utils.CommUtils;
import com.selbetor.ecgvideo.utils.HealthECGIMGUtil;
import com.selbetor.ecgvideo.utils.PreferUtils;
import com.selbetor.ecgvideo.utils.ToastUtil;
import com.selbetor.ecgvideo.view.photoview.EasePhotoView;
import com.selbetor.interfaces.NetWorkUtil;
import com.selbetor.interfaces.inter_doctor.SelbeTorDoctor;
import com.selbetor.interfaces.inter_other.SelbeTorECGData;
import com.selbetor.model.domain.model.AppNotificationMessage;
import com.selbetor.model.domain.model.AuthToken;
import com.selbetor.model.domain.model.Doctor;
import com.selbetor.model.domain.model.ECGData;
import com.selbetor.model.domain.model.Patient;
import com.selbetor.model.domain.model.ThirdPartyCheckResult;
import com.selbetor.model.util.Constant;
import com.selbetor.model.util.DateUtils;
import com.selbetor.model.util.IDCardValidator;
import com.selbetor.model.util.ResUtils;
import com.selbetor.model.util.StatusBarUtil;
import com.selbetor.model.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 查看报告图片
 */


public class ReportIMGActivity extends BaseActivity implements IWXAPIEventHandler{

    /**
     * Receives imgBitmap only from the handler, so it is always set on the main thread.
     */
    EasePhotoView photoView;
    TextView overBtn;
    TextView shareBtn;

    /**
     * Message codes sent by the worker threads and dispatched in handler.handleMessage.
     */
    public  static  final int SAVE_FILE_SIGTURE_SUCCESS  = 101;
    public  static  final int SAVE_FILE_REPORT_SUCCESS  = 102;
    public  static  final int SAVE_FILE_FAILURE  = 103;


    /**
     * The docSignature bytes from the check result; reset to null when the worker thread catches
     * an exception.
     */
    byte[] imgByte;
    /**
     * Filled only in the report case, as a PNG re-encoding of imgBitmap.
     */
    byte[] shareImgByte;
    /**
     * Set in onCreate, but createImage replaces it with the path returned by the image utility;
     * the handler and sendShareWX read whatever value is current.
     */
    String imgPath;
    String imgFileName;//本地存储生成的图片名
    /**
     * Built as the local patient's name, if found, plus "_" plus the compact test time plus
     * ".png"; with no local patient it starts with the underscore.
     */
    String shareName;
    /**
     * Copied from msgOther and later parsed as a long, so it must hold a numeric ECG data id.
     */
    String dataId;// 心电数据id   请求图片
    Bitmap imgBitmap;//报告图片
    private HealthECGIMGUtil healthECGIMGUtil;

    private ECGData ecgData;

    private IWXAPI wxAPI;
    /**
     * Display form of the test time, used in the share description.
     */
    String testTime;//检测时间
    private String type;
    AppNotificationMessage appMsg;//消息


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_report_img);
        //  沉浸式 头部背景
        StatusBarUtil.INSTANCE.setStatusBar(this, false, ResUtils.INSTANCE.getColor(R.color.title_back_color),false);

        photoView = findViewById(R.id.report_img);
        overBtn = findViewById(R.id.report_img_over);
        shareBtn = findViewById(R.id.report_img_share);

        overBtn.setOnClickListener(view -> finish());
        shareBtn.setOnClickListener(view-> sendShareWX());//微信分享
        healthECGIMGUtil = new HealthECGIMGUtil();

        //  微信API初始化
        wxAPI = WXAPIFactory.createWXAPI(this, CommUtils.WXapp_id);
        // Passes any SDK callback carried by the launching intent to onReq or onResp.
        wxAPI.handleIntent(getIntent(), this);
        appMsg = (AppNotificationMessage) getIntent().getSerializableExtra("PATIENT_IDCARDNO");
        // The type picks which branch runs after the download. A null type makes the switch below
        // throw, and the catch there reports it as a failure.
        type = getIntent().getStringExtra("reportType");//判断是签名图片还是报告PDF
        // Returns before the loading dialog is shown, so no request starts without a message.
        if (appMsg == null) {
            finishDialog("本地消息已删除");
            return;
        }

        testTime = DateUtils.sdf_yyyy_MM_dd_HH_mm_ss.format(new Date(appMsg.getTestTime()));

        dataId = appMsg.getMsgOther();

        //  根据检测时间获取图片名称
        String patiID = appMsg.getMsgPatientIdCardNo();
        String StorePath = Constant.ECGDATA_Report;
        // The shared report folder is created on every SDK level, even though from SDK 29 the
        // image goes to the app directory instead.
        File saveFile = new File(StorePath);
        if (!saveFile.exists()) {//如果路径不存在
            saveFile.mkdirs();
        }
        shareName = "";

        // The DAO is scoped by the signed-in user's id card number; a patient not stored locally
        // leaves shareName without a name and the record's patient name unset.
        PatientDao dao = PatientDao.getInstance(PreferUtils.getIntance().getIdCardNo());
        Patient patient =  dao.getPatientByPatid(patiID);
        if (patient != null) {
            shareName = shareName + patient.getName();
        }

        testTime = DateUtils.sdf_yyyy_MM_dd_HH_mm_ss.format(new Date(appMsg.getTestTime()));
        String temp = DateUtils.sdf_yyyyMMddHHmmss.format(new Date(appMsg.getTestTime()));
        // The local name is the patient id plus the test time as yyyyMMddHHmmss, so one test
        // always maps to the same file.
        imgFileName = patiID + "_" + temp+ ".png";
        shareName = shareName + "_" +temp + ".png";//分享时的名字


        // From SDK 29 on, the app-specific external directory under Constant.Version_Report is
        // used instead of the shared report folder.
        if (android.os.Build.VERSION.SDK_INT >= 29) {
            //  Android 10 APP私有目录
            imgPath = getExternalFilesDir(Constant.Version_Report) + File.separator + imgFileName;
        } else {
            imgPath = saveFile.getAbsolutePath() + File.separator + imgFileName;
        }
        shareBtn.setVisibility(View.VISIBLE);

        // The dialog is dismissed in the handler, or directly when the request fails.
        loaDialog.show();
        loaDialog.setLoadText("加载中，请稍候...");

        // The token is refreshed before building the bearer header, NetWorkUtil.bear followed by
        // the access token.
        AuthToken authToken = CommUtils.refreshToken();


        //  通过 dataId 获取心电数据详情
        NetWorkUtil.getInstance().create(SelbeTorECGData.class).getECGDataById(NetWorkUtil.bear + authToken
                .getAccess_token(), Long.parseLong(appMsg.getMsgOther())).enqueue(new Callback<ECGData>() {
            @Override
            public void onResponse(Call<ECGData> call, Response<ECGData> response) {
                // Retrofit delivers enqueue callbacks on the Android main thread, which is why the
                // blocking second request below is moved to its own thread.
                if (response.isSuccessful()) {
                    ecgData = response.body();
                    // The locally stored name is copied onto the record, since createImage takes
                    // the report's Name field from getPatiName.
                    if (patient != null) {
                        ecgData.setPatiName(patient.getName());
                    }

                    new Thread(() -> {
                        try {
                            // 获取 签名图片
                            AuthToken authToken = CommUtils.refreshToken();

                            // execute() blocks until the check result arrives; the "png" argument
                            // asks for the image form of the result.
                            Call<ThirdPartyCheckResult> call2 = NetWorkUtil.getInstance().create
                                    (SelbeTorECGData.class).getThirdPartyCheckImageResultByEcgDataId(NetWorkUtil.bear + authToken
                                    .getAccess_token(), Long.valueOf(dataId), "png");
                            Response<ThirdPartyCheckResult> response2 = call2.execute();
                            ThirdPartyCheckResult result = response2.body();
                            if (result != null) {
                                imgByte = result.getDocSignature();

                                switch (type){
                                    case  "签名":
                                        createImage(imgByte,ecgData);
                                        break;
                                    case  "报告PDF":
                                        if(imgByte!= null){
                                            ByteFileUtil.saveByteContent(imgPath,imgByte);
                                            // decodeByteArray yields null for bytes it cannot
                                            // decode, and the handler then returns after
                                            // dismissing the dialog.
                                            imgBitmap = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);
                                            handler.sendEmptyMessage(SAVE_FILE_REPORT_SUCCESS);
                                        }
                                        break;
                                }


                            }
                        } catch (Exception e) {
                            // Any exception here, including a null type reaching the switch, ends
                            // in the failure message.
                            e.printStackTrace();
                            imgByte = null;
                            handler.sendEmptyMessage(SAVE_FILE_FAILURE);
                        }
                    }).start();

                } else {
                    // A non-2xx response also goes through the handler, so the dialog is dismissed
                    // there.
                    handler.sendEmptyMessage(SAVE_FILE_FAILURE);
                }
            }

            @Override
            public void onFailure(Call<ECGData> call, Throwable t) {
                // Unlike the other paths, a transport failure dismisses the dialog directly, since
                // this callback already runs on the main thread.
                if (!isFinishing()) loaDialog.dismiss();
                ToastUtil.showShort(ReportIMGActivity.this, "未获取相关账户心电数据");
            }
        });
    }


    /**
     * Created during activity construction, so this Handler is bound to the main looper, and every
     * message from the worker threads is handled on the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SAVE_FILE_REPORT_SUCCESS:// 生成报告图片
                    // Each case checks isFinishing first, so a late result never touches the
                    // dialog or views of a closing activity.
                    if (isFinishing()) return;
                    loaDialog.dismiss();

                    if(imgBitmap == null) return;

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();

                    // PNG is lossless, so the quality value 100 has no effect; the bytes are a
                    // full re-encoding of the decoded bitmap.
                    imgBitmap.compress(Bitmap.CompressFormat.PNG,100,baos);

                    shareImgByte = baos.toByteArray();

                    photoView.setImageBitmap(imgBitmap);

                    break;
                case SAVE_FILE_SIGTURE_SUCCESS://生成签名图片

                    if (isFinishing()) return;
                    loaDialog.dismiss();
                    FileInputStream fis = null;
                    try {
                        // Decodes the file that createImage wrote at imgPath; the finally block
                        // closes the stream and ignores any error from close.
                        fis = new FileInputStream(imgPath);
                        imgBitmap = BitmapFactory.decodeStream(fis);
                    } catch (FileNotFoundException e) {
                        throw new RuntimeException(e);
                    } finally {
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                    photoView.setImageBitmap(imgBitmap);

                    break;
                case SAVE_FILE_FAILURE:
                    if (isFinishing()) return;
                    loaDialog.dismiss();
                    // Reached from a non-2xx response, any worker exception, an unknown record
                    // version, or an empty image path.
                    ToastUtil.showShort(ReportIMGActivity.this, "报告图片加载失败");
                    break;
            }
        }
    };

    /**
     * 根据心电数据和医生签名生成报告图片
     */
    private void createImage(byte[] signtureByte, ECGData data) {

        // Runs on its own thread because the doctor lookup below is a blocking call.
        new Thread(() -> {
            // The image utility receives two sections, keyed ECG_PATIENT_INFO and
            // ECG_ANALYSE_PARAM, plus a separate lead map and the signature bytes.
            Map<String, Map<String, String>> map = new HashMap<>();
            Map<String, String> patientInfoMap = new HashMap<>();
            Map<String, String> analyseParamMap = new HashMap<>();

            analyseParamMap.put("HeartRate", String.valueOf(data.getHeartRate()));
            analyseParamMap.put("PRInterval", String.valueOf(data.getPr()));
            // RR interval is always reported as 0.
            analyseParamMap.put("RRInterval", String.valueOf(0));
            analyseParamMap.put("QRSDuration", String.valueOf(data.getQrs()));
            analyseParamMap.put("QTD", String.valueOf(data.getQt()));
            analyseParamMap.put("QTC", String.valueOf(data.getQtc()));
            analyseParamMap.put("RV5", String.valueOf(data.getRv5()));
            analyseParamMap.put("SV1", String.valueOf(data.getSv1()));
            // Sums the magnitudes of both amplitudes; for example RV5 1.2 and SV1 -0.8 give
            // "2.000".
            analyseParamMap.put("RV5SV1", String.format("%.3f", Math.abs(data.getRv5()) + Math.abs(data.getSv1())));
            analyseParamMap.put("PAxis", String.valueOf(data.getPaxis()));
            analyseParamMap.put("QRSAxis", String.valueOf(data.getQrsaxis()));
            analyseParamMap.put("TAxis", String.valueOf(data.getTaxis()));

            // A non-empty manual diagnosis takes precedence; otherwise the automatic result fills
            // the same Auto_Result field.
            if (TextUtils.isEmpty(data.getManulDiagnosisResult())) {
                analyseParamMap.put("Auto_Result", data.getAutoDiagnosisResult());
            } else {
                analyseParamMap.put("Auto_Result", data.getManulDiagnosisResult());
            }

            // The doctor's name is looked up only when doctorId passes ID card validation; an
            // empty id, an invalid one, a failed call or a null body all leave DoctorName empty.
            String doctorId = data.getDoctorId();
            if (TextUtils.isEmpty(doctorId)) {
                analyseParamMap.put("DoctorName", "");
            } else {
                if (IDCardValidator.isValidateIDCard(doctorId)) {
                    Doctor doctor = null;
                    try {
                        AuthToken authToken = CommUtils.refreshToken();
                        Call<Doctor> call = NetWorkUtil.getInstance().create(SelbeTorDoctor.class).getDoctor(NetWorkUtil
                         .bear + authToken.getAccess_token(), data.getDoctorId());
                        Response<Doctor> res = call.execute();
                        doctor = res.body();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (doctor == null) {
                        analyseParamMap.put("DoctorName", "");
                    } else {
                        analyseParamMap.put("DoctorName", doctor.getName());
                    }
                } else {
                    analyseParamMap.put("DoctorName", "");
                }
            }
            analyseParamMap.put("DoctorComment", data.getDoctorComment());

            // Gain and paper speed are fixed strings, while the three filter settings come from
            // the record.
            analyseParamMap.put("Gain", "10");
            analyseParamMap.put("Speed", "25");
            analyseParamMap.put("FilterBase", data.getFhp());
            analyseParamMap.put("FilterLP", data.getFlp());
            analyseParamMap.put("FilterAC", data.getFnotch());
            analyseParamMap.put("AnalysesVersion", PreferUtils.getIntance().getAnalyseVersion());


            patientInfoMap.put("Name", data.getPatiName());


            // The ID field shows the cellphone number, falling back to the patient id when no
            // phone is stored.
            String Phone = data.getCellphone();
            if (TextUtils.isEmpty(Phone)) {
                Phone = data.getPatientId();
            }
            // Gender and AGE default to a single space and are replaced only when the patient id
            // is a valid ID card number, from which StringUtil derives both.
            patientInfoMap.put("Gender", " ");
            patientInfoMap.put("AGE", " ");
            String ID = data.getPatientId();
            if (!TextUtils.isEmpty(ID)) {
                if (IDCardValidator.isValidateIDCard(ID)) {
                    patientInfoMap.put("Gender", StringUtil.getGender(ID));
                    patientInfoMap.put("AGE", "" + StringUtil.getAge(ID));
                }
            }
            patientInfoMap.put("ID", Phone);

            patientInfoMap.put("From_Type", "Report");
            // The check time is passed as epoch milliseconds.
            patientInfoMap.put("checkTime", String.valueOf(data.getTime().getTime()));
            patientInfoMap.put("version", String.valueOf(data.getVersion()));


            map.put("ECG_PATIENT_INFO", patientInfoMap);
            map.put("ECG_ANALYSE_PARAM", analyseParamMap);

            // Versions 1 and 0 build the same lead map, keyed 0 to 11 in the order I, II, III,
            // aVR, aVL, aVF, V1 to V6. Any other version reports a failure and the handler reads no
            // file.
            if (data.getVersion() == 1) {
                Map leadData2 = new HashMap<>();
                leadData2.put(0, data.getvI());
                leadData2.put(1, data.getvII());
                leadData2.put(2, data.getvIII());
                leadData2.put(3, data.getaVr());
                leadData2.put(4, data.getaVl());
                leadData2.put(5, data.getaVf());
                leadData2.put(6, data.getV1());
                leadData2.put(7, data.getV2());
                leadData2.put(8, data.getV3());
                leadData2.put(9, data.getV4());
                leadData2.put(10, data.getV5());
                leadData2.put(11, data.getV6());

                // The returned path replaces imgPath, which is what the handler then reads the
                // image from.
                imgPath = healthECGIMGUtil.createECGDataImageByByte(this, map, leadData2, signtureByte);

            } else if (data.getVersion() == 0) {

                Map leadData2 = new HashMap<>();
                leadData2.put(0, data.getvI());
                leadData2.put(1, data.getvII());
                leadData2.put(2, data.getvIII());
                leadData2.put(3, data.getaVr());
                leadData2.put(4, data.getaVl());
                leadData2.put(5, data.getaVf());
                leadData2.put(6, data.getV1());
                leadData2.put(7, data.getV2());
                leadData2.put(8, data.getV3());
                leadData2.put(9, data.getV4());
                leadData2.put(10, data.getV5());
                leadData2.put(11, data.getV6());

                imgPath = healthECGIMGUtil.createECGDataImageByByte(this, map, leadData2, signtureByte);
            } else {
                // Returns early so the path check below is skipped and only the failure message is
                // sent.
                handler.sendEmptyMessage(SAVE_FILE_FAILURE);
                return;
            }
            // An empty or null path from the utility counts as failure.
            if (!TextUtils.isEmpty(imgPath)) {
                handler.sendEmptyMessage(SAVE_FILE_SIGTURE_SUCCESS);
            } else {
                handler.sendEmptyMessage(SAVE_FILE_FAILURE);
            }
        }).start();

    }


    private void sendShareWX() {

        // Shares the file at imgPath as a file message rather than as inline image data.
        WXFileObject file = new WXFileObject();

        // Above SDK 29 the SDK gets a URI from CommUtils.getFileUri; SDK 29 itself still passes
        // the raw path, even though it already stores into the app directory.
        if(android.os.Build.VERSION.SDK_INT > 29){
            file.filePath = CommUtils.getFileUri(this,new File(imgPath));
        }else {
            file.filePath = imgPath;
        }

        WXMediaMessage msg = new WXMediaMessage(file);
        msg.title = shareName;//报告名
        msg.description = "本次测量时间：" + testTime;//报告内容
        Log.e("TAG", "length2:" + msg.description);

        //发送分享
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.scene = SendMessageToWX.Req.WXSceneSession; //  会话 WXSceneSession 、朋友圈: WXSceneTimeline、收藏：WXSceneFavorite
        // The transaction is "imageObject" followed by the current milliseconds, which gives each
        // request its own tag.
        req.transaction = buildTransaction("imageObject");
        req.message = msg;

        // The boolean only says whether the request was handed to the SDK; it is logged and not
        // acted on.
        boolean result = wxAPI.sendReq(req);
        Log.e("TAG", "wx_send result:" + result);


    }

    private String buildTransaction(String text) {
        // A null prefix yields just the millisecond count.
        return text == null ? String.valueOf(System.currentTimeMillis()) : text + System.currentTimeMillis();
    }



    /**
     * Both SDK callbacks are empty, so share results are not handled.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    //发送请求后的响应
    @Override
    public void onResp(BaseResp resp) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycling frees the bitmap's pixel memory once the activity is destroyed and photoView
        // no longer draws it.
        if (imgBitmap != null) {
            imgBitmap.recycle();
        }
    }
}
