package com.galmenix.android.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.galmenix.android.sdk.base.net.HHNetErrorHelper;
import com.galmenix.android.sdk.base.user.Caches;
import com.galmenix.android.sdk.base.utils.Maps;
import com.galmenix.android.sdk.config.HHConfig;
import com.galmenix.android.sdk.config.HHSDKOptions;
import com.galmenix.android.sdk.core.open.HHNetFetch;
import com.galmenix.android.sdk.listener.HHLoginListener;
import com.galmenix.android.sdk.module.call.HHCall;
import com.galmenix.android.sdk.module.init.InitLoader;
import com.galmenix.android.sdk.module.user.HHNIMAccount;
import com.galmenix.android.sdk.module.user.HHUser;
import com.galmenix.android.sdk.module.user.UserCache;
import com.galmenix.android.sdk.module.user.UserInfoConfig;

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
        if (listener == null) return;
        if (success) listener.onSuccess();
        else listener.onError(msg);
    }

    public static boolean isLoggedIn(Context context) {
        return Caches.checkLogin(context) && !HHNIMAccount.isUnLogin();
    }

    public static void logOut(Context context) {
        HHNIMAccount.getInstance().loginOut(context);
        UserCache.clear(context);
        Caches.setUserToken(context, null);
    }

    /** {@link #isLoggedIn} under its older name. */
    public static boolean isLogined(Context context) {
        return isLoggedIn(context);
    }

    /** {@link #logOut} under its older name. */
    public static void loginOut(Context context) {
        logOut(context);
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
