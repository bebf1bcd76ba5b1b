/*
 * Robolectric tests that open ECGReportActivity on a 10 s record written by savedRecord and check
 * what follows: the cloud result and risk level, the PDF, the WeChat share, the paid doctor
 * reading, the refused video doctor, and local scoring in trial mode. A signed-in test first runs
 * signedIn, opens the screen through report() and closes the offer dialog with its negative button
 * before pressing anything else. The two trial tests set trial mode and build the screen directly.
 * @Before points the app's CommUtils addresses at BackendServer, and @After closes the app
 * database and empties FileProvider's static root cache. Doing both around every test keeps static
 * state from leaking into the next test.
 */
package com.selbetor.ecgvideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.selbetor.ecgvideo.Accounts;
import com.selbetor.ecgvideo.ECGVideoApplication;
import com.selbetor.ecgvideo.R;
import com.selbetor.ecgvideo.ecgbtutil.ECGData_Analyse;
import com.selbetor.ecgvideo.utils.CommUtils;
import com.selbetor.ecgvideo.utils.PreferUtils;
import com.selbetor.ecgvideo.wxapi.WXPayEntryActivity;
import com.selbetor.model.domain.model.RegisteredUser;
import com.selbetor.model.util.FileUtil;
import com.selbetor.model.util.StringUtil;
import com.selbetor.stub.server.BackendServer;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXFileObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The report of a 10 s record: cloud analysis, level, PDF, share, doctor reading and video doctor. */
@RunWith(RobolectricTestRunner.class)
public class ReportScreensTest {

    @Before
    public void pointAtStandIn() throws Exception {
        // Cleared before the test too, so roots cached under an earlier test's storage directory
        // can't turn this test's files into wrong content URIs.
        forgetFileProviderRoots();
        // The server is started before its URL is read, because the four addresses below are built
        // from BackendServer.URL.
        BackendServer.start();
        // The first three addresses are prefixes made by appending a path to the URL.
        CommUtils.nalon_url = BackendServer.URL + "nalon/";
        CommUtils.hh_url = BackendServer.URL + "hh/";
        CommUtils.time_url = BackendServer.URL + "time";
        // The host is the URL without its last character.
        CommUtils.ecg_send_hhhost = BackendServer.URL.substring(0, BackendServer.URL.length() - 1);
        // The WeChat share and pay paths in these tests need WeChat to appear installed.
        Accounts.installWeChat();
    }

    @After
    public void closeDatabase() throws Exception {
        // Each test runs in its own storage, so the database must be closed here or the next test
        // would reuse a handle to the old file.
        ECGVideoApplication.getInstance().closeDB();
        forgetFileProviderRoots();
    }

