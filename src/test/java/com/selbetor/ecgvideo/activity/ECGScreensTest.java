/*
 * Runs the ECG flows that start from the home tab's ECG test button, using EcgDevice for devices
 * and AppBackend for server entries. Each test starts signed in, with Bluetooth enabled, four
 * permissions granted and GPS on. Tests move between screens with next, which waits for an
 * activity start, builds that activity with its intent and records its controller in screens, so
 * the After method can take each one down. The private waitFor runs the main looper while a helper
 * thread pushes the Robolectric clock forward with real time. This keeps posted delays and the
 * app's background threads in step. Several checks read private fields of ECGTestActivity by
 * reflection.
 */
package com.selbetor.ecgvideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selbetor.ecgvideo.Accounts;
import com.selbetor.ecgvideo.ECGVideoApplication;
import com.selbetor.ecgvideo.R;
import com.selbetor.ecgvideo.dao.ECGDataLong;
import com.selbetor.ecgvideo.dao.ECGDataLongDao;
import com.selbetor.ecgvideo.utils.PreferUtils;
import com.selbetor.ecgvideo.view.ECGDataReview;
import com.selbetor.interfaces.NetWorkUtil;
import com.selbetor.interfaces.inter_register.SelbeTorRegisteredUser;
import com.selbetor.model.domain.enumutil.ECGDeviceStatus;
import com.selbetor.model.domain.model.ECGData;
import com.selbetor.model.domain.model.RegisteredUser;
import com.selbetor.model.util.Constant;
import com.selbetor.model.util.DateUtils;
import com.selbetor.model.util.FileUtil;
import com.selbetor.stub.device.EcgDevice;
import com.selbetor.stub.device.Waveform;
import com.selbetor.stub.server.AppBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;

/**
 * The ECG device jobs from the home tab, on the device stand-in: binding (classic and BLE), the
 * guide video, the 10 s measurement, lead-off, the wave menu, long recordings and their review,
 * the other-brand connect, and the refusals.
 */
