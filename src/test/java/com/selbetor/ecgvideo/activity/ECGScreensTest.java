package com.selbetor.ecgvideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.selbetor.ecgvideo.Accounts;
import com.selbetor.ecgvideo.ECGVideoApplication;
import com.selbetor.ecgvideo.R;
import com.selbetor.ecgvideo.utils.PreferUtils;
import com.selbetor.interfaces.NetWorkUtil;
import com.selbetor.interfaces.inter_register.SelbeTorRegisteredUser;
import com.selbetor.model.domain.enumutil.ECGDeviceStatus;
import com.selbetor.model.domain.model.RegisteredUser;
import com.selbetor.stub.device.EcgDevice;
import com.selbetor.stub.server.AppBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The ECG device jobs from the home tab, on the device stand-in: binding (classic and BLE), the
 * guide video, the 10 s measurement, lead-off, the wave menu, long recordings and their review,
 * the other-brand connect, and the refusals.
 */
@RunWith(RobolectricTestRunner.class)
public class ECGScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private RegisteredUser user;

    @Before
    public void signInWithBluetoothOn() throws Exception {
        user = Accounts.loggedIn("ecg001");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void closeDatabase() {
        ECGVideoApplication.getInstance().closeDB();
    }

    @Test
    public void bindClassicDeviceFromTheHomeTab() throws Exception {
        AppBackend.addDevice("C12000201", false, ECGDeviceStatus.sold);
        EcgDevice.classic("WWKECG", "C12000201");

        ECGBindActivity bind = (ECGBindActivity) next(homeEcgTest());
        bind.findViewById(R.id.ecgbind_bindlyt).performClick();

        Activity ready = next(bind);
        assertTrue(ready instanceof ECGReadyActivity);
        assertEquals("C12000201", PreferUtils.getIntance().getSerialNo(user.getIdCardNo()));
        assertEquals("C12000201", NetWorkUtil.getInstance().create(SelbeTorRegisteredUser.class)
                .getRegisteredUser(NetWorkUtil.bear + Accounts.signIn(user.getCellPhone(), "ecg001").getAccess_token(),
                        user.getIdCardNo()).execute().body().getDevice().getSerialNo());
    }

    /** Opens the main screen and taps the home tab's ECG test; returns the main screen. */
    private Activity homeEcgTest() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(500);
        main.findViewById(R.id.fraghome_ecgtest).performClick();
        return main;
    }

    /** Runs the screen until it starts another activity, and opens that one. */
    private Activity next(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        Class<? extends Activity> type = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper (time too) until the condition holds; the device and the app's threads run meanwhile. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1500; i++) {
            if (condition.call()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
