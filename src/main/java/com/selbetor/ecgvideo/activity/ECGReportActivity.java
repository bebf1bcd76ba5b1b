/*
 * Shows the outcome of one ECG recording. It loads the recorded file into an ECGData, fills in
 * location and patient fields, and hands the data with the wave settings to an ExecutorThreadUtils
 * built around this activity's handler; that handler's message codes drive the rest of the screen.
 * The upload reply carries a level and coded findings, which set the colour, icon, notice text and
 * clickable finding spans. After that the user can pay for or request a doctor's reading, open or
 * share the PDF report as a PNG, or start a video-doctor call through clickVideoDoctor, loginHH,
 * loginForward and callAdult, in that order. Fields such as serverECGId, uploadECGResult, level
 * and isCheckECG are written by handler messages and read by the click handlers, so a button
 * refuses to act until the message it depends on has arrived.
 */
package com.selbetor.ecgvideo.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.baidu.location.BDLocation;
import com.galmenix.android.sdk.HHDoctor;
import com.galmenix.android.sdk.listener.HHCallListener;
import com.galmenix.android.sdk.listener.HHLoginListener;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXFileObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.selbetor.ecgvideo.BaseActivity;
import com.selbetor.ecgvideo.ECGVideoApplication;
import com.selbetor.ecgvideo.R;
import com.selbetor.ecgvideo.dao.ECGDao;
import com.selbetor.ecgvideo.dao.HHFamliyMemberDao;
import com.selbetor.ecgvideo.dao.PatientDao;
import com.selbetor.ecgvideo.dao.RegisterUserDao;
import com.selbetor.ecgvideo.ecgbtutil.ExecutorThreadUtils;
import com.selbetor.ecgvideo.ecgbtutil.NalonResult;
import com.selbetor.ecgvideo.service.BaseNotifyObserver;
import com.selbetor.ecgvideo.utils.CommUtils;
import com.selbetor.ecgvideo.utils.PDFUtils2Device;
import com.selbetor.ecgvideo.utils.PlatformUtilsKt;
import com.selbetor.ecgvideo.utils.PreferUtils;
import com.selbetor.ecgvideo.utils.ToastUtil;
import com.selbetor.ecgvideo.view.MyClickableSpan;
import com.selbetor.ecgvideo.wxapi.WXPayEntryActivity;
import com.selbetor.model.domain.enumutil.ECGDataDiagnosisType;
import com.selbetor.model.domain.model.AppNotificationMessage;
import com.selbetor.model.domain.model.CompanySetting;
import com.selbetor.model.domain.model.ECGData;
import com.selbetor.model.domain.model.HHFamilyMember;
import com.selbetor.model.domain.model.HHResult;
import com.selbetor.model.domain.model.Patient;
import com.selbetor.model.domain.model.RegisteredUser;
import com.selbetor.model.domain.model.ResultPassHelper;
import com.selbetor.model.domain.nalon.MeasuredValue;
import com.selbetor.model.util.Constant;
import com.selbetor.model.util.DateUtils;
import com.selbetor.model.util.ECGDataUtil;
import com.selbetor.model.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;

public class ECGReportActivity extends BaseActivity implements View.OnClickListener, IWXAPIEventHandler, Observer {
    /**
     * Request code passed to requestPermissions in loginForward and matched again in
     * onRequestPermissionsResult.
     */
    private final int REQUEST_PERMISSION_RESULT = 100;
    /**
     * The values from here on are the msg.what codes that handler switches on. Because handler is
     * the object given to ExecutorThreadUtils in onCreate, replies from that worker come back
     * through these codes.
     */
    private final int UPLOAD_ECGDATA_FAILED = 400;
    private final int UPLOAD_ECGDATA_SUCCESS = 200;
    private final int UPLOAD_ECGDATA_SERVERID = 210;
    private final int UPLOAD_ECGDATA_NALON = 222;
    private final int UPLOAD_NALON_RETest = 223;
    private final int GET_COMPANY_SET_SUCCESS = 220;
    private final int NETWORK_IS_TIMEOUT = 1004;
    private final int ECGDATA_RECEIVE_RESULT = 996;
    private final int REPORT_ECGDATA_FAILED = 501;
    private final int REPORT_ECGDATA_SUCCESS = 502;
    private final int SHOW_PROGRESS_DIALOG = 800;
    private final int DEVICE_BIND_SUCCESS = 999;
    private final int DEVICE_BIND_FAILED = 998;
    private final int DEVICE_GET_SUCCESS = 990;
    private final int BIND_DEVICE_PAY = 989;
    private final int CHECK_VIDEODOCTOR_SUCCESS = 6000;
    private final int CHECK_VIDEODOCTOR_FAILED = 6004;
    private final int SAVE_ECG_IMG_PATH = 1190;

    private IWXAPI wxAPI;
    /**
     * Parsed from the file named in the intent. It stays null when the RESULT extra is 1 or when
     * parsing returns null, so the share and PDF branches of onClick check it first.
     */
    private ECGData ecgData;
    private TextView hearTV;//心率
    private TextView ecgTypeTV;//心电异常分级
    private TextView overBtn;//结束
    private LinearLayout netReportBtn;//互联网报告
    private LinearLayout shareBtn;//微信分享
    private LinearLayout pdfBtn;//pdf查看
    private ImageView ecgTypeImg;
    private LinearLayout hhDoctorBtn;
    private TextView nylonTV;
    private TextView nylonTV1;
    private TextView nylonTV2;
    private RelativeLayout resultLyt;
    private View view;
    private PopupWindow popWin;
    private TextView popClose, pop120;
    private Patient patient;
    private RegisteredUser registeredUser;
    private TextView noticeTV1, noticeTV2;
    /**
     * Starts as "10" and is replaced either by the company setting value (GET_COMPANY_SET_SUCCESS)
     * or by the free-period text in initECGDataResult. It is spliced into the notice HTML and into
     * the payment prompts.
     */
    private String checkPrice;
    /**
     * Read from the same getIsRegister preference that initData and send2WX test. When true, the
     * paid features send the user to LoginActivity, and the report file names use the timestamp in
     * place of the patient's phone.
     */
    private boolean isBrowse;//是否为体验模式
    private String idCardNo;//注册用户的身份证号

    /**
     * Stays 0 until initECGDataResult parses the server's "level" entry. UPLOAD_ECGDATA_SUCCESS
     * chooses its prompt from this field, not from the local level computed in initData.
     */
    private int level;
    private ExecutorThreadUtils executorThreadUtils;
    private String imgPath;
    private List<HHResult> resultLists;//报告拼接文字内容

