/*
 * Checks that StatusBarUtil sets bar colours and system UI flags on an activity's window, adding
 * to flags already set instead of replacing them all, and that ResUtils resolves app strings.
 */
package com.selbetor.model.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;

import com.selbetor.ecgvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatusBarUtilTest {

    /**
     * These are the layout flags expected after a translucent call; a later non-translucent call
     * leaves them in place.
     */
    private static final int LAYOUT = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

    private static int flags(Activity activity) {
        return activity.getWindow().getDecorView().getSystemUiVisibility();
    }

    @Test
    public void statusBarSetsColourAndContentFlagsAndKeepsEarlierLayoutFlags() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The translucent-status flag set beforehand has to be cleared, because while it is set
        // the window does not show the status bar colour.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        StatusBarUtil.INSTANCE.setStatusBar(activity, true, Color.RED, true);

        assertEquals(Color.RED, activity.getWindow().getStatusBarColor());
        int attrs = activity.getWindow().getAttributes().flags;
        assertTrue((attrs & WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) != 0);
        assertEquals(0, attrs & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | LAYOUT, flags(activity));

        // Light content clears the dark-icon flag; a non-translucent call leaves the layout flags.
        StatusBarUtil.INSTANCE.setStatusBar(activity, false, Color.BLUE, false);
        assertEquals(LAYOUT, flags(activity));
        assertEquals(Color.BLUE, activity.getWindow().getStatusBarColor());
    }

    @Test
    public void navigationBarKeepsTheStatusBarFlags() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The status bar is set first with dark icons, so the navigation call can be checked for
        // keeping them.
        StatusBarUtil.INSTANCE.setStatusBar(activity, true, Color.WHITE, false);

        StatusBarUtil.INSTANCE.setNavigationBar(activity, true, Color.BLACK, true);

        // A translucent navigation call adds dark navigation icons and hides the navigation bar,
        // on top of the status-bar flags.
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | LAYOUT, flags(activity));
        assertEquals(Color.BLACK, activity.getWindow().getNavigationBarColor());

        // Turning dark navigation icons off clears only that flag; the hide-navigation and layout
        // flags stay.
        StatusBarUtil.INSTANCE.setNavigationBar(activity, false, Color.BLACK, false);
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | LAYOUT,
                flags(activity));
    }

    @Test
    public void resourcesResolveThroughTheApplicationFoundByAppGlobals() {
        // The string is read without passing a context, so it resolves through the running
        // application.
        assertEquals("心电视频", ResUtils.INSTANCE.getString(R.string.app_name));
    }
}
