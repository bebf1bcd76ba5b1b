/*
 * Covers the SDK login lifecycle against the test backend that SdkTestSupport starts: a registered
 * user's token logs into both the server and the NIM client, logOut undoes both, and an unknown
 * token reports the server's message through onError without logging in.
 */
package com.galmenix.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galmenix.android.sdk.listener.HHLoginListener;
import com.netease.nimlib.sdk.NIMClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class HHDoctorTest {

    @Test
    public void loginWithTheUsersTokenLogsIntoServerAndNimAndLogOutEndsIt() {
        // loginNewUser already asserts success, so the checks below only test the state it leaves.
        SdkTestSupport.loginNewUser("张三");
        Context context = SdkTestSupport.init();
        assertTrue(HHDoctor.isLoggedIn(context));
        assertTrue(NIMClient.isNotificationOn());

        HHDoctor.logOut(context);
        assertFalse(HHDoctor.isLoggedIn(context));
        assertTrue(NIMClient.getStatus().shouldReLogin());
    }

    @Test
    public void aTokenTheServerDoesNotKnowReportsItsErrorAndStaysLoggedOut() {
        Context context = SdkTestSupport.init();
        // The listener can fire on a later looper turn, so the outcome goes into an
        // AtomicReference for waitFor; onSuccess stores a marker so an unexpected success still
        // ends the wait and fails the equality check.
        AtomicReference<String> error = new AtomicReference<>();
        HHDoctor.login(context, "no-such-token", new HHLoginListener() {
            @Override
            public void onSuccess() {
                error.set("success");
            }

            @Override
            public void onError(String message) {
                error.set(message);
            }
        });
        SdkTestSupport.waitFor(() -> error.get() != null);
        assertEquals("用户不存在或登录已失效", error.get());
        assertFalse(HHDoctor.isLoggedIn(context));
    }
}