    /**
     * The three wave settings come from intent extras, default to 0 when absent, and are forwarded
     * unchanged to report2Nylon or upload2Nylon.
     */
    private int waveSpeed;// 纸速
    private int waveDisplay;// 导联
    private int waveGain;// 增益
    /**
     * Set by REPORT_ECGDATA_SUCCESS. From then on the report button only shows a toast, so the
     * same recording is not sent to a doctor twice.
     */
    private boolean isCheckECG;//是否发送医生请求成功
    private String filePath;
    private SoundPool soundPool;
    private int soundPoolId;
    /**
     * Null until UPLOAD_ECGDATA_SERVERID arrives. Both the report button and onActivityResult stop
     * with a toast while it is empty.
     */
    private String serverECGId;//上传服务器成功后返回的ecgData的id
    /**
     * Written by both UPLOAD_ECGDATA_SUCCESS and UPLOAD_ECGDATA_FAILED. A name of "success" marks
     * a completed sync, and clickVideoDoctor refuses to go on while this is null or not
     * successful.
     */
    private ResultPassHelper uploadECGResult;
    private AlertDialog alertDialog;
    /**
     * Info codes that obtainLevel raises to level 3. The list is filled by an instance initializer
     * of an anonymous ArrayList subclass, and contains() scans all 19 entries.
     */
    private List<Integer> levelRed = new ArrayList<Integer>() {
        //这里配置红色等级的info_code
        {
            add(6);
            add(7);
            add(27);
            add(28);
            add(30);
            add(34);
            add(56);
            add(57);
            add(59);
            add(60);
            add(62);
            add(63);
            add(65);
            add(66);
            add(68);
            add(69);
            add(71);
            add(72);
            add(97);
        }
    };
    /**
     * Stays false until initECGDataResult compares today's date with a fixed cutoff. When true,
     * the report button calls freeECGCheck instead of asking for payment.
     */
    Boolean isFree = false;
    /**
     * Set by the share branch of onClick just before send2WX. send2WX both shares this PNG and
     * deletes it 2 seconds later.
     */
    String cachePath;
    /**
     * The default interference text, overwritten by the REASON extra or by failure messages before
     * it is shown.
     */
    private String reason = "测量中有干扰，影响分析，请重试";
    private View popBG;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_ecgreport);
        // A missing extra yields 0, and that 0 is passed on as is to the upload calls.
        waveSpeed = getIntent().getIntExtra("wave_speed", 0);
        waveDisplay = getIntent().getIntExtra("wave_display", 0);
        waveGain = getIntent().getIntExtra("wave_gain", 0);
        hearTV = findViewById(R.id.ecgreport_heart);
        ecgTypeTV = findViewById(R.id.ecgreport_type);
        overBtn = findViewById(R.id.ecgreport_over);
        netReportBtn = findViewById(R.id.ecgreport_check);
        shareBtn = findViewById(R.id.ecgreport_2wx);
        pdfBtn = findViewById(R.id.ecgreport_pdf);
        ecgTypeImg = findViewById(R.id.ecgreport_type_img);
        hhDoctorBtn = findViewById(R.id.ecgreport_hh);
        nylonTV = findViewById(R.id.ecgreport_nalon_result);
        nylonTV1 = findViewById(R.id.ecgreport_nalon_tv1);
        nylonTV2 = findViewById(R.id.ecgreport_nalon_tv);
        resultLyt = findViewById(R.id.ecgreport_resultlyt);

        // The popup layout is inflated without a parent. Its close and phone views share this
        // activity's onClick with the screen buttons.
        view = getLayoutInflater().inflate(R.layout.popu_report, null);
        popClose = view.findViewById(R.id.pop_report_close);
        pop120 = view.findViewById(R.id.pop_report_phone);
        popBG = view.findViewById(R.id.pop_report_bg);

        noticeTV1 = findViewById(R.id.ecgreport_notice1);
        noticeTV2 = findViewById(R.id.ecgreport_notice2);
        pdfBtn.setOnClickListener(this);
        overBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        nylonTV2.setOnClickListener(this);
        netReportBtn.setOnClickListener(this);
        hhDoctorBtn.setOnClickListener(this);
        popClose.setOnClickListener(this);
        pop120.setOnClickListener(this);
        checkPrice = "10";
        // The popup is 60% of the screen width and width/2.4 high. For example, a 1080 px screen
        // gives 648 by 270 px.
        int mScreenWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.6);
        popWin = new PopupWindow(view, mScreenWidth, (int) (mScreenWidth / 2.4));
        isBrowse = PreferUtils.getIntance().getIsRegister();
        wxAPI = WXAPIFactory.createWXAPI(this, CommUtils.WXapp_id);
        // Lets IWXAPI deliver any request or response carried by the launching intent to onReq or
        // onResp.
        wxAPI.handleIntent(getIntent(), this);
        idCardNo = PreferUtils.getIntance().getIdCardNo();
        // The selected patient id is stored per idCardNo. The resulting patient is dereferenced on
        // the upload path, in clickVideoDoctor and in the file naming.
        String patientId = PreferUtils.getIntance().getSelectedPatid(idCardNo);
        patient = PatientDao.getInstance(idCardNo).getPatientByPatid(patientId);
        // A user cached in the application object is preferred, and the DAO lookup is used only
        // when none is cached.
        registeredUser = ECGVideoApplication.getInstance().getRegisterUser();
        if (registeredUser == null) {
            registeredUser = RegisterUserDao.getInstance(idCardNo).getIdCardNo(idCardNo);
        }
        try {
            if (soundPool == null) {
                // Builds a pool with room for 16 streams, loads the clip from assets and plays it
                // when loading finishes. An IOException from openFd is only logged, and the screen
                // still opens without sound.
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build();
                soundPool = new SoundPool.Builder()
                        .setMaxStreams(16)
                        .setAudioAttributes(audioAttributes)
                        .build();
                AssetFileDescriptor afd = getResources().getAssets().openFd("sounds/stop_ad.ogg");
                // The returned sample id is kept for play() in the load listener and for unload()
                // in onDestroy.
                soundPoolId = soundPool.load(afd, 1);
                afd.close();
                soundPool.setOnLoadCompleteListener(onLoadCompleteListener);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent intent = getIntent();
        // RESULT 1 marks a recording spoiled by interference. Only the REASON text is shown, and
        // ecgData, resultLists and executorThreadUtils stay null on this path.
        if (intent.getIntExtra("RESULT", 0) == 1) {
            ecgTypeTV.setText("测量过程中有干扰");
            reason = getIntent().getStringExtra("REASON");
            finishDialog(reason);
            //终止任务
        } else {
            resultLists = new ArrayList<>();
            filePath = intent.getStringExtra("filename");
            ecgData = FileUtil.parse2Data(filePath);
            executorThreadUtils = new ExecutorThreadUtils(handler);
            // Requests the "checkWithThirdPartyFee" setting. Its GET_COMPANY_SET_SUCCESS reply
            // replaces checkPrice.
            executorThreadUtils.obtainComSystem("checkWithThirdPartyFee");
            initData();
        }
    }


    /**
     * Fills in ecgData and starts either the local-save-and-report path or the patient upload
     * path. Both end by showing a non-cancelable loading dialog that handler messages later
     * dismiss.
     */
    private void initData() {
        if (ecgData == null) {
            return;
        }
        // Rates from 60 to 90 inclusive are green. For example, 59 or 91 turn the number red.
        if (ecgData.getHeartRate() <= 90 && ecgData.getHeartRate() >= 60) {
            hearTV.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
        } else {
            hearTV.setTextColor(getResources().getColor(android.R.color.holo_red_light));
        }
        hearTV.setText(String.valueOf(ecgData.getHeartRate()));

        BDLocation bdLocation = ECGVideoApplication.getInstance().getLastLocation();
        if (bdLocation != null) {
            // Coordinates are rounded half-up to 6 decimals. For example, 121.47370449 becomes
            // 121.473704.
            BigDecimal b = BigDecimal.valueOf(bdLocation.getLatitude()).setScale(6, BigDecimal.ROUND_HALF_UP);
            ecgData.setLatitude(b.doubleValue());
            BigDecimal b1 = BigDecimal.valueOf(bdLocation.getLongitude()).setScale(6, BigDecimal.ROUND_HALF_UP);
            ecgData.setLongitude(b1.doubleValue());
            // The address comes from the fix if it has one, otherwise from the stored preference,
            // and otherwise a fixed apology text is used.
            if (bdLocation.getAddrStr() != null) {
                ecgData.setAddress(bdLocation.getAddrStr());
            } else {
                String address = PreferUtils.getIntance().getAddress();
                if (!TextUtils.isEmpty(address)) {
                    ecgData.setAddress(address);
                } else {
                    ecgData.setAddress("地址由百度提供，没有获取到，抱歉!");
                }
            }
        } else {
            // With no fix, the stored address and coordinates are used. An empty stored coordinate
            // becomes -1 as a placeholder value.
            String address = PreferUtils.getIntance().getAddress();
            String latitude = PreferUtils.getIntance().getLatitude();
            String longitude = PreferUtils.getIntance().getLongitude();
            if (!TextUtils.isEmpty(address)) {
                ecgData.setAddress(address);
            } else {
                ecgData.setAddress("地址由百度提供，没有获取到，抱歉!");
            }
            if (!TextUtils.isEmpty(longitude)) {
                ecgData.setLongitude(Double.parseDouble(longitude));
            } else {
                //本身发现有些手机，没有这么高的权限，所以三个方法获取地址都有点困难
                ecgData.setLongitude(-1d);
            }
            if (!TextUtils.isEmpty(latitude)) {
                ecgData.setLatitude(Double.parseDouble(latitude));
            } else {
                ecgData.setLatitude(-1d);
            }
        }
        ecgData.setVersion(1);
        String original = ecgData.getAutoDiagnosisResult();
        // This is the same flag as isBrowse. When true, the findings are decoded locally, scored,
        // saved and sent with report2Nylon. Otherwise patient, agency and device fields are
        // attached and upload2Nylon is used.
        if (PreferUtils.getIntance().getIsRegister()) {
            try {
                Map<String, String> map = ECGDataUtil.decodeResult(original).getResult();
                // Each key of the decoded map is a numeric info code that becomes an HHResult
                // status. A parse error partway through keeps the entries already added and
                // appends a status-0 failure entry.
                for(String key : map.keySet()) {
                    HHResult result = new HHResult();
                    result.setStatus(Integer.parseInt(key));
                    result.setMessage(map.get(key));
                    this.resultLists.add(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
                HHResult rt = new HHResult();
                rt.setStatus(0);
                rt.setMessage("分析失败");
                this.resultLists.add(rt);
            }
            // This level is a local variable. The field of the same name is written only in
            // initECGDataResult. A failure-only list such as [0] scores 1.
            int level = this.obtainLevel(resultLists);
            ecgData.setScore(level);
            // The recording is saved before the network check, so it is kept even when the device
            // is offline.
            ECGDao.getECGIntance(idCardNo).saveData(ecgData);

            if (!CommUtils.isNetWorkConnected(this)) {
                finishDialog("网络环境不好，无法获取心电图的云分析结果。");
                return;
            }
            loaDialog.setCancelable(false);
            loaDialog.show();
            executorThreadUtils.report2Nylon(ecgData, waveGain, waveDisplay, waveSpeed);
        } else {
            // Patient data is read here, so a selected patient must exist on this path.
            ecgData.setCellphone(patient.getCellPhone());
            ecgData.setRegisteredUserId(idCardNo);
            ecgData.setPatientId(patient.getIdCardNo());
            if (!TextUtils.isEmpty(patient.getName())) {
                ecgData.setPatiName(patient.getName());
            }
            ecgData.setAgencyId(PreferUtils.getIntance().getThirdAgency(idCardNo));
            String serialNo = PreferUtils.getIntance().getSerialNo(idCardNo);
            ecgData.setEquipmentSerialNo(serialNo);
            // Offline in this branch, the result text views are hidden and nothing is saved or
            // uploaded.
            if (!CommUtils.isNetWorkConnected(this)) {
                nylonTV2.setVisibility(View.INVISIBLE);
                nylonTV1.setVisibility(View.INVISIBLE);
                finishDialog("网络环境不好，无法获取心电图的云分析结果。");
                return;
            }
            loaDialog.setCancelable(false);
            loaDialog.show();
            executorThreadUtils.upload2Nylon(ecgData, patient, waveGain, waveDisplay, waveSpeed);
        }

    }

    /**
     * The highest severity wins: 0 for an empty list, 1 for codes 0, 1 and 75, 3 for codes in
     * levelRed, and 2 for anything else. Each branch only ever raises the result. For example, [1,
     * 42, 27] goes 1, then 2, then 3.
     */
    private int obtainLevel(List<HHResult> resultLists) {
        int result = 0; //1:正常  2:异常  3:高危
        for (HHResult r1 : resultLists) {
            int c1 = r1.getStatus();
            if (c1 == 0 || c1 == 1 || c1 == 75) {
                if (result == 0) {
                    result = 1;
                }
            } else if (levelRed.contains(c1)) {
                //这里设定红色等级
                if (result < 3) {
                    result = 3;
                }
            } else {
                if (result < 2) {
                    result = 2;
                }
            }
        }
        return result;
    }

    /**
     * A no-argument Handler binds to the Looper of the thread that builds it, and this field is
     * set up while the activity is constructed, so every case runs on the UI thread. Cases that
     * touch dialogs return first when the activity is finishing.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REPORT_ECGDATA_SUCCESS:
                    if (isFinishing()) {
                        return;
                    }
                    loaDialog.dismiss();
                    // The success dialog cannot be cancelled by the user. It is closed by the
                    // delayed runnable below after 15000 ms unless the activity is already
                    // finishing.
                    alertDialog = new AlertDialog.Builder(ECGReportActivity.this).create();
                    alertDialog.setTitle(Html.fromHtml("<font color='#029627'>发送成功</font>"));
                    alertDialog.setMessage(Html.fromHtml(
                            "<font color='#029627'>您此次的心电数据已发送完毕，"
                                    + "请等待医生的评估结果。</font>"
                                    + "<b><font color='#029627'>评估结果将回传到及时心电APP，"
                                    + "请注意查收。"
                                    + "如您的身体不适症状一直没有改善，"
                                    + "建议您尽快去医院就诊。</font></b>"));
                    alertDialog.setCancelable(false);
                    Window window = alertDialog.getWindow();
                    window.setGravity(Gravity.CENTER); //此处可以设置dialog显示的位置
                    window.setWindowAnimations(R.style.dialogWindowAnim); //添加动画
                    alertDialog.show();
                    new Handler().postDelayed(() -> {
                        if (!isFinishing()) {
                            alertDialog.dismiss();
                        }
                    }, 15000);
                    // Both the flag and the hidden button stop a second doctor request for this
                    // recording.
                    isCheckECG = true;
                    netReportBtn.setVisibility(View.INVISIBLE);
                    break;
                case CHECK_VIDEODOCTOR_SUCCESS:
                    if (isFinishing()) {
                        return;
                    }
                    // msg.obj holds an int. Below 0 shows the expired dialog (tg 0); 0 to 29 shows
                    // the renewal dialog, whose decline button still logs in (tg 1); 30 or more
                    // logs in directly. For example, 12 leads to the renewal prompt.
                    int overdue = (int) msg.obj;
                    loaDialog.dismiss();
                    if (overdue < 0) {
                        skipClassDialog("您的视频医生服务已过期，是否续费？", 0);
                    } else if (overdue < 30) {
                        skipClassDialog("您的视频医生服务即将过期，是否立即续费？", 1);
                    } else {
                        loginHH();
                    }
                    break;
                case CHECK_VIDEODOCTOR_FAILED:
                    if (isFinishing()) {
                        return;
                    }
                    loaDialog.dismiss();
                    ToastUtil.showShort(ECGReportActivity.this, (String) msg.obj);
                    break;
                case SHOW_PROGRESS_DIALOG:
                    if (isFinishing()) {
                        return;
                    }
                    // Only the loading text changes here; the dialog is neither shown nor
                    // dismissed.
                    loaDialog.setLoadText((String) msg.obj);
                    break;
                case SAVE_ECG_IMG_PATH:
                    imgPath = (String) msg.obj;
                    break;
                case REPORT_ECGDATA_FAILED:
                    if (isFinishing()) {
                        return;
                    }
                    loaDialog.dismiss();
                    reason = (String) msg.obj;
                    //给出提示
                    noticeDialog(reason);
                    break;
                case GET_COMPANY_SET_SUCCESS:
                    if (isFinishing()) {
                        return;
                    }
                    loaDialog.dismiss();
                    CompanySetting companySetting = (CompanySetting) msg.obj;
                    checkPrice = companySetting.getValue();
                    break;
                case UPLOAD_NALON_RETest:
                    if (isFinishing()) {
                        return;
                    }
                    loaDialog.dismiss();
                    // A retest reply disables the report button and shows the reason in the
                    // finishing dialog.
                    reason = (String) msg.obj;
                    netReportBtn.setEnabled(false);
                    finishDialog(reason);
                    break;
                //解析上传后返回的分析结果
                case UPLOAD_ECGDATA_NALON:
                    // obj is a map holding "level" and "result" entries, and the Bundle carries a
                    // MeasuredValue under "param". This case renders the result without checking
                    // isFinishing.
                    Map<String, String> tempMap = (Map<String, String>) msg.obj;
                    MeasuredValue value = (MeasuredValue) msg.getData().getSerializable("param");
                    initECGDataResult(tempMap, value);
                    break;
                case NETWORK_IS_TIMEOUT:
                    if (isFinishing()) {
                        return;
                    }
                    loaDialog.dismiss();
                    noticeDialog("网络连接超时，请改善网络后重试");
                    break;
                case UPLOAD_ECGDATA_FAILED:
                    if (isFinishing()) {
                        return;
                    }
                    loaDialog.dismiss();
                    uploadECGResult = (ResultPassHelper) msg.obj;
                    finishDialog(uploadECGResult.getValue());
                    break;
                case UPLOAD_ECGDATA_SUCCESS:
                    if (isFinishing()) {
                        return;
                    }
                    loaDialog.dismiss();
                    uploadECGResult = (ResultPassHelper) msg.obj;
                    // Any name other than "success" only shows the returned text.
                    if (!"success".equals(uploadECGResult.getName())) {
                        noticeDialog(uploadECGResult.getValue());
                    } else {
                        // In browse mode no prompt or toast follows a successful sync.
                        if (isBrowse) {
                            return;
                        }
                            // This reads the level field from initECGDataResult. While it is still
                            // 0, no prompt appears, but the sync toast is still shown.
                            if (level == 1) {
                                showPayDialog("您此次的心电图已测量完毕，绿色低危我们非常关心您的健康，建议您\n选择【视频医生】进行咨询。医生全天24小时值守，对您的健康问题通过视频进行解答。点击确定，进入视频医生；点击取消关闭本对话框。您在没有做心电图的情况下，也可以在APP首页选择视频医生随时咨询。祝您健康");
                            } else if (level == 2) {
                                showPayDialog("您此次的心电图已测量完毕，黄色中危我们非常关心您的健康，建议您\n选择【视频医生】进行咨询。医生全天24小时值守，对您的健康问题通过视频进行解答。点击确定，进入视频医生；点击取消关闭本对话框。您在没有做心电图的情况下，也可以在APP首页选择视频医生随时咨询。祝您健康");
                            } else if (level == 3) {
                                showPayDialog("您此次的心电图已测量完毕，红色高危我们非常关心您的健康，建议您\n选择【视频医生】进行咨询。医生全天24小时值守，对您的健康问题通过视频进行解答。点击确定，进入视频医生；点击取消关闭本对话框。您在没有做心电图的情况下，也可以在APP首页选择视频医生随时咨询。祝您健康");
                            }
                            ToastUtil.showShort(ECGReportActivity.this, "心电数据同步云端成功");
                    }
                    break;
                case UPLOAD_ECGDATA_SERVERID:
                    // Storing this id is what lets the report button and onActivityResult proceed.
                    serverECGId = (String) msg.obj;
                    break;
                case DEVICE_BIND_SUCCESS:
                    if (isFinishing()) {
                        return;
                    }
                    loaDialog.dismiss();
                    // Once binding succeeds, the flow goes straight on to the video-doctor login.
                    loginHH();
                    break;
                case ECGDATA_RECEIVE_RESULT:
                    if (isFinishing()) {
                        return;
                    }
                    loaDialog.dismiss();
                    break;
                case DEVICE_GET_SUCCESS:
                    if (isFinishing()) {
                        return;
                    }
                    loaDialog.dismiss();
                    // The agreement dialog's agree button calls createHHDoctor, and its cancel
                    // button closes the screen.
                    showVDAgreement();
                    break;
                case BIND_DEVICE_PAY:
                    if (isFinishing()) {
                        return;
                    }
                    loaDialog.dismiss();
                    // Without the service, the user is offered purchase through skipClassDialog tg
                    // 2.
                    skipClassDialog("您尚未开通视频医生服务，如需开通，请点击“立即购买”", 2);
                    break;
                case DEVICE_BIND_FAILED:
                    if (isFinishing()) {
                        return;
                    }
                    loaDialog.dismiss();
                    String result = (String) msg.obj;
                    //给出提示
                    finishDialog("绑定失败，原因：" + result);
                    break;
            }
        }
    };

    /**
     * Plays the loaded clip once at full volume on both channels, with priority 1, no loop and
     * normal rate. It uses soundPoolId rather than the sampleId passed in, and the pool holds only
     * that one sample.
     */
    SoundPool.OnLoadCompleteListener onLoadCompleteListener = new SoundPool.OnLoadCompleteListener() {
        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            soundPool.play(soundPoolId, 1, 1, 1, 0, 1);
        }
    };

    /**
     * A non-cancelable recommendation dialog. Its positive button runs the same checks as the
     * video-doctor button.
     */
    protected void showPayDialog(String payMsg) {
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("亲爱的用户");
        builder.setMessage(payMsg);
        builder.setPositiveButton("视频医生", (dialog, which) -> {
            clickVideoDoctor();
            dialog.dismiss();
        });
        builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
        builder.setCancelable(false);
        builder.show();
    }

    private void clickVideoDoctor() {
        // The checks run in order: browse mode, network, stored call token, upload result, then
        // family member. Only when all of them pass is checkVideoDoctor started.
        if (isBrowse) {
            skipClassDialog("您目前在试用，不能使用视频医生服务。请前往注册或登录！", this, LoginActivity.class, true);
            return;
        }
        if (!CommUtils.isNetWorkConnected(this)) {
            noticeDialog("网络不可用");
            return;
        }
        // An empty stored call token means the account is not bound yet. The device lookup then
        // starts instead, and its reply is DEVICE_GET_SUCCESS or BIND_DEVICE_PAY.
        boolean bindid = TextUtils.isEmpty(PreferUtils.getIntance().getHHUserToken(PreferUtils.getIntance().getIdCardNo()));
        if (bindid) {
            loaDialog.show();
            executorThreadUtils.obtainECGDevice();
            return;
        }
        if (uploadECGResult == null) {
            ToastUtil.showShort(this, "该条心电数据未同步到云端");
            return;
        }
        if (!"success".equals(uploadECGResult.getName())) {
            noticeDialog("心电数据尚未同步到医生，原因：" + uploadECGResult.getValue());
            return;
        }
        // A result marked success whose text contains the literal checked here still blocks the
        // call, and that text is shown.
        if (uploadECGResult.getValue().contains("心电图")) {
            noticeDialog(uploadECGResult.getValue());
            return;
        }
        // The family member is looked up by the patient's ID card number.
        HHFamilyMember hhFamilyMember = HHFamliyMemberDao.getInstance(idCardNo).getHHFamilyMemberById(patient.getIdCardNo());
        if (hhFamilyMember == null) {
            ToastUtil.showShort(this, "该家庭成员信息添加有误，不可以进行视频医生，请联系客服解决！");
            return;
        }
        loaDialog.show();
        // The reply is CHECK_VIDEODOCTOR_SUCCESS, carrying the overdue count, or
        // CHECK_VIDEODOCTOR_FAILED, carrying a message.
        executorThreadUtils.checkVideoDoctor();
    }

    /**
     * Wraps one finding name in a clickable span. Codes 1100 and 9110 get span level 1 and any
     * other code gets 2; a code listed in NalonResult.redLevel is raised to 3. For example, 9110
     * gives 1 unless it is in that list.
     */
    private CharSequence getSpanString(String str, int level, int code) {
        SpannableString span = new SpannableString(" " + str + " ");
        // The ordinal of the nalong diagnosis type is passed to MyClickableSpan together with the
        // code and span level.
        int type = ECGDataDiagnosisType.nalong.ordinal();
        int spanLevel = code != 1100 && code != 9110 ? 2 : 1;
        // 红色等级的编码提升为高危
        for (int red : NalonResult.redLevel) {
            if (code == red && spanLevel < 3) {
                spanLevel = 3;
            }
        }
        MyClickableSpan clickSpan = new MyClickableSpan(this, str, type, code, spanLevel);
        span.setSpan(clickSpan, 0, str.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return span;
    }


    /**
     * Renders the uploaded analysis: heart rate colour, severity styling and notice, and one
     * clickable span per finding.
     */
    private void initECGDataResult(Map<String, String> map, MeasuredValue measuredValue) {
        if (measuredValue.getHr() <= 90 && measuredValue.getHr() >= 60) {
            hearTV.setTextColor(getResources().getColor(android.R.color.holo_green_dark));
        } else {
            hearTV.setTextColor(getResources().getColor(android.R.color.holo_red_light));
        }
        hearTV.setText(String.valueOf(measuredValue.getHr()));
        // A missing "level" entry throws a NullPointerException, and a non-numeric one throws a
        // NumberFormatException, both on the UI thread.
        level = Integer.parseInt(Objects.requireNonNull(map.get("level")));
        Date date = new Date();
        // The current date is formatted as yyyyMMdd digits and parsed as a long to compare with a
        // fixed cutoff. This must happen before the notices are built, because checkPrice is
        // spliced into their text.
        long time = Long.parseLong(DateUtils.sdf_yyyyMMdd.format(date));
        if (time > 20241231L){
            isFree = false;
        }else {
            isFree = true;
        }
        if (isFree){
            checkPrice = "2024年12月31日前免费";
        }
        // Levels 1 to 3 set the border, icon and notice and show the report button. Any other
        // value leaves all of these as they were laid out.
        if (level == 1) {
            resultLyt.setBackgroundResource(R.drawable.border_green);
            ecgTypeImg.setImageResource(R.drawable.ecg_level1);
            noticeTV1.setText("特别提醒");
            String content = "1、此次心电图经自动分析判定为<b><font color='#FF0000'>正常</font></b>，请点击下方<b><font color='#029627'>“医生读图”</font></b>，由<font  >医生</font>提供远程心电咨询服务，心电结果在<font color='#029627'>30分钟</font>内发送给您。<br>" + "2、自动分析结果和医生读图结果仅对本次心电图负责，不作为临床诊断。<br/>" + "<font color='#FF0000'>3、如果您此时存在身体不适并持续无改善，请去医院就诊。</font><br/>" + "4、远程心电咨询 " + (checkPrice) + "元/次。<br/>";
            noticeTV2.setText(Html.fromHtml(content));
            // ScrollingMovementMethod lets the long notice scroll inside its TextView.
            noticeTV2.setMovementMethod(ScrollingMovementMethod.getInstance());
            netReportBtn.setVisibility(View.VISIBLE);
        } else if (level == 2) {
            ecgTypeImg.setImageResource(R.drawable.ecg_level2);
            resultLyt.setBackgroundResource(R.drawable.border_yellow);
            noticeTV1.setText("特别提醒");
            String content = "1、此次心电图经自动分析判定为<b><font color='#FF0000'>异常</font></b>，请点击下方<b><font color='#029627'>“医生读图”</font></b>，由<font >医生</font>提供远程心电咨询服务，心电结果在<font color='#029627'>30分钟</font>内发送给您。<br>" + "2、自动分析结果和医生读图结果仅对本次心电图负责，不作为临床诊断。<br/>" + "<font color='#FF0000'>3、如果您此时存在身体不适并持续无改善，请去医院就诊。</font><br/>" + "4、远程心电咨询 " + (checkPrice) + "元/次。<br/>";
            noticeTV2.setText(Html.fromHtml(content));
            noticeTV2.setMovementMethod(ScrollingMovementMethod.getInstance());
            netReportBtn.setVisibility(View.VISIBLE);
        } else if (level == 3) {
            ecgTypeImg.setImageResource(R.drawable.ecg_level3);
            resultLyt.setBackgroundResource(R.drawable.border_red);
            noticeTV1.setText("特别提醒");
            String content = "1、此次心电图经自动分析判定为<b><font color='#FF0000'>高危</font></b>，请点击下方<b><font color='#029627'>“医生读图”</font></b>，由<font  >医生</font>提供远程心电咨询服务，心电结果在<font color='#029627'>30分钟</font>内发送给您。<br>" + "2、自动分析结果和医生读图结果仅对本次心电图负责，不作为临床诊断。<br/>" + "<font color='#FF0000'>3、如果您此时存在身体不适并持续无改善，请去医院就诊。</font><br/>" + "4、远程心电咨询 " + (checkPrice) + "元/次。<br/>";
            noticeTV2.setText(Html.fromHtml(content));
            noticeTV2.setMovementMethod(ScrollingMovementMethod.getInstance());
            netReportBtn.setVisibility(View.VISIBLE);
        }
        String result = map.get("result");
        // The class text taken from the result JSON goes into nylonTV1.
        nylonTV1.setText(ECGDataUtil.getClassByJson(result));
        try {
            Map<String, String> resultMap = ECGDataUtil.decodeResult(result).getResult();
            // Each numeric key becomes one span appended to nylonTV, so calling this method again
            // adds to the text already there.
            for(String key : resultMap.keySet()) {
                int code = Integer.parseInt(key);
                String name = resultMap.get(key);
                nylonTV.append(getSpanString(name + " ", level, code));
            }
            // LinkMovementMethod is needed for the clickable spans to receive taps.
            nylonTV.setMovementMethod(LinkMovementMethod.getInstance());
            nylonTV2.setVisibility(View.VISIBLE);
            nylonTV1.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            // If decoding fails, the two result views keep their current visibility.
            e.printStackTrace();
        }
    }

    /**
     * 心电图分级弹窗通知
     */
    private void showLevelPopWin(int level) {
        // Level 2 uses the yellow background and hides the phone button; level 3 uses the red one.
        // Any other level keeps the layout's own background.
        if (level == 2) {
            popBG.setBackgroundResource(R.drawable.level_yellow_bg);
            pop120.setVisibility(View.GONE);
        }
        if (level == 3) {
            popBG.setBackgroundResource(R.drawable.level_red_bg);
        }
        // A focusable popup takes touch and key input away from the screen behind it.
        popWin.setFocusable(true);
        popWin.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // 动画效果
        popWin.setAnimationStyle(R.style.mypopwindow_anim_style);
        // On dismiss, the window alpha is set back to 1.0, undoing the dimming below.
        popWin.setOnDismissListener(() -> {
            popWin.dismiss();
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 1.0f;
            getWindow().setAttributes(lp);
        });
        popWin.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // The screen behind the popup is dimmed to 40% opacity while it is shown.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The sample is unloaded by the id returned from load() and then the pool is released.
            // Any exception is only logged.
            if (soundPool != null) {
                soundPool.unload(soundPoolId); // 通过load的返回值卸载声音
                soundPool.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The activity observes notifications only between onStart and onStop, so update is not
        // called while it is stopped.
        BaseNotifyObserver.getInstance().addObserver(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        BaseNotifyObserver.getInstance().deleteObserver(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {//重写的返回键事件；
        // Back is consumed and only shows a toast, so the end button is the only way out of this
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ToastUtil.showShort(this, "请点击结束按钮");
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (netReportBtn == v) {
            // The checks run in order: browse mode, already sent, then no server id. After those,
            // either payment or the free check starts.
            if (isBrowse) {
                skipClassDialog("您目前在试用，不能使用远程心电咨询功能。请前往注册或登录！", this, LoginActivity.class, true);
                return;
            }
            if (this.isCheckECG) {
                ToastUtil.showShort(this, "心电数据已发送给医生，请在消息中查看结果");
                return;
            }
            if (TextUtils.isEmpty(serverECGId)) {
                ToastUtil.showShort(this, "心电数据未同步到云端，请先上传");
                return;
            }
            //付款时间段
            String dateStr = DateUtils.sdf_H.format(new Date());
            if (!isFree){
                // Payment goes through skipClassDialog tg 3, which opens WXPayEntryActivity with
                // request 800. onActivityResult then sends the report.
                skipClassDialog("请先支付本次远程心电咨询费用" + checkPrice + "元。", 3);
                return;
            }else {
                // The reply is REPORT_ECGDATA_SUCCESS or REPORT_ECGDATA_FAILED, as for the paid
                // path.
                executorThreadUtils.freeECGCheck(serverECGId);
            }

        }
        if (hhDoctorBtn == v) {
            clickVideoDoctor();
        }
        if (overBtn == v) {
            finish();
        }
        if (shareBtn == v) {
            //pdf转图片并分享
            if (ecgData == null) {
                ToastUtil.showShort(this, "心电图的云分析报告保存失败，请前往档案查看。");
                return;
            }
            // The file name is phone_stamp. In browse mode the stamp stands in for the phone,
            // giving stamp_stamp.pdf.
            String str = DateUtils.sdf_yyyyMMddHHmmss.format(ecgData.getTime());
            String phone = isBrowse ? str : patient.getCellPhone();
            String pdfPath;
            // On Android Q and later, or when isHarmonyOs returns true, the app-specific external
            // directory is used. Otherwise the fixed Constant.ECGDATA_PDF prefix is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || PlatformUtilsKt.isHarmonyOs(this)) {
                pdfPath = getExternalFilesDir(Constant.Version_PDF) + "/" + phone + "_" + str + ".pdf";
                cachePath = getExternalFilesDir(Constant.Version_PDF) + "/" + phone + "_" + str + ".png";
            } else {
                pdfPath = Constant.ECGDATA_PDF + phone + "_" + str + ".pdf";
                cachePath = Constant.ECGDATA_PDF + phone + "_" + str + ".png";
            }
            File pdfFile = new File(pdfPath);
            // The PDF is only checked for here, never written. If it is absent, nothing is
            // converted or shared.
            if (!pdfFile.exists()) {
                ToastUtil.showShort(this, "心电图的云分析报告保存失败，请前往档案查看。");
                return;
            }
            // A conversion error is only logged, and send2WX still runs with cachePath.
            try {
                PDFUtils2Device.pdf2Img(pdfFile, cachePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            send2WX();
        }
        if (pdfBtn == v) {
            if (ecgData == null) {
                ToastUtil.showShort(this, "心电图的云分析报告保存失败，请前往档案查看。");
                return;
            }
            String str = DateUtils.sdf_yyyyMMddHHmmss.format(ecgData.getTime());
            String pdfPath;
            String phone = isBrowse ? str : patient.getCellPhone();
            // Here only the SDK level chooses the directory before PDFActivity is opened with the
            // path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                pdfPath = getExternalFilesDir(Constant.Version_PDF) + "/" + phone + "_" + str + ".pdf";
            } else {
                pdfPath = Constant.ECGDATA_PDF + phone + "_" + str + ".pdf";
            }
            File pdfFile = new File(pdfPath);
            if (!pdfFile.exists()) {
                ToastUtil.showShort(this, "心电图的云分析报告保存失败，请前往档案查看。");
                return;
            }
            Intent mIntent = new Intent(this, PDFActivity.class);
            mIntent.putExtra("pdfPath", pdfPath);
            startActivity(mIntent);
        }
        if (v == popClose) {
            popWin.dismiss();
        }
        if (v == pop120) {
            // 直接拨打电话
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + "120"));
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 800 comes from the positive button of skipClassDialog. A null result intent is
        // ignored.
        if (requestCode == 800 && data != null) {
            String msg = data.getStringExtra("msgType");
            // This local idCardNo, read from the PATIENT_IDCARDNO extra, hides the field and is
            // what reportECGData receives.
            String idCardNo = data.getStringExtra("PATIENT_IDCARDNO");
            if ("failed".equals(msg)) {
                noticeDialog("互联网报告付费结果：支付失败");
                return;
            }
            if (TextUtils.isEmpty(serverECGId)) {
                ToastUtil.showShort(this, "心电数据未同步到云端，请先上传");
                return;
            }
            loaDialog.show();
            loaDialog.setLoadText("正在发送...");
            // The reply is REPORT_ECGDATA_SUCCESS or REPORT_ECGDATA_FAILED, which closes this
            // loading dialog.
            executorThreadUtils.reportECGData(serverECGId, idCardNo);
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only share (send-message) responses are handled. An errCode outside 0 to -5 leaves res null.
        if (baseResp instanceof SendMessageToWX.Resp) {
            int errCode = baseResp.errCode;
            String res = null;
            switch (errCode) {
                case 0:
                    res = "发送成功";
                    break;
                case -1:
                    res = "发送失败，原因：一般错误";
                    break;
                case -2:
                    res = "用户取消";
                    break;
                case -3:
                    res = "发送失败";
                    break;
                case -4:
                    res = "认证被否决";
                    break;
                case -5:
                    res = "不支持错误";
                    break;
                default:
                    break;
            }
            ToastUtil.showShort(this, res);
        }
    }

    /**
     * 分享图片到微信好友
     */
    private void send2WX() {
        // On Android Q and later the file path is the value from CommUtils.getFileUri; on older
        // versions it is the plain cachePath.
        WXFileObject fileObject = new WXFileObject();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            fileObject.filePath = CommUtils.getFileUri(this, new File(cachePath));
        } else {
            fileObject.filePath = cachePath;
        }
        WXMediaMessage msg = new WXMediaMessage(fileObject);
        // The message title follows the same browse flag as isBrowse: a fixed browse-mode name, or
        // the patient name plus a suffix.
        if (PreferUtils.getIntance().getIsRegister()) {
            msg.title = "体验模式心电图.png";
        } else {
            msg.title = ecgData.getPatiName() + "_心电图.png";
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // WXSceneSession sends the file to a single chat.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        req.transaction = buildTransaction();
        req.message = msg;
        wxAPI.sendReq(req);
        // The temporary PNG is deleted 2000 ms after the send request, through the activity's
        // handler.
        handler.postDelayed(() -> {
            File fileTemp = new File(cachePath);
            if (fileTemp.exists()) {
                fileTemp.delete();
            }
        }, 2000);
    }

    private String buildTransaction() {
        // The tag is "fileObject" followed by the current epoch milliseconds, so calls a
        // millisecond apart get distinct tags.
        return "fileObject" + System.currentTimeMillis();
    }


    private void loginHH() {
        // The loading dialog is shown here; loginForward closes it on success and onError closes
        // it on failure.
        loaDialog.show();
        HHDoctor.login(this, PreferUtils.getIntance().getHHUserToken(idCardNo), new HHLoginListener() {

            @Override
            public void onSuccess() {
                loginForward();
            }

            @Override
            public void onError(String error) {
                if (!isFinishing()) {
                    loaDialog.dismiss();
                }
                // The error toast is shown even while the activity is finishing.
                ToastUtil.showShort(ECGReportActivity.this, error);
            }
        });
    }

    /**
     * 登录视频医生SDK后发起通话的入口
     */
    private void loginForward() {
        loaDialog.dismiss();
        // If any of the three permissions is missing, all three are requested together and the
        // flow continues in onRequestPermissionsResult. Otherwise the call starts right away.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, REQUEST_PERMISSION_RESULT);
        } else {
            callAdult();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        // A result array shorter than 3, as happens when the request is cancelled, does nothing.
        // The results are checked in request order: the first denial shows its toast and closes
        // the screen. For example, a denied camera gives the camera toast.
        if (requestCode == REQUEST_PERMISSION_RESULT && grantResults.length >= 3) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtil.showShort(this, "需要开启拨打电话和管理通话的权限");
                finish();
            } else if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                ToastUtil.showShort(this, "需要开启相机的权限");
                finish();
            } else if (grantResults[2] != PackageManager.PERMISSION_GRANTED) {
                ToastUtil.showShort(this, "需要开启录音的权限");
                finish();
            } else {
                callAdult();
            }
        }
    }

    private void callAdult() {
        // The token of the selected patient's family member is preferred. When no such member is
        // stored, the account's own call token is used.
        String patientId = PreferUtils.getIntance().getSelectedPatid(idCardNo);
        HHFamilyMember hhFamilyMember = HHFamliyMemberDao.getInstance(idCardNo).getHHFamilyMemberById(patientId);
        String userToken = hhFamilyMember == null ? PreferUtils.getIntance().getHHUserToken(idCardNo) : hhFamilyMember.getHhUserToken();
        // Each call callback only writes a log line, so call outcomes do not change this screen.
        HHDoctor.call(this, userToken,
                new HHCallListener() {

                    @Override
                    public void onStart(String from) {
                        Log.i(TAG, "call onStart");
                    }

                    @Override
                    public void onCalling() {
                        Log.i(TAG, "call onCalling");
                    }

                    @Override
                    public void onInTheCall() {
                        Log.i(TAG, "call onInTheCall");
                    }

                    @Override
                    public void onFinish() {
                        Log.i(TAG, "call onFinish");
                    }

                    @Override
                    public void onCallSuccess() {
                        Log.i(TAG, "call onCallSuccess");
                    }

                    @Override
                    public void onFail(int errorCode) {
                        Log.i(TAG, "call onFail");
                    }

                    @Override
                    public void onCancel() {
                        Log.i(TAG, "call onCancel");
                    }

                    @Override
                    public void onLineUpTimeout() {
                        Log.i(TAG, "call onLineUpTimeout");
                    }

                    @Override
                    public void onLineUp() {
                        Log.i(TAG, "call onLineUp");
                    }
                });
    }

    /**
     * tg picks the button labels: 2 buy, 3 pay, 1 renew with a decline button, and anything else a
     * plain confirm. Every positive button opens WXPayEntryActivity with type tg under request
     * code 800.
     */
    protected void skipClassDialog(String msg, int tg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(msg);
        String neg = "取消";
        String pos;
        if (tg == 2) {
            pos = "立即购买";
        } else if (tg == 3) {
            pos = "支付";
        } else if (tg == 1) {
            pos = "立即续费";
            neg = "下次再说";
        } else {
            pos = "确定";
        }
        builder.setPositiveButton(pos, (dialog, which) -> {
            Intent intent = new Intent(ECGReportActivity.this, WXPayEntryActivity.class);
            intent.putExtra("type", tg);
            startActivityForResult(intent, 800);
            dialog.dismiss();
        });
        builder.setNegativeButton(neg, (dialog, which) -> {
            // Declining a renewal (tg 1) still logs in, because the service has not yet run out in
            // that case.
            if (tg == 1) {
                loginHH();
            }
            dialog.dismiss();
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 非工作时间内付款进行医生读图之前给出的通知提示
     */
    protected void payNoticeTime() {
        // Shows an off-hours notice whose confirm button leads straight into the tg 3 payment
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_check_notice, null);
        TextView content = inflate.findViewById(R.id.dialog_content);
        content.setText(Html.fromHtml("①您好，现在是非工作时间，您的读图请求预计会在早7:00后，" + "医生优先为您评估并反馈到APP通知。" + "<br/><font color='#FF0000'>②若您在此期间有不适症状并持续无改善，请及时去医院就诊或直接拨打120！</font><br/>"));
        builder.setView(inflate);
        builder.setPositiveButton("确定", (dialog, which) -> {
            dialog.dismiss();
            skipClassDialog("请先支付本次远程心电咨询费用" + checkPrice + "元。", 3);
        });
        builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
        builder.setCancelable(false);
        builder.show();
    }

    private void showVDAgreement() {
        AlertDialog.Builder adBuilder = new AlertDialog.Builder(this);
        adBuilder.setTitle("友情提示");
        adBuilder.setView(LayoutInflater.from(this).inflate(R.layout.dialog_statement, null));
        // Agreeing starts createHHDoctor behind the loading dialog. Cancelling closes the whole
        // report screen.
        adBuilder.setPositiveButton("同意", (dialog, which) -> {
            loaDialog.show();
            executorThreadUtils.createHHDoctor();
            dialog.dismiss();
        });
        adBuilder.setNegativeButton("取消", (dialog, which) -> {
            finish();
        });
        adBuilder.setCancelable(false);
        adBuilder.show();
    }

    @Override
    public void update(Observable observable, Object o) {
        // Only AppNotificationMessage objects whose subject matches case-insensitively are
        // handled.
        if (o instanceof AppNotificationMessage) {
            AppNotificationMessage notifica = (AppNotificationMessage) o;
            if ("Ecg__ThirdParty_Check_Request".equalsIgnoreCase(notifica.getSubject())) {
                // The message is taken from handler's pool with the ECGDATA_RECEIVE_RESULT code.
                Message message = handler.obtainMessage(ECGDATA_RECEIVE_RESULT);
                String name = "", value = "";
                //解析消息
                name = ECGDataUtil.getClassByJson(notifica.getMessage());
                value = ECGDataUtil.getResuByJson(notifica.getMessage());
                // Each of value and name becomes the full raw message when its parsed part is
                // non-empty, and "" otherwise.
                value = TextUtils.isEmpty(value) ? "" : notifica.getMessage();
                name = TextUtils.isEmpty(name) ? "" : notifica.getMessage();
                Bundle bundle = new Bundle();
                bundle.putString("value", value);
                bundle.putString("name", name);
                message.setData(bundle);
            }
        }
    }
}
