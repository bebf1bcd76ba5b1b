/*
 * Checks the message list screen against a backend server started before each test: a doctor's
 * signed reading that opens as a report image and is shared, a video doctor's medical record, and
 * an expert reading that is sent only after payment. Each test signs in through
 * ReportScreensTest.signedIn, seeds the backend through AppBackend, then taps the message row.
 * uploadedRecord turns a saved record file into an ECGData and uploads it, and the server id it
 * returns tells AppBackend which record to attach a reading or notice to. The database is closed
 * after each test.
 */
package com.selbetor.ecgvideo.activity;

import static com.selbetor.ecgvideo.activity.ReportScreensTest.press;
import static com.selbetor.ecgvideo.activity.ReportScreensTest.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbetor.ecgvideo.Accounts;
import com.selbetor.ecgvideo.ECGVideoApplication;
import com.selbetor.ecgvideo.R;
import com.selbetor.interfaces.NetWorkUtil;
import com.selbetor.interfaces.inter_other.SelbeTorECGData;
import com.selbetor.model.domain.model.ECGData;
import com.selbetor.model.domain.model.HHMedicalRecord;
import com.selbetor.model.domain.model.HHMedicalRecordSummaryData;
import com.selbetor.model.util.FileUtil;
import com.selbetor.stub.server.AppBackend;
import com.selbetor.stub.server.BackendServer;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;

/** The message list: a doctor's report image, a medical record and the expert reading's payment. */
@RunWith(RobolectricTestRunner.class)
public class MessageScreensTest {

    /**
     * File provider roots are forgotten both before and after each test, so no test sees roots
     * another test left; a share app is installed through Accounts for the share steps.
     */
    @Before
    public void startServer() throws Exception {
        ReportScreensTest.forgetFileProviderRoots();
        BackendServer.start();
        Accounts.installWeChat();
    }

    @After
    public void closeDatabase() throws Exception {
        ECGVideoApplication.getInstance().closeDB();
        ReportScreensTest.forgetFileProviderRoots();
    }

    /** A 10 s record of this person as the report screen uploads it; its server id. */
    private static long uploadedRecord(String idCardNo, String phone) throws Exception {
        // The record is stamped 120 000 ms (two minutes) before now and read back from its file by
        // parse2Data.
        ECGData d = FileUtil.parse2Data(ReportScreensTest.savedRecord(System.currentTimeMillis() - 120_000));
        // Patient and registered user are both the signed-in ID card, so the record and its
        // messages belong to this user.
        d.setPatientId(idCardNo);
        d.setRegisteredUserId(idCardNo);
        d.setCellphone(phone);
        d.setPatiName("李四");
        // createECGData returns the new id as a string value; parseLong throws if it is not
        // numeric.
        return Long.parseLong(NetWorkUtil.getInstance().create(SelbeTorECGData.class)
                .createECGData(NetWorkUtil.bear + ECGVideoApplication.getInstance().getToken().getAccess_token(), d)
                .execute().body().getValue());
    }

