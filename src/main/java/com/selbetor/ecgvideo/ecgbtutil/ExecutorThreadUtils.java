/*
 * Runs the app's ECG background jobs on a fixed pool of five threads and reports results to the
 * caller by posting Message objects with integer what codes to the Handler passed in at
 * construction. Each public method only wraps its arguments in a private Runnable and submits it.
 * The method returns at once, and results arrive later on the handler's thread. The jobs cover
 * several kinds of work: local analysis and XML saving of recorded leads, upload to object storage
 * with remote nalon analysis and a PDF, creating server ECG records, forwarding a record link to a
 * video-doctor account, device binding, account checks and payment orders. The tasks share the
 * handler, the idCardNo read once in the constructor, the pdfUtils writer and the xmlFilePath and
 * ecgAnalyse fields.
 */
package com.selbetor.ecgvideo.ecgbtutil;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.google.gson.JsonParseException;
import com.selbetor.ecg.jni.analyse.EcgAnalyse;
import com.selbetor.ecgvideo.ECGVideoApplication;
import com.selbetor.ecgvideo.dao.ECGDao;
import com.selbetor.ecgvideo.dao.HHFamliyMemberDao;
import com.selbetor.ecgvideo.dao.PatientDao;
import com.selbetor.ecgvideo.utils.ByteFileUtil;
import com.selbetor.ecgvideo.utils.CheckSumBuilder;
import com.selbetor.ecgvideo.utils.CommUtils;
import com.selbetor.ecgvideo.utils.PDFUtils2Device;
import com.selbetor.ecgvideo.utils.ParseExcepiton;
import com.selbetor.ecgvideo.utils.PreferUtils;
import com.selbetor.interfaces.NetWorkUtil;
import com.selbetor.interfaces.inter_other.SelbeTorCompanySet;
import com.selbetor.interfaces.inter_other.SelbeTorECGData;
import com.selbetor.interfaces.inter_other.SelbeTorThirdAgency;
import com.selbetor.interfaces.inter_other.SelbeTorToken;
import com.selbetor.interfaces.inter_register.SelbeTorPatient;
import com.selbetor.interfaces.inter_register.SelbeTorRegisteredUser;
import com.selbetor.interfaces.inter_third.SelbeTorHHAccount;
import com.selbetor.interfaces.inter_third.SelbeTorNalon;
import com.selbetor.model.domain.enumutil.CompanySettingConstant;
import com.selbetor.model.domain.enumutil.ECGDataDiagnosisType;
import com.selbetor.model.domain.enumutil.HHAccountType;
import com.selbetor.model.domain.enumutil.UnbindReason;
import com.selbetor.model.domain.model.AuthToken;
import com.selbetor.model.domain.model.CompanySetting;
import com.selbetor.model.domain.model.ECGData;
import com.selbetor.model.domain.model.ECGDevice;
import com.selbetor.model.domain.model.HHAccount;
import com.selbetor.model.domain.model.HHData;
import com.selbetor.model.domain.model.HHFamilyMember;
import com.selbetor.model.domain.model.HHResult;
import com.selbetor.model.domain.model.Patient;
import com.selbetor.model.domain.model.RegisteredUser;
import com.selbetor.model.domain.model.ResultPassHelper;
import com.selbetor.model.domain.model.ThirdAgency;
import com.selbetor.model.domain.nalon.AnalysisRestingEcgsRequest;
import com.selbetor.model.domain.nalon.AnalysisRestingEcgsRequestPatient;
import com.selbetor.model.domain.nalon.ClientTokenRequest;
import com.selbetor.model.domain.nalon.MeasuredValue;
import com.selbetor.model.domain.nalon.TokenResult;
import com.selbetor.model.util.DataUtil;
import com.selbetor.model.util.DateUtils;
import com.selbetor.model.util.FileUtil;
import com.selbetor.model.util.IDCardValidator;
import com.selbetor.model.util.MD5Util;
import com.selbetor.model.util.ParseRetrofitError;
import com.selbetor.model.util.StringUtil;
import com.selbetor.model.util.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 心电仪发来数据的线程池处理 --然后发送出来,进行主动更新UI
 */
public class ExecutorThreadUtils {
    /**
     * Fixed pool of five worker threads created in the constructor. Submitted tasks can run at the
     * same time, so messages from two jobs may reach the handler in any order and interleave.
     */
    private ExecutorService executorService;
    /**
     * Receives every Message the tasks post. The tasks call obtainMessage and sendMessage from
     * pool threads, and the Handler delivers them on its own Looper thread, which is where UI work
     * can safely happen.
     */
    private Handler handler;
    /**
     * Path of the last XML file written by AutoTask. It is shared by all tasks of this instance
     * and is overwritten on each save.
     */
    private String xmlFilePath;
    /**
     * One PDF writer, created in the constructor and used by both Upload2NylonTask and
     * Report2NylonTask. Two such tasks running at once call it from different threads.
     */
    private PDFUtils2Device pdfUtils;
    /**
     * Integer what codes for the Messages sent to the handler. The receiving side must switch on
     * the same numbers, and the obj type it must expect differs per code as described at each
     * sending site.
     */
    private final int UPLOAD_VIDEO_DATA_SUCCESS = 700;
    private final int UPLOAD_VIDEO_DATA_FAILED = 701;
    private final int DEVICE_IS_OTHER_BIND = 995;
    private final int DEVICE_BIND_FAILED = 998;         // bangding shibai
    private final int DEVICE_BIND_ING = 991;            // zhengzai bangding
    private final int NETWORK_IS_TIMEOUT = 1004;
    private final int DEVICE_BIND_SUCCESS = 999;        // bangdingchenggong
    private final int DEVICE_GET_NULL = 994;
    private final int DEVICE_GET_SUCCESS = 990;
    private final int BIND_DEVICE_PAY = 989;
    private final int SAVE_PDFXML_FILE = 897;
    /**
     * Sent with a status text in obj before a slow save starts, by AutoTask and by OneMinuteTask
     * when the total reaches 60.
     */
    private final int SHOW_PROGRESS_DIALOG = 800;       // shows dialog
    private final int SAVE_DATA_DISTURB = 810;
    private final int SEND_ECGDATA_SUCCESS = 1000;
    /**
     * Carries the path of a generated PDF file as a String in obj.
     */
    private final int SAVE_ECG_IMG_PATH = 1190;
    private final int OBTAIN_BY_TOKEN_SUCCESS = 8000;
    private final int OBTAIN_BY_TOKEN_FAILED = 8001;
    private final int CHECK_VIDEODOCTOR_SUCCESS = 6000; // hehuan success
    private final int CHECK_VIDEODOCTOR_FAILED = 6004;  // hehuan failed
    private final int UPLOAD_ECGDATA_FAILED = 400;      // shangchu failed
    private final int UPLOAD_ECG_DATA_SUCCESS = 200;    // shangchu success
    /**
     * Carries the server-side id of a newly created ECG record in obj, as a String.
     */
    private final int UPLOAD_ECGDATA_SERVERID = 210;    // shangchu success
    /**
     * Carries the nalon conclusion map in obj and the MeasuredValue in the Message's Bundle under
     * the key "param".
     */
    private final int UPLOAD_ECGDATA_NALON = 222;       // shangchu nalon success
    private final int REPORT_ECGDATA_FAILED = 501;      // baogao failed
    private final int REPORT_ECGDATA_SUCCESS = 502;     // baogao success
    private final int REPORT_ECGDATA_THIRD_SUCCESS = 600;
    private final int REPORT_ECGDATA_THIRD_FAILED = 601;
    private final int GET_PRICE_VIDEO_SUCCESS = 210;    // 获取价格成功
    private final int GET_PRICE_VIDEO_FAILED = 211;     // 获取价格失败
    private final int GET_COMPANY_SET_SUCCESS = 220;
    private final int GET_COMPANY_SET_FAILED = 221;
    /**
     * Sent with a re-measure prompt when the remote conclusion contains the artefact keyword
     * checked in the nalon tasks.
     */
    private final int UPLOAD_NALON_RETest = 223;
    /**
     * These four codes are public and are only sent by ObtainPayOrderTask. For UNIONPAY_TN, obj
     * holds the union transaction number. For WXPAY_ID, obj holds the whole ResultPassHelper. For
     * PAY_SWITCH, obj holds a notice text. NET_WORK_FAILED carries no obj.
     */
    public final int NET_WORK_FAILED = 3;
    public final int UNIONPAY_TN = 2;
    public final int WXPAY_ID = 5;
    public final int PAY_SWITCH =10;

    /**
     * Native analysis object. AutoTask replaces it with a new instance on every run and reads its
     * output fields right after analyseEcgData returns.
     */
    private EcgAnalyse ecgAnalyse;

    /**
     * Log tag shared by every Log.e call in this class.
     */
    private final String TAG = "TAG";

    /**
     * User id read once at construction. Later tasks use this cached value for DAO lookups,
     * logins, preference keys and service calls, so a change in preferences made after
     * construction is not seen by code that reads this field.
     */
    private String idCardNo;

    public ExecutorThreadUtils instance;

    /**
     * 构造方法,使用类的初始化参数
     *
     * @param handler
     */
    public ExecutorThreadUtils(Handler handler) {
        // A fixed-size pool keeps at most five tasks running. Further submissions wait in the
        // pool's queue and start in submission order as threads free up.
        executorService = Executors.newFixedThreadPool(5);
        this.handler = handler;
        // Cached here once; every task except UploaDataCheckVDTask, SendECGData2HHTask's expiry
        // check and CHeckVideoDoctorTask uses this value rather than reading preferences again.
        idCardNo = PreferUtils.getIntance().getIdCardNo();
        pdfUtils = new PDFUtils2Device();
    }

    /**
     * Submits a local analysis and XML save of a finished recording. The map must hold every key
     * AutoTask casts, with the value types it expects. Otherwise the task throws before reaching
     * its try block, and no result message follows the progress message it sends first.
     */
    public void startAutoTask(Map<String, Object> map) {
        executorService.submit(new AutoTask(map));
    }

    /**
     * Logs in again with the given account and password, then refreshes the cached token,
     * registered user and HH account. It posts no message, so callers cannot observe its outcome
     * through the handler.
     */
    public void refreshTask(String userId, String psd) {
        executorService.submit(new LoginRefreshTask(userId, psd));
    }

    /**
     * Uploads the record to object storage and asks nalon to analyse it. It then builds a PDF,
     * creates the server record and forwards it to the video doctor. waveGain, waveDisplay and
     * waveSpeed only shape the PDF drawing.
     */
    public void upload2Nylon(ECGData data, Patient patient,
                             int waveGain, int waveDisplay, int waveSpeed) {
        executorService.submit(new Upload2NylonTask(data, patient, waveGain, waveDisplay, waveSpeed));
    }


    /**
     * Forwards an already created record to the video doctor under the given hhUuid, with up to
     * four send attempts, then checks the account's remaining validity.
     */
    public void sendECGData2HH(String hhUuid, ECGData ecgData, Patient patient) {
        executorService.submit(new SendECGData2HHTask(hhUuid, ecgData, patient));
    }

    /**
     * Report2NylonTask's constructor takes display, speed and gain in that order, so the arguments
     * are passed in that order here. Swapping them would silently mix up the PDF settings, because
     * all three are plain ints.
     */
    public void report2Nylon(ECGData data, int waveGain, int waveDisplay, int waveSpeed) {
        executorService.submit(new Report2NylonTask(data, waveDisplay, waveSpeed, waveGain));
    }

    /**
     * Asks the server how long the video-doctor account is still valid and stores the result in
     * preferences.
     */
    public void checkVideoDoctor() {
        executorService.submit(new CHeckVideoDoctorTask());
    }

    /**
     * Fetches a response for the currently selected patient and posts its raw body text.
     */
    public void byTokenTask() {
        executorService.submit(new ByTokenTask());
    }

    // saveAllData
    public void saveAllDataTask(List<int[]> list) {
        executorService.submit(new SaveAllDataTask(list));
    }

    // save oneMinuteData
    public void saveOneMinute(Map<String, Object> map) {
        executorService.submit(new OneMinuteTask(map));
    }

    /**
     * Creates the server record for an existing ECGData, deletes the local copy with the same
     * time, then forwards it to the video doctor when a family member exists for the patient.
     */
    public void uploadECGData(ECGData data, Patient patient) {
        executorService.submit(new UploadECGDataTask(data, patient));
    }

    public void openHHVideoDoctor() {
        executorService.submit(new OpenHHVDTask());
    }

    /**
     * Requests a paid third-party reading of the record identified by serverId, using the order id
     * of the payment.
     */
    public void reportECGData(String serverId, String orderId) {
        executorService.submit(new ReportECGDataTask(serverId, orderId));
    }

    /**
     * Requests a free third-party reading of the record identified by serverId.
     */
    public void freeECGCheck(String serverId) {
        executorService.submit(new FreeECGCheckTask(serverId));
    }

    /**
     * Looks up the device whose serial number is stored for the cached user and reports whether it
     * was sold with the video service.
     */
    public void obtainECGDevice() {
        executorService.submit(new ObtainECGDeviceTask());
    }

    /**
     * Creates and activates the user's dtp HH account, then caches the account and its token.
     */
    public void createHHDoctor() {
        executorService.submit(new CreateHHDoctorTask());
    }

    /**
     * Reads the renewal price setting and posts the whole setting object.
     */
    public void obtainHHRenewPrice() {
        executorService.submit(new HHRenewPriceTask());
    }

    /**
     * type selects the payment channel, 1, 2 or 3, as handled in ObtainPayOrderTask. Any other
     * value makes the task return without posting anything. amount is passed unchanged to the
     * order endpoint.
     */
    public void obtainVDPayOrder(int type, int amount) {
        executorService.submit(new ObtainPayOrderTask(type, amount));
    }

    /**
     * ecgDataId must parse as a Long. The conversion happens in the task constructor on the
     * calling thread, so a bad value throws here, before anything is submitted to the pool.
     */
    public void uploaDataCheckVD(String ecgDataId, Patient patient,
                                 int hr, Date time) {
        executorService.submit(new UploaDataCheckVDTask(ecgDataId, patient, hr, time));
    }

    // 获取系统设置
    public void obtainComSystem(String value) {
        // Looks up any company setting by the short name given in value.
        executorService.submit(new CompanySetTask(value));
    }

    // 获取注册用户信息
    public void obtainRegisterUser() {
        // Refreshes the cached registered user from the server; no message is sent.
        executorService.submit(new ObtainRegiUserTask());
    }

    // 服务端绑定
    public void bindDeviceTask(String serialNo, String macAddress) {
        // Binds the device with this serial number and MAC address to the current user. Along the
        // way it unbinds the old device and refuses serials owned by another user.
        executorService.submit(new BindDeviceTask(serialNo, macAddress));
    }

    /**
     * 所有自动点都是这里保存
     */
    private class AutoTask implements Runnable {
        /**
         * Recording buffers and settings handed over from the caller. The map is read only in run,
         * on a pool thread.
         */
        private Map<String, Object> map;

        public AutoTask(Map<String, Object> map) {
            this.map = map;
        }