    /** FileProvider keeps its roots in a static cache, while each test has its own storage directory. */
    static void forgetFileProviderRoots() throws Exception {
        // Reflection on FileProvider's private static field; if it were absent, getDeclaredField
        // would throw and every test's setup would fail.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The app signed in as the login screens leave it, with this account. */
    static RegisteredUser signedIn(String phone, String idCardNo) throws Exception {
        // The account is created on the server with the password "pw" plus the phone number. The
        // same password is used to sign in below.
        RegisteredUser user = Accounts.register(phone, idCardNo, "pw" + phone);
        // The database is closed before the preferences switch to this account, so nothing opened
        // during registration stays open across the switch.
        ECGVideoApplication.getInstance().closeDB();
        PreferUtils.getIntance().setIdCardNo(idCardNo);
        PreferUtils.getIntance().setUserPhone(phone);
        // The stored password is the registered user's own value, not the plain text used to sign
        // in.
        PreferUtils.getIntance().setPassword(user.getPassword());
        // false leaves the app out of trial mode; the trial tests set true and skip signing in
        // altogether.
        PreferUtils.getIntance().setIsRegister(false);
        // Token and user are both set on the application, as the login screens leave them.
        ECGVideoApplication.getInstance().setToken(Accounts.signIn(phone, "pw" + phone));
        ECGVideoApplication.getInstance().setRegisterUser(user, false);
        return user;
    }

    /** 10 s of 12-lead frames: one R wave of mv millivolts every 400 frames (75 bpm). */
    public static List<int[]> frames(double mv) {
        List<int[]> frames = new ArrayList<>();
        double[] gain = {0.5, 1, 0.5, -0.75, 0, 0.75, -0.8, -0.4, 0.3, 0.9, 1.2, 1.0};
        for (int i = 0; i < 5000; i++) {
            // t runs from -200 to 199 and is 0 at i = 0, 400, 800 and so on. For example, i = 395
            // gives 595 % 400 - 200 = -5, and i = 405 gives 5.
            int t = (i + 200) % 400 - 200;
            // A triangular spike 10 frames wide on each side: mv at t = 0, mv/2 at |t| = 5, and 0
            // from |t| = 10 on.
            double ii = Math.abs(t) < 10 ? mv * (1 - Math.abs(t) / 10.0) : 0;
            int[] f = new int[12];
            // Each lead scales the spike by its gain and by 10485.76 counts per millivolt. For mv
            // = 1 the peak is 10486 at gain 1 and round(12582.912) = 12583 at gain 1.2.
            for (int k = 0; k < 12; k++) f[k] = (int) Math.round(gain[k] * ii * 10485.76);
            frames.add(f);
        }
        return frames;
    }

    /** A 10 s record as the measurement saves it, with a 1 mV R wave. */
    static String savedRecord(long checkTime, int... codes) throws Exception {
        // The one-argument form is the default 1 mV record that most tests use.
        return savedRecord(checkTime, frames(1), codes);
    }

    /** A 10 s record of these frames as the measurement saves it; its file. */
    public static String savedRecord(long checkTime, List<int[]> frames, int... codes) throws Exception {
        // The patient section holds only the check time. The tests later find records by that time
        // and name PDFs after it.
        Map<String, String> info = new HashMap<>();
        info.put("checkTime", String.valueOf(checkTime));
        Map<String, String> param = new HashMap<>();
        // The interval, axis and amplitude values are zeroed; only the heart rate of 75 is shown
        // and checked on the report.
        for (String k : new String[]{"PRInterval", "QRSDuration", "QTD", "QTC", "PAxis", "QRSAxis", "TAxis", "RV5", "SV1"}) {
            param.put(k, "0");
        }
        param.put("HeartRate", "75");
        // With no codes given, the result text comes from code 1. With codes {1}, the report shows
        // the first level and the local score is 1.
        param.put("Auto_Result", ECGData_Analyse.analyseECGDataResult(0, codes.length == 0 ? new int[]{1} : codes));
        param.put("FilterBase", "0.05Hz");
        param.put("FilterLP", "100Hz");
        param.put("FilterAC", "50Hz");
        Map<String, Map<String, String>> sections = new HashMap<>();
        sections.put("ECG_PATIENT_INFO", info);
        sections.put("ECG_ANALYSE_PARAM", param);
        // The returned path of the saved XML is what the report screen receives as its "filename"
        // extra.
        return FileUtil.saveToXMLFile(ECGVideoApplication.getInstance(), sections, StringUtil.praseIntDataToString(frames));
    }

    /** The report screen as the measurement opens it, once the upload is done. */
    private static ECGReportActivity report(String xml) throws Exception {
        // The wave extras are given as the measurement passes them; the trial tests omit them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ECGReportActivity.class)
                .putExtra("filename", xml).putExtra("wave_speed", 0).putExtra("wave_display", 0).putExtra("wave_gain", 2);
        // setup() runs create, start and resume, which starts the upload and the cloud analysis.
        ECGReportActivity activity = Robolectric.buildActivity(ECGReportActivity.class, intent).setup().get();
        // Waiting for the sync-success toast means the record exists on the server before a test
        // looks it up by ID card.
        Accounts.waitFor(() -> "心电数据同步云端成功".equals(ShadowToast.getTextOfLatestToast()));
        return activity;
    }

    /** A dialog button as a user presses it (the dialog hands the click on through the main looper). */
    static void press(AlertDialog dialog, int which) {
        // The click only posts the dialog's handler to the main looper, so idle() must run before
        // the test looks at the result.
        dialog.getButton(which).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void normalModeReportIsAnalysedInTheCloudAndItsPdfOpens() throws Exception {
        signedIn("13566000001", "110105197606061014");
        long checkTime = System.currentTimeMillis();
        ECGReportActivity activity = report(savedRecord(checkTime));

        assertEquals("75", text(activity, R.id.ecgreport_heart));
        assertEquals(R.drawable.ecg_level1, shadowOf(((ImageView) activity.findViewById(R.id.ecgreport_type_img)).getDrawable()).getCreatedFromResId());
        assertEquals("正常心电图", text(activity, R.id.ecgreport_nalon_tv1));
        TextView codes = activity.findViewById(R.id.ecgreport_nalon_result);
        assertEquals(" 心率正常范围  ", codes.getText().toString());
        // The result text must carry exactly one clickable span, for its single result code.
        assertEquals(1, ((android.text.Spanned) codes.getText()).getSpans(0, codes.length(), com.selbetor.ecgvideo.view.MyClickableSpan.class).length);
        assertTrue(text(activity, R.id.ecgreport_notice2).contains("远程心电咨询 10元/次"));
        // The report opens a risk-level offer on its own; it is dismissed before any button on the
        // screen is used.
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(offer).getMessage().toString().contains("绿色低危"));
        press(offer, AlertDialog.BUTTON_NEGATIVE);

        activity.findViewById(R.id.ecgreport_pdf).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        String pdf = opened.getStringExtra("pdfPath");
        // The PDF is named after the account's phone number and the check time in yyyyMMddHHmmss,
        // so it depends on checkTime from savedRecord.
        assertTrue(pdf, pdf.endsWith("/13566000001_" + com.selbetor.model.util.DateUtils.sdf_yyyyMMddHHmmss.format(new java.util.Date(checkTime)) + ".pdf"));
        // The started intent is replayed into PDFActivity to prove its viewer loads the very file
        // that was named.
        PDFActivity viewer = Robolectric.buildActivity(PDFActivity.class, opened).setup().get();
        assertEquals(new File(pdf), ((PDFView) viewer.findViewById(R.id.pdfView)).getFile());
    }

    @Test
    public void weChatShareHandsTheReportImageToWeChat() throws Exception {
        signedIn("13566000002", "110105197606061022");
        ECGReportActivity activity = report(savedRecord(System.currentTimeMillis()));
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);

        activity.findViewById(R.id.ecgreport_2wx).performClick();
        // WXAPIFactory keeps the last request sent to WeChat, which the test reads back here.
        SendMessageToWX.Req sent = (SendMessageToWX.Req) WXAPIFactory.lastReq;
        assertEquals(SendMessageToWX.Req.WXSceneSession, sent.scene);
        // The title is the account holder's name followed by a fixed suffix and .png.
        assertEquals("李四_心电图.png", sent.message.title);
        String uri = ((WXFileObject) sent.message.mediaObject).filePath;
        assertTrue(uri, uri.startsWith("content://com.selbetor.ecgvideo.fileprovider/") && uri.endsWith(".png"));
        // The file name is the last segment of the content URI, resolved under the app's external
        // Version_PDF directory.
        File png = new File(activity.getExternalFilesDir(com.selbetor.model.util.Constant.Version_PDF), uri.substring(uri.lastIndexOf('/') + 1));
        assertTrue(png.length() > 0);
        // After up to two seconds of main-looper time, the shared image is deleted again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertFalse(png.exists());
    }

