/*
 * Exercises the main screen's home and my tabs, the message list, and the about screen's WeChat
 * share. The push helper sends a notification message through EMClient as JSON, and the badge and
 * message-list tests read it back from the screen and AppNotificationMessageDao. The opened helper
 * drains the application's started-activity queue until the wanted screen appears, so screens
 * started earlier, or started asynchronously, do not break the check. Each test logs in its own
 * account through Accounts, and the database is closed after each.
 */
package com.selbetor.ecgvideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selbetor.ecgvideo.Accounts;
import com.selbetor.ecgvideo.ECGVideoApplication;
import com.selbetor.ecgvideo.R;
import com.selbetor.ecgvideo.dao.AppNotificationMessageDao;
import com.selbetor.ecgvideo.dao.PatientDao;
import com.selbetor.ecgvideo.utils.CommUtils;
import com.selbetor.ecgvideo.utils.PreferUtils;
import com.selbetor.interfaces.NetWorkUtil;
import com.selbetor.interfaces.inter_third.SelbeTorHHAccount;
import com.selbetor.model.domain.enumutil.Gender;
import com.selbetor.model.domain.model.AppNotificationMessage;
import com.selbetor.model.domain.model.Patient;
import com.selbetor.model.domain.model.RegisteredUser;
import com.selbetor.model.util.DateUtils;
import com.selbetor.stub.server.AppBackend;
import com.selbetor.stub.server.BackendServer;
import com.hyphenate.chat.EMClient;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;

/** The home tab (member switch, message badge, health store, video guide), the message list, the my tab and about. */
@RunWith(RobolectricTestRunner.class)
public class HomeAndMyTabsTest {

    /**
     * Closes the app's database, so the next test's account opens its own.
     */
    @After
    public void closeDatabase() {
        ECGVideoApplication.getInstance().closeDB();
    }

    /**
     * The member is saved only to the local PatientDao for the user, which is where the home tab's
     * member popup reads from.
     */
    @Test
    public void homeTabSwitchesTheMeasuredMember() throws Exception {
        RegisteredUser user = Accounts.loggedIn("home01");
        Patient member = new Patient();
        member.setIdCardNo(Accounts.newPhoneAndIdCard()[1]);
        member.setName("王五");
        member.setNickName("爸爸");
        member.setGender(Gender.male);
        PatientDao.getInstance(user.getIdCardNo()).savePatient(member);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fraghome_titlname_layout).performClick();
        // The title click shows a PopupWindow; Robolectric's application shadow returns the one
        // most recently shown.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = pop.getContentView().findViewById(R.id.pop_lv);
        for (int i = 0; i < list.getCount(); i++) {
            // The member's row is found by ID card because its position depends on the list's
            // order.
            if (member.getIdCardNo().equals(((Patient) list.getItemAtPosition(i)).getIdCardNo())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        assertEquals("爸爸", ((TextView) main.findViewById(R.id.fraghome_title_name)).getText().toString());
        // The switch is stored in preferences under the holder's ID card, besides changing the
        // title to the member's nickname.
        assertEquals(member.getIdCardNo(), PreferUtils.getIntance().getSelectedPatid(user.getIdCardNo()));
        assertFalse(pop.isShowing());
    }

    @Test
    public void aPushedMessageShowsOnTheHomeBadgeWhichOpensTheMessageList() throws Exception {
        Accounts.loggedIn("home02");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView badge = main.findViewById(R.id.fraghome_msg_unread_num);
        assertEquals(View.GONE, badge.getVisibility());
        // One pushed message should give an unread count of 1 on the badge, which was GONE with no
        // messages.
        push("Renew_DTP_Service_Msg", "续费成功");
        // The badge updates through the main looper, so the queue is run before checking it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        main.findViewById(R.id.fraghome_msg_layout).performClick();
        // The message layout's click starts MessageListActivity, possibly asynchronously, hence
        // the waiting helper.
        assertEquals(MessageListActivity.class.getName(), opened(MessageListActivity.class).getComponent().getClassName());
    }

    @Test
    public void theMessageListShowsAPushedMessageAndMarksItRead() throws Exception {
        RegisteredUser user = Accounts.loggedIn("msg001");
        // Pushing stores the message as unread in the user's message DAO.
        push("Purchase_DTP_Service_Msg", "购买成功，服务已开通");
        assertEquals(1, AppNotificationMessageDao.getAppInstance(user.getIdCardNo()).getUnreadMsgCount());
        MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        ListView view = list.findViewById(R.id.message_list);
        View row = view.getAdapter().getView(0, null, view);
        assertEquals("视频医生服务 购买结果通知", ((TextView) row.findViewById(R.id.message_item_title)).getText().toString());
        // The content joins the msgComment from push ("P-7") after the order label, two line
        // breaks, then the message text.
        assertEquals("订单编号：P-7\n\n购买成功，服务已开通", ((TextView) row.findViewById(R.id.message_item_content)).getText().toString());
        // Opening the list marks its messages read, bringing the unread count from 1 to 0.
        assertEquals(0, AppNotificationMessageDao.getAppInstance(user.getIdCardNo()).getUnreadMsgCount());
    }

    @Test
    public void healthStoreOpensTheStorePageWithTheServersTokenAndTheVideoGuideOpens() throws Exception {
        Accounts.loggedIn("home03");
        // Points the store at the test server, so the URL the screen builds starts with
        // BackendServer.URL plus "store/".
        CommUtils.by_h5_store = BackendServer.URL + "store/";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fraghome_h5store).performClick();
        Intent store = opened(HTMLActivity.class);
        assertEquals("health_store", store.getStringExtra("title"));
        // The token in the URL comes from the server, so only its prefix is checked.
        assertTrue(store.getStringExtra("url"), store.getStringExtra("url").startsWith(BackendServer.URL + "store/?cooperation_id=5wehealth&token=by-"));

        main.findViewById(R.id.fraghome_videoguide).performClick();
        opened(VideoGuideActivity.class);
    }

