/*
 * Exercises the records tab of the main screen and the screens it opens, with a backend server
 * started before each test: ECG records for one month and a chosen family member, month edges,
 * long recordings kept on the device, a video doctor's medical records, and a local record's
 * detail, upload and share. Records reach the server through uploaded, or the local database
 * through ECGDao and ECGDataLongDao, before MainActivity is built. recordsTab then opens the tab
 * and returns its list. The lists fill asynchronously, so tests wait on their counts, and nextTap
 * runs before each item click to pass the double-tap guard.
 */
package com.selbetor.ecgvideo.activity;

import static com.selbetor.ecgvideo.activity.ReportScreensTest.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selbetor.ecgvideo.Accounts;
import com.selbetor.ecgvideo.ECGVideoApplication;
import com.selbetor.ecgvideo.R;
import com.selbetor.ecgvideo.dao.ECGDao;
import com.selbetor.ecgvideo.dao.ECGDataLongDao;
import com.selbetor.ecgvideo.dao.PatientDao;
import com.selbetor.ecgvideo.utils.ByteFileUtil;
import com.selbetor.ecgvideo.utils.PreferUtils;
import com.selbetor.interfaces.NetWorkUtil;
import com.selbetor.interfaces.inter_other.SelbeTorECGData;
import com.selbetor.model.domain.model.ECGData;
import com.selbetor.ecgvideo.dao.ECGDataLong;
import com.selbetor.model.domain.model.ECGDataPassHelper;
import com.selbetor.model.domain.model.HHMedicalRecord;
import com.selbetor.model.domain.model.HHMedicalRecordDoctorData;
import com.selbetor.model.domain.model.HHMedicalRecordSummaryData;
import com.selbetor.model.domain.model.Patient;
import com.selbetor.model.util.DateUtils;
import com.selbetor.stub.server.AppBackend;
import com.selbetor.stub.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** The records tab (ECG records by month and member, medical records, long recordings) and the medical record view. */
@RunWith(RobolectricTestRunner.class)
public class RecordsScreensTest {

    /**
     * Forgets file provider roots before the server starts, and again after each test.
     */
    @Before
    public void startServer() throws Exception {
        ReportScreensTest.forgetFileProviderRoots();
        BackendServer.start();
    }

    @After
    public void closeDatabase() throws Exception {
        ECGVideoApplication.getInstance().closeDB();
        ReportScreensTest.forgetFileProviderRoots();
    }

    /** A record uploaded earlier for this person, taken at this time. */
    static long uploaded(String patientId, String time, int heartRate) throws Exception {
        // A minimal record of time, heart rate and version 1 is enough for the list; the time
        // string uses the pattern of the formatter it is parsed with.
        ECGData d = new ECGData();
        d.setPatientId(patientId);
        // The registered user is read from preferences, so this must be called after signedIn.
        d.setRegisteredUserId(PreferUtils.getIntance().getIdCardNo());
        d.setTime(DateUtils.sdf_yyyy_MM_dd_HH_mm_ss.parse(time));
        d.setHeartRate(heartRate);
        d.setVersion(1);
        return Long.parseLong(NetWorkUtil.getInstance().create(SelbeTorECGData.class)
                .createECGData(NetWorkUtil.bear + ECGVideoApplication.getInstance().getToken().getAccess_token(), d)
                .execute().body().getValue());
    }