    /** Pays on the pay screen that the report opened; the WeChat stand-in answers unpaid unless paid is set. */
    static void payOnPayScreen(android.app.Activity report, String idCardNo, boolean paid) throws Exception {
        // The report starts the pay screen for a result; type 3 is the fee for the doctor reading.
        ShadowActivity.IntentForResult forResult = shadowOf(report).getNextStartedActivityForResult();
        assertEquals(3, forResult.intent.getIntExtra("type", -1));
        WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class, forResult.intent).setup().get();
        // Paying is only possible once the screen shows the 10 yuan fee, which arrives
        // asynchronously.
        Accounts.waitFor(() -> "10".equals(text(pay, R.id.rech_d_money)));
        // The order count is taken before paying, so the check below proves that exactly one order
        // was created.
        int orders = com.selbetor.stub.server.AppBackend.orderIds(idCardNo).size();
        pay.findViewById(R.id.rech_d_pay).performClick();
        // Every pay attempt first ends in WeChat's cancel dialog; only then is the outcome of the
        // order chosen.
        Accounts.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "用户取消".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        List<String> ids = com.selbetor.stub.server.AppBackend.orderIds(idCardNo);
        assertEquals(orders + 1, ids.size());
        if (paid) {
            // On the paid path, the newest order is marked paid on the server before WeChat
            // reports success (errCode 0). respond returns true only if the response reached a
            // handler.
            com.selbetor.stub.server.AppBackend.payOrder(ids.get(ids.size() - 1));
            com.tencent.mm.sdk.modelpay.PayResp ok = new com.tencent.mm.sdk.modelpay.PayResp();
            ok.errCode = 0;
            assertTrue(WXAPIFactory.respond(ok));
        } else {
            // On the unpaid path, the user simply backs out of the pay screen.
            pay.onBack(null);
        }
        assertTrue(pay.isFinishing());
        // The pay screen's result is handed back to the report by hand, since Robolectric doesn't
        // return it on its own.
        shadowOf(report).receiveResult(forResult.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
    }