    /**
     * Checks the my tab's phone and its menu entries, then buys the video-doctor service and
     * checks the dates it shows.
     */
    @Test
    public void myTabShowsTheAccountAndOpensDeviceContactHelpAndTheVideoDoctorDates() throws Exception {
        RegisteredUser user = Accounts.loggedIn("mine01");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_my_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(user.getCellPhone(), ((TextView) main.findViewById(R.id.fragmyinfo_phone)).getText().toString());
        main.findViewById(R.id.fragmyinfo_mydevice).performClick();
        opened(DeviceActivity.class);
        main.findViewById(R.id.fragmyinfo_contact).performClick();
        opened(ContactActivity.class);
        main.findViewById(R.id.fragmyinfo_help).performClick();
        assertEquals("help", opened(HTMLActivity.class).getStringExtra("title"));

        // the service is bought and paid (the payment provider's notice), which opens its package
        String bearer = NetWorkUtil.bear + Accounts.signIn(user.getCellPhone(), "mine01").getAccess_token();
        SelbeTorHHAccount hh = NetWorkUtil.getInstance().create(SelbeTorHHAccount.class);
        // The transaction number from getUnionTransactionNo is paid through AppBackend.payOrder,
        // which opens the service package on the server.
        AppBackend.payOrder(hh.getUnionTransactionNo(bearer, user.getIdCardNo(), 100).execute().body().getValue());
        main.findViewById(R.id.fragmyinfo_videodoctor).performClick();
        // Builds the video-doctor screen from the intent the my tab started, so it gets the same
        // extras.
        VideoDoctorActivity dates = Robolectric.buildActivity(VideoDoctorActivity.class, opened(VideoDoctorActivity.class)).setup().get();
        // The expected end is today plus 365 days, formatted like the start date, which is today.
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_YEAR, 365);
        // The dates load from the server, so the test waits for the end date text before checking
        // the start date.
        Accounts.waitFor(() -> ((TextView) dates.findViewById(R.id.videodoc_endtime)).getText().toString()
                .equals("截止日期：" + DateUtils.sdf_yyyy_MM_dd.format(end.getTime())));
        assertEquals("开始日期：" + DateUtils.sdf_yyyy_MM_dd.format(new java.util.Date()),
                ((TextView) dates.findViewById(R.id.videodoc_startime)).getText().toString());
    }

    @Test
    public void leavingTheMyTabWithinHalfASecondLeavesTheAppRunning() throws Exception {
        Accounts.loggedIn("mine02");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_my_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.main_home_btn).performClick();
        // Advances the main looper by 500 ms after switching back to home; the activity must not
        // be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(main.isFinishing());
    }

    @Test
    public void aboutSharesTheAppToAWeChatChat() throws Exception {
        Accounts.loggedIn("about1");
        // Makes WeChat count as installed, so the share sheet can send its request.
        Accounts.installWeChat();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.about_app_downqrcode).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.share_wx_chat).performClick();
        assertFalse(sheet.isShowing());
        // WXAPIFactory.lastReq holds the request the share sent; it must target a chat session and
        // carry the app's share page.
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("http://share.example/app", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
    }

    /** The backend's notice through the IM connection, as its server sends it. */
    private static void push(String subject, String text) {
        // The subject selects the kind of notice: a purchase subject is shown with a
        // purchase-result title in the message list.
        AppNotificationMessage msg = new AppNotificationMessage();
        msg.setSubject(subject);
        msg.setMessage(text);
        msg.setMsgComment("P-7");
        // Delivers the message as JSON text, the way the IM connection passes it on.
        EMClient.getInstance().receiveMessage(new Gson().toJson(msg));
    }

    /** Waits for the app to open this screen (skipping any other it opened before) and returns its intent. */
    private static Intent opened(Class<?> screen) throws Exception {
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] found = new Intent[1];
        Accounts.waitFor(() -> {
            Intent next;
            // Each call takes intents off the queue; those for other screens are dropped, so a
            // later call will not see them.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // Intents without a component are skipped rather than matched.
                if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
