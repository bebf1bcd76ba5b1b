/*
 * Runs the video consultation screen end to end against stub servers. Each test starts a call
 * through the public HHDoctor entry points or the stub call server, captures the HHAvChatAct
 * intent that gets started and builds it. The test then steers the call through the AVChatRemote
 * hooks (accept, reject, forced failure codes), SdkCalls (doctors, orders, transfers) and incoming
 * custom notifications. One HHCallListener logs every callback as a string in events, which tests
 * wait on and from which they read the order id. Clocks, countdowns and the line-up timeout are
 * advanced with the main looper's idleFor instead of real waiting, and every built screen is
 * destroyed after the test.
 */
package com.galmenix.android.sdk.module.video.avchat;

import static com.galmenix.android.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.galmenix.android.sdk.module.medicRecord.UploadListAct;
import com.galmenix.android.sdk.module.video.avchat.widget.ChatToolsView;
import com.galmenix.android.sdk.module.video.avchat.widget.NotifyPhoneCall;
import com.google.gson.JsonParser;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.model.AVChatCameraCapturer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

import java.io.File;
import java.nio.file.Files;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galmenix.android.sdk.HHDoctor;
import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.SdkTestSupport;
import com.galmenix.android.sdk.listener.HHCallListener;
import com.galmenix.android.sdk.module.call.CallType;
import com.galmenix.android.sdk.video.multi.entity.HHInviteUser;
import com.galmenix.android.sdk.module.video.avchat.widget.NotifyEvaluation;
import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.avchat.AVChatRemote;
import com.selbetor.stub.server.SdkBackend;
import com.selbetor.stub.server.SdkCalls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HHAvChatActTest {

    /**
     * The first entry of a call is "start <callId>", and tests strip that prefix to get the order
     * id when no remote call exists yet.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Each callback adds one fixed string, so a test can check a callback by contains(...) without
     * caring about order.
     */
    private final HHCallListener listener = new HHCallListener() {
        public void onStart(String callId) { events.add("start " + callId); }
        public void onCalling() { events.add("calling"); }
        public void onInTheCall() { events.add("inTheCall"); }
        public void onFinish() { events.add("finish"); }
        public void onCallSuccess() { events.add("callSuccess"); }
        public void onFail(int code) { events.add("fail " + code); }
        public void onCancel() { events.add("cancel"); }
        public void onLineUpTimeout() { events.add("lineUpTimeout"); }
        public void onLineUp() { events.add("lineUp"); }
    };
    private Application app;
    /**
     * Every controller that nextScreen builds goes here so that tearDown can destroy it.
     */
    private final List<ActivityController<HHAvChatAct>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The camera and microphone are granted up front so the screen's permission checks pass.
        // Every media source gets an empty MediaInfo so the shadow player accepts whatever the
        // screen plays.
        SdkTestSupport.init();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        SdkCalls.offDuty();
    }

    @After
    public void tearDown() {
        // Destroying each screen's activity keeps a call from one test from running into the next.
        for (ActivityController<HHAvChatAct> screen : screens) screen.destroy();
    }

    /** A user of the SDK server (not logged in yet); returns the token. */
    private static String newUser() {
        // nanoTime makes each token unique, so every call starts from a newly registered user who
        // is not logged in.
        String token = "call-" + System.nanoTime();
        SdkBackend.register(token, "张三");
        return token;
    }

    /** Calls a doctor as the app does and opens the screen it starts. */
    private HHAvChatAct call(String token) {
        HHDoctor.call(app, token, listener);
        return nextScreen();
    }

    private HHAvChatAct nextScreen() {
        // peek waits without consuming, then getNextStartedActivity takes that intent once.
        // setup() runs create, start and resume before the screen is returned.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(HHAvChatAct.class.getName(), intent.getComponent().getClassName());
        ActivityController<HHAvChatAct> screen = Robolectric.buildActivity(HHAvChatAct.class, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** A call to a free doctor, answered: the in-call page. */
    private HHAvChatAct inCall(String token, long doctor) {
        HHAvChatAct act = call(token);
        // Both conditions are needed: the remote call must exist to read its account, and
        // callSuccess marks the SDK side as placed.
        waitFor(() -> AVChatRemote.current() != null && events.contains("callSuccess"));
        assertEquals(String.valueOf(doctor), AVChatRemote.current().getAccount());
        AVChatRemote.accept();
        waitFor(() -> act.mChatView.getVisibility() == View.VISIBLE);
        return act;
    }

    private static String orderId() {
        // The order id travels as the extra of the current remote call.
        return AVChatRemote.current().getExtra();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs every task that falls due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void anAnsweredCallRunsItsClockAndHangingUpEndsItWithTheEvaluation() {
        long doctor = SdkCalls.addDoctor("王医生", "quanke");
        HHAvChatAct act = call(newUser());
        assertEquals("王医生", text(act.mIncoming, R.id.name));
        // Before an answer, the description shows the waiting-to-connect text.
        assertEquals(act.getString(R.string.hh_av_waiting_connect), text(act.mIncoming, R.id.des));
        waitFor(() -> events.contains("callSuccess"));
        String orderId = orderId();

        AVChatRemote.accept();
        waitFor(() -> act.mChatView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, act.mIncoming.getVisibility());
        assertTrue(events.contains("inTheCall"));
        // Three seconds of looper time should read "00:03" on the call clock.
        idle(3000);
        assertEquals("00:03", text(act.mChatView, R.id.time_label));

        act.mChatView.findViewById(R.id.hand_up).performClick();
        // Hanging up opens the evaluation dialog and finishes the order, with a chatTime of at
        // least the 3000 ms idled.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof NotifyEvaluation);
        JsonObject order = SdkCalls.order(orderId);
        assertEquals("finished", order.get("status").getAsString());
        assertTrue(order.get("chatTime").getAsLong() >= 3000);
        assertTrue(events.contains("finish"));

        NotifyEvaluation evaluation = (NotifyEvaluation) ShadowDialog.getLatestDialog();
        // The ids are looked up from the root view of the dialog's window.
        View sheet = evaluation.findViewById(R.id.answerOne).getRootView();
        assertEquals("已解决", text(sheet, R.id.answerOne));
        sheet.findViewById(R.id.answerOne).performClick();
        // Picking this button is expected to store a rating of 5 with the "answerOne" answer text.
        sheet.findViewById(R.id.ratingButton2).performClick();
        sheet.findViewById(R.id.rating_btn).performClick();
        waitFor(() -> SdkCalls.order(orderId).has("rating"));
        assertEquals("已解决", SdkCalls.order(orderId).get("answer").getAsString());
        assertEquals(5, SdkCalls.order(orderId).get("rating").getAsInt());
        // The screen finishes only after the rating has reached the order.
        waitFor(act::isFinishing);
    }

    @Test
    public void aRefusedCallEndsWithTheBusyMessageAndIsCancelled() {
        SdkCalls.addDoctor("王医生", "quanke");
        HHAvChatAct act = call(newUser());
        waitFor(() -> events.contains("callSuccess"));
        String orderId = orderId();
        // A rejected call gives the busy toast and marks the order call_cancel.
        AVChatRemote.reject();
        waitFor(act::isFinishing);
        assertEquals(act.getString(R.string.hh_av_calling_busy), ShadowToast.getTextOfLatestToast());
        assertEquals("call_cancel", SdkCalls.order(orderId).get("status").getAsString());
    }

    @Test
    public void aFailedCallShowsItsCodeAndCancelsExceptWhenHandledElsewhere() {
        SdkCalls.addDoctor("王医生", "quanke");
        // The next call fails with this code, so the toast carries the code, onFail gets it and
        // the order is cancelled.
        AVChatRemote.failNextCall(11001);
        HHAvChatAct act = call(newUser());
        waitFor(act::isFinishing);
        assertEquals("医生不在线 code =11001", ShadowToast.getTextOfLatestToast());
        assertTrue(events.contains("fail 11001"));
        // "start abc" becomes "abc", the order id.
        String orderId = events.get(0).substring("start ".length());
        assertEquals("call_cancel", SdkCalls.order(orderId).get("status").getAsString());

        // 9103: the call was handled elsewhere, so the screen closes at once and the order is left as it is.
        events.clear();
        AVChatRemote.failNextCall(9103);
        HHAvChatAct second = call(newUser());
        waitFor(second::isFinishing);
        assertTrue(events.contains("fail 9103"));
        String secondOrder = events.get(0).substring("start ".length());
        // The idle gives any delayed cancel time to run, so "calling" shows it was never sent.
        idle(1000);
        assertEquals("calling", SdkCalls.order(secondOrder).get("status").getAsString());
    }

    @Test
    public void withNoFreeDoctorTheUserLinesUpUntilOneIsFreeAndIsThenCalled() {
        // With no doctor added, the call lines up and the queue tip is visible.
        HHAvChatAct act = call(newUser());
        assertTrue(events.contains("lineUp"));
        assertEquals(View.VISIBLE, act.mIncoming.findViewById(R.id.lineup_tips).getVisibility());
        // Adding a free doctor ends the queue: the remote call goes to that doctor, the name is
        // shown and the tip hides.
        long doctor = SdkCalls.addDoctor("赵医生", "quanke");
        waitFor(() -> AVChatRemote.current() != null);
        assertEquals(String.valueOf(doctor), AVChatRemote.current().getAccount());
        assertEquals("赵医生", text(act.mIncoming, R.id.name));
        assertEquals(View.GONE, act.mIncoming.findViewById(R.id.lineup_tips).getVisibility());
    }

    @Test
    public void aLineUpTimesOutAfterFiveMinutesWithItsTip() {
        HHAvChatAct act = call(newUser());
        String orderId = events.get(0).substring("start ".length());
        // 5 * 60 * 1000 = 300000 ms, the line-up limit, after which the timeout tip, the callback
        // and the call_cancel_timeout status follow.
        idle(5 * 60 * 1000);
        assertEquals(act.getString(R.string.hp_line_up_timeout),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.hh_tip_text)).getText().toString());
        waitFor(act::isFinishing);
        assertTrue(events.contains("lineUpTimeout"));
        assertEquals("call_cancel_timeout", SdkCalls.order(orderId).get("status").getAsString());
    }

    @Test
    public void aDoctorsCallShowsTheDoctorAndIsAnsweredOrRefused() {
        // Unlike newUser, this user is logged in, and doctorCalls starts a call from the doctor
        // toward that token.
        String token = SdkTestSupport.loginNewUser("李四");
        long doctor = SdkCalls.addDoctor("孙医生", "quanke");
        String orderId = SdkCalls.doctorCalls(token, doctor);
        HHAvChatAct act = nextScreen();
        assertEquals("孙医生", text(act.mIncoming, R.id.name));
        // An incoming call shows the accept hint instead of the waiting text of an outgoing one.
        assertEquals(act.getString(R.string.hh_av_accept_show_hint), text(act.mIncoming, R.id.des));
        act.mIncoming.findViewById(R.id.accept).performClick();
        waitFor(() -> act.mChatView.getVisibility() == View.VISIBLE);
        waitFor(() -> "accepted".equals(SdkCalls.order(orderId).get("status").getAsString()));

        act.mChatView.findViewById(R.id.hand_up).performClick();
        waitFor(act::isFinishing);
        // A second doctor call, refused from the incoming page, leaves its order at call_cancel.
        String refused = SdkCalls.doctorCalls(token, doctor);
        HHAvChatAct second = nextScreen();
        second.mIncoming.findViewById(R.id.refuse).performClick();
        waitFor(second::isFinishing);
        assertEquals("call_cancel", SdkCalls.order(refused).get("status").getAsString());
    }

    @Test
    public void theCameraSwitchesToTheBackLensWhichHasTheFlash() {
        HHAvChatAct act = inCall(newUser(), SdkCalls.addDoctor("王医生", "quanke"));
        AVChatCameraCapturer camera = AVChatManager.getInstance().getVideoCapturer();
        act.mChatView.findViewById(R.id.showTools).performClick();
        ChatToolsView tools = act.mChatView.findViewById(R.id.tools);
        // The flash is the second child of the tools view.
        View flash = tools.getChildAt(1);
        flash.performClick();
        // The front camera is in use at first, so the flash refuses with a toast.
        assertEquals("请先切换摄像头", ShadowToast.getTextOfLatestToast());

        // After switching to the back camera, the same flash button turns the flash on and is
        // marked selected.
        act.mChatView.findViewById(R.id.change).performClick();
        assertFalse(camera.isFrontCamera());
        flash.performClick();
        assertTrue(camera.isFlashOn());
        assertTrue(flash.isSelected());
    }

    @Test
    public void theDoctorsPhoneOfferTakesTheUsersNumberAndEndsTheVideoWithoutEvaluation() {
        long doctor = SdkCalls.addDoctor("王医生", "quanke");
        HHAvChatAct act = inCall(newUser(), doctor);
        String orderId = orderId();
        // Simulates the doctor's "phone" notification for this order.
        MsgService.received(String.valueOf(doctor), "{\"command\":\"phone\",\"orderId\":\"" + orderId + "\"}");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof NotifyPhoneCall);
        View sheet = ((NotifyPhoneCall) ShadowDialog.getLatestDialog()).getContentView();
        ((EditText) sheet.findViewById(R.id.hh_edit_phone)).setText("13800138000");
        sheet.findViewById(R.id.hh_update_btn).performClick();

        // The reply is the last notification sent, addressed to the doctor's session and carrying
        // the phone, isAccept true and the order id.
        List<CustomNotification> sent = MsgService.sent();
        CustomNotification reply = sent.get(sent.size() - 1);
        assertEquals(String.valueOf(doctor), reply.getSessionId());
        JsonObject content = JsonParser.parseString(reply.getContent()).getAsJsonObject();
        assertEquals("13800138000", content.get("phone").getAsString());
        assertTrue(content.get("isAccept").getAsBoolean());
        assertEquals(orderId, content.get("orderId").getAsString());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.hh_success_layout).getVisibility());

        // The screen closes some time after the success layout shows, and the extra idle lets any
        // later step run.
        idle(3000);
        waitFor(act::isFinishing);
        idle(1000);
        // No chatTime is stored, so this ending does not go through the hang-up path that records
        // one.
        assertFalse(SdkCalls.order(orderId).has("chatTime"));
    }

    @Test
    public void aPhotoFromTheAlbumIsSentToTheDoctorWhileTheCallWaitsOnAudio() throws Exception {
        HHAvChatAct act = inCall(newUser(), SdkCalls.addDoctor("王医生", "quanke"));
        String orderId = orderId();
        // The count is taken first so the commands this test causes can be indexed from it.
        int commands = AVChatRemote.sentCommands().size();
        act.mChatView.findViewById(R.id.photos).performClick();
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(1).performClick();
        Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        waitFor(() -> AVChatRemote.sentCommands().size() == commands + 1);
        assertEquals(Byte.valueOf((byte) 8), AVChatRemote.sentCommands().get(commands));

        byte[] bytes = {1, 2, 3, 4};
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), bytes);
        // Returning the picked file sends command byte 5, then the upload stores the image URL on
        // the order and shows a toast.
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(Byte.valueOf((byte) 5), AVChatRemote.sentCommands().get(commands + 1));
        waitFor(() -> SdkCalls.order(orderId).has("images"));
        waitFor(() -> ShadowToast.showedToast("图片已发送给医生"));
        String url = SdkCalls.order(orderId).getAsJsonArray("images").get(0).getAsString();
        // The file name after the last '/' of the stored URL gives back the four bytes written.
        assertArrayEquals(bytes, SdkBackend.file(url.substring(url.lastIndexOf('/') + 1)));
        assertEquals(View.VISIBLE, act.mChatView.findViewById(R.id.upload).getVisibility());

        // The upload list, opened once the photo is sent, shows it done.
        act.mChatView.findViewById(R.id.upload).performClick();
        // The upload list is built from the intent the upload button started, then laid out so its
        // first row exists.
        UploadListAct list = Robolectric.buildActivity(UploadListAct.class, shadowOf(act).getNextStartedActivity()).setup().get();
        RecyclerView grid = list.findViewById(R.id.recycler);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        assertEquals("已上传", text(grid.getChildAt(0), R.id.hh_upload_state));
    }

    @Test
    public void aTransferCountsDownThreeSecondsThenCallsTheNewDoctor() {
        HHAvChatAct act = inCall(newUser(), SdkCalls.addDoctor("王医生", "quanke"));
        long next = SdkCalls.addDoctor("钱医生", "quanke");
        SdkCalls.transfer(orderId(), next);
        // The transfer shows a three-second countdown and disables hang-up while it runs.
        waitFor(() -> "3秒后将为你转呼".equals(text(act.mChatView, R.id.tips)));
        assertFalse(act.mChatView.findViewById(R.id.hand_up).isEnabled());
        // After three seconds of looper time the remote call goes to the new doctor, the incoming
        // page returns with that name and hang-up is enabled again.
        idle(3000);
        waitFor(() -> AVChatRemote.current() != null && String.valueOf(next).equals(AVChatRemote.current().getAccount()));
        assertEquals(View.VISIBLE, act.mIncoming.getVisibility());
        assertEquals("钱医生", text(act.mIncoming, R.id.name));
        assertTrue(act.mChatView.findViewById(R.id.hand_up).isEnabled());
    }

    @Test
    public void aRepeatedTransferNoticeHangsUpOnceAndTheCallGoesOnWithTheNewDoctor() {
        long doctor = SdkCalls.addDoctor("王医生", "quanke");
        HHAvChatAct act = inCall(newUser(), doctor);
        long next = SdkCalls.addDoctor("钱医生", "quanke");
        // transfer returns the new order id, which the duplicate notice below repeats.
        String nextOrder = SdkCalls.transfer(orderId(), next);
        waitFor(() -> "3秒后将为你转呼".equals(text(act.mChatView, R.id.tips)));
        // One second into the countdown, the same transfer arrives again as a notification from
        // the first doctor.
        idle(1000);
        MsgService.received(String.valueOf(doctor),
                "{\"command\":\"transfer\",\"tUuid\":" + next + ",\"orderId\":\"" + nextOrder + "\"}");
        idle(3000);
        waitFor(() -> AVChatRemote.current() != null && String.valueOf(next).equals(AVChatRemote.current().getAccount()));
        // The extra two seconds let any second hang-up run. The screen must stay open, still
        // calling the new doctor.
        idle(2000);
        assertFalse(act.isFinishing());
        assertEquals(String.valueOf(next), AVChatRemote.current().getAccount());
        assertEquals("钱医生", text(act.mIncoming, R.id.name));
    }

    @Test
    public void aMultiPartyCallTakesItsInviteeToTheServerAndCallsTheDoctor() {
        // A logged-in user is needed here, because no token is passed to multiCall.
        SdkTestSupport.loginNewUser("周五");
        long doctor = SdkCalls.addDoctor("王医生", "quanke");
        HHInviteUser invitee = new HHInviteUser("guest-token");
        invitee.setNickName("周六");
        // The invitee's token and nickname must reach the order as inviteUserToken and inviteName
        // once the doctor is called.
        HHDoctor.multiCall(app, CallType.all, invitee);
        nextScreen();
        waitFor(() -> AVChatRemote.current() != null && String.valueOf(doctor).equals(AVChatRemote.current().getAccount()));
        JsonObject order = SdkCalls.order(orderId());
        assertEquals("guest-token", order.get("inviteUserToken").getAsString());
        assertEquals("周六", order.get("inviteName").getAsString());
    }
}
