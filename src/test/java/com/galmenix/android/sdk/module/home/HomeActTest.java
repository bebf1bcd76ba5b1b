/*
 * Runs HomeAct against the test backend for a freshly logged-in user. Its list shows only card
 * commands the parser supports; opening a server-linked card marks it done on the server and opens
 * the browser, and a confirmed long press deletes a card. The call dialog lists the user and
 * family members and starts a video call with the chosen member's token, an open service adds a
 * functions grid, the drug card's buy button leads to the count screen, and without a login the
 * screen closes with a tip.
 */
package com.galmenix.android.sdk.module.home;

import static com.galmenix.android.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.SdkTestSupport;
import com.galmenix.android.sdk.base.utils.Maps;
import com.galmenix.android.sdk.module.member.data.HHUpdateController;
import com.galmenix.android.sdk.module.browser.HHBrowserAct;
import com.galmenix.android.sdk.module.drug.UpdateCountAct;
import com.galmenix.android.sdk.module.video.avchat.HHAvChatAct;
import com.selbetor.stub.server.SdkBackend;
import com.selbetor.stub.server.SdkCalls;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeActTest {

    private static HomeAct open() {
        // setup takes the activity through create, start and resume and makes it visible.
        ActivityController<HomeAct> controller = Robolectric.buildActivity(HomeAct.class).setup();
        return controller.get();
    }

    private static RecyclerView cards(HomeAct act) {
        RecyclerView recycler = act.findViewById(R.id.recycler);
        // A fixed 1080 by 4000 pixel measure and layout makes the recycler bind and attach its
        // rows, so getChildAt can reach them; 4000 is tall enough for every card these tests add.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 4000);
        return recycler;
    }

    @Test
    public void listsTheSupportedCardsTheServerHoldsDeletesOneAndOpensOne() {
        String token = SdkTestSupport.loginNewUser("李四");
        // Three cards: a supported report, a command the parser doesn't know, and a server-linked
        // registration card whose id is kept; only the two supported ones appear in the list.
        SdkBackend.addCard(token, "command_health_assessment_report",
                "{\"patientName\":\"李四\",\"title\":\"健康评估报告\",\"url\":\"https://example.test/report\",\"createTime\":\"2026-12-01\"}");
        SdkBackend.addCard(token, "noSuchCard", "{}");
        long linked = SdkBackend.addCard(token, "hao_detail",
                "{\"title\":\"挂号详情\",\"textList\":[\"北京医院\"],\"forwardUrl\":\"https://example.test/hao\",\"isLinkServer\":true}");

        HomeAct act = open();
        // Cards load asynchronously, so the test waits for the recycler to get its adapter before
        // laying it out.
        waitFor(() -> act.<RecyclerView>findViewById(R.id.recycler).getAdapter() != null);
        RecyclerView recycler = cards(act);
        assertEquals(2, recycler.getAdapter().getItemCount());
        TextView title = recycler.getChildAt(0).findViewById(R.id.card_title);
        assertEquals("健康评估报告", title.getText().toString());

        // Open the card linked to the server: the server hears of it, then the browser shows its page.
        recycler.getChildAt(1).findViewById(R.id.main_content).performClick();
        waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        Intent browser = shadowOf(act).getNextStartedActivity();
        assertEquals(HHBrowserAct.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://example.test/hao", browser.getStringExtra(HHBrowserAct.EXTRA_URL));
        // The linked card is the third one added on the server (index 2), and opening it set its
        // isSuccess to 1.
        assertEquals(1, SdkBackend.cards(token).get(2).get("isSuccess").getAsInt());

        // Long press, confirm: the card leaves the server and the list.
        recycler.getChildAt(0).findViewById(R.id.main_content).performLongClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once the list is down to one item, the server holds the unknown card and the linked one,
        // the latter now at index 1.
        waitFor(() -> recycler.getAdapter().getItemCount() == 1);
        assertEquals(2, SdkBackend.cards(token).size());
        assertEquals(linked, SdkBackend.cards(token).get(1).get("id").getAsLong());
    }

    @Test
    public void theCallDialogListsTheUserAndTheFamilyMembers() {
        String token = SdkTestSupport.loginNewUser("王五");
        AtomicBoolean added = new AtomicBoolean();
        // The family member is created on the server before the home opens, and the test waits for
        // a successful callback so the home can load it.
        new HHUpdateController(RuntimeEnvironment.getApplication()).addMember(
                Maps.of("name", "王小五", "relation", "儿子", "sex", "男", "birthday", "2012-05-01"), (ok, msg) -> added.set(ok));
        waitFor(added::get);
        HomeAct act = open();
        waitFor(() -> act.<RecyclerView>findViewById(R.id.recycler).getAdapter() != null);

        act.findViewById(R.id.call_layout).performClick();
        // The dialog can show before its member list exists, so the wait checks for the list view
        // too.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.hh_member_list) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        LinearLayout list = dialog.findViewById(R.id.hh_member_list);
        // The logged-in user comes first, then the family member with its relation.
        assertEquals(2, list.getChildCount());
        assertEquals("王五", ((TextView) list.getChildAt(0).findViewById(R.id.hh_member_name)).getText().toString());
        assertEquals("王小五", ((TextView) list.getChildAt(1).findViewById(R.id.hh_member_name)).getText().toString());
        assertEquals("儿子", ((TextView) list.getChildAt(1).findViewById(R.id.hh_member_relation)).getText().toString());
        assertTrue(act.findViewById(R.id.pop_bg).getVisibility() == View.VISIBLE);

        // The add-member row starts the member info screen at once, with no wait needed.
        dialog.findViewById(R.id.hh_add_member).performClick();
        assertEquals("com.galmenix.android.sdk.module.member.MemberInfoAct",
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());

        // The member's row: the call logs in with the member's own token and rings a doctor.
        SdkCalls.addDoctor("孙医生", "quanke");
        // A doctor must be available for the call order; the order named by ORDER_ID must carry
        // the member's own userToken (the second server member), not the account's.
        list.getChildAt(1).performClick();
        waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        Intent call = shadowOf(act).getNextStartedActivity();
        assertEquals(HHAvChatAct.class.getName(), call.getComponent().getClassName());
        assertEquals(SdkBackend.members(token).get(1).get("userToken").getAsString(),
                SdkCalls.order(call.getStringExtra("ORDER_ID")).get("userToken").getAsString());
    }

    @Test
    public void aUserWhoseServiceIsOpenHasMoreFunctionsThatOpenTheirPages() throws Exception {
        String token = SdkTestSupport.loginNewUser("赵六");
        // Opening the user's service on the server is what makes hh_more_function visible once the
        // home has read it.
        SdkBackend.service(token, true);
        HomeAct act = open();
        waitFor(() -> act.findViewById(R.id.hh_more_function).getVisibility() == View.VISIBLE);

        act.findViewById(R.id.hh_more_function).performClick();
        // The grid is the first child of the dialog's content and, like the card list, is laid out
        // by hand so its two cells exist.
        RecyclerView grid = (RecyclerView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        assertEquals(2, grid.getChildCount());
        assertEquals("送药上门", ((TextView) grid.getChildAt(1).findViewById(R.id.hh_title)).getText().toString());
        grid.getChildAt(1).performClick();
        Intent page = shadowOf(act).getNextStartedActivity();
        assertEquals(HHBrowserAct.class.getName(), page.getComponent().getClassName());
        // The drug page URL is the server base plus rights/drug with the user's token as a query
        // parameter; fetching it shows the page's title matches the cell's text.
        assertEquals(SdkBackend.URL + "rights/drug?userToken=" + token, page.getStringExtra(HHBrowserAct.EXTRA_URL));
        try (InputStream in = new URL(page.getStringExtra(HHBrowserAct.EXTRA_URL)).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<title>送药上门</title>"));
        }
    }

    @Test
    public void aTapOnTheDrugCardsBuyButtonOpensTheCountScreen() {
        String token = SdkTestSupport.loginNewUser("钱七");
        SdkBackend.addCard(token, "buyDrugInformation", "{\"name\":\"钱七\",\"drugOrderId\":\"D-2\",\"drugCount\":2,\"source\":\"ele\"}");
        HomeAct act = open();
        waitFor(() -> act.<RecyclerView>findViewById(R.id.recycler).getAdapter() != null);
        View body = cards(act).getChildAt(0).findViewById(R.id.main_content);
        TextView buy = body.findViewById(R.id.hp_buy_btn);
        assertEquals("立即购买", buy.getText().toString());
        // The tap is sent to the card body as a down and an up event one pixel inside the button,
        // so it passes through the body's touch handling as a real tap would.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            body.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, buy.getLeft() + 1, buy.getTop() + 1, 0));
        }
        // The buy button first opens a dialog, whose next button starts UpdateCountAct.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.hh_auth_next).performClick();
        assertEquals(UpdateCountAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutLoginTheHomeClosesWithItsTip() {
        // Logging out right after init ensures the home starts with no logged-in user.
        com.galmenix.android.sdk.HHDoctor.logOut(SdkTestSupport.init());
        HomeAct act = open();
        // Without a login the activity finishes during setup and shows a tip asking the user to
        // log in first.
        assertTrue(act.isFinishing());
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("请先登录后使用"));
    }
}
