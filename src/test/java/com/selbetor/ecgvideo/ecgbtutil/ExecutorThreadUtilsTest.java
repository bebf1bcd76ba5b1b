/*
 * Drives ExecutorThreadUtils and CommUtils end to end, with the native ecglib analysis loaded and
 * the app's service addresses pointed at BackendServer, which is started before each test.
 * startAutoTask turns a 10 s frame buffer into a record XML that FileUtil parses back.
 * upload2Nylon sends a record for a signed-in user, and the test follows its handler messages
 * through the analysis result, the report PDF and the forwarding to the user's HH account. saveANB
 * is checked for its binary layout and for writing the same file again in place.
 */
package com.selbetor.ecgvideo.ecgbtutil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lowagie.text.pdf.PdfReader;
import com.selbetor.ecgvideo.Accounts;
import com.selbetor.ecgvideo.ECGVideoApplication;
import com.selbetor.ecgvideo.activity.ReportScreensTest;
import com.selbetor.ecgvideo.dao.HHFamliyMemberDao;
import com.selbetor.ecgvideo.utils.CommUtils;
import com.selbetor.ecgvideo.utils.PDFUtils2Device;
import com.selbetor.ecgvideo.utils.PreferUtils;
import com.selbetor.interfaces.NetWorkUtil;
import com.selbetor.interfaces.inter_other.SelbeTorToken;
import com.selbetor.model.domain.enumutil.Gender;
import com.selbetor.model.domain.model.ECGData;
import com.selbetor.model.domain.model.HHData;
import com.selbetor.model.domain.model.HHFamilyMember;
import com.selbetor.model.domain.model.Patient;
import com.selbetor.model.domain.model.ResultPassHelper;
import com.selbetor.model.domain.nalon.MeasuredValue;
import com.selbetor.model.util.DataUtil;
import com.selbetor.model.util.DateUtils;
import com.selbetor.model.util.ECGDataUtil;
import com.selbetor.model.util.FileUtil;
import com.selbetor.model.util.MD5Util;
import com.selbetor.model.util.StringUtil;
import com.selbetor.model.util.ZipUtil;
import com.selbetor.stub.server.AppBackend;
import com.selbetor.stub.server.BackendServer;
import com.selbetor.stub.server.CloudBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The 10 s report path: native analysis to the record XML, and the cloud upload to the report PDF. */
@RunWith(RobolectricTestRunner.class)
public class ExecutorThreadUtilsTest {
    static {
        // Loaded once for the class, before any test, so the native methods used by the analysis
        // can bind.
        System.loadLibrary("ecglib");
    }