    /** The records tab of the main screen, opened as a user does. */
    private static ListView recordsTab(MainActivity main) {
        // Clicking the tab button and idling the main looper attaches the tab, so its list can be
        // found.
        main.findViewById(R.id.main_file_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(R.id.fragfile_listview);
    }

    /** Lets the app's one-second guard against double taps pass. */
    private static void nextTap() throws InterruptedException {
        // Sleeps 1100 ms of real time and advances the looper by the same, clearing the one-second
        // guard with 100 ms to spare whichever clock it reads.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /**
     * ECG list rows are ECGDataPassHelper items; a null id marks a record that exists only on the
     * device.
     */
    private static ECGDataPassHelper row(ListView list, int i) {
        return (ECGDataPassHelper) list.getAdapter().getItem(i);
    }

    @Test
    public void ecgRecordsListLocalThenServerRecordsOfTheMonthForTheChosenMember() throws Exception {
        String self = "110105197606061057";
        String member = "110105197606061065";
        signedIn("13566000005", self);
        Patient p = new Patient();
        p.setIdCardNo(member);
        p.setName("王五");
        p.setGender(com.selbetor.model.domain.enumutil.Gender.male);
        // The member is saved as a patient under the signed-in user's ID card, which puts them in
        // the member popup.
        PatientDao.getInstance(self).savePatient(p);
        String now = DateUtils.sdf_yyyy_MM_dd_HH_mm_ss.format(new Date());
        // Two records reach the server, one for each person, and one more is saved only on the
        // device for the signed-in user.
        uploaded(self, now, 71);
        uploaded(member, now, 88);
        ECGData local = new ECGData();
        local.setTime(new Date());
        local.setPatientId(self);
        local.setHeartRate(66);
        ECGDao.getECGIntance(self).saveData(local);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = recordsTab(main);
        // Only the signed-in user's two rows show: the local one (66) first, then the server one
        // (71); the member's 88 stays hidden until chosen.
        Accounts.waitFor(() -> list.getAdapter().getCount() == 2);
        assertNull(row(list, 0).getId());
        assertEquals(66, row(list, 0).getHeartRate());
        assertEquals(71, row(list, 1).getHeartRate());

        // The title opens a popup of people; the member's position is found by checking the first
        // item, assuming the popup holds exactly these two.
        list.getRootView().findViewById(R.id.fragfile_title_layout).performClick();
        PopupWindow pop = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView members = pop.getContentView().findViewById(R.id.pop_lv);
        int at = ((Patient) members.getAdapter().getItem(0)).getIdCardNo().equals(member) ? 0 : 1;
        members.performItemClick(members.getAdapter().getView(at, null, members), at, at);
        // After the choice the list holds only the member's server record (id not null).
        Accounts.waitFor(() -> list.getAdapter().getCount() == 1 && row(list, 0).getId() != null);
        assertEquals(88, row(list, 0).getHeartRate());
        assertEquals("王五", ((TextView) list.getRootView().findViewById(R.id.fragfile_title_name)).getText().toString());
        // The choice is saved in preferences under the signed-in user's ID card.
        assertEquals(member, PreferUtils.getIntance().getSelectedPatid(self));
        nextTap();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ECGFileDetailActivity server = Robolectric.buildActivity(ECGFileDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // A record from the server opens the detail with its upload button invisible.
        assertEquals(View.INVISIBLE, server.findViewById(R.id.ecgdetail_upload).getVisibility());
    }

    @Test
    public void aMonthRunsFromItsFirstToItsLastDayWholly() throws Exception {
        String self = "110105197606061073";
        signedIn("13566000006", self);
        // The four records sit on the edges of one month: 61 one second before it starts, 62 at
        // its first second, 63 at its last second and 64 one second after it ends.
        uploaded(self, "2024-01-31 23:59:59", 61);
        uploaded(self, "2024-02-01 00:00:00", 62);
        uploaded(self, "2024-02-29 23:59:59", 63);
        uploaded(self, "2024-03-01 00:00:00", 64);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = recordsTab(main);
        Accounts.waitFor(() -> true);
        // The tab opens on the current year and each previous-year click steps back one year, so
        // two years later it takes two clicks.
        int years = Integer.parseInt(DateUtils.sdf_yyyy.format(new Date())) - 2024;
        for (int i = 0; i < years; i++) {
            main.findViewById(R.id.fragfile_priner).performClick();
        }
        assertEquals("2024", ((TextView) main.findViewById(R.id.fragfile_year)).getText().toString());
        nextTap();
        GridView months = main.findViewById(R.id.fragfile_gridview);
        // Grid position 1 is the second month of the year.
        months.performItemClick(months.getAdapter().getView(1, null, months), 1, 1);
        Accounts.waitFor(() -> list.getAdapter().getCount() == 2);
        // Only 62 and 63 fall inside the month; a set compares them whatever their order.
        assertEquals(java.util.Set.of(62, 63), java.util.Set.of(row(list, 0).getHeartRate(), row(list, 1).getHeartRate()));
    }

    @Test
    public void longRecordingsAreListedAndOpenOnlyWithTheirFiles() throws Exception {
        String self = "110105197606061081";
        signedIn("13566000007", self);
        ECGDataLongDao longs = ECGDataLongDao.getECGIntance(self);
        // The value saveECGDataByPid returns is later matched with getTime, so a long recording is
        // identified by its time.
        long kept = longs.saveECGDataByPid(1);
        longs.updateECGDataLong(kept, 1, "72");
        // 12 leads of 30 000 samples each are saved as kept's file, lead k filled with k × 100, so
        // lead 3 holds 300 throughout.
        Map<Integer, Integer[]> leads = new HashMap<>();
        for (int k = 0; k < 12; k++) {
            Integer[] samples = new Integer[30000];
            java.util.Arrays.fill(samples, k * 100);
            leads.put(k, samples);
        }
        ByteFileUtil.saveIntegers(kept, leads);
        // The 5 ms pause gives the second recording a different time from the first, which keeps
        // their identities apart.
        Thread.sleep(5);
        // No samples are saved for this recording.
        long lost = longs.saveECGDataByPid(2);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = recordsTab(main);
        main.findViewById(R.id.fragfile_ecglonglyt).performClick();
        ListAdapter rows = list.getAdapter();
        assertEquals(2, rows.getCount());
        // The two rows' order is not assumed; the position of the file-less recording is found by
        // its time.
        int lostAt = ((ECGDataLong) rows.getItem(0)).getTime() == lost ? 0 : 1;
        nextTap();
        // Opening the recording without a file shows the empty-data toast and drops it from the
        // list, leaving the kept one with its one-minute label.
        list.performItemClick(rows.getView(lostAt, null, list), lostAt, lostAt);
        assertEquals("本地数据为空，无法查看", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("1分钟", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.ecgfile_item_ecg_type)).getText().toString());

        nextTap();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent review = shadowOf(main).getNextStartedActivity();
        assertEquals(ReviewECGWaveActivity.class.getName(), review.getComponent().getClassName());
        // The review screen receives the recording itself in the ecg_long extra.
        assertEquals(kept, ((ECGDataLong) review.getSerializableExtra("ecg_long")).getTime());
    }

    @Test
    public void theVideoDoctorsMedicalRecordsAreListedAndShown() throws Exception {
        signedIn("13566000008", "11010519760606109X");
        // Stores a token under the signed-in ID card before the medical records are requested.
        PreferUtils.getIntance().setHHUserToken("11010519760606109X", "hh-token-66008");
        HHMedicalRecordSummaryData summary = new HHMedicalRecordSummaryData();
        summary.setMainSuit("胸闷两天");
        summary.setDiagnose("窦性心律");
        HHMedicalRecordDoctorData doctor = new HHMedicalRecordDoctorData();
        doctor.setDept("心内科");
        doctor.setName("王医生");
        summary.setMedicalRecordDoctorData(doctor);
        HHMedicalRecord record = new HHMedicalRecord();
        record.setPatientName("李四");
        record.setMedicRecordSummaryData(summary);
        AppBackend.writeMedicalRecord("11010519760606109X", record);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = recordsTab(main);
        // The medical records control switches the same list to medical records, which load
        // asynchronously.
        main.findViewById(R.id.fragfile_casehislyt).performClick();
        Accounts.waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        // Measuring the row at 1080 px wide checks that it lays out with a positive height.
        row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertTrue(row.getMeasuredHeight() > 0);
        nextTap();
        list.performItemClick(row, 0, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals("home_file", opened.getStringExtra("type"));

        MediCaseActivity view = Robolectric.buildActivity(MediCaseActivity.class, opened).setup().get();
        assertEquals("李四", ((TextView) view.findViewById(R.id.medicase_patinfo)).getText().toString());
        assertEquals("胸闷两天", ((TextView) view.findViewById(R.id.medicase_mainSuit)).getText().toString());
        // The department and the doctor's name are joined with two spaces.
        assertEquals("心内科  王医生", ((TextView) view.findViewById(R.id.medicase_doctor)).getText().toString());
        // Sections with no data are hidden: no allergy was set, so its block is GONE, while the
        // diagnosis that was set is shown.
        assertEquals(View.GONE, view.findViewById(R.id.medicase_allergylyt).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.medicase_diagnoselyt).getVisibility());
    }

    @Test
    public void fileDetailShowsALocalRecordUploadsItAndSharesIt() throws Exception {
        String self = "110105197606061102";
        signedIn("13566000010", self);
        // Clears the last share request so the wait below can only see this test's share.
        com.tencent.mm.sdk.openapi.WXAPIFactory.lastReq = null;
        // The record time is 60 000 ms before now; the shared file name is built from it below.
        long checkTime = System.currentTimeMillis() - 60_000;
        ECGData local = com.selbetor.model.util.FileUtil.parse2Data(ReportScreensTest.savedRecord(checkTime));
        local.setPatientId(self);
        local.setRegisteredUserId(self);
        local.setCellphone("13566000010");
        // The record is saved only on the device, so the detail screen offers its upload.
        ECGDao.getECGIntance(self).saveData(local);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = recordsTab(main);
        Accounts.waitFor(() -> list.getAdapter().getCount() == 1);
        nextTap();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        // The screen is only created here, so the wave can be measured, laid out and drawn at 1080
        // by 600 before the record's data load.
        org.robolectric.android.controller.ActivityController<ECGFileDetailActivity> screen =
                Robolectric.buildActivity(ECGFileDetailActivity.class, opened).create();
        // the wave view is on screen (drawn once) before the record's data arrive from the file
        View wave = screen.get().findViewById(R.id.ecgfiledetail_wave);
        wave.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        wave.layout(0, 0, 1080, 600);
        wave.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1080, 600, android.graphics.Bitmap.Config.ARGB_8888)));
        // Starting, resuming and showing the screen lets the record load from its file, filling
        // the filter and heart rate fields.
        ECGFileDetailActivity detail = screen.start().resume().visible().get();
        Accounts.waitFor(() -> "0.05Hz".equals(((TextView) detail.findViewById(R.id.ecgfiledetail_fhp)).getText().toString()));
        assertEquals("75bpm", ((TextView) detail.findViewById(R.id.ecgfiledetail_hr)).getText().toString());
        // The second lead group switches the first lead label to aVR.
        detail.findViewById(R.id.ecgfiledetail_leadlyt2).performClick();
        assertEquals("aVR", ((TextView) detail.findViewById(R.id.ecgfiledetail_name1)).getText().toString());

