package com.selbetor.stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galmenix.android.sdk.config.HHConfig;
import com.selbetor.ecgvideo.utils.CommUtils;
import com.selbetor.stub.server.AppBackend;
import com.selbetor.stub.server.BackendServer;
import com.selbetor.stub.server.SdkBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: the app's host here. Starts the backend stand-in, boots the app from its manifest
 * (Robolectric creates its Application), launches the manifest's launcher activity, lets its timers
 * run and follows each activity it opens; for each screen it prints the name and the visible texts
 * and saves a screenshot under target/screens/. Where a screen waits for a user, it acts as one:
 * it skips the first-use guide and registers an account through the app, which then starts again
 * and reaches the main screen. Run with {@code mvn -B test -Dtest=AppStart} (not part of the
 * normal tests).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    private static final int MAX_SCREENS = 10;
    private final File screens = new File(System.getProperty("user.dir"), "target/screens");
    private static final String PHONE = "13800138000";
    private static final String ID_CARD = "110101198001010010";
    private int shown;
    private boolean registered;

    @Test
    public void start() throws Exception {
        BackendServer.start();
        // the app's host settings point at the stand-in before the first screen starts
        CommUtils.nalon_url = BackendServer.URL + "nalon/";
        CommUtils.hh_url = BackendServer.URL + "hh/";
        CommUtils.time_url = BackendServer.URL + "time";
        CommUtils.ecg_send_hhhost = BackendServer.URL.substring(0, BackendServer.URL.length() - 1);
        CommUtils.by_h5_store = BackendServer.URL + "store/";
        CommUtils.html_url = BackendServer.URL;
        HHConfig.serverHost = SdkBackend.URL;
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("[start] app " + app.getClass().getName() + ", server " + BackendServer.URL);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        if (found.isEmpty()) {
            System.out.println("[start] the manifest names no launcher activity");
            return;
        }
        launch.setClassName(app, found.get(0).activityInfo.name);
        Intent next = launch;
        while (next != null && shown < MAX_SCREENS) {
            Activity activity = open(next);
            if (activity == null) {
                return;
            }
            next = follow(activity);
        }
    }

    /** Creates, starts and shows the activity the intent names; null when it isn't in the build. */
    private Activity open(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        Class<? extends Activity> type;
        try {
            type = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("[start] " + name + " is not in the build yet: the start stops here");
            return null;
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the screen's timers and threads; returns the next activity it opens, or null. */
    private Intent follow(Activity activity) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        boolean tapped = false;
        while (true) {
            for (int i = 0; i < 30; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                Thread.sleep(20);
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    if (!tapped) {
                        show(activity);
                    }
                    return next;
                }
            }
            if (tapped) {
                return null;
            }
            show(activity);
            if (!userStep(activity)) {
                return null;
            }
            tapped = true;
        }
    }

    /**
     * What a user does where a screen waits for one: skips the first-use guide, and registers an
     * account through the app (from the login screen to the register screen, with the SMS code the
     * server stand-in sent), so that the app starts again and reaches the main screen. False when
     * there is nothing to do here.
     */
    private boolean userStep(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        switch (activity.getClass().getSimpleName()) {
            case "GuideActivity":
                return tap(root, "跳过");
            case "LoginActivity":
                return !registered && tap(root, "注册新用户");
            case "RegisterActivity":
                if (registered) {
                    return false;
                }
                registered = true;
                type(activity, "register_name", "张三");
                type(activity, "register_idcardno", ID_CARD);
                type(activity, "register_phonenum", PHONE);
                tap(root, "获取验证码");
                for (int i = 0; i < 100 && AppBackend.lastSmsCode(PHONE) == null; i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(20);
                }
                type(activity, "register_vericode", AppBackend.lastSmsCode(PHONE));
                ((CheckBox) activity.findViewById(id(activity, "register_agree_cb"))).setChecked(true);
                System.out.println("[start] types 张三, " + ID_CARD + ", " + PHONE + " and the SMS code");
                return tap(root, "注册");
            default:
                return false;
        }
    }

    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private static void type(Activity activity, String name, String text) {
        ((EditText) activity.findViewById(id(activity, name))).setText(text);
    }

    private static boolean tap(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            return false;
        }
        System.out.println("[start] taps " + text);
        view.performClick();
        return true;
    }

    private void show(Activity activity) throws Exception {
        shown++;
        System.out.println("[screen " + shown + "] " + activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && ownedBy(dialog, activity)) {
            texts.add("(dialog)");
            collect(dialog.getWindow().getDecorView(), texts);
        }
        for (String t : texts) {
            System.out.println("    " + t);
        }
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        screens.mkdirs();
        File file = new File(screens, String.format("%02d_%s.png", shown, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("    screenshot " + file);
    }

    private static boolean ownedBy(Dialog dialog, Activity activity) {
        Context context = dialog.getContext();
        while (context != activity && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context == activity;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText().length() > 0 || !(view instanceof EditText) ? tv.getText() : tv.getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
