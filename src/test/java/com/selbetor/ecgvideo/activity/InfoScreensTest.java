/*
 * Checks the screens that only show data: the web-page screen for fixed pages, the health store
 * and video guides, the device screen, the message notification settings, and the video-guide
 * list. The web helper builds HTMLActivity from a caller's intent, and loaded fetches the URL the
 * web view last loaded, so page content is compared with what the server returns. Tests that need
 * the server start BackendServer first and point CommUtils at it.
 */
package com.selbetor.ecgvideo.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selbetor.ecgvideo.Accounts;
import com.selbetor.ecgvideo.ECGVideoApplication;
import com.selbetor.ecgvideo.R;
import com.selbetor.ecgvideo.utils.CommUtils;
import com.selbetor.ecgvideo.utils.PreferUtils;
import com.selbetor.stub.server.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Screens that show what the app holds: web pages, the device, message settings, video guides. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    /**
     * Closes the app's database after each test.
     */
    @After
    public void closeDatabase() {
        ECGVideoApplication.getInstance().closeDB();
    }

    /**
     * setClass changes the caller's intent in place, keeping its extras, so an intent another
     * screen started can be opened directly.
     */
    private static HTMLActivity web(Intent extras) {
        return Robolectric.buildActivity(HTMLActivity.class,
                extras.setClass(ECGVideoApplication.getInstance(), HTMLActivity.class)).setup().get();
    }

    /** The page that the screen's web view loaded, as the server answers it. */
    private static byte[] loaded(HTMLActivity page) throws Exception {
        // Robolectric's web view records the URL without loading it, so the page is fetched from
        // that URL here.
        return new URL(shadowOf((WebView) page.findViewById(R.id.html_webview)).getLastLoadedUrl()).openStream().readAllBytes();
    }

    @Test
    public void webPagesShowTheirTitleAndTheServersPage() throws Exception {
        BackendServer.start();
        // The fixed pages are built from CommUtils.html_url, now the test server.
        CommUtils.html_url = BackendServer.URL;
        String[][] pages = {{"help", "帮助"}, {"agree", "服务协议"}, {"private_agree", "隐私协议"}};
        for (String[] page : pages) {
            // Each pair is the title key passed in and the title the screen shows; the served page
            // must carry the same title.
            HTMLActivity shown = web(new Intent().putExtra("title", page[0]));
            assertEquals(page[1], ((TextView) shown.findViewById(R.id.title_name)).getText().toString());
            assertTrue(new String(loaded(shown), StandardCharsets.UTF_8).contains("<title>" + page[1] + "</title>"));
        }

        HTMLActivity store = web(new Intent().putExtra("title", "health_store").putExtra("url", BackendServer.URL + "store/?token=by-1"));
        // The health-store page hides the screen's own title bar.
        assertEquals(View.GONE, store.findViewById(R.id.html_title_layout).getVisibility());
        assertTrue(new String(loaded(store), StandardCharsets.UTF_8).contains("<title>健康商城</title>"));
    }

    @Test
    public void deviceScreenShowsTheBoundSerialOrSaysThereIsNone() {
        PreferUtils.getIntance().setIdCardNo("110101198001010010");
        // An empty serial counts as no device bound; the screen then shows a dialog instead of the
        // serial.
        PreferUtils.getIntance().setSerialNo("110101198001010010", "");
        Robolectric.buildActivity(DeviceActivity.class).setup();
        assertEquals("您还未绑定设备", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Once a serial is stored under the same ID card, a new device screen shows it in its
        // text.
        PreferUtils.getIntance().setSerialNo("110101198001010010", "C12000001");
        DeviceActivity activity = Robolectric.buildActivity(DeviceActivity.class).setup().get();
        assertEquals("设备序列号：C12000001", ((TextView) activity.findViewById(R.id.device_serialno)).getText().toString());
    }

    @Test
    public void messageSettingsHideSoundAndVibrateWhileNotificationsAreOff() {
        // Starts with notifications on, so the first click turns them off.
        PreferUtils.getIntance().setSettingMsgNotification(true);
        EMSetActivity activity = Robolectric.buildActivity(EMSetActivity.class).setup().get();
        // Turning notifications off hides the sound option as INVISIBLE, not GONE.
        activity.findViewById(R.id.emset_notice).performClick();
        assertFalse(PreferUtils.getIntance().getSettingMsgNotification());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.emset_sound).getVisibility());

        // Read before toggling, so the check holds whatever the stored sound setting was.
        boolean sound = PreferUtils.getIntance().getSettingMsgSound();
        // Turns notifications back on, so the sound option can be clicked again.
        activity.findViewById(R.id.emset_notice).performClick();
        activity.findViewById(R.id.emset_sound).performClick();
        assertEquals(!sound, PreferUtils.getIntance().getSettingMsgSound());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emset_vibrate).getVisibility());
    }

    @Test
    public void videoGuideListsTheServersTutorialsAndOpensOne() throws Exception {
        BackendServer.start();
        VideoGuideActivity activity = Robolectric.buildActivity(VideoGuideActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.video_guide_recycle);
        // The list fills from the server asynchronously; the wait ends when the adapter has items.
        Accounts.waitFor(() -> list.getAdapter().getItemCount() > 0);
        // A RecyclerView creates child views only when laid out, so it is measured and laid out at
        // 720 by 1280 before reading child 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        assertEquals("如何佩戴心电设备", ((TextView) list.getChildAt(0).findViewById(R.id.item_video_guide_detail)).getText().toString());

        // Clicking the first tutorial starts HTMLActivity with the "video" title and the
        // tutorial's name.
        list.getChildAt(0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(HTMLActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("video", opened.getStringExtra("title"));
        assertEquals("如何佩戴心电设备", opened.getStringExtra("name"));
        HTMLActivity video = web(opened);
        // The video page's URL must serve the same bytes as the packaged device2anim2.mp4 asset.
        assertArrayEquals(video.getAssets().open("device2anim2.mp4").readAllBytes(), loaded(video));
    }
}
