/*
 * Robolectric tests of the video-doctor service. They cover how the home tab's entry branches on
 * the service's state, binding a device in ViDocBindActivity, calls from CallSelectorAct and
 * MultiVideoAct, and buying or renewing on WXPayEntryActivity. @Before starts BackendServer and
 * points the video-doctor SDK at SdkBackend. The tests then check results through AppBackend's
 * orders and devices and SdkCalls' call orders. signedIn can also open the service with a number
 * of days left. nextStarted and agree wait for asynchronous screens and dialogs, so a test never
 * acts on something that isn't there yet.
 */
package com.selbetor.ecgvideo.activity;

import static com.galmenix.android.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.galmenix.android.sdk.HHDoctor;
import com.galmenix.android.sdk.config.HHConfig;
import com.galmenix.android.sdk.listener.HHLoginListener;
import com.galmenix.android.sdk.module.video.avchat.HHAvChatAct;
import com.google.gson.JsonObject;
import com.selbetor.ecgvideo.Accounts;
import com.selbetor.ecgvideo.ECGVideoApplication;
import com.selbetor.ecgvideo.R;
import com.selbetor.ecgvideo.galmenix.CallSelectorAct;
import com.selbetor.ecgvideo.galmenix.MultiVideoAct;
import com.selbetor.ecgvideo.utils.PreferUtils;
import com.selbetor.ecgvideo.wxapi.WXPayEntryActivity;
import com.selbetor.interfaces.NetWorkUtil;
import com.selbetor.interfaces.inter_third.SelbeTorHHAccount;
import com.selbetor.model.domain.enumutil.ECGDeviceStatus;
import com.selbetor.model.domain.model.HHAccount;
import com.selbetor.stub.device.EcgDevice;
import com.selbetor.stub.server.AppBackend;
import com.selbetor.stub.server.BackendServer;
import com.selbetor.stub.server.SdkBackend;
import com.selbetor.stub.server.SdkCalls;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** The video-doctor service: the home tab's entry, opening it by binding the device, the call selector, the multi-party call, the pay screen. */
@RunWith(RobolectricTestRunner.class)
public class VideoDoctorScreensTest {
    /**
     * Every account in this class shares this password.
     */
    private static final String PASSWORD = "vdoc01";
    /**
     * Screens are started through the application, so started intents and granted permissions are
     * read from its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void pointTheSdkAtTheServer() {
        BackendServer.start();
        HHConfig.serverHost = SdkBackend.URL;
    }

    @After
    public void closeDatabase() {
        ECGVideoApplication.getInstance().closeDB();
    }

    /**
     * Signed in as the login screen leaves the app; with {@code daysLeft} the video-doctor service
     * was opened earlier (a test's own call on the server) and has those days left.
     */
    private static void signedIn(String phone, String idCardNo, Integer daysLeft) throws Exception {
        // A null daysLeft leaves the account without the service.
        Accounts.loggedIn(phone, idCardNo, PASSWORD);
        if (daysLeft != null) {
            // A negative count, as in the expired test, puts the end of the service in the past.
            AppBackend.serviceDaysLeft(idCardNo, daysLeft);
            // The account is fetched with the bearer token and stored in preferences and on the
            // application, as if the service had been opened on an earlier run.
            HHAccount hh = NetWorkUtil.getInstance().create(SelbeTorHHAccount.class).getHHAccount(
                    NetWorkUtil.bear + ECGVideoApplication.getInstance().getToken().getAccess_token(), idCardNo).execute().body();
            PreferUtils.getIntance().setHHUUid(idCardNo, hh.getHhId());
            PreferUtils.getIntance().setHHUserToken(idCardNo, hh.getUserToken());
            ECGVideoApplication.getInstance().setHhAccount(hh);
        }
    }

