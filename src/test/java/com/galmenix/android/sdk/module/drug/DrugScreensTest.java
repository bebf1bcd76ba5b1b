/*
 * Drives two drug screens as activities against the test backend. UpdateCountAct shows the chosen
 * count on its button, sends the new count for the card's order to the server and then opens the
 * cart page in the browser. RealUserAct checks the ID card on the form, asks for confirmation,
 * then submits; it closes on success and shows the server's refusal in a red tip otherwise.
 */
package com.galmenix.android.sdk.module.drug;

import static com.galmenix.android.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.SdkTestSupport;
import com.galmenix.android.sdk.module.account.HHUserPro;
import com.galmenix.android.sdk.module.browser.HHBrowserAct;
import com.galmenix.android.sdk.module.drug.rx.RealUserAct;
import com.galmenix.android.sdk.module.drug.rx.RxData;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selbetor.stub.server.SdkBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DrugScreensTest {

    @Test
    public void updateCountSendsTheNewCountAndGoesOnToBuy() {
        String token = SdkTestSupport.loginNewUser("孙八");
        // addCard returns the card's id, which becomes mMessageId so the update targets this card;
        // the content's cartUrl is the page the screen opens afterwards.
        long card = SdkBackend.addCard(token, "buyDrugInformation",
                "{\"name\":\"孙八\",\"drugOrderId\":\"D-1\",\"drugCount\":1,\"source\":\"ele\",\"cartUrl\":\"https://example.test/cart\"}");
        RxData data = new RxData();
        data.mDrugCount = 3;
        data.mDrugOrderId = "D-1";
        data.mMessageId = card;
        data.mBtnStr = "去购买";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateCountAct.class).putExtra("data", data);
        UpdateCountAct act = Robolectric.buildActivity(UpdateCountAct.class, intent).setup().get();
        // The button text combines mDrugCount with mBtnStr.
        assertEquals("购买3份，去购买", act.<TextView>findViewById(R.id.add_btn).getText().toString());

        act.findViewById(R.id.add_btn).performClick();
        // The click starts asynchronous work, so the looper is pumped until an activity is queued.
        waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(HHBrowserAct.class.getName(), next.getComponent().getClassName());
        assertEquals("https://example.test/cart", next.getStringExtra(HHBrowserAct.EXTRA_URL));
        // The server keeps content as a JSON string, so it is parsed again to read drugCount, now
        // 3 instead of the 1 it was created with.
        JsonObject content = new Gson().fromJson(SdkBackend.cards(token).get(0).get("content").getAsString(), JsonObject.class);
        assertEquals(3, content.get("drugCount").getAsInt());
    }

    private static RealUserAct realNameScreen(String token) {
        // The first server member is the logged-in user; forHomeRealName only queues an intent,
        // which is taken from the launching activity to build the screen itself.
        HHUserPro self = new Gson().fromJson(SdkBackend.members(token).get(0), HHUserPro.class);
        android.app.Activity home = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        RealUserAct.forHomeRealName(home, self);
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(RealUserAct.class, intent).setup().get();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the positive button posted, so the submission has started before the
        // caller waits.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void realNameSubmitsAfterTheUsersConfirmationAndCloses() {
        String token = SdkTestSupport.loginNewUser("周九");
        RealUserAct act = realNameScreen(token);
        act.<EditText>findViewById(R.id.hh_real_name_name).setText("周九");
        act.<EditText>findViewById(R.id.hh_real_name_id_card).setText("11010119900307123x");
        act.findViewById(R.id.submit_btn).performClick();
        confirm(); // the real name can't be changed later
        waitFor(act::isFinishing);
        JsonObject self = SdkBackend.members(token).get(0);
        assertTrue(self.get("auth").getAsBoolean());
        // The stored ID number ends in an upper-case X although a lower-case x was typed.
        assertEquals("11010119900307123X", self.get("cardInfo").getAsString());
    }

    @Test
    public void aBadIdCardIsRefusedOnTheFormAndTheServersRefusalShowsInRed() {
        String token = SdkTestSupport.loginNewUser("吴十");
        RealUserAct act = realNameScreen(token);
        TextView red = act.findViewById(R.id.hh_real_name_red_tip);
        act.<EditText>findViewById(R.id.hh_real_name_name).setText("吴十");
        act.<EditText>findViewById(R.id.hh_real_name_id_card).setText("1234");
        act.findViewById(R.id.submit_btn).performClick();
        // A four-digit number fails the form's own check: the red tip shows and no confirmation
        // dialog opens.
        assertEquals("请输入正确的身份证号", red.getText().toString());
        assertTrue(ShadowDialog.getLatestDialog() == null);

        // Marking the member verified on the server makes the next submission fail there, so the
        // server's text reaches the red tip and the screen stays open.
        SdkBackend.members(token).get(0).addProperty("auth", true); // already verified on the server
        act.<EditText>findViewById(R.id.hh_real_name_id_card).setText("110101199003071234");
        act.findViewById(R.id.submit_btn).performClick();
        confirm();
        waitFor(() -> red.getVisibility() == View.VISIBLE && red.getText().toString().startsWith("已实名"));
        assertFalse(act.isFinishing());
    }
}
