package com.galmenix.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.galmenix.android.sdk.config.HHConfig;
import com.galmenix.android.sdk.config.HHSDKOptions;
import com.galmenix.android.sdk.listener.HHLoginListener;
import com.selbetor.stub.server.BackendServer;
import com.selbetor.stub.server.SdkBackend;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Starts the server stand-in, inits the SDK as the app does, and logs a fresh user in. */
public final class SdkTestSupport {

    private static int users;

    private SdkTestSupport() {
    }

    public static Context init() {
        BackendServer.start();
        Context context = RuntimeEnvironment.getApplication();
        HHDoctor.init(context, new HHSDKOptions("test-product"));
        HHConfig.serverHost = SdkBackend.URL;
        return context;
    }

    /** A new user on the server, logged into the SDK; returns its token. */
    public static String loginNewUser(String name) {
        Context context = init();
        String token = "token-" + (++users) + "-" + System.nanoTime();
        SdkBackend.register(token, name);
        AtomicReference<String> result = new AtomicReference<>();
        HHDoctor.login(context, token, new HHLoginListener() {
            @Override
            public void onSuccess() {
                result.set("ok");
            }

            @Override
            public void onError(String error) {
                result.set("error " + error);
            }
        });
        waitFor(() -> result.get() != null);
        assertEquals("ok", result.get());
        return token;
    }

    /** Runs the main looper (and its timers) until the condition holds, for at most 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not met in time");
    }
}