    private Intent nextStarted() throws Exception {
        // Screens start asynchronously. Peeking waits without consuming the intent, and
        // getNextStartedActivity then takes it, so each call returns a new start.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * The main screen (home tab) after login: taps its video-doctor entry, then, when the home tab
     * asks, the dialog's positive button; returns the screen it opens.
     */
    private Intent tapVideoDoctorOnTheHomeTab(String positive) throws Exception {
        // A new MainActivity is built on each call, so the home tab reads the account state the
        // test has just set up.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fraghome_videodoc).performClick();
        // null means the home tab is expected to open its screen straight away, with no dialog.
        if (positive != null) {
            agree(positive);
        }
        return nextStarted();
    }

    /** Clicks the positive button of the dialog that shows it, once one does. */
    private static void agree(String positive) {
        // Matching the positive button's label, and not just any showing dialog, keeps the test
        // from clicking an older dialog still being the latest.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE) != null
                && positive.equals(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void bindingTheDeviceOpensTheServiceAndLeadsToTheCallSelector() throws Exception {
        String idCardNo = "11010119850505501X";
        signedIn("13711000501", idCardNo, null);
        // true gives the device the bundled service, so binding it opens the service without any
        // purchase.
        AppBackend.addDevice("C12050101", true, ECGDeviceStatus.sold);
        // Bluetooth is switched on and a classic device with this name and serial is made
        // discoverable for the bind screen.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        EcgDevice.classic("WWKECG", "C12050101");
        // With no service and no bound device, the home tab goes straight to the bind screen
        // without a dialog.
        Intent toBind = tapVideoDoctorOnTheHomeTab(null);
        assertEquals(ViDocBindActivity.class.getName(), toBind.getComponent().getClassName());
        ViDocBindActivity bind = Robolectric.buildActivity(ViDocBindActivity.class, toBind).setup().get();

        bind.findViewById(R.id.vidocset_bindbtn).performClick();
        agree("同意"); // the statement

        assertEquals(CallSelectorAct.class.getName(), nextStarted().getComponent().getClassName());
        // After binding, the serial is stored for the account, the SDK is logged in and no order
        // was created.
        assertEquals("C12050101", PreferUtils.getIntance().getSerialNo(idCardNo));
        assertTrue(HHDoctor.isLoggedIn(app));
        assertTrue(AppBackend.orderIds(idCardNo).isEmpty()); // the device's bundled service, nothing bought
    }

    @Test
    public void bindingADeviceSoldWithoutTheServiceAsksForItsPurchaseAndUnpaidEndsTheScreen() throws Exception {
        signedIn("13711000511", "110101198505055116", null);
        // false means the device was sold without the service, so binding leads to a purchase
        // offer.
        AppBackend.addDevice("C12050111", false, ECGDeviceStatus.sold);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        EcgDevice.classic("WWKECG", "C12050111");
        ViDocBindActivity bind = Robolectric.buildActivity(ViDocBindActivity.class).setup().get();
        bind.findViewById(R.id.vidocset_bindbtn).performClick();
        agree("立即购买");
        Intent pay = nextStarted();
        assertEquals(WXPayEntryActivity.class.getName(), pay.getComponent().getClassName());

        // A result whose msgType is "failed" counts as unpaid; the bind screen shows a toast and
        // finishes.
        shadowOf(bind).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("msgType", "failed")); // left unpaid
        assertEquals("视频医生服务未开通", ShadowToast.getTextOfLatestToast());
        assertTrue(bind.isFinishing());
    }

    @Test
    public void homeWithoutTheServiceOffersItsPurchaseOnThePayScreen() throws Exception {
        String idCardNo = "110101198505055087";
        signedIn("13711000508", idCardNo, null);
        AppBackend.addDevice("C12050108", false, ECGDeviceStatus.sold);
        // A device bound for measuring is not enough: without the service, home offers type 2, the
        // purchase.
        PreferUtils.getIntance().setSerialNo(idCardNo, "C12050108"); // bound for measuring, sold without the service
        Intent pay = tapVideoDoctorOnTheHomeTab("立即购买");
        assertEquals(WXPayEntryActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(2, pay.getIntExtra("type", -1));
    }

    @Test
    public void homeWithAnExpiringServiceOffersItsRenewal() throws Exception {
        // 10 days left leads to a renewal offer of type 1. The ended service in the next test
        // leads to type 0 with the "确定" button.
        signedIn("13711000509", "110101198505055095", 10);
        Intent pay = tapVideoDoctorOnTheHomeTab("立即续费");
        assertEquals(WXPayEntryActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(1, pay.getIntExtra("type", -1));
    }

    @Test
    public void homeWithAnEndedServiceOffersItsRenewalAsExpired() throws Exception {
        signedIn("13711000512", "110101198505055124", -3);
        Intent pay = tapVideoDoctorOnTheHomeTab("确定");
        assertEquals(WXPayEntryActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(0, pay.getIntExtra("type", -1));
    }

    @Test
    public void homeWithAnActiveServiceLogsInAndOpensTheCallSelector() throws Exception {
        // With 200 days left there is no dialog; the SDK is logged in and the call selector opens.
        signedIn("13711000510", "110101198505055108", 200);
        assertEquals(CallSelectorAct.class.getName(), tapVideoDoctorOnTheHomeTab(null).getComponent().getClassName());
        assertTrue(HHDoctor.isLoggedIn(app));
    }

    @Test
    public void callSelectorCallsADoctorForAnAdultAndForAChild() throws Exception {
        String idCardNo = "110101198505055036";
        signedIn("13711000503", idCardNo, 200);
        String token = PreferUtils.getIntance().getHHUserToken(idCardNo);
        // All three runtime permissions are granted, so pressing a button starts the call screen
        // immediately.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // A doctor must be available on the SDK server for a call order to be created.
        SdkCalls.addDoctor("孙医生", "quanke");
        CallSelectorAct selector = Robolectric.buildActivity(CallSelectorAct.class).setup().get();

        // Both the adult and the child buttons must create an order carrying this user's token.
        for (int button : new int[]{R.id.all_btn, R.id.child_btn}) {
            selector.findViewById(button).performClick();
            Intent call = nextStarted();
            assertEquals(HHAvChatAct.class.getName(), call.getComponent().getClassName());
            assertEquals(token, SdkCalls.order(call.getStringExtra("ORDER_ID")).get("userToken").getAsString());
        }
    }

    @Test
    public void callSelectorWithoutPermissionsPlacesNoCallAndCloses() throws Exception {
        signedIn("13711000504", "110101198505055044", 200);
        // With the permissions denied, a press must start no call screen.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        CallSelectorAct selector = Robolectric.buildActivity(CallSelectorAct.class).setup().get();
        selector.findViewById(R.id.all_btn).performClick();
        Thread.sleep(300);
        // Every intent started here is drained; any that was started names no component, so no
        // screen was opened.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertTrue(started.getComponent() == null);
        }

        String[] asked = shadowOf(selector).getLastRequestedPermission().requestedPermissions;
        int denied = PackageManager.PERMISSION_DENIED;
        // Request code 100 with the first permission granted and the other two denied ends in the
        // camera toast and closes the selector.
        selector.onRequestPermissionsResult(100, asked, new int[]{PackageManager.PERMISSION_GRANTED, denied, denied});
        assertEquals("需要开启相机的权限", ShadowToast.getTextOfLatestToast());
        assertTrue(selector.isFinishing());
    }

    @Test
    public void multiVideoCallsADoctorWithTheInvitedUser() throws Exception {
        String idCardNo = "110101198505055052";
        signedIn("13711000505", idCardNo, 200);
        AtomicBoolean loggedIn = new AtomicBoolean();
        // The SDK is logged in and the listener awaited before the multi-party screen is opened.
        HHDoctor.login(app, PreferUtils.getIntance().getHHUserToken(idCardNo), new HHLoginListener() {
            @Override
            public void onSuccess() {
                loggedIn.set(true);
            }

            @Override
            public void onError(String s) {
            }
        });
        waitFor(loggedIn::get);
        SdkCalls.addDoctor("钱医生", "quanke");
        MultiVideoAct multi = Robolectric.buildActivity(MultiVideoAct.class).setup().get();
        // The invited user's token and name are typed into the binding's fields. The call order
        // must record both.
        multi.mBinding.editUserToken.setText("guest-0505");
        multi.mBinding.editUserName.setText("周七");
        multi.mBinding.startCall.performClick();

        Intent call = nextStarted();
        assertEquals(HHAvChatAct.class.getName(), call.getComponent().getClassName());
        JsonObject order = SdkCalls.order(call.getStringExtra("ORDER_ID"));
        assertEquals("guest-0505", order.get("inviteUserToken").getAsString());
        assertEquals("周七", order.get("inviteName").getAsString());
    }

    @Test
    public void payScreenRefusesUnpaidPaymentsAndOffersTheCallOncePaid() throws Exception {
        String idCardNo = "110101198505055060";
        signedIn("13711000506", idCardNo, null);
        Accounts.installWeChat();
        WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class,
                new Intent(app, WXPayEntryActivity.class).putExtra("type", 2)).setup().get();
        // The type 2 screen loads its yearly price asynchronously, so paying waits until the
        // description appears.
        waitFor(() -> text(pay, R.id.rech_d_discription).equals("年服务费：365元/年"));

        // Every WeChat attempt first ends in the cancel dialog. The one order it made is the one
        // in the prepay ID, prefixed with "wx".
        pay.findViewById(R.id.rech_d_pay).performClick();
        agree("同意"); // the statement
        waitFor(() -> "用户取消".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        List<String> orders = AppBackend.orderIds(idCardNo);
        assertEquals(1, orders.size());
        assertEquals("wx" + orders.get(0), ((PayReq) WXAPIFactory.lastReq).prepayId);

        // The second payment method fails with a toast, adds a second order and leaves the screen
        // open.
        pay.findViewById(R.id.pay_cb_ali).performClick();
        pay.findViewById(R.id.rech_d_pay).performClick();
        agree("同意");
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, AppBackend.orderIds(idCardNo).size());
        assertFalse(pay.isFinishing());

        // Paying the first order and delivering WeChat's success response makes the screen offer a
        // call. Accepting it opens the call selector.
        AppBackend.payOrder(orders.get(0));
        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        WXAPIFactory.respond(paid);
        agree("确定"); // "call a doctor?"
        assertEquals(CallSelectorAct.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aPaidRenewalEndsThePayScreen() throws Exception {
        String idCardNo = "110101198505055079";
        signedIn("13711000507", idCardNo, 10);
        // lastReq is reset, so the wait below can only see this test's request.
        WXAPIFactory.lastReq = null;
        Accounts.installWeChat();
        WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class,
                new Intent(app, WXPayEntryActivity.class).putExtra("type", 1)).setup().get();
        // The renewal's price and name load asynchronously before paying is possible.
        waitFor(() -> text(pay, R.id.rech_d_money).equals("365"));
        assertEquals("7*24小时视频医生服务，年服务费", text(pay, R.id.rech_d_name));

        pay.findViewById(R.id.rech_d_pay).performClick();
        agree("同意");
        waitFor(() -> WXAPIFactory.lastReq instanceof PayReq && AppBackend.orderIds(idCardNo).size() == 1);
        // Marking the order paid on the server is enough to end the screen; no WeChat response is
        // delivered in this test.
        AppBackend.payOrder(AppBackend.orderIds(idCardNo).get(0));
        waitFor(pay::isFinishing);
        assertEquals("视频医生服务续费成功", ShadowToast.getTextOfLatestToast());
    }
}