    private final List<Message> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Copied because the looper recycles the original Message after dispatch.
            messages.add(Message.obtain(msg));
        }
    };

    @Before
    public void pointAtStandIn() {
        // The server starts first so its URL is known before the CommUtils addresses are rewritten
        // to it.
        BackendServer.start();
        CommUtils.nalon_url = BackendServer.URL + "nalon/";
        CommUtils.hh_url = BackendServer.URL + "hh/";
        CommUtils.time_url = BackendServer.URL + "time";
        // The HH host takes URL without its last character, while the other addresses append their
        // paths to the full URL.
        CommUtils.ecg_send_hhhost = BackendServer.URL.substring(0, BackendServer.URL.length() - 1);
    }

    @After
    public void closeDatabase() {
        // Each upload test signs in a different id card, so the database is closed to keep the
        // next test from reusing this one's handle.
        ECGVideoApplication.getInstance().closeDB();
    }

    /** 10 s of 12-lead frames at 500 Hz: a 1 mV, 40 ms R wave on lead II every 400 frames (75 bpm). */
    private Message await(int what) throws InterruptedException {
        // Each round idles the main looper to deliver queued messages, scans them, then sleeps 20
        // ms. After 1000 rounds, about 20 s, it fails and lists the codes received.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Message m : messages) if (m.what == what) return m;
            Thread.sleep(20);
        }
        throw new AssertionError("no message " + what + " in " + messages);
    }

    @Test
    public void autoTaskWritesTheRecordXmlThatParsesBackToItsValuesAndLeads() throws Exception {
        // The auto task runs with the registered flag set, while signIn below clears it for the
        // upload tests.
        PreferUtils.getIntance().setIsRegister(true);
        List<int[]> frames = ReportScreensTest.frames(1);
        Map<String, Object> map = new HashMap<>();
        map.put("ecgDataBuffer", frames);
        // 5000 pace entries is one per frame: 10 s at 500 Hz.
        map.put("paceBuffer", new int[5000]);
        map.put("Speed", "25");
        map.put("FilterBase", "0.05Hz");
        map.put("FilterMC", "35Hz");
        map.put("FilterAC", "50Hz");
        map.put("FilterLP", "100Hz");
        map.put("waveGain", 2);
        map.put("waveSpeed", 0);
        map.put("waveSingleDisplay_Switch", 0);
        map.put("filterOffset", 0);
        map.put("bufferAfter", new ArrayList<int[]>());
        new ExecutorThreadUtils(handler).startAutoTask(map);

        // Message 800 with the saving text comes first, then 897 with the path of the written XML.
        assertEquals("正在保存心电数据...", await(800).obj);
        String path = (String) await(897).obj;
        // Fourteen digits is the yyyyMMddHHmmss stamp used as the file name.
        assertTrue(path, new File(path).getName().matches("\\d{14}\\.xml"));
        ECGData data = FileUtil.parse2Data(path);
        assertEquals(1, data.getVersion());
        // The file name must be rebuilt exactly from the parent folder and the record's own time.
        assertEquals(path, new File(path).getParent() + "/" + DateUtils.sdf_yyyyMMddHHmmss.format(data.getTime()) + ".xml");
        // An R wave every 400 frames at 500 Hz is 500 × 60 / 400 = 75 bpm, allowed to be off by 2.
        assertTrue("HR " + data.getHeartRate(), Math.abs(data.getHeartRate() - 75) <= 2);
        // The map's FilterBase, FilterLP and FilterAC values must land in the record's high-pass,
        // low-pass and notch fields.
        assertEquals("0.05Hz", data.getFhp());
        assertEquals("100Hz", data.getFlp());
        assertEquals("50Hz", data.getFnotch());
        // the library measures without interpreting: code 1, a plain answer the report shows
        assertEquals("1", ECGDataUtil.decodeResult(data.getAutoDiagnosisResult()).getResult().keySet().iterator().next());
        // getEcgData splits the frames into per-lead arrays. Index 1 is lead II and index 11 is
        // V6, both stored gzipped in the record.
        List<int[]> leads = StringUtil.getEcgData(frames);
        assertArrayEquals(leads.get(1), DataUtil.toIntArray(ZipUtil.unGZip(data.getvII())));
        assertArrayEquals(leads.get(11), DataUtil.toIntArray(ZipUtil.unGZip(data.getV6())));
    }

    /** A user signed in as the app does after registration; returns the user's id card number. */
    private static String signIn(String phone, String idCardNo) throws Exception {
        // The account is registered on the server before the token request, which authorizes with
        // the phone and the MD5 of the same password.
        Accounts.register(phone, idCardNo, "secret");
        // The id card is set before setToken, so the token is kept in this user's database.
        PreferUtils.getIntance().setIdCardNo(idCardNo);
        PreferUtils.getIntance().setIsRegister(false);
        ECGVideoApplication.getInstance().setToken(NetWorkUtil.getInstance().create(SelbeTorToken.class)
                .authorize(NetWorkUtil.cli_cred, "RegisteredUser", phone, MD5Util.md5("secret")).execute().body());
        return idCardNo;
    }

    private static Patient patient(String phone, String idCardNo) {
        Patient p = new Patient();
        p.setName("李四");
        p.setCellPhone(phone);
        p.setIdCardNo(idCardNo);
        p.setGender(Gender.values()[0]);
        p.setDateOfBirth(new Date(315532800000L));
        return p;
    }

    /** A record file as the 10 s measurement writes it, read back as the report screen does. */
    private static ECGData record(double mv, String idCardNo) throws Exception {
        // Writes a record file timed now with R waves of the given height, then parses it back. A
        // height of 0 gives a record with no beats.
        ECGData data = FileUtil.parse2Data(ReportScreensTest.savedRecord(System.currentTimeMillis(), ReportScreensTest.frames(mv)));
        // Both ids are set to the signed-in id card, so the upload is filed under that user.
        data.setPatientId(idCardNo);
        data.setRegisteredUserId(idCardNo);
        return data;
    }

    @Test
    public void normalModeUploadGetsAResultComputedFromTheSamplesAndWritesTheReport() throws Exception {
        String id = signIn("13900000011", "110101199001010111");
        HHFamilyMember member = new HHFamilyMember();
        member.setIdCardNo(id);
        // Saving a family member with an HH token makes the upload go on to HH. CloudBackend is
        // later queried by the same token.
        member.setHhUserToken("hh-token-1");
        HHFamliyMemberDao.getInstance(id).saveHHFamilyMember(member);
        ECGData data = record(1, id);
        new ExecutorThreadUtils(handler).upload2Nylon(data, patient("13900000011", id), 2, 0, 0);

        // Message 222 carries the measured values in its bundle under "param" and the result map
        // as obj.
        Message nalon = await(222);
        MeasuredValue mv = (MeasuredValue) nalon.getData().getSerializable("param");
        // Allowed to be off by at most 1 bpm from 75, tighter than the auto task's 2.
        assertTrue("HR " + mv.getHr(), Math.abs(mv.getHr() - 75) <= 1);
        assertEquals(1.2f, mv.getrV5(), 0.01f);
        Map<String, String> result = (Map<String, String>) nalon.obj;
        assertEquals("1", result.get("level"));
        assertEquals("正常心电图", ECGDataUtil.getClassByJson(result.get("result")));

        // Message 1190 carries the written PDF path, named from the phone and the record time.
        File pdf = new File((String) await(1190).obj);
        assertEquals("13900000011_" + DateUtils.sdf_yyyyMMddHHmmss.format(data.getTime()) + ".pdf", pdf.getName());
        assertEquals(1, new PdfReader(pdf.getAbsolutePath()).getNumberOfPages());
        // The single page is rendered to PNG, and the image must be 1500 pixels wide.
        PDFUtils2Device.pdf2Img(pdf, pdf.getPath() + ".png");
        assertEquals(1500, javax.imageio.ImageIO.read(new File(pdf.getPath() + ".png")).getWidth());

        // Message 210 carries the server's record id, and 200 signals that forwarding to HH
        // finished.
        String serverId = (String) await(210).obj;
        ResultPassHelper done = (ResultPassHelper) await(200).obj;
        assertEquals("ECGDATA_UPLOAD_HH", done.getValue());
        List<HHData> sent = CloudBackend.hhData("hh-token-1");
        assertEquals(1, sent.size());
        // Exactly one entry reached HH, and its view link must embed the server id from message
        // 210.
        assertTrue(sent.get(0).getEcgUrl(), sent.get(0).getEcgUrl().contains("/thirdPartyView/?ecgNo=" + serverId + "&"));
    }

    @Test
    public void aRecordWithoutBeatsIsSentBackForARetest() throws Exception {
        String id = signIn("13900000012", "110101199102020212");
        // A record of height 0 has no beats, so the upload must end in message 223, whose text
        // mentions interference.
        new ExecutorThreadUtils(handler).upload2Nylon(record(0, id), patient("13900000012", id), 2, 0, 0);
        assertTrue(((String) await(223).obj).contains("干扰"));
    }

    @Test
    public void theAnbFileHoldsItsHeaderLengthJsonAndInterleavedLeads() throws Exception {
        String id = signIn("13900000013", "110101199203030313");
        ECGData data = record(1, id);
        byte[] anb = java.nio.file.Files.readAllBytes(new File(
                CommUtils.saveANB(ECGVideoApplication.getInstance(), data, patient("13900000013", id), "anb-test")).toPath());
        // The first 4 bytes are a little-endian length of the UTF-8 JSON header that follows.
        int json = java.nio.ByteBuffer.wrap(anb, 0, 4).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt();
        String header = new String(anb, 4, json, "UTF-8");
        assertTrue(header, header.contains("\"samplePerSecond\":500"));
        // After the header come 5000 samples × 12 leads × 2 bytes = 120000 bytes, and nothing
        // else.
        assertEquals(4 + json + 5000 * 12 * 2, anb.length);
        // Samples are interleaved by time, so lead k of sample t is at t × 12 + k. Lead II of
        // sample 200 is at 2401, and V5 (index 10) is at 2410.
        short[] samples = DataUtil.toShortArray(java.util.Arrays.copyOfRange(anb, 4 + json, anb.length));
        int[] lead2 = DataUtil.toIntArray(ZipUtil.unGZip(data.getvII()));
        assertEquals(lead2[200], samples[200 * 12 + 1]);
        assertEquals(DataUtil.toIntArray(ZipUtil.unGZip(data.getV5()))[200], samples[200 * 12 + 10]);
    }

    @Test
    public void savingTheSameRecordTwiceLeavesOneRecordsFile() throws Exception {
        String id = signIn("13900000014", "110101199304040414");
        ECGData data = record(1, id);
        Patient patient = patient("13900000014", id);
        // The same name saved twice must return the same path and leave the file the same length,
        // so the second save replaces the file rather than appending to it.
        String first = CommUtils.saveANB(ECGVideoApplication.getInstance(), data, patient, "anb-twice");
        long once = new File(first).length();
        String second = CommUtils.saveANB(ECGVideoApplication.getInstance(), data, patient, "anb-twice");
        assertEquals(first, second);
        assertEquals(once, new File(second).length());
    }
}