    /** Taps the only message in the list as a user does. */
    private static MessageListActivity tapTheMessage() {
        MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.message_list);
        // Exactly one message row is expected; a second seeded message would fail here.
        assertEquals(1, rows.getAdapter().getCount());
        // getView builds a fresh row, and clicking its see-result control runs the row's own click
        // handler as a tap would.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.message_item_seeryt).performClick();
        return list;
    }

    @Test
    public void aDoctorsSignedReadingOpensAsTheReportImageAndIsShared() throws Exception {
        signedIn("13566000011", "110105197606061110");
        long id = uploadedRecord("110105197606061110", "13566000011");
        // A 120 by 40 single-colour bitmap, compressed to PNG at quality 100, is the signature
        // image sent with the doctor's reading.
        Bitmap sign = Bitmap.createBitmap(120, 40, Bitmap.Config.ARGB_8888);
        sign.eraseColor(0xFF1E88E5);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        sign.compress(Bitmap.CompressFormat.PNG, 100, png);
        AppBackend.readByDoctor(id, "110101197503030025", "窦性心律，未见异常", png.toByteArray());

        MessageListActivity list = tapTheMessage();
        Intent opened = shadowOf(list).getNextStartedActivity();
        // A signed reading opens the report image screen with reportType set to the signature
        // value.
        assertEquals("签名", opened.getStringExtra("reportType"));
        ReportIMGActivity report = Robolectric.buildActivity(ReportIMGActivity.class, opened).setup().get();
        ImageView image = report.findViewById(R.id.report_img);
        // the placeholder gives way to the report drawn from the record with the doctor's signature
        Accounts.waitFor(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() > 4 * sign.getWidth());

        report.findViewById(R.id.report_img_share).performClick();
        // WXAPIFactory.lastReq holds the last share request the screen sent.
        SendMessageToWX.Req sent = (SendMessageToWX.Req) WXAPIFactory.lastReq;
        // The shared file's title starts with the patient name and ends in .png; the title is the
        // failure message if the first check fails.
        assertTrue(sent.message.title, sent.message.title.startsWith("李四"));
        assertTrue(sent.message.title.endsWith(".png"));
    }

    @Test
    public void theVideoDoctorsNewMedicalRecordOpensFromItsMessage() throws Exception {
        signedIn("13566000012", "110105197606061129");
        HHMedicalRecordSummaryData summary = new HHMedicalRecordSummaryData();
        summary.setRestSuggest("注意休息");
        HHMedicalRecord record = new HHMedicalRecord();
        record.setPatientName("李四");
        record.setMedicRecordSummaryData(summary);
        AppBackend.writeMedicalRecord("110105197606061129", record);

        Intent opened = shadowOf(tapTheMessage()).getNextStartedActivity();
        // The message route passes type message, while the records tab passes home_file for the
        // same screen.
        assertEquals("message", opened.getStringExtra("type"));
        MediCaseActivity view = Robolectric.buildActivity(MediCaseActivity.class, opened).setup().get();
        // The record loads asynchronously, so the test waits for the rest suggestion before
        // reading the patient field.
        Accounts.waitFor(() -> "注意休息".equals(((TextView) view.findViewById(R.id.medicase_restSuggest)).getText().toString()));
        assertEquals("李四", ((TextView) view.findViewById(R.id.medicase_patinfo)).getText().toString());
    }

    @Test
    public void anExpertReadingOfferedByMessageIsSentOnlyOncePaid() throws Exception {
        signedIn("13566000013", "110105197606061137");
        long id = uploadedRecord("110105197606061137", "13566000013");
        // doubtAutoResult posts a notice on the record asking for an expert reading; tapping it
        // shows a fee dialog instead of opening a screen.
        AppBackend.doubtAutoResult(id, "心电图复核建议", "自动分析结果待确认，建议请专家读图");

        MessageListActivity list = tapTheMessage();
        AlertDialog fee = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("此项目需收费，请您先支付专家读图费用。", shadowOf(fee).getMessage().toString());
        // A failed payment shows the failure result and leaves no reading request on the backend.
        press(fee, AlertDialog.BUTTON_POSITIVE);
        ReportScreensTest.payOnPayScreen(list, "110105197606061137", false);
        assertEquals("专家读图付费结果：支付失败。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(AppBackend.readingRequested(id));

        // Tapping the same row again restarts the fee flow; only the successful payment sends the
        // record and sets readingRequested.
        ListView rows = list.findViewById(R.id.message_list);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.message_item_seeryt).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        ReportScreensTest.payOnPayScreen(list, "110105197606061137", true);
        Accounts.waitFor(() -> "您的心电图已发送给医生，请注意查看系统消息。".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertTrue(AppBackend.readingRequested(id));
    }

    @Test
    public void aNoticeArrivingOnTheEmptyListShowsItAndItsReadingCanBePaidFor() throws Exception {
        signedIn("13566000014", "110105197606061145");
        long id = uploadedRecord("110105197606061145", "13566000014");
        MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.message_list);
        // With no messages the list view is hidden.
        assertEquals(View.GONE, rows.getVisibility());

        // The notice arrives while the screen is open; idling the main looper delivers it, the
        // list shows it and the empty notice is hidden.
        AppBackend.doubtAutoResult(id, "心电图复核建议", "自动分析结果待确认，建议请专家读图");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, rows.getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.list_notice).getVisibility());
        assertEquals(1, rows.getAdapter().getCount());

        rows.getAdapter().getView(0, null, rows).findViewById(R.id.message_item_seeryt).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        ReportScreensTest.payOnPayScreen(list, "110105197606061145", true);
        Accounts.waitFor(() -> "您的心电图已发送给医生，请注意查看系统消息。".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertTrue(AppBackend.readingRequested(id));
    }
}