    @Test
    public void doctorReadingAfterTheFreePeriodIsSentOnlyOncePaid() throws Exception {
        RegisteredUser user = signedIn("13566000003", "110105197606061030");
        ECGReportActivity activity = report(savedRecord(System.currentTimeMillis()));
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        // Fetches the uploaded record's server ID through the app's own API with the bearer token.
        // As a new account, it has only this record, so get(0) is that record.
        long serverId = com.selbetor.interfaces.NetWorkUtil.getInstance().create(com.selbetor.interfaces.inter_other.SelbeTorECGData.class)
                .getECGDataHelperByIdCard(com.selbetor.interfaces.NetWorkUtil.bear + ECGVideoApplication.getInstance().getToken().getAccess_token(),
                        user.getIdCardNo(), 0, Long.MAX_VALUE, -1, 10).execute().body().get(0).getId();

        activity.findViewById(R.id.ecgreport_check).performClick();
        AlertDialog fee = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请先支付本次远程心电咨询费用10元。", shadowOf(fee).getMessage().toString());
        press(fee, AlertDialog.BUTTON_POSITIVE);
        // An unpaid attempt must leave no reading request on the server.
        payOnPayScreen(activity, user.getIdCardNo(), false);
        assertEquals("互联网报告付费结果：支付失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(com.selbetor.stub.server.AppBackend.readingRequested(serverId));

        // The second attempt repeats the fee dialog and pays this time; the reading is then
        // requested for the same server record.
        activity.findViewById(R.id.ecgreport_check).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        payOnPayScreen(activity, user.getIdCardNo(), true);
        Accounts.waitFor(() -> "发送成功".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertTrue(com.selbetor.stub.server.AppBackend.readingRequested(serverId));
        // A third press shows a toast instead of a new fee dialog, so a reading is asked for at
        // most once.
        activity.findViewById(R.id.ecgreport_check).performClick();
        assertEquals("心电数据已发送给医生，请在消息中查看结果", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoDoctorFromTheReportIsRefusedWithoutService() throws Exception {
        signedIn("13566000004", "110105197606061049");
        // The device is registered without the video-doctor service and bound to the account
        // below, so the report finds no service to use.
        com.selbetor.stub.server.AppBackend.addDevice("C12660004", false, com.selbetor.model.domain.enumutil.ECGDeviceStatus.values()[0]);
        PreferUtils.getIntance().setSerialNo("110105197606061049", "C12660004");
        ECGReportActivity activity = report(savedRecord(System.currentTimeMillis()));
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);

        activity.findViewById(R.id.ecgreport_hh).performClick();
        Accounts.waitFor(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("您尚未开通视频医生服务"));
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        // Confirming the refusal opens the pay screen for type 2, the service purchase, and no
        // video-doctor user token is stored meanwhile.
        ShadowActivity.IntentForResult purchase = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2, purchase.intent.getIntExtra("type", -1));
        assertTrue(PreferUtils.getIntance().getHHUserToken("110105197606061049").isEmpty());
        // back from the purchase returns to the report
        WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class, purchase.intent).setup().get();
        pay.onBack(null);
        // Backing out of the purchase and passing its result on must leave the report open.
        shadowOf(activity).receiveResult(purchase.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void trialModeReportIsScoredLocallyAndAnalysedWithoutAnAccount() throws Exception {
        // true puts the app in trial mode with no account, so nothing is synced and the record is
        // kept locally.
        PreferUtils.getIntance().setIsRegister(true);
        long checkTime = System.currentTimeMillis();
        ECGReportActivity activity = Robolectric.buildActivity(ECGReportActivity.class, new Intent(RuntimeEnvironment.getApplication(), ECGReportActivity.class)
                .putExtra("filename", savedRecord(checkTime))).setup().get();
        String ts = com.selbetor.model.util.DateUtils.sdf_yyyyMMddHHmmss.format(new java.util.Date(checkTime));
        // In trial mode the phone number in the PDF name is replaced by the same timestamp, giving
        // timestamp_timestamp.pdf.
        File pdf = new File(activity.getExternalFilesDir(com.selbetor.model.util.Constant.Version_PDF), ts + "_" + ts + ".pdf");
        Accounts.waitFor(pdf::exists);
        Accounts.waitFor(() -> R.drawable.ecg_level1 == shadowOf(((ImageView) activity.findViewById(R.id.ecgreport_type_img)).getDrawable()).getCreatedFromResId());
        // The local database is opened under the ID card number held in preferences; it must hold
        // exactly this one record.
        List<com.selbetor.model.domain.model.ECGDataPassHelper> local =
                com.selbetor.ecgvideo.dao.ECGDao.getECGIntance(PreferUtils.getIntance().getIdCardNo()).getAllECGDataHelpers();
        assertEquals(1, local.size());
        assertEquals(Integer.valueOf(1), local.get(0).getScore());

        activity.findViewById(R.id.ecgreport_check).performClick();
        assertEquals("您目前在试用，不能使用远程心电咨询功能。请前往注册或登录！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aTrialRecordIsScoredByItsWorstResultCode() throws Exception {
        PreferUtils.getIntance().setIsRegister(true);
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // No active network, so each report fails its cloud analysis and shows the network dialog.
        // The score is then set locally alone.
        shadowOf(cm).setActiveNetworkInfo(null);
        // The scores expected for these code sets are 1, 2 and 3, in order. {1, 75} scores 1, {1,
        // 40} scores 2, and {40, 27, 1} scores 3, so the worst code decides the score whatever its
        // position.
        int[][] codes = {{1, 75}, {1, 40}, {40, 27, 1}};
        // Check times are one second apart and start ten seconds back, so getDataByTime finds each
        // record on its own.
        long time = System.currentTimeMillis() - 10_000;
        for (int i = 0; i < codes.length; i++) {
            long checkTime = time + i * 1000;
            Robolectric.buildActivity(ECGReportActivity.class, new Intent(RuntimeEnvironment.getApplication(), ECGReportActivity.class)
                    .putExtra("filename", savedRecord(checkTime, codes[i]))).setup();
            assertEquals("网络环境不好，无法获取心电图的云分析结果。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            assertEquals(Integer.valueOf(i + 1), com.selbetor.ecgvideo.dao.ECGDao.getECGIntance(PreferUtils.getIntance().getIdCardNo())
                    .getDataByTime(checkTime).getScore());
        }
    }
}
