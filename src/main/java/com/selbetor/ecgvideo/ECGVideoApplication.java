/*
 * Application singleton that, at start, sets up crash reporting, preferences, the server address
 * from manifest meta-data, the messaging helper and the video-doctor SDK, and then holds shared
 * session state. Token, registered user, account and Bluetooth socket live in fields here, and
 * most setters also write through to per-user DAOs keyed by the ID card number read from
 * PreferUtils, so PreferUtils.init in onCreate has to run before any of them. closeDB resets those
 * same DAOs and closes that user's database, while logInfo and uploadCrash send device details and
 * the stored crash log to the server.
 */
package com.selbetor.ecgvideo;

import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.baidu.location.BDLocation;
import com.galmenix.android.sdk.HHDoctor;
import com.galmenix.android.sdk.config.HHPushConfig;
import com.galmenix.android.sdk.config.HHSDKOptions;
import com.galmenix.android.sdk.config.MessageOptions;
import com.tencent.bugly.crashreport.CrashReport;
import com.selbetor.ecgvideo.dao.AppNotificationMessageDao;
import com.selbetor.ecgvideo.dao.DbOpenHelper;
import com.selbetor.ecgvideo.dao.ECGDao;
import com.selbetor.ecgvideo.dao.HHFamliyMemberDao;
import com.selbetor.ecgvideo.dao.OAuthTokenDao;
import com.selbetor.ecgvideo.dao.PatientDao;
import com.selbetor.ecgvideo.dao.RegisterUserDao;
import com.selbetor.ecgvideo.galmenix.LocalConfig;
import com.selbetor.ecgvideo.service.EMEaseHelper;
import com.selbetor.ecgvideo.utils.CommUtils;
import com.selbetor.ecgvideo.utils.PreferUtils;
import com.selbetor.interfaces.NetWorkUtil;
import com.selbetor.interfaces.inter_other.SelbetorTokenFree;
import com.selbetor.interfaces.inter_third.SelbeTorHHAccount;
import com.selbetor.model.domain.enumutil.AppType;
import com.selbetor.model.domain.model.AuthToken;
import com.selbetor.model.domain.model.HHAccount;
import com.selbetor.model.domain.model.Patient;
import com.selbetor.model.domain.model.RegisteredUser;
import com.selbetor.model.domain.model.ResultPassHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ECGVideoApplication extends MultiDexApplication {

    /**
     * Set in onCreate; getInstance returns null until the framework has created the application.
     */
    private static ECGVideoApplication instance;
    private RegisteredUser registerUser;

    public BDLocation getLastLocation() {
        return lastLocation;
    }

    public void setLastLocation(BDLocation lastLocation) {
        this.lastLocation = lastLocation;
    }

    private BDLocation lastLocation;
    private AuthToken token = null;
    private HHAccount hhAccount;

    private BluetoothSocket socket;

    @Override
    public void onCreate() {
        super.onCreate();
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
        instance = this;
        // PreferUtils is initialised before the server URL is stored, because both that step and
        // every DAO lookup read through it.
        PreferUtils.init(this);
        try {
            ApplicationInfo appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            // SERVER_HOST comes from the application's manifest meta-data and is stored in
            // PreferUtils as the server URL.
            String serverHost = appInfo.metaData.getString("SERVER_HOST");
            PreferUtils.getIntance().setServerUrl(serverHost);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        EMEaseHelper.getInstance().init(instance);

        initSDK(instance);
    }

    /**
     * 初始化视频医生SDK
     *
     * @param context
     */
    public static void initSDK(Context context) {
        //创建HHSDKOptions对象
        HHSDKOptions options = new HHSDKOptions("YOUR_HH_SDK_PRODUCT_ID");
        // Debug and dev mode are fixed off; most other switches are read through LocalConfig from
        // the given context.
        options.isDebug = false;
        options.dev = false;
        options.enableAddMember = true;
        options.enableMultiCall = LocalConfig.getEnableMultiCall(context);
        options.messageTitle = LocalConfig.getMessageTitle(context);
        options.enableMedical = LocalConfig.getEnableMedical(context);
        options.enableActivate = LocalConfig.getEnableActivate(context);
        options.enableVipInfo = LocalConfig.getEnableVipInfo(context);
        options.enableAddMemberInDoc = LocalConfig.getEnableAddMemberInDoc(context);
        options.enableCloseCamera = LocalConfig.getHideCameraControl( context );
        options.isCloseCameraCall = LocalConfig.getCloseCameraCall( context );
        options.isCloseMoreFunc = LocalConfig.getCloseMoreFunc( context );

        // The xm and hw fields carry push ids, keys and certificate names that the SDK receives
        // through options.pushConfig.
        HHPushConfig pushCfg = new HHPushConfig();
        pushCfg.xmAppId = "YOUR_XIAOMI_APP_ID";
        pushCfg.xmAppKey = "YOUR_XIAOMI_APP_KEY";
        pushCfg.hwCertificateName = "PushHuaweiForWWK";
        pushCfg.xmCertificateName = "PushXiaomiForWWK";


        MessageOptions messageOptions = new MessageOptions();
        messageOptions.hideUserCenter = LocalConfig.getEnableUserCenter( context );
        messageOptions.isFilterSummary = LocalConfig.getEnableSummaryCard( context );
        messageOptions.isFilterMedicinal = LocalConfig.getEnableMedicalCard( context );
        messageOptions.enableBuyService = LocalConfig.getEnableCanBuy( context );

        options.messageOptions =  messageOptions;
        options.pushConfig = pushCfg;
        // The options object, with its message and push settings attached, must be complete here,
        // since it is handed to HHDoctor.init in this single call.
        HHDoctor.init(context,options);
    }

    public static ECGVideoApplication getInstance() {
        return instance;
    }


    /**
     * Loads the token from OAuthTokenDao for the current ID card number only while the field is
     * null; with no stored number it returns the field as is, possibly null, and once set the
     * cached value is returned without touching the database.
     */
    public AuthToken getToken() {
        String idcardNo = PreferUtils.getIntance().getIdCardNo();
        if (token == null &&!TextUtils.isEmpty(idcardNo)) {
            token = OAuthTokenDao.getIntance(idcardNo).getAuthToken();
        }
        return token;
    }

    /**
     * The field is always updated, but the token is persisted only when an ID card number is
     * stored, so a token set before one exists lives in memory only.
     */
    public void setToken(AuthToken token) {
        this.token = token;
        String idcardNo = PreferUtils.getIntance().getIdCardNo();
        if (!TextUtils.isEmpty(idcardNo)) {
            OAuthTokenDao.getIntance(idcardNo).saveAuthToken(token);
        }
    }

    public RegisteredUser getRegisterUser() {
        return registerUser;
    }

    /**
     * With sub true the user and each of its patients are saved on top of what is stored. With sub
     * false and a stored ID card number, the stored patients are replaced by the new set and the
     * selected patient id is kept pointing at one of them; an empty or null set clears the
     * selection.
     */
    public void setRegisterUser(RegisteredUser registerUser, boolean sub) {
        this.registerUser = registerUser;
        String idCardNo = PreferUtils.getIntance().getIdCardNo();
        if (sub) {
            RegisterUserDao.getInstance(idCardNo).saveRegisterUser(registerUser);
            Set<Patient> patients = registerUser.getPatients();
            if (null != patients && !patients.isEmpty()) {
                for (Patient patient1 : patients) {
                    PatientDao.getInstance(idCardNo).savePatient(patient1);
                }
            }
        } else {
            if (!TextUtils.isEmpty(idCardNo)) {
                RegisterUserDao.getInstance(idCardNo).saveRegisterUser(registerUser);
                Set<Patient> patients = registerUser.getPatients();
                if (null != patients && !patients.isEmpty()) {
                    // Old patients are deleted first, so afterwards the table holds exactly the
                    // new set.
                    PatientDao.getInstance(idCardNo).deletePatient();
                    String patid = PreferUtils.getIntance().getSelectedPatid(idCardNo);
                    if (!TextUtils.isEmpty(patid)) {
                        for (Patient patient1 : patients) {
                            PatientDao.getInstance(idCardNo).savePatient(patient1);
                            // Writes back the same patid, so the selection stays unchanged here.
                            if (patient1.getIdCardNo().equals(patid)) {
                                PreferUtils.getIntance().setSelectedPatid(idCardNo, patid);
                            }
                        }
                        // Looking the old selection up after saving tells whether it is still
                        // among the new patients; if not, the first patient in the set's iteration
                        // order becomes selected, e.g. old selection X with new set {A, B}
                        // iterated as A then B gives A.
                        Patient patient1 = PatientDao.getInstance(idCardNo).getPatientByPatid(patid);
                        if (null == patient1) {
                            Patient selectpatient=patients.iterator().next();
                            PreferUtils.getIntance().setSelectedPatid(idCardNo, selectpatient.getIdCardNo());
                        }
                    } else {
                        // With no earlier selection, the first patient in iteration order is
                        // selected and then every patient is saved.
                        Patient selectpatient=patients.iterator().next();
                        PreferUtils.getIntance().setSelectedPatid(idCardNo, selectpatient.getIdCardNo());
                        for (Patient patient1 : patients) {
                            PatientDao.getInstance(idCardNo).savePatient(patient1);
                        }
                    }
                } else {
                    // No patients: the selection is set to an empty string.
                    PreferUtils.getIntance().setSelectedPatid(idCardNo, "");
                }
            }
        }

    }

    /**
     * Every call also saves the account through HHFamliyMemberDao for the current ID card number.
     */
    public void setHhAccount(HHAccount account) {
        this.hhAccount = account;
        String idCardNo = PreferUtils.getIntance().getIdCardNo();
        HHFamliyMemberDao.getInstance(idCardNo).saveHHFamliyMember(hhAccount);
    }

    public HHAccount getHhAccount() {
        return hhAccount;
    }

    /**
     * The per-user DAOs are reset before DbOpenHelper closes the database; all are looked up by
     * the current ID card number, so this must run while that number is still stored.
     */
    public void closeDB() {
        String idCardNo = PreferUtils.getIntance().getIdCardNo();
        AppNotificationMessageDao.getAppInstance(idCardNo).reset();
        ECGDao.getECGIntance(idCardNo).reset();
        HHFamliyMemberDao.getInstance(idCardNo).reset();
        OAuthTokenDao.getIntance(idCardNo).reset();
        PatientDao.getInstance(idCardNo).reset();
        RegisterUserDao.getInstance(idCardNo).reset();
        DbOpenHelper.getInstance(idCardNo).closeDB();
    }


    public void logInfo() {
        String idCardNo = PreferUtils.getIntance().getIdCardNo();
        // Without a stored ID card number nothing is sent.
        if(TextUtils.isEmpty( idCardNo )) return;
        // execute() is a blocking Retrofit call, so it runs on a new thread; any failure is only
        // printed.
        new Thread(()-> {
            try {
                String appVersion = null;
                // getAppInfo returns null when the package lookup fails, leaving appVersion null.
                if (getAppInfo() != null) {
                    appVersion = getAppInfo().versionName;
                }
                String deviceInfo = getDeviceInfo();
                SelbetorTokenFree tokenfree = NetWorkUtil.getInstance().create(SelbetorTokenFree.class);
                tokenfree.uploadInfo(AppType.anInstantCadiac.name(), idCardNo, appVersion, deviceInfo).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }).start();
    }

    /**
     * Returns null if this package's info can't be found; the exception is only printed.
     */
    public PackageInfo getAppInfo() {
        PackageManager pm = getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pi;
    }

    public String getDeviceInfo() {
        // Only the OS release string, prefixed with "Android ".
        String info = "Android " + Build.VERSION.RELEASE;
        return info;
    }

    /**
     * Returns the socket only while it is connected; a stored but disconnected socket gives null,
     * though the field keeps it until closeSocket or setSocket.
     */
    public BluetoothSocket getSocket() {
        if (null == this.socket) {
            return null;
        } else {
            if (!this.socket.isConnected()) {
                return null;
            } else {
                return this.socket;
            }
        }
    }

    /**
     * Same check as getSocket, reported as a boolean.
     */
    public boolean socketIsConn() {
        if (null == this.socket) {
            return false;
        } else {
            return this.socket.isConnected();
        }
    }

    public void setSocket(BluetoothSocket socket) {
        this.socket = socket;
    }

    /**
     * Close errors are printed and ignored, and the field is cleared either way, so later
     * getSocket calls return null.
     */
    public void closeSocket() {
        if (null == this.socket) return;
        try {
            this.socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.socket = null;
    }


    public void uploadCrash() {
        // The crash log is read from the external cache directory under the name in
        // CommUtils.crash_log; if it is missing, FileNotFoundException is caught and nothing is
        // uploaded or deleted.
        File file = new File(getExternalCacheDir() + File.separator + CommUtils.crash_log);
        try {
            FileInputStream inputStream = new FileInputStream(file);
            // available() is taken as the file size so a single read fills the buffer; the bytes
            // are decoded with the platform default charset.
            byte[] bytes = new byte[inputStream.available()]; //一下读取文件所有内容
            inputStream.read(bytes);
            inputStream.close();
            String s =new String(bytes);
            Log.e("TAG","日志信息：\n"+s);

            SelbeTorHHAccount hhsdkAccount = NetWorkUtil.getInstance().create(SelbeTorHHAccount.class);
            try {
                AuthToken token = null;
                try {
                    // The token is refreshed synchronously before the upload; a refresh failure is
                    // printed and token stays null.
                    token = CommUtils.refreshToken();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The whole log text is sent with the prefix "ecgvideo__crash_logs--__", and the
                // bearer header is built from the refreshed access token.
                Call<ResultPassHelper> call = hhsdkAccount.logUploadUrlToHH(NetWorkUtil.bear + token.getAccess_token(),"ecgvideo__crash_logs--__"+s);

                // enqueue sends asynchronously and the outcome is only logged; the file is deleted
                // right after this block without waiting for the response.
                call.enqueue(new Callback<ResultPassHelper>() {

                    @Override
                    public void onResponse(Call<ResultPassHelper> call, Response<ResultPassHelper> response) {
                        if (response.isSuccessful()){
                            Log.e("TAG","成功："+response.toString());

                        }else {
                            Log.e("TAG","失败："+response.toString());
                        }
                    }

                    @Override
                    public void onFailure(Call<ResultPassHelper> call, Throwable t) {
                        Log.e("TAG","失败：crash信息上传失败 onFailure");
                    }
                });
            } catch (Exception e) {
                // If building or enqueueing the call throws, the error is logged and execution
                // still goes on to delete the file.
                e.printStackTrace();
                Log.e("TAG","失败：crash信息上传失败。");
            }




    //删除日志文件
            file.delete();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }



}