@RunWith(RobolectricTestRunner.class)
public class ECGScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private RegisteredUser user;
    /**
     * Every activity built through open is added here and torn down by closeScreensAndDatabase, in
     * the order it was built.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void signInWithBluetoothOn() throws Exception {
        // Each test gets a fresh account, so serials and preferences keyed by its ID card number
        // are not shared between tests.
        user = Accounts.loggedIn("ecg001");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Bluetooth on, these four permissions and GPS on form the baseline for every test.
        // rentViolationAndBluetoothOffRefuseTheTest turns Bluetooth off itself to reach its
        // refusal.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** Closes the screens, which stops their device threads, and the account's database. */
    @After
    public void closeScreensAndDatabase() {
        for (ActivityController<?> screen : screens) {
            // Running pause, stop and destroy in turn gives each screen the full end of its
            // lifecycle, as the method's comment requires for stopping device threads.
            screen.pause().stop().destroy();
        }
        ECGVideoApplication.getInstance().closeDB();
    }

    @Test
    public void bindClassicDeviceFromTheHomeTab() throws Exception {
        // The server is given this serial with false and the sold status, and EcgDevice.classic
        // creates a device under the same serial.
        AppBackend.addDevice("C12000201", false, ECGDeviceStatus.sold);
        EcgDevice.classic("WWKECG", "C12000201");

        // No serial is saved for this fresh account, so the first activity started from the home
        // button is cast to the bind screen.
        ECGBindActivity bind = (ECGBindActivity) next(homeEcgTest());
        bind.findViewById(R.id.ecgbind_bindlyt).performClick();

        Activity ready = next(bind);
        assertTrue(ready instanceof ECGReadyActivity);
        // The binding is checked twice: in the preferences keyed by ID card number, and on the
        // server record fetched with a new token.
        assertEquals("C12000201", PreferUtils.getIntance().getSerialNo(user.getIdCardNo()));
        assertEquals("C12000201", NetWorkUtil.getInstance().create(SelbeTorRegisteredUser.class)
                .getRegisteredUser(NetWorkUtil.bear + Accounts.signIn(user.getCellPhone(), "ecg001").getAccess_token(),
                        user.getIdCardNo()).execute().body().getDevice().getSerialNo());
    }

    @Test
    public void bindBleDeviceWhenDiscoveryFindsNoClassicOne() throws Exception {
        AppBackend.addDevice("C12000202", false, ECGDeviceStatus.sold);
        // Only a BLE device is created here, so the bind screen must find it without any classic
        // device present.
        EcgDevice.ble("WWKECGW01", "C12000202");

        ECGBindActivity bind = (ECGBindActivity) next(homeEcgTest());
        bind.findViewById(R.id.ecgbind_bindlyt).performClick();

        assertTrue(next(bind) instanceof ECGReadyActivity);
        assertEquals("C12000202", PreferUtils.getIntance().getSerialNo(user.getIdCardNo()));
        // false is the value the other BLE tests set with setDeviceBluetoothType before measuring,
        // so the bind stored the BLE type.
        assertFalse(PreferUtils.getIntance().getDeviceBluetoothType());
    }

    @Test
    public void readyInstructionsGoOnToTheTest() throws Exception {
        PreferUtils.getIntance().setSerialNo(user.getIdCardNo(), "C12000203");
        // A saved serial and a paired device send the home button to the ready screen instead of
        // the bind screen.
        EcgDevice.classic("WWKECG", "C12000203").paired();

        ECGReadyActivity ready = (ECGReadyActivity) next(homeEcgTest());
        ((CheckBox) ready.findViewById(R.id.ecgread_checkbox)).setChecked(true);
        ready.findViewById(R.id.ecgread_skip).performClick();

        assertTrue(next(ready) instanceof ECGTestActivity);
        // Skipping with the checkbox ticked must leave the guide video off for this account.
        assertFalse(PreferUtils.getIntance().isPlayVideo(user.getIdCardNo()));
    }

    @Test
    public void tenSecondMeasurementShowsTheHeartRateSavesTheXmlAndOpensTheReport() throws Exception {
        EcgDevice.classic("WWKECG", "C12000204").waveform(Waveform.synthetic(72)).paired();
        // measureWithoutVideo saves the serial and turns the video off, so the home button goes
        // straight to ECGTestActivity.
        measureWithoutVideo("C12000204");
        ECGTestActivity test = (ECGTestActivity) next(homeEcgTest());

        // The report is started by the screen itself once the measurement ends, so started waits
        // for that intent before any value is read.
        Intent report = started();
        assertEquals(ECGReportActivity.class.getName(), report.getComponent().getClassName());
        // The third argument is a tolerance, so a displayed rate from 69 to 75 passes for a
        // waveform generated at 72.
        assertEquals(72, Integer.parseInt(text(test, R.id.ecgtest_heart_beat)), 3);
        for (int id : new int[]{R.id.ecgtest_speed, R.id.ecgtest_gain, R.id.ecgtest_filter_1, R.id.ecgtest_filter_2,
                R.id.ecgtest_filter_3, R.id.ecgtest_filter_4, R.id.ecgtest_heart_beat, R.id.ecgtest_test_style, R.id.ecgtest_record_start}) {
            // Each header field must have been laid out with a nonzero width and must show text.
            // The field's own text is the failure message.
            assertTrue(text(test, id), test.findViewById(id).getWidth() > 0 && !text(test, id).isEmpty());
        }
        // The report intent's filename extra points at the saved file, and parse2Data reads the
        // heart rate back from it.
        ECGData saved = FileUtil.parse2Data(report.getStringExtra("filename"));
        assertEquals(72, saved.getHeartRate(), 3);
    }

    @Test
    public void leadOffShowsTheElectrodesAndSoundsTheAlarm() throws Exception {
        // leadOff(1 << 4) sets bit 4 only, and the test expects it to appear as index 4 of the
        // nine-element bodyLeaData array.
        EcgDevice.classic("WWKECG", "C12000205").leadOff(1 << 4).paired();
        measureWithoutVideo("C12000205");
        ECGTestActivity test = (ECGTestActivity) next(homeEcgTest());

        boolean[] off = new boolean[9];
        off[4] = true;
        waitFor(() -> Arrays.equals(off, ReflectionHelpers.getField(test, "bodyLeaData")));
        SoundPool sounds = ReflectionHelpers.getField(test, "sndPool");
        List<ShadowSoundPool.Playback> played = ReflectionHelpers.getField(shadowOf(sounds), "playedSounds");
        // In SoundPool.play, a loop value of -1 means repeat until stopped, so this waits for the
        // looping alarm.
        waitFor(() -> played.stream().anyMatch(p -> p.loop == -1));
        tapMenu(test, R.id.popu_et_start);
        // Tapping start while a lead is off must give this toast instead of starting a recording.
        assertEquals("导联脱落", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leadsComingOffAgainOverBleSoundTheAlarmAgain() throws Exception {
        PreferUtils.getIntance().setDeviceBluetoothType(false);
        EcgDevice device = EcgDevice.ble("WWKECGW01", "C12000210").leadOff(1 << 4);
        measureWithoutVideo("C12000210");
        ECGTestActivity test = (ECGTestActivity) next(homeEcgTest());

        SoundPool sounds = ReflectionHelpers.getField(test, "sndPool");
        List<ShadowSoundPool.Playback> played = ReflectionHelpers.getField(shadowOf(sounds), "playedSounds");
        // Exactly one looping playback must exist after the first lead-off, so that the count of
        // two below shows a second alarm.
        waitFor(() -> played.stream().filter(p -> p.loop == -1).count() == 1);
        device.leadOff(0);
        // With the leads attached again, the test waits for this private counter to pass 10 before
        // taking lead 4 off again. The second lead-off then adds the second looping playback.
        waitFor(() -> ReflectionHelpers.<Integer>getField(test, "bodyLeadState_GREEN_First") > 10);
        device.leadOff(1 << 4);
        waitFor(() -> played.stream().filter(p -> p.loop == -1).count() == 2);
    }

    @Test
    public void aMeasurementRestartedAfterLeadOffKeepsNoPacketsFromBefore() throws Exception {
        EcgDevice device = EcgDevice.classic("WWKECG", "C12000211").waveform(Waveform.synthetic(72)).paired();
        measureWithoutVideo("C12000211");
        ECGTestActivity test = (ECGTestActivity) next(homeEcgTest());

        // More than 500 buffered entries show that the measurement was collecting data before the
        // lead-off.
        waitFor(() -> ReflectionHelpers.<List<?>>getField(test, "bufferAfter").size() > 500);
        device.leadOff(1 << 4);
        waitFor(() -> ReflectionHelpers.getField(test, "bodyLeadStateOff"));
        device.leadOff(0);
        // Reattaching the leads restarts the measurement, and started waits for the report it
        // opens at the end.
        started();
        // The finished buffer must hold exactly 5000 entries, with none of the earlier 500-plus
        // carried over from before the lead-off.
        assertEquals(5000, ReflectionHelpers.<List<?>>getField(test, "bufferAfter").size());
    }

    @Test
    public void waveMenuChangesSpeedGainFilterAndDisplay() throws Exception {
        EcgDevice.classic("WWKECG", "C12000206").paired();
        measureWithoutVideo("C12000206");
        ECGTestActivity test = (ECGTestActivity) next(homeEcgTest());
        // The current style is read before the show item toggles it, so the expected value is
        // (display + 1) % 2: 0 becomes 1, and 1 becomes 0.
        int display = PreferUtils.getIntance().getDisplayStyle();

        tapMenu(test, R.id.popu_et_speed);
        tapMenu(test, R.id.popu_et_gain);
        tapMenu(test, R.id.popu_et_show);
        tapMenu(test, R.id.popu_et_sound);
        tapMenu(test, R.id.popu_et_filter);
        // The filter item opens a dialog, and the latest dialog is that one, with radio buttons
        // for the high and low pass.
        AlertDialog filter = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioButton) filter.findViewById(R.id.hp_off)).setChecked(true);
        ((RadioButton) filter.findViewById(R.id.lp_40hz)).setChecked(true);
        filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle(100) lets the confirmed filter choice reach the header views and the preferences.
        idle(100);

        assertEquals("12.5", text(test, R.id.ecgtest_speed));
        assertEquals("5", text(test, R.id.ecgtest_gain));
        assertEquals((display + 1) % 2, PreferUtils.getIntance().getDisplayStyle());
        assertEquals("OFF", text(test, R.id.ecgtest_filter_2));
        assertEquals("40hz", text(test, R.id.ecgtest_filter_4));
        // The choices are stored as codes, not labels. OFF is saved as filter base 1 and the 40hz
        // low pass as 35, while the header shows the labels.
        assertEquals(1, PreferUtils.getIntance().getFilterBase());
        assertEquals(35, PreferUtils.getIntance().getFilterLP());
        // Tapping the sound item once turns the screen's sound flag off.
        assertFalse(ReflectionHelpers.getField(test, "soundOpen"));
    }

    @Test
    public void oneMinuteRecordingOverBleWritesItsLeadFilesAndRowAndIsReviewed() throws Exception {
        PreferUtils.getIntance().setDeviceBluetoothType(false);
        PreferUtils.getIntance().setSaveFileStyle(1);
        EcgDevice.ble("WWKECGW01", "C12000207").speed(10);
        measureWithoutVideo("C12000207");
        ECGTestActivity test = (ECGTestActivity) next(homeEcgTest());

        // The recording ends with a dialog, not a report, so the wait polls the latest dialog's
        // message.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "时长1分钟心电测量完毕".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // The row is read from this account's database for the selected patient, and a total time
        // of 1 matches the one-minute recording.
        ECGDataLong row = ECGDataLongDao.getECGIntance(user.getIdCardNo())
                .getECGDataLsByPatient_ID(PreferUtils.getIntance().getSelectedPatid(user.getIdCardNo())).get(0);
        assertEquals(1, row.getTotalTime());
        // The lead files sit in a folder named after the row's time, formatted as yyyyMMddHHmmss.
        // Each file is named by that time in milliseconds plus the lead name.
        File dir = new File(app.getExternalFilesDir(Constant.Version_LONG),
                DateUtils.sdf_yyyyMMddHHmmss.format(new Date(row.getTime())));
        for (String lead : new String[]{"i", "ii", "iii", "avr", "avl", "avf", "v1", "v2", "v3", "v4", "v5", "v6"}) {
            // Each of the twelve lead files must be exactly 120000 bytes long.
            assertEquals(120000, new File(dir, row.getTime() + lead + ".txt").length());
        }

        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.main_file_btn).performClick();
        // Half a second of looper time lets the file tab appear before its long-recording item is
        // tapped.
        idle(500);
        main.findViewById(R.id.fragfile_ecglonglyt).performClick();
        ListView list = main.findViewById(R.id.fragfile_listview);
        // Row 0 is the only recording this fresh account has, the one just made.
        shadowOf(list).performItemClick(0);
        ReviewECGWaveActivity review = (ReviewECGWaveActivity) next(main);
        assertTrue(((ViewGroup) review.findViewById(R.id.review_ecglong)).getChildAt(0) instanceof ECGDataReview);
        // The review labels group the twelve leads three to a row.
        assertEquals("I II III", text(review, R.id.review_lead1));
        assertEquals("aVR aVL aVF", text(review, R.id.review_lead2));
        assertEquals("V1 V2 V3", text(review, R.id.review_lead3));
        assertEquals("V4 V5 V6", text(review, R.id.review_lead4));

        assertTrue(new File(dir, row.getTime() + "v6.txt").delete());
        // With one lead file gone, a review opened with the same intent must finish at once and
        // remove the row from the database.
        ReviewECGWaveActivity missing = open(ReviewECGWaveActivity.class, review.getIntent());
        assertTrue(missing.isFinishing());
        assertTrue(ECGDataLongDao.getECGIntance(user.getIdCardNo())
                .getECGDataLsByPatient_ID(PreferUtils.getIntance().getSelectedPatid(user.getIdCardNo())).isEmpty());
    }

    @Test
    public void otherBrandPhonePairsThroughItsScreenAndGoesOn() throws Exception {
        // The brand is set to a non-default value and isRegister to true, so the home button shows
        // a dialog whose positive button opens the pairing screen.
        ShadowBuild.setBrand("OPPO");
        PreferUtils.getIntance().setIsRegister(true);
        EcgDevice.classic("ALX SPP", "C12000208");
        Activity main = homeEcgTest();
        AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        OPPOActivity oppo = (OPPOActivity) next(main);

        assertTrue(next(oppo) instanceof ECGReadyActivity);
        assertEquals("设备连接成功！", text(oppo, R.id.other_brand_msg));
        // After pairing, the application's shared socket must be connected for the screens that
        // follow.
        assertTrue(ECGVideoApplication.getInstance().getSocket().isConnected());
    }

    @Test
    public void rentViolationAndBluetoothOffRefuseTheTest() throws Exception {
        // The device is entered on the server with the rentViolation status, and its serial is
        // saved locally, so the main screen fetches that status.
        AppBackend.addDevice("C12000209", false, ECGDeviceStatus.rentViolation);
        PreferUtils.getIntance().setSerialNo(user.getIdCardNo(), "C12000209");
        MainActivity main = open(MainActivity.class, null);
        // The status arrives in the background; the wait lasts until it has cleared isDeviceUse
        // for this account.
        waitFor(() -> !PreferUtils.getIntance().isDeviceUse(user.getIdCardNo()));
        main.findViewById(R.id.fraghome_ecgtest).performClick();
        assertEquals("您已违反租赁合约，暂时不能使用测心电功能，请联系客服解决。客服电话：400-555-0100.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Device use is set back to true, so the second refusal can only come from Bluetooth being
        // off.
        PreferUtils.getIntance().setDeviceUse(user.getIdCardNo(), true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        main.findViewById(R.id.fraghome_ecgtest).performClick();
        assertEquals("系统蓝牙还未打开，请手动打开蓝牙开关。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        open(ECGTestActivity.class, null);
        assertEquals("请您先打开蓝牙！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Neither refusal may start an activity; getNextStartedActivity returns null when nothing
        // was started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The measurement screen opens straight from the home tab: a device is bound and the guide video is off. */
    private void measureWithoutVideo(String serial) {
        PreferUtils.getIntance().setSerialNo(user.getIdCardNo(), serial);
        PreferUtils.getIntance().setPlayVideo(user.getIdCardNo(), false);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the wave menu and taps the item where it shows in the menu's window. */
    private void tapMenu(Activity test, int id) {
        // The popup is opened by clicking the menu area, and idle(0) runs the posted work so its
        // window exists before lookup.
        test.findViewById(R.id.ecgtest_popuwlyt).performClick();
        idle(0);
        View window = shadowOf(app).getLatestPopupWindow().getContentView().getRootView();
        View item = window.findViewById(id);
        int[] at = new int[2];
        item.getLocationInWindow(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // getLocationInWindow gives the item's top-left corner, and half its size is added to
            // reach the centre. For example, an item at (40, 200) sized 120 by 60 is touched at
            // (100, 230). Down then up on the window makes a tap that passes through the popup's
            // own touch handling.
            window.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + item.getWidth() / 2f, at[1] + item.getHeight() / 2f, 0));
        }
        idle(0);
    }

    /** Opens the main screen and taps the home tab's ECG test; returns the main screen. */
    private Activity homeEcgTest() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        // Half a second of looper time lets the home tab be ready before its button is clicked.
        idle(500);
        main.findViewById(R.id.fraghome_ecgtest).performClick();
        return main;
    }

    /** Runs the screen until it starts another activity, and opens that one. */
    private Activity next(Activity from) throws Exception {
        Intent next = started();
        // asSubclass throws if the started class is not an activity, so a wrong intent fails here
        // rather than in a cast.
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return open(type, next);
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume, and the controller is kept
        // for teardown.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Runs the app until it starts an activity; returns the intent. */
    private Intent started() throws Exception {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the array keeps the one seen by
        // the condition; a second call would move past it.
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    private static void idle(long ms) {
        // idleFor moves the looper clock forward by ms and runs what falls due; with 0 it runs
        // only tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Runs the main looper until the condition holds; the device and the app's threads run
     * meanwhile. Its clock keeps pace with the real one as on a device, also while a message is
     * handled, so that a delay posted from another thread and the app's System.currentTimeMillis
     * agree.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        AtomicBoolean waiting = new AtomicBoolean(true);
        long start = System.nanoTime();
        long startUptime = SystemClock.uptimeMillis();
        // This thread runs until waiting is cleared. It also stops the clock from running ahead of
        // real time across the wait.
        Thread clock = new Thread(() -> {
            while (waiting.get()) {
                // A drawn frame moves the clock too; the real time catches up with it.
                long behind = startUptime + (System.nanoTime() - start) / 1_000_000 - SystemClock.uptimeMillis();
                if (behind > 0) {
                    ShadowSystemClock.advanceBy(Duration.ofMillis(behind));
                }
                // Parking for one millisecond keeps the clock within about a millisecond of real
                // time without spinning.
                LockSupport.parkNanos(1_000_000);
            }
        });
        clock.start();
        try {
            // The condition is checked before the first idle. 3000 rounds with 10 ms sleeps allow
            // about 30 s, plus the idle time, before the timeout.
            for (int i = 0; i < 3000; i++) {
                if (condition.call()) {
                    return;
                }
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            throw new AssertionError("timed out");
        } finally {
            waiting.set(false);
            // Joining makes sure this clock thread has stopped before the caller goes on or starts
            // another wait with its own clock thread.
            clock.join();
        }
    }
}
