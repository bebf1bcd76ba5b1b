package com.galmenix.android.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.galmenix.android.sdk.base.net.HHNetErrorHelper;
import com.galmenix.android.sdk.base.user.Caches;
import com.galmenix.android.sdk.base.utils.Maps;
import com.galmenix.android.sdk.config.HHConfig;
import com.galmenix.android.sdk.config.HHSDKOptions;
import com.galmenix.android.sdk.core.open.HHNetFetch;
import com.galmenix.android.sdk.listener.HHCallListener;
import com.galmenix.android.sdk.listener.HHLoginListener;
import com.galmenix.android.sdk.model.HHDoctorInfo;
import com.galmenix.android.sdk.module.call.CallType;
import com.galmenix.android.sdk.module.call.HHCall;
import com.galmenix.android.sdk.module.init.InitLoader;
import com.galmenix.android.sdk.module.user.HHNIMAccount;
import com.galmenix.android.sdk.module.user.HHUser;
import com.galmenix.android.sdk.module.user.UserCache;
import com.galmenix.android.sdk.module.user.UserInfoConfig;
import com.galmenix.android.sdk.module.video.avchat.AvChatNotification;
import com.galmenix.android.sdk.module.video.avchat.HHAvChatAct;
import com.galmenix.android.sdk.module.video.avchat.ObserveIncoming;
import com.galmenix.android.sdk.module.video.avchat.data.CallConfig;
import com.galmenix.android.sdk.video.multi.entity.HHInviteUser;

import java.util.HashMap;

/**
 * The video-doctor SDK's entry, as the app calls it.
 */
public class HHDoctor {

    private static final java.util.Set<Activity> sLaunching = new java.util.HashSet<>();

    /**
     * Takes the host's options into the SDK's configuration; called once from the Application.
     */
    public static void init(Context context, HHSDKOptions options) {
        HHConfig.init(context, options);
        if (context.getApplicationContext() instanceof Application) {
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new ActivityCounter());
        }
    }

    /**
     * Logs the host's user into the SDK: the SDK server gives the user for the token, and the
     * user's NIM account is logged in (InitLoader).
     */
    public static void login(Context context, String userToken, HHLoginListener listener) {
        Context app = context.getApplicationContext();
        Caches.setUserToken(app, userToken);
        HHNetFetch.request(app, new UserInfoConfig(Maps.of("userToken", userToken)), (HHUser user) -> {
            if (user == null) {
                loginResult(app, listener, false, "");
                return;
            }
            UserCache.saveUser(user, app);
            new InitLoader(app, (result, msg) -> loginResult(app, listener, result, msg)).load();
        }, error -> loginResult(app, listener, false, HHNetErrorHelper.getMessage(app, error)));
    }

    private static void loginResult(Context context, HHLoginListener listener, boolean success, String msg) {
        if (!success) logOut(context);
        else ObserveIncoming.getInstance(context).register(true);
        if (listener == null) return;
        if (success) listener.onSuccess();
        else listener.onError(msg);
    }

    public static boolean isLoggedIn(Context context) {
        return Caches.checkLogin(context) && !HHNIMAccount.isUnLogin();
    }

    public static void logOut(Context context) {
        ObserveIncoming.getInstance(context).register(false);
        HHNIMAccount.getInstance().loginOut(context);
        UserCache.clear(context);
        Caches.setUserToken(context, null);
    }

    /**
     * Calls a doctor for the user with this token: the user is logged in, the listener hears the
     * call's course, and the SDK server assigns a free doctor (the call screen calls the doctor) or
     * queues the user (the screen waits in line). A failed login fails with -5, a refused request
     * with -7.
     */
    public static void call(Context context, String userToken, HHCallListener listener) {
        AvChatNotification.addListener(listener);
        Context app = context.getApplicationContext();
        login(app, userToken, new HHLoginListener() {
            @Override
            public void onSuccess() {
                requestCall(app, Maps.of("type", CallType.all.getCode()));
            }

            @Override
            public void onError(String error) {
                errorTips(app, error);
                AvChatNotification.onFail(-5);
            }
        });
    }

    /** Calls a doctor for the logged-in user, with another user invited into the call. */
    public static void multiCall(Context context, CallType type, HHInviteUser user) {
        requestCall(context.getApplicationContext(), Maps.of("type", type.getCode(), "inviteUserToken", user.userToken,
                "inviteName", user.nickName, "invitePhoto", user.photoUrl));
    }

    private static void requestCall(Context app, HashMap<String, Object> params) {
        HHNetFetch.request(app, new CallConfig("/call/create", params, CallOrder.class), (CallOrder order) -> {
            if (order.doctor != null) HHAvChatAct.call(app, order.orderId, order.doctor);
            else HHAvChatAct.lineUp(app, order.orderId);
        }, error -> {
            errorTips(app, HHNetErrorHelper.getMessage(app, error));
            AvChatNotification.onFail(-7);
        });
    }

    private static void errorTips(Context context, String message) {
        if (message != null && !message.isEmpty()) Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** The server's answer to a call: the order, and its doctor unless the user is queued. */
    private static class CallOrder {
        String orderId;
        HHDoctorInfo doctor;
    }

    /** Whether an activity of the app is being started (created, not yet shown). */
    public static boolean isMainTaskLaunching() {
        return !sLaunching.isEmpty();
    }

    /** Enters the waiting room of a booked expert consultation (the card's "wait" button). */
    public static void wait(Context context, String orderId) {
        HHCall.create(context).waitExpert(orderId);
    }

    private static class ActivityCounter implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            sLaunching.add(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            sLaunching.remove(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            sLaunching.remove(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