        // Upload removes the local record, and the server then holds one record for this ID card
        // in a query over all times, 0 to Long.MAX_VALUE.
        detail.findViewById(R.id.ecgdetail_upload).performClick();
        Accounts.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ECGDao.getECGIntance(self).getAllECGDataHelpers().isEmpty());
        assertEquals(1, NetWorkUtil.getInstance().create(SelbeTorECGData.class)
                .getECGDataHelperByIdCard(NetWorkUtil.bear + ECGVideoApplication.getInstance().getToken().getAccess_token(),
                        self, 0, Long.MAX_VALUE, -1, 10).execute().body().size());

        detail.findViewById(R.id.ecgdetail_share).performClick();
        Accounts.waitFor(() -> com.tencent.mm.sdk.openapi.WXAPIFactory.lastReq != null);
        String uri = ((com.tencent.mm.sdk.modelmsg.WXFileObject) ((com.tencent.mm.sdk.modelmsg.SendMessageToWX.Req)
                com.tencent.mm.sdk.openapi.WXAPIFactory.lastReq).message.mediaObject).filePath;
        // The shared image is named after the phone and the record time in yyyyMMddHHmmss form,
        // with a .png ending.
        assertTrue(uri, uri.endsWith("/13566000010_" + DateUtils.sdf_yyyyMMddHHmmss.format(new Date(checkTime)) + ".png"));
        // A response with errCode 0 is passed back through respond, which must report it
        // delivered, and the screen shows the sent toast.
        com.tencent.mm.sdk.modelmsg.SendMessageToWX.Resp r = new com.tencent.mm.sdk.modelmsg.SendMessageToWX.Resp();
        r.errCode = 0;
        assertTrue(com.tencent.mm.sdk.openapi.WXAPIFactory.respond(r));
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
    }
}