        @Override
        public void run() {
            // Time captured once. It becomes both the registered user's ID string and the
            // checkTime value, so the two describe the same moment.
            long checkTime = System.currentTimeMillis();
            // The progress message goes out before any work, so the UI shows the dialog while the
            // analysis and file writing run.
            Message msg = handler.obtainMessage(SHOW_PROGRESS_DIALOG);
            msg.obj = "正在保存心电数据...";
            handler.sendMessage(msg);
            // 这里需要区分,如果是已注册用户,直接用别的就行了
            String id = "";
            String ID = "";
            String name = "";
            // Registered users get a yyyyMMddHHmmss timestamp as ID and a blank name. Otherwise
            // the selected patient is looked up by the stored patient id, and its cell phone and
            // name are used.
            if (PreferUtils.getIntance().getIsRegister()) {
                ID = DateUtils.sdf_yyyyMMddHHmmss.format(new Date(checkTime));
                id = ID;
                name = " ";
            } else {
                String userId = PreferUtils.getIntance().getIdCardNo();
                id = PreferUtils.getIntance().getSelectedPatid(userId);
                Patient patient = PatientDao.getInstance(userId).getPatientByPatid(id);
                ID = patient.getCellPhone();
                name = patient.getName();
            }
            // Casts and unboxing here run outside the try. A missing key or wrong type throws, so
            // the task ends and the progress message is never followed by SAVE_PDFXML_FILE.
            List<Integer> ecg2DeviceData_I =
                    (List<Integer>) map.get("ecgDataBuffer");
            int[] paceBuffer = (int[]) map.get("paceBuffer");
            String Speed = (String) map.get("Speed");
            String FilterBase = (String) map.get("FilterBase");
            String FilterMC = (String) map.get("FilterMC");
            String FilterAC = (String) map.get("FilterAC");
            String FilterLP = (String) map.get("FilterLP");

            int waveGain = (int) map.get("waveGain");
            int waveDisplay = (int) map.get("waveSpeed");
            int waveSingleDisplay_Switch = (int) map.get("waveSingleDisplay_Switch");
            int filterOffset = (int) map.get("filterOffset");
            List<int[]> bufferAfter = (List<int[]>) map.get("bufferAfter");
            Map<String, Map<String, String>> sections = new HashMap<>();

            Map<String, String> section_patientInfo = new HashMap<>();
            Map<String, String> section_analyseParam = new HashMap<>();

            // Flattens the lead list into one int array for the native analyser. The sample count
            // passed below is the size of the original list, not the length of this array.
            int[] ecgBuffer = StringUtil.getEcgDataINTs(ecg2DeviceData_I);
            ecgAnalyse = new EcgAnalyse();
            // The native call fills these arrays, so they must exist before analyseEcgData runs.
            // Axis holds three entries, written below as P, QRS and T axis, and ecgResult holds
            // twelve result slots.
            ecgAnalyse.Axis = new int[3];
            ecgAnalyse.ecgResult = new int[12];
            // Pacing marks are only counted when the pace preference is on. Otherwise a count of 0
            // is passed together with the same buffer.
            int PaceCount = PreferUtils.getIntance().getPace() ? paceBuffer.length : 0;
            ecgAnalyse.initEcgAnalyseLib(10485.76f);
            ecgAnalyse.analyseEcgData(ecgAnalyse, ecgBuffer, ecg2DeviceData_I.size(), 12, paceBuffer, PaceCount, filterOffset);

            int[] Axis = ecgAnalyse.Axis;
            int[] ecgResult = ecgAnalyse.ecgResult;
            int typeEcg = ecgAnalyse.typeEcg;
            // The library version is saved in preferences and also written into the XML as
            // AnalysesVersion.
            float analyseVersion = ecgAnalyse.getEcgDllVersion();
            PreferUtils.getIntance().setAnalyseVersion(String.valueOf(analyseVersion));
            // Turns the type code and the result slots into the conclusion text stored as
            // Auto_Result.
            String autoResult = ECGData_Analyse.analyseECGDataResult(typeEcg, ecgResult);
            int HR = ecgAnalyse.HR;
            int PR = ecgAnalyse.PR;
            int QRS = ecgAnalyse.QRS;
            int QT = ecgAnalyse.QT;
            int QTc = ecgAnalyse.QTc;
            int RR = ecgAnalyse.RR;
            // RV5 and SV1 arrive as integers and are divided by 1000 for the XML. For example,
            // 1250 becomes 1.25 and -800 becomes -0.8.
            Float RV5 = ecgAnalyse.RV5 / 1000f;
            int sv = ecgAnalyse.SV1;
            try {
                Float SV1 = sv / 1000f;
                section_analyseParam.put("HeartRate", String.valueOf(HR));
                section_analyseParam.put("PRInterval", String.valueOf(PR));
                section_analyseParam.put("RRInterval", String.valueOf(RR));

                section_analyseParam.put("QRSDuration", String.valueOf(QRS));
                section_analyseParam.put("QTD", String.valueOf(QT));
                section_analyseParam.put("QTC", String.valueOf(QTc));
                section_analyseParam.put("RV5", String.valueOf(RV5));
                section_analyseParam.put("SV1", String.valueOf(SV1));
                // RV5SV1 is the sum of the absolute values, formatted to three decimals. With RV5
                // 1.25 and SV1 -0.8 it is written as 2.050.
                section_analyseParam.put("RV5SV1", String.format("%.3f", Math.abs(RV5) + Math.abs(SV1)));
                section_analyseParam.put("PAxis", String.valueOf(Axis[0]));
                section_analyseParam.put("QRSAxis", String.valueOf(Axis[1]));

                section_analyseParam.put("TAxis", String.valueOf(Axis[2]));
                section_analyseParam.put("Auto_Result", autoResult);
                // Gain is written as a fixed 10 here, regardless of the waveGain value read from
                // the map.
                section_analyseParam.put("Gain", String.valueOf(10));
                section_analyseParam.put("Speed", Speed);
                section_analyseParam.put("FilterBase", FilterBase);
                section_analyseParam.put("FilterMC", FilterMC);
                section_analyseParam.put("FilterAC", FilterAC);
                section_analyseParam.put("FilterLP", FilterLP);
                section_analyseParam.put("AnalysesVersion", String.valueOf(analyseVersion));


                section_patientInfo.put("From_Type", "PDF");
                section_patientInfo.put("Name", name);
                section_patientInfo.put("ID", ID);
                // Gender and AGE are derived only when id passes the ID-card check. Otherwise
                // dashes are written, and for registered users Name is also replaced by a dash.
                if (IDCardValidator.isValidateIDCard(id)) {
                    section_patientInfo.put("Gender", StringUtil.getIntGender(id) + "");
                    section_patientInfo.put("AGE", StringUtil.getAgeByBirthDay(id) + "");
                } else {
                    if (PreferUtils.getIntance().getIsRegister()) {
                        // 当前用户已经注册好了
                        section_patientInfo.put("Gender", "-");
                        section_patientInfo.put("AGE", "-");
                        section_patientInfo.put("Name", "-");
                    } else {
                        section_patientInfo.put("Gender", "-");
                        section_patientInfo.put("AGE", "-");
                    }
                }
                // checkTime is stored as milliseconds since the epoch, taken from the time
                // captured at the start of run.
                section_patientInfo.put("checkTime", String.valueOf(checkTime));

                sections.put("ECG_PATIENT_INFO", section_patientInfo);
                sections.put("ECG_ANALYSE_PARAM", section_analyseParam);
                // 做心电转码,要放在子线程里,否则非常浪费主线程资源,
                StringUtil.praseIntData(ecg2DeviceData_I);

                // Converts each lead to text for the XML body. The two sections and the waves are
                // then written together by saveToXMLFile.
                Map<String, StringBuffer> waves = StringUtil.praseIntDataToString(ecg2DeviceData_I);
                // The saved path is kept in the shared field and sent in obj of SAVE_PDFXML_FILE.
                xmlFilePath = FileUtil.saveToXMLFile(
                        ECGVideoApplication.getInstance(),
                        sections, waves);
                Message message = handler.obtainMessage(SAVE_PDFXML_FILE);
                message.obj = xmlFilePath;
                handler.sendMessage(message);

            } catch (Exception e) {
                // Any exception in the try sends the same code with a failure text instead of a
                // path, so the receiver has to tell the two apart by their content.
                Message message = handler.obtainMessage(SAVE_PDFXML_FILE);
                message.obj = "上传失败";
                handler.sendMessage(message);
            }
        }
    }

    /**
     * 登录拿token,然后刷新用户信息
     */
    private class LoginRefreshTask implements Runnable {
        /**
         * Account and password given by the caller. The password may already be an MD5 hex digest.
         */
        String userId;
        String psd;

        public LoginRefreshTask(String userId, String psd) {
            this.userId = userId;
            this.psd = psd;
        }

