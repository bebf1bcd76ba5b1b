package com.selbetor.ecgvideo;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/** The stack of the app's open screens, to close them all at logout or exit. */
public class AppManager {
    private static final AppManager instance = new AppManager();
    private final Stack<Activity> activityStack = new Stack<>();

    public static AppManager getAppManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    public void finishAllActivity() {
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityStack.clear();
    }

    /** Closes every screen and so leaves the app. */
    public void AppExit(Activity context) {
        finishAllActivity();
        context.finish();
    }
}
