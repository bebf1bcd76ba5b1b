package com.selbetor.ecgvideo.activity;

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
import com.selbetor.ecgvideo.utils.PreferUtils;
import com.selbetor.stub.server.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Screens that show what the app holds: web pages, the device, message settings, video guides. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    @After
    public void closeDatabase() {
        ECGVideoApplication.getInstance().closeDB();
    }

    private static HTMLActivity web(Intent extras) {
        return Robolectric.buildActivity(HTMLActivity.class,
                extras.setClass(ECGVideoApplication.getInstance(), HTMLActivity.class)).setup().get();
    }

    @Test
    public void webPagesShowTheirTitleAndAddress() {
        HTMLActivity agreement = web(new Intent().putExtra("title", "agree"));
        assertEquals("服务协议", ((TextView) agreement.findViewById(R.id.title_name)).getText().toString());
        assertEquals("http://api.service.example:9090/reg/instantCardic/jsxd_agreement.html",
                shadowOf((WebView) agreement.findViewById(R.id.html_webview)).getLastLoadedUrl());

        HTMLActivity store = web(new Intent().putExtra("title", "health_store").putExtra("url", BackendServer.URL + "store"));
        assertEquals(View.GONE, store.findViewById(R.id.html_title_layout).getVisibility());
        assertEquals(BackendServer.URL + "store", shadowOf((WebView) store.findViewById(R.id.html_webview)).getLastLoadedUrl());
    }

    @Test
    public void deviceScreenShowsTheBoundSerialOrSaysThereIsNone() {
        PreferUtils.getIntance().setIdCardNo("110101198001010010");
        PreferUtils.getIntance().setSerialNo("110101198001010010", "");
        Robolectric.buildActivity(DeviceActivity.class).setup();
        assertEquals("您还未绑定设备", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        PreferUtils.getIntance().setSerialNo("110101198001010010", "C12000001");
        DeviceActivity activity = Robolectric.buildActivity(DeviceActivity.class).setup().get();
        assertEquals("设备序列号：C12000001", ((TextView) activity.findViewById(R.id.device_serialno)).getText().toString());
    }

    @Test
    public void messageSettingsHideSoundAndVibrateWhileNotificationsAreOff() {
        PreferUtils.getIntance().setSettingMsgNotification(true);
        EMSetActivity activity = Robolectric.buildActivity(EMSetActivity.class).setup().get();
        activity.findViewById(R.id.emset_notice).performClick();
        assertFalse(PreferUtils.getIntance().getSettingMsgNotification());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.emset_sound).getVisibility());

        boolean sound = PreferUtils.getIntance().getSettingMsgSound();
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
        Accounts.waitFor(() -> list.getAdapter().getItemCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        assertEquals("如何佩戴心电设备", ((TextView) list.getChildAt(0).findViewById(R.id.item_video_guide_detail)).getText().toString());

        list.getChildAt(0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(HTMLActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("video", opened.getStringExtra("title"));
        assertEquals("如何佩戴心电设备", opened.getStringExtra("name"));
        assertTrue(opened.getStringExtra("url").startsWith(BackendServer.URL));
    }
}