        @Override
        public void run() {
            try {
                // A value shorter than 32 characters is treated as plain text and hashed with MD5.
                // A string of 32 or more, the length of an MD5 hex digest, is sent unchanged.
                String pwd = psd;
                if (pwd.length() < 32) {
                    pwd = MD5Util.md5(psd);
                }
                // 1.obtain token
                AuthToken authToken = NetWorkUtil.getInstance().create(SelbeTorToken.class)
                        .authorize(NetWorkUtil.cli_cred, "RegisteredUser", userId, pwd)
                        .execute().body();
                // Without a token nothing else is refreshed and no message is posted.
                if (null == authToken) return;

                // 2.ECGVideoApplication
                ECGVideoApplication.getInstance().setToken(authToken);

                // 3. obtain userInfo (registerUser)
                SelbeTorRegisteredUser registeredUserService = NetWorkUtil.getInstance().create(SelbeTorRegisteredUser.class);
                RegisteredUser user = null;
                // checkIdType returning 1 selects the lookup by cell phone; any other result looks
                // the user up by id.
                if (DataUtil.checkIdType(userId) == 1) {
                    user = registeredUserService.getByCellPhoneInConsumer(
                            NetWorkUtil.bear + authToken.getAccess_token(), userId).execute().body();
                } else {
                    user = registeredUserService.getRegisteredUser(NetWorkUtil.bear + authToken.getAccess_token(), userId)
                            .execute().body();
                }

                // obtain HHAccount
                SelbeTorHHAccount hhAccountService = NetWorkUtil.getInstance().create(SelbeTorHHAccount.class);
                // The HH account is fetched and cached independently of the user lookup. A null
                // body leaves the previously cached account in place.
                HHAccount hhAccount = hhAccountService.getHHAccount(NetWorkUtil.bear + authToken.getAccess_token(), userId).execute().body();
                if (null != hhAccount) {
                    ECGVideoApplication.getInstance().setHhAccount(hhAccount);
                }

                // When the user has a bound device, its serial number is stored in preferences
                // under the user's id card number, which later tasks read back through
                // getSerialNo.
                if (null != user) {
                    ECGVideoApplication.getInstance().setRegisterUser(user, true);
                    ECGDevice device = user.getDevice();
                    if (null != device) {
                        PreferUtils.getIntance().setSerialNo(user.getIdCardNo(), device.getSerialNo());
                    }
                }
            } catch (Exception e) {
                // Every failure ends here and is only printed. The caller gets no message, so it
                // cannot tell a partial refresh from a full one.
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the full remote pipeline for one recording: nalon token, upload config, OSS upload,
     * nalon analysis, PDF, server record and forwarding to the video doctor. Each stage runs only
     * after the previous one succeeded. Network failures before the record exists post
     * UPLOAD_ECGDATA_FAILED. Once the record exists, the outcome is reported through
     * UPLOAD_ECG_DATA_SUCCESS with success or error set in the ResultPassHelper props.
     */
    private class Upload2NylonTask implements Runnable {
        ECGData ecgData;
        Patient patient;
        private int waveGain;
        private int waveSpeed;
        private int waveDisplay;
        /**
         * HH user token of the patient's family member. It is set just before forwarding and also
         * written into the log lines sent to the server.
         */
        private String userToken;

        public Upload2NylonTask(ECGData ecgData, Patient patient,
                                int waveGain, int waveDisplay, int waveSpeed) {
            this.ecgData = ecgData;
            this.patient = patient;
            this.waveDisplay = waveDisplay;
            this.waveSpeed = waveSpeed;
            this.waveGain = waveGain;
        }

        @Override
        public void run() {
            // Client-credentials request for nalon, built from the constants in CommUtils.
            ClientTokenRequest request1 = new ClientTokenRequest();
            request1.setClient_id(CommUtils.nalon_client);
            request1.setClient_secret(CommUtils.nalon_secret);
            try {
                // The token call and every later nalon call build a Retrofit service for the nalon
                // base URL through thirdRetrofit.
                Response<TokenResult> response = NetWorkUtil.thirdRetrofit(CommUtils.nalon_url)
                        .create(SelbeTorNalon.class).obtaiNalonToken(request1).execute();

                TokenResult tokenResult = response.body();
                // Both a parsed body and a successful status are required. Otherwise the user is
                // told the conclusion could not be fetched.
                if (tokenResult != null && response.isSuccessful()) {
                    // Fetches the upload configuration with the nalon bearer token; the three
                    // integer arguments are fixed values.
                    Response<ResponseBody> analysisUrlResponse =
                            NetWorkUtil.thirdRetrofit(CommUtils.nalon_url).create(SelbeTorNalon.class)
                                    .obtainUploadConfig(NetWorkUtil.bear + tokenResult.getAccess_token(),
                                            2, 1, 0).execute();
                    // 通过nalon的信息,获取到OSS的信息
                    String analysis = analysisUrlResponse.body() != null ? analysisUrlResponse.body().string() : null;
                    // The body is read once into a string, and it must be non-empty with a
                    // successful response before it is parsed.
                    if (!TextUtils.isEmpty(analysis) && analysisUrlResponse.isSuccessful()) {
                        // Expected shape: data.ossConfig with filePathPrefix, ossEndpoint,
                        // ossBucket and an stsToken object holding accessKeyId, accessKeySecret
                        // and securityToken. A missing key throws JSONException, which the outer
                        // catch reports as UPLOAD_ECGDATA_FAILED.
                        JSONObject jsObject = new JSONObject(analysis);
                        JSONObject dataObject = jsObject.getJSONObject("data");
                        JSONObject ossConfig = dataObject.getJSONObject("ossConfig");
                        // objectKey前缀
                        String filePathPrefix = ossConfig.getString("filePathPrefix");
                        // OSS endPoint地址
                        String ossEndpoint = ossConfig.getString("ossEndpoint");
                        // OSS Bucket名称
                        String ossBucket = ossConfig.getString("ossBucket");

                        JSONObject stsTokenObject = ossConfig.getJSONObject("stsToken");
                        String accessKeyId = stsTokenObject.getString("accessKeyId");
                        String accessKeySecret = stsTokenObject.getString("accessKeySecret");
                        String securityToken = stsTokenObject.getString("securityToken");

                        Log.e(TAG, "OSSCredentialProvider");
                        // The OSS client signs its requests with the temporary STS credentials
                        // taken from the config.
                        OSSStsTokenCredentialProvider credentialProvider
                                = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);
                        ClientConfiguration conf = new ClientConfiguration();
                        conf.setConnectionTimeout(15 * 1000); // 连接超时，默认15秒
                        conf.setSocketTimeout(15 * 1000); // socket超时，默认15秒
                        conf.setMaxConcurrentRequest(5); // 最大并发请求书，默认5个
                        conf.setMaxErrorRetry(2); // 失败后最大重试次数，默认2次
                        Log.e(TAG, "OSSClient");
                        // Client bound to the endpoint from the config and to the application
                        // context.
                        OSS oss = new OSSClient(ECGVideoApplication.getInstance(), ossEndpoint, credentialProvider);
                        Log.e(TAG, "oss endpoint " + ossEndpoint);
                        // The record time, formatted as yyyyMMddHHmmss, names both the local ANB
                        // file and the object key. Two recordings within the same second therefore
                        // map to the same key.
                        String time = DateUtils.sdf_yyyyMMddHHmmss.format(ecgData.getTime());
                        // saveANB writes the record with its patient to a local file and returns
                        // the path. A null path stops the pipeline through an IOException that the
                        // outer catch reports.
                        String url = CommUtils.saveANB(ECGVideoApplication.getInstance(), ecgData, patient, time);
                        if (url == null) throw new IOException("ANB file not written");
                        // The object key is the configured prefix, a slash and the timestamp.
                        String objkey = filePathPrefix + "/" + time;
                        PutObjectRequest put = new PutObjectRequest(ossBucket, objkey, url);
                        // Synchronous upload on this pool thread. ClientException or
                        // ServiceException from the SDK is reported by the outer multi-catch as
                        // UPLOAD_ECGDATA_FAILED.
                        String etag = oss.putObject(put).getETag();
                        Log.e(TAG, "oss url " + etag);

                        // The object's public URL, built from bucket and key, is what nalon
                        // receives as the file to analyse.
                        String url2 = oss.presignPublicObjectURL(ossBucket, objkey);
                        Log.e(TAG, "oss url " + url2);
                        // 请求nalon分析已上传的心电文件
                        AnalysisRestingEcgsRequest analysisRequest = new AnalysisRestingEcgsRequest();
                        // The file format type is a fixed 2, and the patient block is sent empty.
                        analysisRequest.setFileFormatType(2);
                        analysisRequest.setFileUrl(url2);
                        analysisRequest.setPatient(new AnalysisRestingEcgsRequestPatient());

                        Response<ResponseBody> jsonObjectResponse =
                                NetWorkUtil.thirdRetrofit(CommUtils.nalon_url).create(SelbeTorNalon.class)
                                        .obtainResultByNalon(NetWorkUtil.bear + tokenResult.getAccess_token(),
                                                analysisRequest).execute();

                        Log.e(TAG, jsonObjectResponse.toString());
                        String results = jsonObjectResponse.body().string();
                        if (!TextUtils.isEmpty(results) && jsonObjectResponse.isSuccessful()) {
                            // The keys "result" and "level" are read from this map below, and
                            // MeasuredValue holds the numeric measurements used for the PDF and
                            // the record.
                            Map<String, String> results_map = NalonResult.obtainECGResult(results);
                            Log.e("sms", results);

                            MeasuredValue measuredValue = NalonResult.parse2MV(results);
                            String auto = results_map.get("result");
                            // The UI gets the conclusion map in obj and the measurements in the
                            // Bundle before any further work, so the result can be shown even if
                            // later steps fail.
                            Message message = handler.obtainMessage(UPLOAD_ECGDATA_NALON);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("param", measuredValue);
                            message.obj = results_map;
                            message.setData(bundle);
                            handler.sendMessage(message);
                            // 如果有干扰反馈,则直接弹出对话框
                            if (auto.contains("伪差")) {
                                // When the conclusion contains the artefact marker, the pipeline
                                // ends here. No PDF and no server record are made; only a
                                // re-measure prompt is sent.
                                Message msg = handler.obtainMessage(UPLOAD_NALON_RETest);
                                msg.obj = "此次测量过程中，出现严重干扰，请保持静息，使用导电膏或者湿巾擦湿设备后重新开始测量！";
                                handler.sendMessage(msg);
                            } else {
                                // PDF building is wrapped on its own, so a failure here is only
                                // printed and server record creation still runs.
                                try {
                                    Map<String, Map<String, String>> sections = new HashMap<>();

                                    Map<String, String> section_patientInfo = new HashMap<>();
                                    Map<String, String> section_analyseParam = new HashMap<>();

                                    // The analysis section is filled from nalon's measurements
                                    // rather than the local library. Gain and Speed come from the
                                    // task's arguments, and the filter values come from the
                                    // record.
                                    section_analyseParam.put("HeartRate", String.valueOf(measuredValue.getHr()));
                                    section_analyseParam.put("PRInterval", String.valueOf(measuredValue.getPr()));
                                    section_analyseParam.put("QRSDuration", String.valueOf(measuredValue.getQrs()));
                                    section_analyseParam.put("QTD", String.valueOf(measuredValue.getQt()));
                                    section_analyseParam.put("QTC", String.valueOf(measuredValue.getqTc()));
                                    section_analyseParam.put("RV5", String.valueOf(measuredValue.getrV5()));
                                    section_analyseParam.put("SV1", String.valueOf(measuredValue.getsV1()));
                                    section_analyseParam.put("RV5SV1", String.format("%.3f", Math.abs(measuredValue.getrV5()) + Math.abs(measuredValue.getsV1())));
                                    section_analyseParam.put("PAxis", String.valueOf(measuredValue.getPaxis()));
                                    section_analyseParam.put("QRSAxis", String.valueOf(measuredValue.getQrSaxis()));
                                    section_analyseParam.put("TAxis", String.valueOf(measuredValue.getTaxis()));
                                    section_analyseParam.put("Auto_Result", auto);
                                    section_analyseParam.put("Gain", String.valueOf(waveGain));
                                    section_analyseParam.put("Speed", String.valueOf(waveSpeed));
                                    section_analyseParam.put("FilterBase", ecgData.getFhp());
                                    section_analyseParam.put("FilterAC", ecgData.getFnotch());
                                    section_analyseParam.put("FilterLP", ecgData.getFlp());
                                    // AnalysesVersion is fixed at 1.0 on this remote path.
                                    section_analyseParam.put("AnalysesVersion", String.valueOf(1d));

                                    section_patientInfo.put("From_Type", "PDF");
                                    section_patientInfo.put("Name", patient.getName());
                                    section_patientInfo.put("ID", patient.getCellPhone());
                                    // Gender and AGE come from the id card number when it
                                    // validates. Otherwise the fixed placeholders -1 and 30 are
                                    // written.
                                    if (IDCardValidator.isValidateIDCard(patient.getIdCardNo())) {
                                        section_patientInfo.put("Gender", StringUtil.getIntGender(patient.getIdCardNo()) + "");
                                        section_patientInfo.put("AGE", StringUtil.getAgeByBirthDay(patient.getIdCardNo()) + "");
                                    } else {
                                        section_patientInfo.put("Gender", "-1");
                                        section_patientInfo.put("AGE", "30");
                                    }
                                    // checkTime is the record time in milliseconds, and version is
                                    // fixed at 1.
                                    section_patientInfo.put("checkTime", String.valueOf(ecgData.getTime().getTime()));
                                    section_patientInfo.put("version", String.valueOf(1));
                                    sections.put("ECG_PATIENT_INFO", section_patientInfo);
                                    sections.put("ECG_ANALYSE_PARAM", section_analyseParam);

                                    // Each lead is stored gzip-compressed in the record. ints
                                    // holds the decompressed samples keyed 0 to 11 in the order I,
                                    // II, III, aVR, aVL, aVF, V1 to V6, and this map is what
                                    // savePDF draws.
                                    Map<Integer, int[]> ints = new HashMap<>();
                                    ints.put(0, DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getvI())));
                                    ints.put(1, DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getvII())));
                                    ints.put(2, DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getvIII())));
                                    ints.put(3, DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getaVr())));
                                    ints.put(4, DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getaVl())));
                                    ints.put(5, DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getaVf())));
                                    ints.put(6, DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getV1())));
                                    ints.put(7, DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getV2())));
                                    ints.put(8, DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getV3())));
                                    ints.put(9, DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getV4())));
                                    ints.put(10, DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getV5())));
                                    ints.put(11, DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getV6())));

                                    Map<Integer, byte[]> waves = new HashMap<>();
                                    waves.put(0, (ecgData.getvI()));
                                    waves.put(1, (ecgData.getvII()));
                                    waves.put(2, (ecgData.getvIII()));
                                    waves.put(3, (ecgData.getaVr()));
                                    waves.put(4, (ecgData.getaVl()));
                                    waves.put(5, (ecgData.getaVf()));
                                    waves.put(6, (ecgData.getV1()));
                                    waves.put(7, (ecgData.getV2()));
                                    waves.put(8, (ecgData.getV3()));
                                    waves.put(9, (ecgData.getV4()));
                                    waves.put(10, (ecgData.getV5()));
                                    waves.put(11, (ecgData.getV6()));
                                    // savePDF returns the written file path, which is sent to the
                                    // UI in SAVE_ECG_IMG_PATH.
                                    String url1 = pdfUtils.savePDF(ECGVideoApplication.getInstance(), sections, ints, waveGain, waveSpeed, waveDisplay);
                                    Log.e(TAG, "pdf Success");
                                    File file = new File(url1);

                                    Message message1 = handler.obtainMessage(SAVE_ECG_IMG_PATH);
                                    message1.obj = url1;
                                    handler.sendMessage(message1);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Record creation needs a bearer token. The code first tries a
                                // refresh, then, if that yields nothing, a password login with the
                                // cached idCardNo whose token is also cached in the application.
                                SelbeTorECGData selbeTorECGData = NetWorkUtil.getInstance().create(SelbeTorECGData.class);
                                AuthToken authToken = null;
                                try {
                                    authToken = CommUtils.refreshToken();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    StringUtil.writeException(e, "ecgdata upload refreshtoken");
                                }
                                if (authToken == null) {
                                    try {
                                        String userPsd = PreferUtils.getIntance().getPassword();
                                        // Same 32-character rule as in LoginRefreshTask decides
                                        // whether the stored password is hashed before sending.
                                        if (userPsd.length() < 32) {
                                            userPsd = MD5Util.md5(userPsd);
                                        }
                                        authToken = NetWorkUtil.getInstance().create(SelbeTorToken.class)
                                                .authorize(NetWorkUtil.cli_cred, "RegisteredUser", idCardNo, userPsd).execute().body();
                                        if (null != authToken) {
                                            ECGVideoApplication.getInstance().setToken(authToken);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        StringUtil.writeException(e, "ecgdata upload regain token by idcardno and psd ");
                                    }
                                }

                                // Copies nalon's conclusion and measurements into the record
                                // before it is created on the server. The level string becomes the
                                // score, and RV5SV1 is the sum of the absolute values, so 1.2 and
                                // -0.9 give 2.1.
                                ecgData.setAutoDiagnosisResult(auto);
                                int level = Integer.parseInt(results_map.get("level"));
                                ecgData.setHeartRate(measuredValue.getHr());
                                ecgData.setQrs(measuredValue.getQrs());
                                ecgData.setQrsaxis(measuredValue.getQrSaxis());
                                ecgData.setQt(measuredValue.getQt());
                                ecgData.setQtc(measuredValue.getqTc());
                                ecgData.setPr(measuredValue.getPr());
                                ecgData.setRv5(measuredValue.getrV5());
                                ecgData.setSv1(measuredValue.getsV1());
                                ecgData.setRv5sv1(Math.abs(measuredValue.getrV5()) + (Math.abs(measuredValue.getsV1())));
                                ecgData.setTaxis(measuredValue.getTaxis());
                                ecgData.setPaxis(measuredValue.getPaxis());
                                ecgData.setScore(level);
                                // The diagnosis type is stored as the ordinal of the enum
                                // constant, so reordering that enum changes the value saved on the
                                // server.
                                ecgData.setRequestedDiagnosisType(ECGDataDiagnosisType.nalong.ordinal());
                                Response<ResultPassHelper> bodyResponse = null;
                                ResultPassHelper resultPassHelper = null;
                                try {
                                    // One retry: if the first body is null or its name is not
                                    // "success", the same request is sent again through clone(),
                                    // because a Retrofit Call can only be executed once.
                                    Call<ResultPassHelper> helperCall = selbeTorECGData.createECGData(NetWorkUtil.bear + authToken.getAccess_token(), ecgData);
                                    bodyResponse = helperCall.execute();
                                    resultPassHelper = bodyResponse.body();
                                    Log.e(TAG, "心电数据上传一次");
                                    if (resultPassHelper == null || !"success".equals(resultPassHelper.getName())) {
                                        bodyResponse = helperCall.clone().execute();
                                        resultPassHelper = bodyResponse.body();
                                        Log.e(TAG, "心电数据上传二次");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    StringUtil.writeException(e, "ecgdata upload use createECGData interface " );
                                    // An exception becomes a ResultPassHelper, and an
                                    // oauth_token_error value is replaced by a timeout text before
                                    // the failure is posted.
                                    resultPassHelper = ParseExcepiton.parsException(e);
                                    if ("oauth_token_error".equals(resultPassHelper.getValue())) {
                                        resultPassHelper.setValue("网络连接超时");
                                    }
                                    Message message1 = handler.obtainMessage(UPLOAD_ECGDATA_FAILED);
                                    message1.obj = resultPassHelper;
                                    handler.sendMessage(message1);
                                    return;
                                }

                                // A null body after both attempts becomes a generic sync-failure
                                // helper.
                                if (null == resultPassHelper) {
                                    resultPassHelper = new ResultPassHelper();
                                    resultPassHelper.setName("error");
                                    resultPassHelper.setValue("心电数据同步失败，请稍候重试");
                                    Message message1 = handler.obtainMessage(UPLOAD_ECGDATA_FAILED);
                                    message1.obj = resultPassHelper;
                                    handler.sendMessage(message1);
                                    return;
                                }
                                // A name other than "success" keeps the server's value as the
                                // message, or a generic text when that value is empty.
                                if (!"success".equals(resultPassHelper.getName())) {
                                    if (TextUtils.isEmpty(resultPassHelper.getValue()))
                                        resultPassHelper.setValue("心电数据同步失败，请稍候重试");
                                    Message message1 = handler.obtainMessage(UPLOAD_ECGDATA_FAILED);
                                    message1.obj = resultPassHelper;
                                    handler.sendMessage(message1);
                                    return;
                                }

                                // On success the value holds the new record id as a decimal
                                // string. It is parsed, sent to the UI and set on the record,
                                // because the forwarding link needs it.
                                Message message1 = handler.obtainMessage(UPLOAD_ECGDATA_SERVERID);
                                Long ecgDataId = Long.valueOf(resultPassHelper.getValue());
                                message1.obj = ecgDataId + "";
                                handler.sendMessage(message1);

                                // The default outcome is success without forwarding; the
                                // forwarding steps below replace it.
                                resultPassHelper.setProps("success", "ECGDATA_UN_UPLOAD_HH");
                                SelbeTorHHAccount selbeTorHHAccount =
                                        NetWorkUtil.getInstance().create(SelbeTorHHAccount.class);
                                ecgData.setId(ecgDataId);
                                // Forwarding needs an HH family member for the record's patient.
                                // If the local DAO has none, the HH account is fetched and cached,
                                // then the DAO is checked again.
                                HHFamilyMember memberByid = HHFamliyMemberDao.getInstance(idCardNo).getHHFamilyMemberById(ecgData.getPatientId());
                                if (null == memberByid) {
                                    try {
                                        HHAccount account0 = selbeTorHHAccount.getHHAccount(NetWorkUtil.bear + authToken.getAccess_token(),
                                                idCardNo).execute().body();
                                        if (null != account0) {
                                            ECGVideoApplication.getInstance().setHhAccount(account0);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Second lookup after the refresh. If there is still no member,
                                // the record stays unforwarded and success with
                                // ECGDATA_UN_UPLOAD_HH is reported.
                                memberByid = HHFamliyMemberDao.getInstance(idCardNo).getHHFamilyMemberById(ecgData.getPatientId());
                                if (null == memberByid) {
                                    resultPassHelper.setProps("success", "ECGDATA_UN_UPLOAD_HH");
                                    Message msg = handler.obtainMessage(UPLOAD_ECG_DATA_SUCCESS);
                                    msg.obj = resultPassHelper;
                                    handler.sendMessage(msg);
                                    return;
                                }
                                userToken = memberByid.getHhUserToken();
                                try {
                                    // The Date header of a request to the time URL provides the
                                    // current time in milliseconds. That time is used for the
                                    // request's checksum, so it follows that server's clock rather
                                    // than the device clock.
                                    URL url3 = new URL(CommUtils.time_url);
                                    URLConnection uc = url3.openConnection();
                                    uc.connect();
                                    long date = uc.getDate();
                                    // A fresh platform token is fetched for the agency query and
                                    // for the log calls below.
                                    authToken = CommUtils.refreshToken();
                                    SelbeTorThirdAgency thirdAgencyService =
                                            NetWorkUtil.getInstance().create(SelbeTorThirdAgency.class);

                                    // The first agency matching the fixed name supplies clientId
                                    // and inKey for the link. With no match, the task returns
                                    // without posting a message.
                                    List<ThirdAgency> bodyList =
                                            thirdAgencyService.query(NetWorkUtil.bear + authToken.getAccess_token(),
                                                    "和缓视频").execute().body();
                                    if (null == bodyList || bodyList.isEmpty()) {
                                        return;
                                    }
                                    ThirdAgency agency = bodyList.get(0);
                                    if (null == agency) return;
                                    String patentgender = "";
                                    // Gender ordinal 0 maps to the male text, and every other
                                    // value maps to the female text.
                                    if (patient.getGender().ordinal() == 0) {
                                        patentgender = "男";
                                    } else {
                                        patentgender = "女";
                                    }

                                    String patentDateOfBirth = DateUtils.sdf_yyyy_MM_dd.format(patient.getDateOfBirth());

                                    // Builds the link the doctor opens. It carries the record id,
                                    // the agency client id and key, and the patient's name, id
                                    // card number, gender and birth date. Name, gender and birth
                                    // date are URL-encoded, and the other values are appended as
                                    // they are.
                                    String url10 = CommUtils.ecg_send_hhhost + CommUtils.ecg_send_hhurl
                                            + "?" + "ecgNo=" + ecgData.getId()
                                            + "&clientId=" + agency.getClientId()
                                            + "&inKey=" + agency.getInKey()
                                            + "&name=" + DataUtil.urlEncode(patient.getName())
                                            + "&id=" + patient.getIdCardNo()
                                            + "&gender=" + DataUtil.urlEncode(patentgender)

                                            + "&dateBirth=" + DataUtil.urlEncode(patentDateOfBirth);
                                    Log.e(TAG, url10);
                                    HHData data = new HHData();
                                    data.setEcgUrl(url10);
                                    data.setHr(String.valueOf(ecgData.getHeartRate()));
                                    data.setCreateTime(DateUtils.sdf_yyyy_MM_dd_HH_mm_ss.format(ecgData.getTime()));
                                    // The checksum combines the app secret, the time in
                                    // milliseconds and the same time in seconds. A Date value of
                                    // 1234567890123 gives date1 "1234567890123" and timestamp
                                    // "1234567890".
                                    String timestamp = String.valueOf(date / 1000);
                                    String date1 = String.valueOf(date);
                                    String checkSum = CheckSumBuilder.getCheckSum(CommUtils.hh_appSecret, date1, timestamp);
                                    // HH calls go to the HH base URL through thirdRetrofit,
                                    // carrying the member's user token and the SDK product id.
                                    SelbeTorHHAccount account
                                            = NetWorkUtil.thirdRetrofit(CommUtils.hh_url).create(SelbeTorHHAccount.class);
                                    Call<HHResult> resultCall =
                                            account.sendECGData2HH(date1, timestamp, checkSum, userToken, CommUtils.hh_sdkProductId, data);
                                    // The result of each attempt is appended to a log file whose
                                    // name contains the current date.
                                    HHResult execute = resultCall.execute().body();
                                    if (execute != null) {
                                        StringUtil.writLog2File("selbetor_hh+" + DateUtils.sdf_yyyy_MM_dd.format(new Date()) + ".log"
                                                , "\n\n 第一次心电图发送视频医生结果: " + execute.getMessage() + "  status: " + execute.getStatus() + "   " + DateUtils.sdf_yyyy_MM_dd_HH_mm_ss_S.format(new Date()));
                                    } else {
                                        StringUtil.writLog2File("selbetor_hh+" + DateUtils.sdf_yyyy_MM_dd.format(new Date()) + ".log"
                                                , "\n\n 第一次心电图发送视频医生结果为 null   " + DateUtils.sdf_yyyy_MM_dd_HH_mm_ss_S.format(new Date()));
                                    }
                                    // 如果返回空或者状态不是200  就再次发送数据
                                    if (null == execute || execute.getStatus() != 200) {
                                        // One retry through clone(), made only when the first body
                                        // is null or its status is not 200.
                                        execute = resultCall.clone().execute().body();
                                        if (execute != null) {
                                            StringUtil.writLog2File("selbetor_hh+" + DateUtils.sdf_yyyy_MM_dd.format(new Date()) + ".log"
                                                    , "\n\n 第二次心电图发送视频医生结果: " + execute.getMessage() + "  status: " + execute.getStatus() + "   " + DateUtils.sdf_yyyy_MM_dd_HH_mm_ss_S.format(new Date()));
                                        } else {
                                            StringUtil.writLog2File("selbetor_hh+" + DateUtils.sdf_yyyy_MM_dd.format(new Date()) + ".log"
                                                    , "\n\n 第二次心电图发送视频医生结果为null   " + DateUtils.sdf_yyyyMMddHHmmss.format(new Date()) + "   " + DateUtils.sdf_yyyy_MM_dd_HH_mm_ss_S.format(new Date()));
                                        }
                                    }

                                    // The outcome and link are also logged to the platform server.
                                    // Exceptions from this log call are printed and do not change
                                    // the result.
                                    try {
                                        selbeTorHHAccount.logUploadUrlToHH(NetWorkUtil.bear + authToken.getAccess_token(),
                                                "ecgvideo__ECGData_Url_upload_to_HH__idcardno--" + idCardNo + "__userToken--" + userToken
                                                        + "__code--" + execute.getStatus() + "__msg--" + execute.getMessage() + "__url--" + url10).execute();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Both outcomes use UPLOAD_ECG_DATA_SUCCESS because the server
                                    // record already exists; the props tell the UI whether
                                    // forwarding worked.
                                    if (null != execute && execute.getStatus() == 200) {
                                        Message msg = handler.obtainMessage(UPLOAD_ECG_DATA_SUCCESS);
                                        resultPassHelper.setProps("success", "ECGDATA_UPLOAD_HH");
                                        msg.obj = resultPassHelper;
                                        handler.sendMessage(msg);
                                    } else {
                                        Message msg = handler.obtainMessage(UPLOAD_ECG_DATA_SUCCESS);
                                        resultPassHelper.setProps("error", "心电图数据经过多次同步视频医生，仍然失败，请联系客服！");
                                        msg.obj = resultPassHelper;
                                        handler.sendMessage(msg);
                                    }
                                } catch (Exception e) {
                                    // Any failure in the forwarding steps is logged to the server
                                    // when possible and reported the same way, with an error prop
                                    // and a network text.
                                    e.printStackTrace();
                                    try {
                                        SelbeTorHHAccount account =
                                                NetWorkUtil.getInstance().create(SelbeTorHHAccount.class);
                                        account.logUploadUrlToHH(NetWorkUtil.bear + authToken.getAccess_token(),
                                                "ecgvideo__ECGData_Url_upload_to_HH__Failed--" + idCardNo + "__userToken--" + userToken + "__" + e.getLocalizedMessage()).execute();

                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                    }
                                    Message msg = handler.obtainMessage(UPLOAD_ECG_DATA_SUCCESS);
                                    resultPassHelper.setProps("error", "心电图同步到视频医生失败，网络出现错误");
                                    msg.obj = resultPassHelper;
                                    handler.sendMessage(msg);
                                }
                            }
                        } else {
                            // A failed or empty analysis response is reported as a failure to
                            // fetch the conclusion.
                            Message message1 = handler.obtainMessage(UPLOAD_ECGDATA_FAILED);
                            message1.obj = new ResultPassHelper("error", "因网络不好，获取心电结论失败，请恢复网络后重新测量");
                            handler.sendMessage(message1);
                        }
                    } else {
                        Message message1 = handler.obtainMessage(UPLOAD_ECGDATA_FAILED);
                        message1.obj = new ResultPassHelper("error", "因网络不好，获取心电结论失败，请恢复网络后重新测量");
                        handler.sendMessage(message1);
                    }
                } else {
                    Message message1 = handler.obtainMessage(UPLOAD_ECGDATA_FAILED);
                    message1.obj = new ResultPassHelper("error", "因网络不好，获取心电结论失败，请恢复网络后重新测量");
                    handler.sendMessage(message1);
                }
            } catch (JsonParseException | JSONException | IOException | ClientException
                    | ServiceException e) {
                // Exceptions from JSON parsing, I/O and the OSS SDK are mapped to a
                // ResultPassHelper and reported as UPLOAD_ECGDATA_FAILED.
                e.printStackTrace();
                ResultPassHelper resultPassHelper = ParseExcepiton.parsException(e);
                Message message1 = handler.obtainMessage(UPLOAD_ECGDATA_FAILED);
                message1.obj = resultPassHelper;
                handler.sendMessage(message1);
            }
        }
    }

    /**
     * 将心电数据发送到和缓视频医生
     */
    private class SendECGData2HHTask implements Runnable {
        /**
         * Sent as the HH user token of the forwarding request.
         */
        private String hhUuid;
        private ECGData ecgData;
        private Patient patient;

        private SendECGData2HHTask(String hhUuid, ECGData ecgData, Patient patient) {
            this.hhUuid = hhUuid;
            this.ecgData = ecgData;
            this.patient = patient;
        }

        @Override
        public void run() {
            // The current time comes from the time URL's Date header, as in the upload tasks, and
            // feeds the checksum.
            try {
                URL url3 = new URL(CommUtils.time_url);
                URLConnection uc = url3.openConnection();
                uc.connect();
                long date = uc.getDate();
                AuthToken authToken2 = CommUtils.refreshToken();
                SelbeTorThirdAgency thirdAgencyService =
                        NetWorkUtil.getInstance().create(SelbeTorThirdAgency.class);

                List<ThirdAgency> bodyList =
                        thirdAgencyService.query(NetWorkUtil.bear + authToken2.getAccess_token(),
                                "和缓视频").execute().body();
                if (null == bodyList || bodyList.isEmpty()) {
                    return;
                }
                ThirdAgency agency = bodyList.get(0);
                if (null == agency) return;
                String patentgender = "";
                if (patient.getGender().ordinal() == 0) {
                    patentgender = "男";
                } else {
                    patentgender = "女";
                }

                String patentDateOfBirth = DateUtils.sdf_yyyy_MM_dd.format(patient.getDateOfBirth());

                String url10 = CommUtils.ecg_send_hhhost + CommUtils.ecg_send_hhurl
                        + "?" + "ecgNo=" + ecgData.getId()
                        + "&clientId=" + agency.getClientId()
                        + "&inKey=" + agency.getInKey()
                        + "&name=" + DataUtil.urlEncode(patient.getName())
                        + "&id=" + patient.getIdCardNo()
                        + "&gender=" + DataUtil.urlEncode(patentgender)
                        + "&dateBirth=" + DataUtil.urlEncode(patentDateOfBirth);
                Log.e(TAG, url10);
                HHData data = new HHData();
                data.setEcgUrl(url10);
                data.setHr(String.valueOf(ecgData.getHeartRate()));
                data.setCreateTime(DateUtils.sdf_yyyy_MM_dd_HH_mm_ss.format(ecgData.getTime()));
                String timestamp = String.valueOf(date / 1000);
                String date1 = String.valueOf(date);
                String checkSum = CheckSumBuilder.getCheckSum(CommUtils.hh_appSecret, date1, timestamp);
                // Unlike the upload tasks, this request goes through the platform Retrofit
                // instance created by getInstance, not through the HH base URL.
                SelbeTorHHAccount account
                        = NetWorkUtil.getInstance().create(SelbeTorHHAccount.class);
                Call<HHResult> resultCall =
                        account.sendECGData2HH(date1, timestamp, checkSum,
                                hhUuid, CommUtils.hh_sdkProductId, data);
                // Up to four attempts: the first call and three clones, each made only while the
                // last result is null or not status 200. Every attempt is logged to the daily
                // file.
                HHResult execute = resultCall.execute().body();
                if (execute != null) {
                    StringUtil.writLog2File("selbetor_hh+" + DateUtils.sdf_yyyy_MM_dd.format(new Date()) + ".log"
                            , "\n\n 第一次心电图发送视频医生结果: " + execute.getMessage() + "  status: " + execute.getStatus() + "   " + DateUtils.sdf_yyyy_MM_dd_HH_mm_ss_S.format(new Date()));
                } else {
                    StringUtil.writLog2File("selbetor_hh+" + DateUtils.sdf_yyyy_MM_dd.format(new Date()) + ".log"
                            , "\n\n 第一次心电图发送视频医生结果为 null   " + DateUtils.sdf_yyyy_MM_dd_HH_mm_ss_S.format(new Date()));
                }
                Log.e(TAG, "第一次上传");
                if (null == execute || execute.getStatus() != 200) {
                    execute = resultCall.clone().execute().body();
                    Log.e(TAG, "第二次上传");
                    if (execute != null) {
                        StringUtil.writLog2File("selbetor_hh+" + DateUtils.sdf_yyyy_MM_dd.format(new Date()) + ".log"
                                , "\n\n 第二次心电图发送视频医生结果: " + execute.getMessage() + "  status: " + execute.getStatus() + "   " + DateUtils.sdf_yyyy_MM_dd_HH_mm_ss_S.format(new Date()));
                    } else {
                        StringUtil.writLog2File("selbetor_hh+" + DateUtils.sdf_yyyy_MM_dd.format(new Date()) + ".log"
                                , "\n\n 第二次心电图发送视频医生结果为null   " + DateUtils.sdf_yyyyMMddHHmmss.format(new Date()) + "   " + DateUtils.sdf_yyyy_MM_dd_HH_mm_ss_S.format(new Date()));
                    }
                }
                // 如果返回空或者状态不是200  就再次发送数据
                if (null == execute || execute.getStatus() != 200) {
                    execute = resultCall.clone().execute().body();

                    Log.e(TAG, "第三次上传");
                    if (execute != null) {
                        StringUtil.writLog2File("selbetor_hh+" + DateUtils.sdf_yyyy_MM_dd.format(new Date()) + ".log"
                                , "\n\n 第三次心电图发送视频医生结果: " + execute.getMessage() + "  status: " + execute.getStatus() + "   " + DateUtils.sdf_yyyy_MM_dd_HH_mm_ss_S.format(new Date()));
                    } else {
                        StringUtil.writLog2File("selbetor_hh+" + DateUtils.sdf_yyyy_MM_dd.format(new Date()) + ".log"
                                , "\n\n 第三次心电图发送视频医生结果为null   " + DateUtils.sdf_yyyy_MM_dd_HH_mm_ss_S.format(new Date()));
                    }
                }
                // 如果返回空或者状态不是200  就再次发送数据
                if (null == execute || execute.getStatus() != 200) {
                    execute = resultCall.clone().execute().body();

                    Log.e(TAG, "第四次上传");
                    if (execute != null) {
                        StringUtil.writLog2File("selbetor_hh+" + DateUtils.sdf_yyyy_MM_dd.format(new Date()) + ".log"
                                , "\n\n 第四次心电图发送视频医生结果: " + execute.getMessage() + "  status: " + execute.getStatus() + "   " + DateUtils.sdf_yyyy_MM_dd_HH_mm_ss_S.format(new Date()));
                    } else {
                        StringUtil.writLog2File("selbetor_hh+" + DateUtils.sdf_yyyy_MM_dd.format(new Date()) + ".log"
                                , "\n\n 第四次心电图发送视频医生结果为null   " + DateUtils.sdf_yyyy_MM_dd_HH_mm_ss_S.format(new Date()));
                    }
                }
                //上传成功
                if (null != execute && execute.getStatus() == 200) {
                    // After delivery, the account's remaining validity is checked. A "success"
                    // name sends CHECK_VIDEODOCTOR_SUCCESS with the value as an Integer, and
                    // anything else sends CHECK_VIDEODOCTOR_FAILED with a text.
                    StringUtil.writLog2File("selbetor_hh+" + DateUtils.sdf_yyyy_MM_dd.format(new Date()) + ".log"
                            , "\n\n 心电图数据已发送到和缓医生，心电图URL："
                                    + url10 + "   " + DateUtils.sdf_yyyy_MM_dd_HH_mm_ss_S.format(new Date()));
                    // Reads the id from preferences at run time instead of the cached field.
                    String cardNo = PreferUtils.getIntance().getIdCardNo();
                    ResultPassHelper helper = account.checkDTPAccountExpiration(
                            NetWorkUtil.bear + authToken2.getAccess_token(), cardNo).execute().body();

                    if (helper == null) {
                        Message msg = handler.obtainMessage(CHECK_VIDEODOCTOR_FAILED);
                        msg.obj = "网络错误，请稍候重试！";
                        handler.sendMessage(msg);
                    } else if ("success".equals(helper.getName())) {
                        Message msg = handler.obtainMessage(CHECK_VIDEODOCTOR_SUCCESS);
                        // Integer.valueOf throws for a non-numeric value, and the outer catch then
                        // reports CHECK_VIDEODOCTOR_FAILED.
                        msg.obj = Integer.valueOf(helper.getValue());
                        handler.sendMessage(msg);
                    } else {
                        Message msg = handler.obtainMessage(CHECK_VIDEODOCTOR_FAILED);
                        msg.obj = helper.getValue();
                        handler.sendMessage(msg);
                    }
                } else {
                    // Reached when all four attempts ended with a null body or a status other than
                    // 200.
                    Message msg = handler.obtainMessage(CHECK_VIDEODOCTOR_FAILED);
                    msg.obj = "由于网络等原因，医生无法查看心电图，请待网络改善后，重新测量。";
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Exceptions are mapped to a helper, and only its value text is sent.
                ResultPassHelper resultPassHelper = ParseExcepiton.parsException(e);
                Message msg = handler.obtainMessage(CHECK_VIDEODOCTOR_FAILED);
                msg.obj = resultPassHelper.getValue();
                handler.sendMessage(msg);
            }
        }
    }

    private class SaveAllDataTask implements Runnable {
        List<int[]> list;

        public SaveAllDataTask(List<int[]> list) {
            this.list = list;
        }

        @Override
        public void run() {
            // The file name is the current time plus a _filter_1 suffix, so two saves within the
            // same second share a name.
            String name = DateUtils.sdf_yyyy_MM_dd_HH_mm_ss.format(new Date());
            CommUtils.saveEcgDatatoTxt(list, name + "_filter_1");
        }
    }

    /**
     * 请求nalon分析已保存的心电数据
     */
    private class Report2NylonTask implements Runnable {
        /**
         * Runs the same nalon and OSS steps as Upload2NylonTask, but for a record already stored
         * locally. No patient data is sent, the local record is updated instead of a server record
         * being created, and nothing is forwarded.
         */
        ECGData ecgData;
        private int waveGain;
        private int waveSpeed;
        private int waveDisplay;

        public Report2NylonTask(ECGData ecgData, int waveDisplay, int waveSpeed, int waveGain) {
            this.ecgData = ecgData;
            this.waveGain = waveGain;
            this.waveSpeed = waveSpeed;
            this.waveDisplay = waveDisplay;
        }

        @Override
        public void run() {
            try {
                ClientTokenRequest request1 = new ClientTokenRequest();
                request1.setClient_id(CommUtils.nalon_client);
                request1.setClient_secret(CommUtils.nalon_secret);
                // Only a null token body stops the task here; the response status is not checked
                // separately.
                TokenResult tokenResult = NetWorkUtil.thirdRetrofit(CommUtils.nalon_url)
                        .create(SelbeTorNalon.class).obtaiNalonToken(request1).execute().body();
                // 如果值不为空
                if (tokenResult != null) {
                    // 获取上传配置
                    ResponseBody analysisBody = NetWorkUtil.thirdRetrofit(CommUtils.nalon_url).create(SelbeTorNalon.class)
                            .obtainUploadConfig(NetWorkUtil.bear + tokenResult.getAccess_token(),
                                    2, 1, 0).execute().body();
                    // An empty config body leads to REPORT_ECGDATA_THIRD_FAILED, while exceptions
                    // in the same steps are reported as UPLOAD_ECGDATA_FAILED.
                    String analysis = analysisBody != null ? analysisBody.string() : null;
                    // 通过nalon的信息,获取到OSS的信息
                    if (!TextUtils.isEmpty(analysis)) {
                        JSONObject jsObject = new JSONObject(analysis);
                        JSONObject dataObject = jsObject.getJSONObject("data");
                        JSONObject ossConfig = dataObject.getJSONObject("ossConfig");
                        // objectKey前缀
                        String filePathPrefix = ossConfig.getString("filePathPrefix");
                        // OSS endPoint地址
                        String ossEndpoint = ossConfig.getString("ossEndpoint");
                        // OSS Bucket名称
                        String ossBucket = ossConfig.getString("ossBucket");

                        JSONObject stsTokenObject = ossConfig.getJSONObject("stsToken");
                        String accessKeyId = stsTokenObject.getString("accessKeyId");
                        String accessKeySecret = stsTokenObject.getString("accessKeySecret");
                        String securityToken = stsTokenObject.getString("securityToken");

                        Log.e(TAG, "OSSCredentialProvider");
                        OSSStsTokenCredentialProvider credentialProvider
                                = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);
                        ClientConfiguration conf = new ClientConfiguration();
                        conf.setConnectionTimeout(15 * 1000); // 连接超时，默认15秒
                        conf.setSocketTimeout(15 * 1000); // socket超时，默认15秒
                        conf.setMaxConcurrentRequest(5); // 最大并发请求书，默认5个
                        conf.setMaxErrorRetry(2); // 失败后最大重试次数，默认2次
                        Log.e(TAG, "OSSClient");
                        OSS oss = new OSSClient(ECGVideoApplication.getInstance(), ossEndpoint, credentialProvider);
                        Log.e(TAG, "oss endpoint " + ossEndpoint);
                        // saveANB gets no patient and no time, so the local file carries only the
                        // record, and the object key is built from the record time below.
                        String url = CommUtils.saveANB(ECGVideoApplication.getInstance(), ecgData, null, null);
                        if (url == null) throw new IOException("ANB file not written");
                        String objkey = filePathPrefix + "/" + DateUtils.sdf_yyyyMMddHHmmss.format(ecgData.getTime());
                        PutObjectRequest put = new PutObjectRequest(ossBucket, objkey, url);
                        String etag = oss.putObject(put).getETag();
                        Log.e(TAG, "oss url " + etag);

                        String url2 = oss.presignPublicObjectURL(ossBucket, objkey);
                        Log.e(TAG, "oss url " + url2);
                        // 请求nalon分析已上传的心电文件
                        AnalysisRestingEcgsRequest analysisRequest = new AnalysisRestingEcgsRequest();
                        analysisRequest.setFileFormatType(2);
                        analysisRequest.setFileUrl(url2);
                        analysisRequest.setPatient(new AnalysisRestingEcgsRequestPatient());

                        // The analysis result is read straight from the response body as a string
                        // and then parsed into the map and the measurements.
                        String results = NetWorkUtil.thirdRetrofit(CommUtils.nalon_url).create(SelbeTorNalon.class)
                                .obtainResultByNalon(NetWorkUtil.bear + tokenResult.getAccess_token(),
                                        analysisRequest).execute().body().string();

                        Map<String, String> results_map = NalonResult.obtainECGResult(results);
                        MeasuredValue measuredValue = NalonResult.parse2MV(results);
                        String auto = results_map.get("result");

                        // Posted before the artefact check, so the UI always receives the
                        // conclusion and measurements first.
                        Message message = handler.obtainMessage(UPLOAD_ECGDATA_NALON);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("param", measuredValue);
                        message.obj = results_map;
                        message.setData(bundle);
                        handler.sendMessage(message);
                        // 如果有干扰反馈,则直接弹出对话框
                        if (auto.contains("伪差")) {
                            // An artefact in the conclusion stops the task with a re-measure
                            // prompt; the local record is not updated.
                            Message msg = handler.obtainMessage(UPLOAD_NALON_RETest);
                            msg.obj = "此次测量过程中，出现严重干扰，请保持静息，使用导电膏或者湿巾擦湿设备后重新开始测量！";
                            handler.sendMessage(msg);
                        } else {
                            try {
                                // level must be present. requireNonNull throws otherwise, and the
                                // inner catch reports UPLOAD_ECGDATA_FAILED.
                                int level = Integer.parseInt(Objects.requireNonNull(results_map.get("level")));
                                ecgData.setScore(level);
                                ecgData.setAutoDiagnosisResult(auto);
                                ecgData.setRequestedDiagnosisType(ECGDataDiagnosisType.nalong.ordinal());
                                // The local record, matched by its time, is updated with score,
                                // conclusion and diagnosis type before the PDF is drawn.
                                ECGDao.getECGIntance(idCardNo).updataECGDataByTime(ecgData);
                                Map<String, Map<String, String>> sections = new HashMap<>();

                                Map<String, String> section_patientInfo = new HashMap<>();
                                Map<String, String> section_analyseParam = new HashMap<>();

                                section_analyseParam.put("HeartRate", String.valueOf(measuredValue.getHr()));
                                section_analyseParam.put("PRInterval", String.valueOf(measuredValue.getPr()));
                                section_analyseParam.put("QRSDuration", String.valueOf(measuredValue.getQrs()));
                                section_analyseParam.put("QTD", String.valueOf(measuredValue.getQt()));
                                section_analyseParam.put("QTC", String.valueOf(measuredValue.getqTc()));
                                section_analyseParam.put("RV5", String.valueOf(measuredValue.getrV5()));
                                section_analyseParam.put("SV1", String.valueOf(measuredValue.getsV1()));
                                section_analyseParam.put("RV5SV1", String.format("%.3f", Math.abs(measuredValue.getrV5()) + Math.abs(measuredValue.getsV1())));
                                section_analyseParam.put("PAxis", String.valueOf(measuredValue.getPaxis()));
                                section_analyseParam.put("QRSAxis", String.valueOf(measuredValue.getQrSaxis()));
                                section_analyseParam.put("TAxis", String.valueOf(measuredValue.getTaxis()));
                                section_analyseParam.put("Auto_Result", auto);

                                // Gain and Speed are written as fixed 10 and 25 in the analysis
                                // section, while the PDF drawing itself uses the task's waveGain
                                // and waveSpeed.
                                section_analyseParam.put("Gain", String.valueOf(10));
                                section_analyseParam.put("Speed", String.valueOf(25));
                                section_analyseParam.put("FilterBase", ecgData.getFhp());
                                section_analyseParam.put("FilterAC", ecgData.getFnotch());
                                section_analyseParam.put("FilterLP", ecgData.getFlp());
                                section_analyseParam.put("AnalysesVersion", String.valueOf(1d));

                                // Patient fields are blanks, and ID is the record time as
                                // yyyyMMddHHmmss, matching the object key suffix.
                                section_patientInfo.put("From_Type", "PDF");
                                section_patientInfo.put("Name", " ");
                                section_patientInfo.put("Gender", " ");
                                section_patientInfo.put("AGE", " ");
                                section_patientInfo.put("ID", DateUtils.sdf_yyyyMMddHHmmss.format(ecgData.getTime()));
                                section_patientInfo.put("checkTime", String.valueOf(ecgData.getTime().getTime()));
                                section_patientInfo.put("version", String.valueOf(1));
                                sections.put("ECG_PATIENT_INFO", section_patientInfo);
                                sections.put("ECG_ANALYSE_PARAM", section_analyseParam);

                                Map<Integer, int[]> ints = new HashMap<>();
                                ints.put(0, DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getvI())));
                                ints.put(1, DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getvII())));
                                ints.put(2, DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getvIII())));
                                ints.put(3, DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getaVr())));
                                ints.put(4, DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getaVl())));
                                ints.put(5, DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getaVf())));
                                ints.put(6, DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getV1())));
                                ints.put(7, DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getV2())));
                                ints.put(8, DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getV3())));
                                ints.put(9, DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getV4())));
                                ints.put(10, DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getV5())));
                                ints.put(11, DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getV6())));

                                Map<Integer, byte[]> waves = new HashMap<>();
                                waves.put(0, (ecgData.getvI()));
                                waves.put(1, (ecgData.getvII()));
                                waves.put(2, (ecgData.getvIII()));
                                waves.put(3, (ecgData.getaVr()));
                                waves.put(4, (ecgData.getaVl()));
                                waves.put(5, (ecgData.getaVf()));
                                waves.put(6, (ecgData.getV1()));
                                waves.put(7, (ecgData.getV2()));
                                waves.put(8, (ecgData.getV3()));
                                waves.put(9, (ecgData.getV4()));
                                waves.put(10, (ecgData.getV5()));
                                waves.put(11, (ecgData.getV6()));
                                String url1 = pdfUtils.savePDF(ECGVideoApplication.getInstance(), sections, ints, waveGain, waveSpeed, waveDisplay);
                                Log.e(TAG, "pdf Success");
                                // SAVE_ECG_IMG_PATH is sent only when the file exists.
                                // UPLOAD_ECG_DATA_SUCCESS with ECGDATA_UPLOAD_HH follows either
                                // way.
                                File file = new File(url1);
                                if (file.exists()) {
                                    Message message1 = handler.obtainMessage(SAVE_ECG_IMG_PATH);
                                    message1.obj = url1;
                                    handler.sendMessage(message1);
                                }
                                Message msg = handler.obtainMessage(UPLOAD_ECG_DATA_SUCCESS);
                                msg.obj = new ResultPassHelper().setProps("success", "ECGDATA_UPLOAD_HH");
                                handler.sendMessage(msg);
                                Log.e(TAG, "Send Success");
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e(TAG, "1 e=" + e.getMessage());
                                Message message1 = handler.obtainMessage(UPLOAD_ECGDATA_FAILED);
                                message1.obj = ParseExcepiton.parsException(e);
                                handler.sendMessage(message1);
                            }
                        }

                    } else {
                        // The config body was empty, so the third-party report path fails with a
                        // network text.
                        Message msg = handler.obtainMessage(REPORT_ECGDATA_THIRD_FAILED);
                        msg.obj = new ResultPassHelper("error", "因网络不好，获取心电结论失败，请恢复网络后重新测量");
                        handler.sendMessage(msg);
                    }
                } else {
                    // No nalon token was returned, which is reported the same way as an empty
                    // config.
                    Message msg = handler.obtainMessage(REPORT_ECGDATA_THIRD_FAILED);
                    msg.obj = new ResultPassHelper("error", "因网络不好，获取心电结论失败，请恢复网络后重新测量");
                    handler.sendMessage(msg);
                }
            } catch (JsonParseException | JSONException | IOException | ClientException
                    | ServiceException e) {
                // Exceptions from JSON parsing, I/O and the OSS SDK are mapped to a helper and
                // reported as UPLOAD_ECGDATA_FAILED.
                e.printStackTrace();
                Log.e(TAG, "2 e=" + e.getMessage());
                ResultPassHelper resultPassHelper = ParseExcepiton.parsException(e);
                Message message1 = handler.obtainMessage(UPLOAD_ECGDATA_FAILED);
                message1.obj = resultPassHelper;
                handler.sendMessage(message1);
            }
        }
    }

    private class OpenHHVDTask implements Runnable {
        @Override
        public void run() {
        }
    }

    /**
     * oneMinute's data save
     */
    private class OneMinuteTask implements Runnable {
        private Map<String, Object> map;

        public OneMinuteTask(Map<String, Object> map) {
            this.map = map;
        }

        @Override
        public void run() {
            // Total must be present as an Integer. Below 60 the block is saved quietly. At 60 or
            // more a progress dialog is shown first and SAVE_PDFXML_FILE is sent afterwards
            // without obj, unlike AutoTask, which sends a path.
            int Total = (int) map.get("Total");
            if (Total < 60) {
                Log.e(TAG, Total + "   shijian ");
                // Both branches save the parsed integers under the Long stored at
                // ecg2DeviceData_time.
                ByteFileUtil.saveIntegers((Long) map.get("ecg2DeviceData_time"), StringUtil.praseIntegerData(map));
            } else {
                Message msg = handler.obtainMessage(SHOW_PROGRESS_DIALOG);
                msg.obj = "正在保存心电数据...";
                handler.sendMessage(msg);
                ByteFileUtil.saveIntegers((Long) map.get("ecg2DeviceData_time"), StringUtil.praseIntegerData(map));
                handler.sendEmptyMessage(SAVE_PDFXML_FILE);
            }
        }
    }

    /**
     * 上传心电数据,并同步到和缓视频医生
     */
    private class UploadECGDataTask implements Runnable {

        /**
         * Creates the server record for an existing ECGData, then forwards it to the video doctor.
         * It uses the same token fallback, single retry and reporting as the later part of
         * Upload2NylonTask. It also deletes the local copy once the server has accepted the
         * record.
         */
        private ECGData ecgData;
        private Patient patient;
        private String userToken;

        public UploadECGDataTask(ECGData ecgData, Patient patient) {
            this.ecgData = ecgData;
            this.patient = patient;
        }

        @Override
        public void run() {
            // Assigned only once the server reports success, while resultPassHelper1 holds the raw
            // response or the mapped error.
            ResultPassHelper resultPassHelper;
            AuthToken authToken = null;
            try {
                authToken = CommUtils.refreshToken();
            } catch (Exception e) {
                e.printStackTrace();
                StringUtil.writeException(e, "ecgdata upload refreshtoken");
            }
            // Refresh first; if it yields no token, a password login with the cached idCardNo
            // follows, and any token it returns is cached in the application.
            if (authToken == null) {
                try {
                    String userPsd = PreferUtils.getIntance().getPassword();
                    if (userPsd.length() < 32) {
                        userPsd = MD5Util.md5(userPsd);
                    }
                    authToken = NetWorkUtil.getInstance().create(SelbeTorToken.class)
                            .authorize(NetWorkUtil.cli_cred, "RegisteredUser", idCardNo, userPsd).execute().body();
                    if (null != authToken) {
                        ECGVideoApplication.getInstance().setToken(authToken);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    StringUtil.writeException(e, "ecgdata upload regain token by idcardno and psd ");
                }
            }
            SelbeTorECGData selbeTorECGData = NetWorkUtil.getInstance().create(SelbeTorECGData.class);
            Response<ResultPassHelper> bodyResponse = null;
            ResultPassHelper resultPassHelper1 = null;
            try {
                Call<ResultPassHelper> helperCall = selbeTorECGData.createECGData(NetWorkUtil.bear + authToken.getAccess_token(), ecgData);
                bodyResponse = helperCall.execute();
                resultPassHelper1 = bodyResponse.body();
                Log.e(TAG, "心电数据上传一次");
                // One retry through clone() when the first body is null or its name is not
                // "success".
                if (resultPassHelper1 == null || !"success".equals(resultPassHelper1.getName())) {
                    bodyResponse = helperCall.clone().execute();
                    resultPassHelper1 = bodyResponse.body();
                    Log.e(TAG, "心电数据上传二次");
                }
            } catch (Exception e) {
                e.printStackTrace();
                StringUtil.writeException(e, "ecgdata upload use createECGData interface " );
                resultPassHelper1 = ParseExcepiton.parsException(e);
                // An oauth_token_error value is shown to the user as a timeout text.
                if ("oauth_token_error".equals(resultPassHelper1.getValue())) {
                    resultPassHelper1.setValue("网络连接超时");
                }
                Message message1 = handler.obtainMessage(UPLOAD_ECGDATA_FAILED);
                message1.obj = resultPassHelper1;
                handler.sendMessage(message1);
                return;
            }

            if (null == resultPassHelper1) {
                resultPassHelper = new ResultPassHelper();
                resultPassHelper.setName("error");
                resultPassHelper.setValue("心电数据同步失败，请稍候重试");
                Message message1 = handler.obtainMessage(UPLOAD_ECGDATA_FAILED);
                message1.obj = resultPassHelper;
                handler.sendMessage(message1);
                return;
            }
            // A name other than "success" keeps the server's value, or a generic text when that
            // value is empty.
            if (!"success".equals(resultPassHelper1.getName())) {
                if (TextUtils.isEmpty(resultPassHelper1.getValue()))
                    resultPassHelper1.setValue("心电数据同步失败，请稍候重试");
                Message message1 = handler.obtainMessage(UPLOAD_ECGDATA_FAILED);
                message1.obj = resultPassHelper1;
                handler.sendMessage(message1);
                return;
            }
            resultPassHelper = resultPassHelper1;
            Message message1 = handler.obtainMessage(UPLOAD_ECGDATA_SERVERID);
            // The raw value string is sent here, whereas the upload path sends the parsed Long
            // converted back to a string.
            message1.obj = resultPassHelper1.getValue();
            handler.sendMessage(message1);

            try {
                // After a successful create, the local record with the same time in milliseconds
                // is deleted. Failures are printed and do not stop forwarding.
                ECGData dataByTime = ECGDao.getECGIntance(idCardNo).getDataByTime(ecgData.getTime().getTime());
                if (null != dataByTime) {
                    ECGDao.getECGIntance(idCardNo).deleteECGData(ecgData.getTime().getTime());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            SelbeTorHHAccount selbeTorHHAccount =
                    NetWorkUtil.getInstance().create(SelbeTorHHAccount.class);
            // Long.valueOf needs the success value to be a decimal id. The id is set on the record
            // because the forwarding link uses it.
            Long ecgDataId = Long.valueOf(resultPassHelper.getValue());
            ecgData.setId(ecgDataId);
            // Same two-step member lookup as in Upload2NylonTask: local DAO, then an HH account
            // refresh, then the DAO again.
            HHFamilyMember memberByid = HHFamliyMemberDao.getInstance(idCardNo).getHHFamilyMemberById(ecgData.getPatientId());
            if (null == memberByid) {
                try {
                    HHAccount account = selbeTorHHAccount.getHHAccount(NetWorkUtil.bear + authToken.getAccess_token(),
                            idCardNo).execute().body();
                    if (null != account) {
                        ECGVideoApplication.getInstance().setHhAccount(account);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            memberByid = HHFamliyMemberDao.getInstance(idCardNo).getHHFamilyMemberById(ecgData.getPatientId());
            // Without a member the record stays unforwarded, and success with ECGDATA_UN_UPLOAD_HH
            // is reported.
            if (null == memberByid) {
                resultPassHelper.setProps("success", "ECGDATA_UN_UPLOAD_HH");
                Message msg = handler.obtainMessage(UPLOAD_ECG_DATA_SUCCESS);
                msg.obj = resultPassHelper;
                handler.sendMessage(msg);
                return;
            }

            // From here the forwarding steps match those of Upload2NylonTask: server time, agency
            // query, link, checksum and at most two send attempts to the HH base URL.
            userToken = memberByid.getHhUserToken();
            try {
                URL url = new URL(CommUtils.time_url);
                URLConnection uc = url.openConnection();
                uc.connect();
                long date = uc.getDate();
                authToken = CommUtils.refreshToken();
                SelbeTorThirdAgency thirdAgencyService =
                        NetWorkUtil.getInstance().create(SelbeTorThirdAgency.class);

                List<ThirdAgency> bodyList =
                        thirdAgencyService.query(NetWorkUtil.bear + authToken.getAccess_token(),
                                "和缓视频").execute().body();
                if (null == bodyList || bodyList.isEmpty()) {
                    return;
                }
                ThirdAgency agency = bodyList.get(0);
                if (null == agency) return;
                String patentgender = "";
                if (patient.getGender().ordinal() == 0) {
                    patentgender = "男";
                } else {
                    patentgender = "女";
                }

                String patentDateOfBirth = DateUtils.sdf_yyyy_MM_dd.format(patient.getDateOfBirth());

                String url10 = CommUtils.ecg_send_hhhost + CommUtils.ecg_send_hhurl
                        + "?" + "ecgNo=" + ecgData.getId()
                        + "&clientId=" + agency.getClientId()
                        + "&inKey=" + agency.getInKey()
                        + "&name=" + DataUtil.urlEncode(patient.getName())
                        + "&id=" + patient.getIdCardNo()
                        + "&gender=" + DataUtil.urlEncode(patentgender)

                        + "&dateBirth=" + DataUtil.urlEncode(patentDateOfBirth);
                Log.e(TAG, url10);
                HHData data = new HHData();
                data.setEcgUrl(url10);
                data.setHr(String.valueOf(ecgData.getHeartRate()));
                data.setCreateTime(DateUtils.sdf_yyyy_MM_dd_HH_mm_ss.format(ecgData.getTime()));
                String timestamp = String.valueOf(date / 1000);
                String date1 = String.valueOf(date);
                String checkSum = CheckSumBuilder.getCheckSum(CommUtils.hh_appSecret, date1, timestamp);
                SelbeTorHHAccount account
                        = NetWorkUtil.thirdRetrofit(CommUtils.hh_url).create(SelbeTorHHAccount.class);
                Call<HHResult> resultCall =
                        account.sendECGData2HH(date1, timestamp, checkSum, userToken, CommUtils.hh_sdkProductId, data);
                HHResult execute = resultCall.execute().body();
                if (execute != null) {
                    StringUtil.writLog2File("selbetor_hh+" + DateUtils.sdf_yyyy_MM_dd.format(new Date()) + ".log"
                            , "\n\n 第一次心电图发送视频医生结果: " + execute.getMessage() + "  status: " + execute.getStatus() + "   " + DateUtils.sdf_yyyy_MM_dd_HH_mm_ss_S.format(new Date()));
                } else {
                    StringUtil.writLog2File("selbetor_hh+" + DateUtils.sdf_yyyy_MM_dd.format(new Date()) + ".log"
                            , "\n\n 第一次心电图发送视频医生结果为 null   " + DateUtils.sdf_yyyy_MM_dd_HH_mm_ss_S.format(new Date()));
                }
                // 如果返回空或者状态不是200  就再次发送数据
                if (null == execute || execute.getStatus() != 200) {
                    // Retry through clone(), made only when the first body is null or its status
                    // is not 200.
                    execute = resultCall.clone().execute().body();
                    if (execute != null) {
                        StringUtil.writLog2File("selbetor_hh+" + DateUtils.sdf_yyyy_MM_dd.format(new Date()) + ".log"
                                , "\n\n 第二次心电图发送视频医生结果: " + execute.getMessage() + "  status: " + execute.getStatus() + "   " + DateUtils.sdf_yyyy_MM_dd_HH_mm_ss_S.format(new Date()));
                    } else {
                        StringUtil.writLog2File("selbetor_hh+" + DateUtils.sdf_yyyy_MM_dd.format(new Date()) + ".log"
                                , "\n\n 第二次心电图发送视频医生结果为null   " + DateUtils.sdf_yyyyMMddHHmmss.format(new Date()) + "   " + DateUtils.sdf_yyyy_MM_dd_HH_mm_ss_S.format(new Date()));
                    }
                }

                // The outcome and link are also logged to the platform server; exceptions from
                // this call are only printed.
                try {
                    selbeTorHHAccount.logUploadUrlToHH(NetWorkUtil.bear + authToken.getAccess_token(),
                            "ecgvideo__ECGData_Url_upload_to_HH__idcardno--" + idCardNo + "__userToken--" + userToken
                                    + "__code--" + execute.getStatus() + "__msg--" + execute.getMessage() + "__url--" + url10).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Both outcomes use UPLOAD_ECG_DATA_SUCCESS because the record exists; the props
                // tell whether forwarding worked.
                if (null != execute && execute.getStatus() == 200) {
                    Message msg = handler.obtainMessage(UPLOAD_ECG_DATA_SUCCESS);
                    resultPassHelper.setProps("success", "ECGDATA_UPLOAD_HH");
                    msg.obj = resultPassHelper;
                    handler.sendMessage(msg);
                } else {
                    Message msg = handler.obtainMessage(UPLOAD_ECG_DATA_SUCCESS);
                    resultPassHelper.setProps("error", "心电图数据经过多次同步视频医生，仍然失败，请联系客服！");
                    msg.obj = resultPassHelper;
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
                // Any forwarding failure is logged to the server when possible and then reported
                // with an error prop.
                e.printStackTrace();
                try {
                    SelbeTorHHAccount account =
                            NetWorkUtil.getInstance().create(SelbeTorHHAccount.class);
                    account.logUploadUrlToHH(NetWorkUtil.bear + authToken.getAccess_token(),
                            "ecgvideo__ECGData_Url_upload_to_HH__Failed--" + idCardNo + "__userToken--" + userToken + "__" + e.getLocalizedMessage()).execute();

                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                Message msg = handler.obtainMessage(UPLOAD_ECG_DATA_SUCCESS);
                resultPassHelper.setProps("error", "心电图同步到视频医生失败，网络出现错误");
                msg.obj = resultPassHelper;
                handler.sendMessage(msg);
            }
        }
    }

    private class ReportECGDataTask implements Runnable {
        /**
         * serverId is the server record id, and orderId identifies the payment for the paid
         * reading.
         */
        private String serverId;
        private String orderId;

        public ReportECGDataTask(String serverId, String orderId) {
            this.serverId = serverId;
            this.orderId = orderId;
        }

        @Override
        public void run() {
            AuthToken authToken = null;
            try {
                authToken = CommUtils.refreshToken();
            } catch (Exception e) {
                e.printStackTrace();
                StringUtil.writeException(e, "ecgdata upload refreshtoken");
            }
            ResultPassHelper regResult;
            try {
                SelbeTorECGData selbeTorECGData = NetWorkUtil.getInstance().create(SelbeTorECGData.class);
                // Uses the literal "Bearer " prefix. The last two arguments are passed as null and
                // false.
                Response<ResultPassHelper> response = selbeTorECGData.requestThirdPartyCheckAfterPay(
                        "Bearer " + authToken.getAccess_token()
                        , serverId
                        , orderId
                        , null
                        , false).execute();
                // A non-2xx response is parsed from its error body into a helper, and exceptions
                // are mapped the same way, so both outcomes are read alike below.
                if (response.isSuccessful()) {
                    regResult = response.body();
                } else {
                    regResult = ParseRetrofitError.parse(response.errorBody().string());
                }
            } catch (Exception e) {
                e.printStackTrace();
                regResult = ParseExcepiton.parsException(e);
            }

            // Success is judged by the value, not the name. The two token error values get a
            // re-login text, and any other value is shown as it is.
            if (!"success".equals(regResult.getValue())) {
                String errorMsg = regResult.getValue();

                if ("oauth_token_error".equals(errorMsg)
                        || "unauthorized_client".equals(errorMsg)) {
                    Message msg = handler.obtainMessage(REPORT_ECGDATA_FAILED);
                    msg.obj = "账号认证已过期，请重新登录后再试";
                    handler.sendMessage(msg);
                } else {
                    Message msg = handler.obtainMessage(REPORT_ECGDATA_FAILED);
                    msg.obj = errorMsg;
                    handler.sendMessage(msg);
                }

                return;
            }
            // Success carries no obj.
            handler.sendEmptyMessage(REPORT_ECGDATA_SUCCESS);
        }
    }

    /**
     * 免费申请第三方读图
     */
    private class FreeECGCheckTask implements Runnable {
        /**
         * Follows the same flow as ReportECGDataTask, without an order id. It calls the free-check
         * endpoint and reports through the same codes.
         */
        private String serverId;

        public FreeECGCheckTask(String serverId) {
            this.serverId = serverId;
        }

        @Override
        public void run() {
            AuthToken authToken = null;
            try {
                authToken = CommUtils.refreshToken();
            } catch (Exception e) {
                e.printStackTrace();
                StringUtil.writeException(e, "ecgdata upload refreshtoken");
            }
            ResultPassHelper regResult;
            try {
                SelbeTorECGData selbeTorECGData = NetWorkUtil.getInstance().create(SelbeTorECGData.class);
                Response<ResultPassHelper> response = selbeTorECGData.requestThirdPartyCheckFree(
                        "Bearer " + authToken.getAccess_token()
                        , serverId
                        , null
                        , false).execute();
                if (response.isSuccessful()) {
                    regResult = response.body();
                } else {
                    regResult = ParseRetrofitError.parse(response.errorBody().string());
                }
            } catch (Exception e) {
                e.printStackTrace();
                regResult = ParseExcepiton.parsException(e);
            }
            // As in ReportECGDataTask, a value other than "success" ends the task with
            // REPORT_ECGDATA_FAILED and a text.
            if (!"success".equals(regResult.getValue())) {
                String errorMsg = regResult.getValue();
                if ("oauth_token_error".equals(errorMsg)
                        || "unauthorized_client".equals(errorMsg)) {
                    Message msg = handler.obtainMessage(REPORT_ECGDATA_FAILED);
                    msg.obj = "账号认证已过期，请重新登录后再试";
                    handler.sendMessage(msg);
                } else {
                    Message msg = handler.obtainMessage(REPORT_ECGDATA_FAILED);
                    msg.obj = errorMsg;
                    handler.sendMessage(msg);
                }
                return;
            }
            handler.sendEmptyMessage(REPORT_ECGDATA_SUCCESS);
        }
    }


    /**
     * 获取心电仪设备
     */
    private class ObtainECGDeviceTask implements Runnable {
        @Override
        public void run() {
            try {
                // The serial number stored for the cached user is looked up on the server, and a
                // null body gives DEVICE_GET_NULL.
                String serialNo = PreferUtils.getIntance().getSerialNo(idCardNo);
                AuthToken authToken = CommUtils.refreshToken();
                SelbeTorECGData selbeTorECGDate = NetWorkUtil.getInstance().create(SelbeTorECGData.class);
                ECGDevice ecgDevice = selbeTorECGDate.getECGDevice(NetWorkUtil.bear + authToken.getAccess_token(),
                        serialNo, null).execute().body();
                if (null == ecgDevice) {
                    handler.sendEmptyMessage(DEVICE_GET_NULL);
                    return;
                }
                // A device sold with the video service gives DEVICE_GET_SUCCESS. Otherwise
                // BIND_DEVICE_PAY tells the UI that payment is needed.
                boolean SellWithVideoService = ecgDevice.getSellWithVideoService();
                if (SellWithVideoService) {
                    handler.sendEmptyMessage(DEVICE_GET_SUCCESS);
                } else { // need to pay
                    handler.sendEmptyMessage(BIND_DEVICE_PAY);
                }
            } catch (Exception e) {
                // Any exception, including one from a missing token, is reported as
                // NETWORK_IS_TIMEOUT.
                e.printStackTrace();
                handler.sendEmptyMessage(NETWORK_IS_TIMEOUT);
            }
        }
    }


    /**
     * 创建并激活和缓视频医生账号
     */
    class CreateHHDoctorTask implements Runnable {

        @Override
        public void run() {
            // Runs three ordered steps: create a dtp HH account, read the package id setting, then
            // activate the account with that id. Each step must succeed before the next one runs.
            SelbeTorCompanySet companySettingService = NetWorkUtil.getInstance().create(SelbeTorCompanySet.class);
            SelbeTorHHAccount selbeTorHHAccount = NetWorkUtil.getInstance().create(SelbeTorHHAccount.class);
            try {
                AuthToken authToken = CommUtils.refreshToken();
                //1. create dtp hhaccount
                HHAccount hhAccount0 = new HHAccount();
                hhAccount0.setRegisteredUserId(idCardNo);
                hhAccount0.setAccountType(HHAccountType.dtp);
                ResultPassHelper resultPassHelper =
                        selbeTorHHAccount.createHHAccount(NetWorkUtil.bear
                                + authToken.getAccess_token(), hhAccount0).execute().body();

                // A null body is treated as a timeout, and a name of "failed" passes the server's
                // value in DEVICE_BIND_FAILED. Any other name continues.
                if (null == resultPassHelper) {
                    handler.sendEmptyMessage(NETWORK_IS_TIMEOUT);
                    return;
                }
                if ("failed".equals(resultPassHelper.getName())) {
                    Message msg = handler.obtainMessage(DEVICE_BIND_FAILED);
                    msg.obj = resultPassHelper.getValue();
                    handler.sendMessage(msg);
                    return;
                }
                // 2. 获取产品包id dtpHHPackageId
                CompanySetting dtpHHPackageId = companySettingService.getByShortName(NetWorkUtil.bear
                        + authToken.getAccess_token(), CompanySettingConstant.dtpHHPackageId.name()).execute().body();
                // 100 is used when the setting is missing. A present but non-numeric value throws,
                // and the task ends with NETWORK_IS_TIMEOUT.
                int packageId = 100;
                if (null != dtpHHPackageId) {
                    String value = dtpHHPackageId.getValue();
                    packageId = Integer.valueOf(value);
                }
                // 3 active
                ResultPassHelper resultPassHelper1 = selbeTorHHAccount.activeHHAccount(NetWorkUtil.bear
                        + authToken.getAccess_token(), idCardNo, packageId).execute().body();

                if (null == resultPassHelper1) {
                    handler.sendEmptyMessage(NETWORK_IS_TIMEOUT);
                    return;
                }
                // Activation must report "success" by name; otherwise the server's value goes out
                // with DEVICE_BIND_FAILED.
                if (!"success".equals(resultPassHelper1.getName())) {
                    Message msg = handler.obtainMessage(DEVICE_BIND_FAILED);
                    msg.obj = resultPassHelper1.getValue();
                    handler.sendMessage(msg);
                } else {
                    // After activation the account is read back and cached in memory and in
                    // preferences, as HH id and user token keyed by idCardNo, before
                    // DEVICE_BIND_SUCCESS is sent.
                    HHAccount hhAccount = selbeTorHHAccount.getHHAccount(NetWorkUtil.bear + authToken.getAccess_token(), idCardNo).execute().body();
                    Log.e(TAG, "和缓token已获取：" + (hhAccount.getUserToken() != null));
                    ECGVideoApplication.getInstance().setHhAccount(hhAccount);
                    PreferUtils.getIntance().setHHUUid(idCardNo, hhAccount.getHhId());
                    PreferUtils.getIntance().setHHUserToken(idCardNo, hhAccount.getUserToken());
                    handler.sendEmptyMessage(DEVICE_BIND_SUCCESS);
                }
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(NETWORK_IS_TIMEOUT);
            }
        }
    }

    class HHRenewPriceTask implements Runnable {
        @Override
        public void run() {
            try {
                AuthToken authToken = CommUtils.refreshToken();
                SelbeTorCompanySet companySet = NetWorkUtil.getInstance().create(SelbeTorCompanySet.class);
                // Reads the renewal price setting. The whole CompanySetting goes in obj, and a
                // null body or any exception gives GET_PRICE_VIDEO_FAILED.
                CompanySetting body = companySet.getByShortName(NetWorkUtil.bear
                        + authToken.getAccess_token(), CompanySettingConstant.dtpHHRenewPrice.name()).execute().body();
                if (body == null) {
                    handler.sendEmptyMessage(GET_PRICE_VIDEO_FAILED);
                    return;
                }
                Message message = handler.obtainMessage(GET_PRICE_VIDEO_SUCCESS);
                message.obj = body;
                handler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(GET_PRICE_VIDEO_FAILED);
            }
        }
    }

    class CompanySetTask implements Runnable {
        String value;

        public CompanySetTask(String value) {
            this.value = value;
        }

        @Override
        public void run() {
            try {
                AuthToken refreshToken = CommUtils.refreshToken();
                // Looks up the setting whose short name was given to obtainComSystem. A null body
                // or any exception gives GET_COMPANY_SET_FAILED.
                CompanySetting body = NetWorkUtil.getInstance().create(SelbeTorCompanySet.class)
                        .getByShortName(NetWorkUtil.bear + refreshToken.getAccess_token(), value).execute().body();
                if (body == null) {
                    handler.sendEmptyMessage(GET_COMPANY_SET_FAILED);
                    return;
                }
                Message message = handler.obtainMessage(GET_COMPANY_SET_SUCCESS);
                message.obj = body;
                handler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(GET_COMPANY_SET_FAILED);
            }
        }
    }

    class ObtainRegiUserTask implements Runnable {
        @Override
        public void run() {
            try {
                AuthToken authToken = CommUtils.refreshToken();
                RegisteredUser user = null;
                // The cached user is replaced only when both the token and the body are non-null.
                // No message is sent in any case.
                if (authToken != null) {
                    user = NetWorkUtil.getInstance().create(SelbeTorRegisteredUser.class)
                            .getRegisteredUser(NetWorkUtil.bear + authToken.getAccess_token(), idCardNo).execute().body();
                }
                if (user != null) {
                    ECGVideoApplication.getInstance().setRegisterUser(user, true);
                }
            } catch (IOException e) {
                // Only IOException is caught here; other exceptions leave run and end up in the
                // pool's Future.
                e.printStackTrace();
            }
        }
    }

    class ObtainPayOrderTask implements Runnable {
        private int type;
        private int amount;


        public ObtainPayOrderTask(int type, int amount) {
            this.type = type;
            this.amount = amount;
        }

        @Override
        public void run() {
            SelbeTorCompanySet companySet = NetWorkUtil.getInstance().create(SelbeTorCompanySet.class);
            SelbeTorHHAccount selbeTorHHAccount =
                    NetWorkUtil.getInstance().create(SelbeTorHHAccount.class);
            // type 1 is union pay. When the chinapayEnable setting exists it must be exactly
            // "true", or PAY_SWITCH with a notice is sent. A missing setting lets the order
            // proceed.
            if (type == 1) {
                try {
                    AuthToken authToken = CommUtils.refreshToken();
                    CompanySetting clickHigh = companySet.getByShortName(NetWorkUtil.bear + authToken.getAccess_token(), CompanySettingConstant.chinapayEnable.name()).execute().body();
                    if (clickHigh != null){
                        String value = clickHigh.getValue();
                        if (!("true".equals(value))){
                            Message message = handler.obtainMessage(PAY_SWITCH);
                            message.obj = "由于系统维护暂不支持银联支付，请选择其它方式进行充值";
                            handler.sendMessage(message);
                            return;
                        }
                    }


                    ResultPassHelper helper =
                            selbeTorHHAccount.getUnionTransactionNo(NetWorkUtil.bear
                                    + authToken.getAccess_token(), idCardNo, amount).execute().body();
                    // A null body or the name "Error" gives NET_WORK_FAILED. Otherwise a non-null
                    // value is the transaction number sent as UNIONPAY_TN.
                    if (null == helper) {
                        handler.sendEmptyMessage(NET_WORK_FAILED);
                    } else if (helper.getName().equals("Error")) {
                        handler.sendEmptyMessage(NET_WORK_FAILED);
                    } else if (helper.getName() != null) {
                        if (null != helper.getValue()) {
                            String tn = helper.getValue();
                            Message message = handler.obtainMessage(UNIONPAY_TN);
                            message.obj = tn;
                            handler.sendMessage(message);
                        } else {
                            handler.sendEmptyMessage(NET_WORK_FAILED);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(NET_WORK_FAILED);
                }
            }
            // type 2 requests a WeChat prepay id for a purchase and is gated by the wepayEnable
            // setting in the same way.
            if (type == 2) {
                try {
                    AuthToken authToken = CommUtils.refreshToken();
                    CompanySetting clickHigh = companySet.getByShortName(NetWorkUtil.bear + authToken.getAccess_token(), CompanySettingConstant.wepayEnable.name()).execute().body();
                    if (clickHigh != null){
                        String value = clickHigh.getValue();
                        if (!("true".equals(value))){
                            Message message = handler.obtainMessage(PAY_SWITCH);
                            message.obj = "由于系统维护暂不支持微信支付，请选择其它方式进行充值";
                            handler.sendMessage(message);
                            return;
                        }
                    }
                    ResultPassHelper helper = selbeTorHHAccount.getPurchaseWepayPrepayId(NetWorkUtil.bear + authToken.getAccess_token(), idCardNo, amount).execute().body();
                    // "error_occur" gives NET_WORK_FAILED, and "success" sends the helper itself
                    // as WXPAY_ID. Any other name sends nothing.
                    if (null == helper) {
                        handler.sendEmptyMessage(NET_WORK_FAILED);
                    } else if ("error_occur".equals(helper.getName())) {
                        handler.sendEmptyMessage(NET_WORK_FAILED);
                    } else if ("success".equals(helper.getName())) {
                        Message message = handler.obtainMessage(WXPAY_ID);
                        message.obj = helper;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(NET_WORK_FAILED);
                }
            }
            // type 3 requests a WeChat order with a fixed description. It is gated by the same
            // wepayEnable setting and answered like type 2.
            if (type == 3) {
                try {
                    AuthToken authToken = CommUtils.refreshToken();
                    CompanySetting clickHigh = companySet.getByShortName(NetWorkUtil.bear + authToken.getAccess_token(), CompanySettingConstant.wepayEnable.name()).execute().body();
                    if (clickHigh != null){
                        String value = clickHigh.getValue();
                        if (!("true".equals(value))){
                            Message message = handler.obtainMessage(PAY_SWITCH);
                            message.obj = "由于系统维护暂不支持微信支付，请选择其它方式进行充值";
                            handler.sendMessage(message);
                            return;
                        }
                    }
                    ResultPassHelper helper = selbeTorHHAccount.getWeChatOrder(NetWorkUtil.bear + authToken.getAccess_token(), idCardNo, amount
                            , "三甲医院专家读图").execute().body();
                    if (null == helper) {
                        handler.sendEmptyMessage(NET_WORK_FAILED);
                    } else if ("error_occur".equals(helper.getName())) {
                        handler.sendEmptyMessage(NET_WORK_FAILED);
                    } else if ("success".equals(helper.getName())) {
                        Message message = handler.obtainMessage(WXPAY_ID);
                        Log.e(TAG, helper.getValue());
                        message.obj = helper;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(NET_WORK_FAILED);
                }
            }
        }
    }

    private class UploaDataCheckVDTask implements Runnable {
        private Patient patient;
        /**
         * Parsed from the caller's string in the constructor; a value that is not a number fails
         * there, on the calling thread.
         */
        private Long ecgDataId;
        private String hr;
        private Date tesTime;

        public UploaDataCheckVDTask(String ecgDataId, Patient patient, int hr, Date time) {
            this.patient = patient;
            this.ecgDataId = Long.valueOf(ecgDataId);
            this.hr = String.valueOf(hr);
            this.tesTime = time;
        }

        @Override
        public void run() {
            // Reads the id from preferences at run time; this local variable hides the cached
            // field for the whole method.
            String idCardNo = PreferUtils.getIntance().getIdCardNo();
            try {
                URL url = new URL(CommUtils.time_url);
                URLConnection uc = url.openConnection();
                uc.connect();
                long date = uc.getDate();
                AuthToken authToken = CommUtils.refreshToken();
                SelbeTorThirdAgency thirdAgencyService =
                        NetWorkUtil.getInstance().create(SelbeTorThirdAgency.class);

                List<ThirdAgency> bodyList =
                        thirdAgencyService.query(NetWorkUtil.bear + authToken.getAccess_token(),
                                "和缓视频").execute().body();
                if (null == bodyList || bodyList.isEmpty()) {
                    return;
                }
                ThirdAgency agency = bodyList.get(0);
                if (null == agency) return;
                String patentgender = "";
                if (patient.getGender().ordinal() == 0) {
                    patentgender = "男";
                } else {
                    patentgender = "女";
                }

                String patentDateOfBirth = DateUtils.sdf_yyyy_MM_dd.format(patient.getDateOfBirth());

                // Same link shape as the other forwarding tasks, but built from the given record
                // id, heart rate and test time instead of an ECGData.
                String url10 = CommUtils.ecg_send_hhhost + CommUtils.ecg_send_hhurl
                        + "?" + "ecgNo=" + ecgDataId
                        + "&clientId=" + agency.getClientId()
                        + "&inKey=" + agency.getInKey()
                        + "&name=" + DataUtil.urlEncode(patient.getName())
                        + "&id=" + patient.getIdCardNo()
                        + "&gender=" + DataUtil.urlEncode(patentgender)

                        + "&dateBirth=" + DataUtil.urlEncode(patentDateOfBirth);
                Log.e(TAG, url10);
                HHData data = new HHData();
                data.setEcgUrl(url10);
                data.setHr(hr);
                data.setCreateTime(DateUtils.sdf_yyyy_MM_dd_HH_mm_ss.format(tesTime));
                String timestamp = String.valueOf(date / 1000);
                String date1 = String.valueOf(date);
                String checkSum = CheckSumBuilder.getCheckSum(CommUtils.hh_appSecret, date1, timestamp);

                // The HH user token comes from the family member stored for the patient's id card
                // number. A missing member throws NullPointerException, which is reported below as
                // CHECK_VIDEODOCTOR_FAILED.
                String hhUser = HHFamliyMemberDao.getInstance(idCardNo).getHHFamilyMemberById(patient.getIdCardNo()).getHhUserToken();
                SelbeTorHHAccount account
                        = NetWorkUtil.getInstance().create(SelbeTorHHAccount.class);

                // Sent through the platform Retrofit instance with up to four attempts, as in
                // SendECGData2HHTask, each logged to the same daily file.
                Call<HHResult> resultCall =
                        account.sendECGData2HH(date1, timestamp, checkSum, hhUser, CommUtils.hh_sdkProductId, data);
                HHResult execute = resultCall.execute().body();
                String fileName = "selbeTor_hh+" + DateUtils.sdf_yyyy_MM_dd.format(new Date()) + ".log";
                if (execute != null) {
                    StringUtil.writLog2File(fileName
                            , "\n\n 第一次心电图发送视频医生结果: " + execute.getMessage() + "  status: " + execute.getStatus() + "   " + DateUtils.sdf_yyyy_MM_dd_HH_mm_ss_S.format(new Date()));
                } else {
                    StringUtil.writLog2File(fileName
                            , "\n\n 第一次心电图发送视频医生结果为 null   " + DateUtils.sdf_yyyy_MM_dd_HH_mm_ss_S.format(new Date()));
                }
                Log.e(TAG, "第一次上传");
                if (null == execute || execute.getStatus() != 200) {
                    execute = resultCall.clone().execute().body();
                    Log.e(TAG, "第二次上传");
                    if (execute != null) {
                        StringUtil.writLog2File(fileName
                                , "\n\n 第二次心电图发送视频医生结果: " + execute.getMessage() + "  status: " + execute.getStatus() + "   " + DateUtils.sdf_yyyy_MM_dd_HH_mm_ss_S.format(new Date()));
                    } else {
                        StringUtil.writLog2File(fileName
                                , "\n\n 第二次心电图发送视频医生结果为null   " + DateUtils.sdf_yyyyMMddHHmmss.format(new Date()) + "   " + DateUtils.sdf_yyyy_MM_dd_HH_mm_ss_S.format(new Date()));
                    }
                }
                // 如果返回空或者状态不是200  就再次发送数据
                if (null == execute || execute.getStatus() != 200) {
                    execute = resultCall.clone().execute().body();

                    Log.e(TAG, "第三次上传");
                    if (execute != null) {
                        StringUtil.writLog2File(fileName
                                , "\n\n 第三次心电图发送视频医生结果: " + execute.getMessage() + "  status: " + execute.getStatus() + "   " + DateUtils.sdf_yyyy_MM_dd_HH_mm_ss_S.format(new Date()));
                    } else {
                        StringUtil.writLog2File(fileName
                                , "\n\n 第三次心电图发送视频医生结果为null   " + DateUtils.sdf_yyyy_MM_dd_HH_mm_ss_S.format(new Date()));
                    }
                }
                // 如果返回空或者状态不是200  就再次发送数据
                if (null == execute || execute.getStatus() != 200) {
                    execute = resultCall.clone().execute().body();

                    Log.e(TAG, "第四次上传");
                    if (execute != null) {
                        StringUtil.writLog2File(fileName
                                , "\n\n 第四次心电图发送视频医生结果: " + execute.getMessage() + "  status: " + execute.getStatus() + "   " + DateUtils.sdf_yyyy_MM_dd_HH_mm_ss_S.format(new Date()));
                    } else {
                        StringUtil.writLog2File(fileName
                                , "\n\n 第四次心电图发送视频医生结果为null   " + DateUtils.sdf_yyyy_MM_dd_HH_mm_ss_S.format(new Date()));
                    }
                }
                //上传成功
                if (null != execute && execute.getStatus() == 200) {

                    StringUtil.writLog2File(fileName
                            , "\n\n 心电图数据已发送到和缓医生，心电图URL："
                                    + url10 + "   " + DateUtils.sdf_yyyy_MM_dd_HH_mm_ss_S.format(new Date()));
                    // After delivery, the expiry check reports success with the value as an
                    // Integer, or failure with a text.
                    ResultPassHelper helper = account.checkDTPAccountExpiration(NetWorkUtil.bear + authToken.getAccess_token(), idCardNo).execute().body();
                    if (helper == null) {
                        Message msg = handler.obtainMessage(CHECK_VIDEODOCTOR_FAILED);
                        msg.obj = "网络错误，请稍候重试！";
                        handler.sendMessage(msg);
                    } else if ("success".equals(helper.getName())) {
                        Message msg = handler.obtainMessage(CHECK_VIDEODOCTOR_SUCCESS);
                        msg.obj = Integer.valueOf(helper.getValue());
                        handler.sendMessage(msg);
                    } else {
                        Message msg = handler.obtainMessage(CHECK_VIDEODOCTOR_FAILED);
                        msg.obj = helper.getValue();
                        handler.sendMessage(msg);
                    }
                } else {
                    Message msg = handler.obtainMessage(CHECK_VIDEODOCTOR_FAILED);
                    msg.obj = "由于网络等原因，医生无法查看心电图，请待网络改善后，重新测量。";
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Exceptions are mapped to a helper, and only its value text is sent.
                ResultPassHelper resultPassHelper = ParseExcepiton.parsException(e);
                Message msg = handler.obtainMessage(CHECK_VIDEODOCTOR_FAILED);
                msg.obj = resultPassHelper.getValue();
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * 拿token进行 网页
     */
    private class ByTokenTask implements Runnable {
        @Override
        public void run() {
            try {
                AuthToken authToken = CommUtils.refreshToken();
                // The selected patient id is read from preferences under the cached idCardNo.
                String selectedPatid = PreferUtils.getIntance().getSelectedPatid(idCardNo);
                SelbeTorPatient patient = NetWorkUtil.getInstance().create(SelbeTorPatient.class);
                Response<ResponseBody> body = patient.getBYToken(NetWorkUtil.bear
                        + authToken.getAccess_token(), selectedPatid).execute();
                Log.e(TAG, body.toString());
                // On a successful status, the raw body text is sent as OBTAIN_BY_TOKEN_SUCCESS. A
                // failed status or any exception sends the same network text as
                // OBTAIN_BY_TOKEN_FAILED.
                if (body.isSuccessful()) {
                    String string = body.body().string();
                    Message msg = handler.obtainMessage(OBTAIN_BY_TOKEN_SUCCESS);
                    msg.obj = string;
                    handler.sendMessage(msg);
                } else {
                    Message msg = handler.obtainMessage(OBTAIN_BY_TOKEN_FAILED);
                    msg.obj = "网络错误，请稍候重试！";
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Message msg = handler.obtainMessage(OBTAIN_BY_TOKEN_FAILED);
                msg.obj = "网络错误，请稍候重试！";
                handler.sendMessage(msg);
            }
        }
    }


    /**
     * 绑定设备
     */
    private class BindDeviceTask implements Runnable {
        String serialNo;
        String macAddress;

        public BindDeviceTask(String serialNo, String macAddress) {
            this.serialNo = serialNo;
            this.macAddress = macAddress;
        }

        @Override
        public void run() {
            try {
                // DEVICE_BIND_ING is posted first, so the UI knows binding has started before any
                // network call.
                handler.sendEmptyMessage(DEVICE_BIND_ING);
                AuthToken authToken = CommUtils.refreshToken();
                RegisteredUser body = null;
                // The cached user is used when present; otherwise it is fetched and cached.
                RegisteredUser user = ECGVideoApplication.getInstance().getRegisterUser();
                if (user == null) {
                    body = NetWorkUtil.getInstance().create(SelbeTorRegisteredUser.class)
                            .getRegisteredUser(NetWorkUtil.bear + authToken.getAccess_token(), idCardNo).execute().body();
                    if (null != body) {
                        ECGVideoApplication.getInstance().setRegisterUser(body, true);
                    }
                } else {
                    body = user;
                }
                // 先进行解绑,如果user存在的话
                if (null != body.getDevice()) {
                    // An existing device is unbound on the server unless its serial starts with
                    // C12, compared ignoring case. Errors here, including a serial shorter than
                    // three characters, are printed and binding continues.
                    try {
                        String substring = body.getDevice().getSerialNo().substring(0, 3);
                        if (!(substring.equalsIgnoreCase("C12"))) {
                            NetWorkUtil.getInstance().create(SelbeTorECGData.class).unbindDevice(NetWorkUtil.bear +
                                    authToken.getAccess_token(), body.getIdCardNo(), UnbindReason.user_change_device.name(), idCardNo).execute();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                //2. bind new serialNo and device.
                Response<ECGDevice> ecg1 = null;
                ECGDevice ecg_device = null;
                try {
                    // The new serial must exist on the server. A failed status or null body clears
                    // the stored serial and sends DEVICE_GET_NULL, and an exception sends
                    // NETWORK_IS_TIMEOUT with a text.
                    ecg1 = NetWorkUtil.getInstance().create(SelbeTorECGData.class)
                            .getECGDevice(NetWorkUtil.bear + authToken.getAccess_token(), serialNo, null).execute();
                    ecg_device = ecg1.body();
                    if (!ecg1.isSuccessful() || ecg_device == null) {
                        PreferUtils.getIntance().setSerialNo(PreferUtils.getIntance().getIdCardNo(), "");
                        handler.sendEmptyMessage(DEVICE_GET_NULL);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    PreferUtils.getIntance().setSerialNo(PreferUtils.getIntance().getIdCardNo(), "");
                    Message msg = handler.obtainMessage(NETWORK_IS_TIMEOUT);
                    msg.obj = "因网络连接超时，没有获取到设备信息";
                    handler.sendMessage(msg);
                    return;
                }

                try {
                    // If another user owns the serial, the stored serial is cleared and
                    // DEVICE_IS_OTHER_BIND is sent. If this user owns it, nothing is updated. If
                    // nobody owns it, the device, with the MAC when given, is set on the user and
                    // saved.
                    RegisteredUser ecgRegisterUser = NetWorkUtil.getInstance().create(SelbeTorRegisteredUser.class)
                            .getByDeviceSerial(NetWorkUtil.bear + authToken.getAccess_token(), serialNo).execute().body();
                    if (ecgRegisterUser != null) {
                        if (!PreferUtils.getIntance().getIdCardNo().equals(ecgRegisterUser.getIdCardNo())) {
                            PreferUtils.getIntance().setSerialNo(PreferUtils.getIntance().getIdCardNo(), "");
                            handler.sendEmptyMessage(DEVICE_IS_OTHER_BIND);
                            return;
                        }
                    } else {
                        if (!TextUtils.isEmpty(macAddress)) {
                            ecg_device.setMacAddr(macAddress);
                        }
                        body.setDevice(ecg_device);
                        RegisteredUser info = NetWorkUtil.getInstance().create(SelbeTorRegisteredUser.class)
                                .updateRegisteredUser(NetWorkUtil.bear + authToken.getAccess_token(), body, true, null).execute().body();
                        //3. 更新user
                        if (null != info) {
                            ECGVideoApplication.getInstance().setRegisterUser(info, true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    PreferUtils.getIntance().setSerialNo(idCardNo, "");
                    Message msg = handler.obtainMessage(NETWORK_IS_TIMEOUT);
                    msg.obj = "因网络连接超时，绑定设备失败";
                    handler.sendMessage(msg);
                    return;
                }
                //绑定成功
                PreferUtils.getIntance().setSerialNo(idCardNo, serialNo);
                if (!TextUtils.isEmpty(macAddress))
                    PreferUtils.getIntance().setECGDeviceBTMAC(idCardNo, macAddress);
                if (ecg_device.getSellWithVideoService()) {
                    handler.sendEmptyMessage(DEVICE_GET_SUCCESS);
                } else { // need to pay
                    handler.sendEmptyMessage(BIND_DEVICE_PAY);
                }
            } catch (Exception e) {
                // Failures outside the inner steps, such as a missing token or user, are reported
                // as a binding timeout with a text.
                e.printStackTrace();
                e.printStackTrace();
                Message msg = handler.obtainMessage(NETWORK_IS_TIMEOUT);
                msg.obj = "因网络连接超时，绑定设备失败";
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * 检查视频医生账号是否到期
     */
    private class CHeckVideoDoctorTask implements Runnable {
        @Override
        public void run() {
            try {
                AuthToken authToken = CommUtils.refreshToken();
                String cardNo = PreferUtils.getIntance().getIdCardNo();
                SelbeTorHHAccount account = NetWorkUtil.getInstance().create(SelbeTorHHAccount.class);
                // Asks the server whether the cached user's dtp video-doctor account is still
                // valid.
                ResultPassHelper helper = account.checkDTPAccountExpiration(NetWorkUtil.bear + authToken.getAccess_token(), cardNo).execute().body();

                if (helper == null) {
                    Message msg = handler.obtainMessage(CHECK_VIDEODOCTOR_FAILED);
                    msg.obj = "网络错误，请稍候重试！";
                    handler.sendMessage(msg);
                } else if ("success".equals(helper.getName())) {
                    // On success the value is parsed as an int and stored in preferences as the
                    // video limit for the user before being sent in obj.
                    int value = Integer.valueOf(helper.getValue());
                    Message msg = handler.obtainMessage(CHECK_VIDEODOCTOR_SUCCESS);
                    msg.obj = value;
                    PreferUtils.getIntance().setDoctorVideoLimit(cardNo, value);
                    handler.sendMessage(msg);
                } else {
                    Message msg = handler.obtainMessage(CHECK_VIDEODOCTOR_FAILED);
                    msg.obj = helper.getValue();
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including a non-numeric value, is reported with the generic
                // network text.
                Message msg = handler.obtainMessage(CHECK_VIDEODOCTOR_FAILED);
                msg.obj = "网络错误，请稍候重试！";
                handler.sendMessage(msg);
            }
        }
    }
}
