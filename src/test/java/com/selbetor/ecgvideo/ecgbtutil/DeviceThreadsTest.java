/*
 * Runs the app's Bluetooth bind and stream threads against the EcgDevice configured at the start
 * of each test, and checks what they deliver. Bind threads must post the device serial and store
 * it as the temporary serial. Stream threads must feed frames whose lead II gives back the
 * configured heart rate, along with the configured lead-off flags. Handler messages sit on the
 * main looper and reach messages only when waitFor idles it, while listener callbacks append to
 * frames straight from the device thread.
 */
package com.selbetor.ecgvideo.ecgbtutil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.selbetor.ecgvideo.utils.PreferUtils;
import com.selbetor.stub.device.EcgDevice;
import com.selbetor.stub.device.Waveform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The device threads on the ECG device stand-in, started as the screens start them: binding
 * (ECGBindActivity: classic discovery, then the BLE scan) and measuring (ECGTestActivity: the
 * paired device; BleConnectThread for a BLE device).
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceThreadsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final List<Message> messages = new ArrayList<>();
    /**
     * The handler runs on the main looper, which only delivers queued messages when waitFor idles
     * it from the test thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A copy is kept because the looper recycles the original Message after handleMessage
            // returns, which would clear its what and obj.
            messages.add(Message.obtain(msg));
        }
    };
    /**
     * Synchronized because the device thread appends frames while the test polls the size and bpm
     * copies the list.
     */
    private final List<int[]> frames = Collections.synchronizedList(new ArrayList<>());
    /**
     * Written by the device thread on each frame and read by the test after waitFor, so volatile
     * makes the last array visible.
     */
    private volatile boolean[] leadOffs;

    // Job: bind an ECG device.

    @Test
    public void classicBindReadsTheSerialOfTheDeviceFoundByDiscovery() throws Exception {
        // The device is not paired, so the only way to reach it is the ACTION_FOUND broadcast from
        // discovery.
        EcgDevice.classic("WWKECG", "C12000101");
        // A one-element array lets the anonymous receiver hand the thread it creates back to the
        // test.
        BTBindThread[] bind = new BTBindThread[1];
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if ("ALX SPP".equals(device.getName()) || "WWKECG".equals(device.getName())) {
                    // Discovery is stopped before the bind thread connects. The receiver then
                    // unregisters itself, so a second ACTION_FOUND cannot start another thread.
                    adapter.cancelDiscovery();
                    bind[0] = new BTBindThread(device, handler, (ecg, mode, offs, pace, time) -> { });
                    bind[0].start();
                    context.unregisterReceiver(this);
                }
            }
        }, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        adapter.startDiscovery();

        // Message 980 carries the serial, a space and six colon-separated pairs in the shape of a
        // Bluetooth address.
        Message serial = await(980);
        bind[0].stopBlueTooth();

        assertTrue(((String) serial.obj).matches("C12000101 ..:..:..:..:..:.."));
        assertEquals("C12000101", PreferUtils.getIntance().getTempSerialNo());
    }

    @Test
    public void classicBindFailsOnAnInfoReplyWithoutSerialAndKeepsNoEarlierOne() throws Exception {
        // An earlier serial is preset so the test can show that a failed bind clears it rather
        // than leaving it.
        PreferUtils.getIntance().setTempSerialNo("C12000100");
        // An empty serial makes the info reply carry no serial. paired() puts the device in the
        // bonded set, so bondedEcgDevice finds it without discovery.
        EcgDevice.classic("WWKECG", "").paired();
        new BTBindThread(bondedEcgDevice(), handler, (ecg, mode, offs, pace, time) -> { }).start();

        Message failed = await(997);

        // Message 997 carries the user-facing failure text shown here.
        assertEquals("没有连接成功，请确认电池电量是否充足或者重新打开设备", failed.obj);
        assertEquals("", PreferUtils.getIntance().getTempSerialNo());
    }

    @Test
    public void bleBindReadsTheSerialFromTheNotifications() throws Exception {
        EcgDevice.ble("WWKECGW01", "C12000102");
        // BleBindThread gets no device argument, only the context and handler, so it finds the
        // WWKECGW01 device itself.
        new BleBindThread(app, handler).start();

        Message serial = await(980);

        assertTrue(((String) serial.obj).matches("C12000102 ..:..:..:..:..:.."));
    }

    // Job: measure (live waves, heart rate, lead-off).

    @Test
    public void classicStreamCarriesTheRhythmAndLeadOffFlags() throws Exception {
        // 72 bpm on lead II with lead-off bit 4 set. The device is paired, as bondedEcgDevice
        // requires.
        EcgDevice.classic("ALX SPP", "C12000103").waveform(Waveform.synthetic(72)).leadOff(1 << 4).paired();
        BTConnectStreamThread stream = new BTConnectStreamThread(bondedEcgDevice(), 1, handler,
                (ecg, mode, offs, pace, time) -> {
                    frames.add(ecg);
                    leadOffs = offs;
                });
        stream.start();

        // 1750 frames at 500 Hz is 3.5 s, about four R waves at 72 bpm, enough for bpm to measure
        // three intervals.
        waitFor(() -> frames.size() >= 1750);
        stream.stopBlueTooth();
        // Joining for up to 2 s lets the thread finish before leadOffs and messages are checked.
        stream.join(2000);

        assertEquals(72, bpm(), 2);
        // The classic listener reports nine lead-off flags, and bit 4 of the device mask must
        // appear at index 4.
        boolean[] off = new boolean[9];
        off[4] = true;
        assertArrayEquals(off, leadOffs);
        assertEquals("C12000103", PreferUtils.getIntance().getTempSerialNo());
        // The first three handler messages must arrive in exactly this order: 996, 1000, then 990.
        assertEquals(996, messages.get(0).what);
        assertEquals(1000, messages.get(1).what);
        assertEquals(990, messages.get(2).what);
    }

    @Test
    public void bleStreamCarriesTheRhythmAndLeadOffFlags() throws Exception {
        EcgDevice.ble("WWKECGW01", "C12000104").waveform(Waveform.synthetic(90)).leadOff(1 << 2);
        // The BLE listener has a different shape, with no mode, pace or time, and a status
        // argument instead.
        BleConnectThread stream = new BleConnectThread(app, handler, (ecg, offs, status) -> {
            frames.add(ecg);
            leadOffs = offs;
        });
        stream.start();

        waitFor(() -> frames.size() >= 1750);
        stream.stopBleData();

        assertEquals(90, bpm(), 2);
        // The BLE path reports ten flags rather than nine, and bit 2 maps to index 2.
        boolean[] off = new boolean[10];
        off[2] = true;
        assertArrayEquals(off, leadOffs);
        assertEquals(800, messages.get(0).what);
        assertEquals(1000, messages.get(1).what);
        assertEquals(801, messages.get(2).what);
    }

    /** The first paired device with the device's name, as ECGTestActivity picks it. */
    private static BluetoothDevice bondedEcgDevice() {
        // The first bonded device with either accepted name is returned, so with several matches
        // the set's iteration order decides.
        for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            if ("ALX SPP".equals(device.getName()) || "WWKECG".equals(device.getName())) {
                return device;
            }
        }
        throw new AssertionError("no paired ECG device");
    }

    /** Heart rate from the R waves of lead II: upward crossings of half its peak. */
    private double bpm() {
        // The snapshot is taken under the list's lock, so the device thread's appends cannot
        // change it while it is scanned.
        int[][] f;
        synchronized (frames) {
            f = frames.toArray(new int[0][]);
        }
        int max = 0;
        for (int[] frame : f) {
            // Column 1 of each frame is lead II. Its maximum sets the half-peak threshold used for
            // detecting beats.
            max = Math.max(max, frame[1]);
        }
        int first = -1;
        int last = -1;
        int beats = 0;
        for (int i = 1; i < f.length; i++) {
            // A beat is an upward crossing of half the peak. Crossings within 100 frames (200 ms
            // at 500 Hz) of the previous beat are ignored, so noise on one R wave counts once.
            if (f[i][1] >= max / 2 && f[i - 1][1] < max / 2 && (last < 0 || i - last > 100)) {
                first = first < 0 ? i : first;
                last = i;
                beats++;
            }
        }
        // Beats at frames 10, 427, 843 and 1260 give 3 intervals over 1250 frames, so 60 × 500 × 3
        // / 1250 = 72 bpm. A single beat would divide 0 by 0.
        return 60.0 * 500 * (beats - 1) / (last - first);
    }

    private Message await(int what) throws InterruptedException {
        // Returns the first message with that code once any has arrived, or fails through
        // waitFor's timeout.
        waitFor(() -> messages.stream().anyMatch(m -> m.what == what));
        return messages.stream().filter(m -> m.what == what).findFirst().get();
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of a 10 ms sleep plus 10 ms of main-looper time, about 10 s, before
        // the final assert fails the test.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(condition.getAsBoolean());
    }
}
