/*
 * Drives the member editor screen in add mode and in edit mode, and checks what reaches the stub
 * backend. Adding picks a relation from a bottom sheet, which also sets the sex, and accepts the
 * date picker's preset date, then saves and reads the backend's member list by token. The saved
 * JSON is turned back into an HHUserPro with Gson and passed as the "HH.USER" extra to open the
 * same screen for editing. A second test checks that saving with an empty name, and then with no
 * relation, only shows a toast and sends nothing.
 */
package com.galmenix.android.sdk.module.member;

import static com.galmenix.android.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.SdkTestSupport;
import com.galmenix.android.sdk.module.account.HHUserPro;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selbetor.stub.server.SdkBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MemberInfoActTest {

    /**
     * The sheet is the most recent dialog. Its choices are expected as the direct children of the
     * first child of the content view, and position indexes into them.
     */
    private static void chooseInSheet(int position) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        ViewGroup items = (ViewGroup) sheet.findViewById(android.R.id.content);
        ((ViewGroup) items.getChildAt(0)).getChildAt(position).performClick();
    }

    @Test
    public void addsAMemberWithRelationSexAndBirthdayThenEditsIt() {
        // The returned token is the key for reading this user's members from the backend.
        String token = SdkTestSupport.loginNewUser("赵六");
        MemberInfoAct act = Robolectric.buildActivity(MemberInfoAct.class).setup().get();
        assertEquals("添加成员", act.getTitle().toString());
        act.<EditText>findViewById(R.id.name_text).setText("赵小六");
        act.findViewById(R.id.hh_relation_layout).performClick();
        chooseInSheet(4); // 儿子: a male relation, so the sex follows
        assertEquals("男", act.<TextView>findViewById(R.id.sex_text).getText().toString());
        act.findViewById(R.id.birthday_layout).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1985-01-01", act.<TextView>findViewById(R.id.age).getText().toString());

        act.findViewById(R.id.save_btn).performClick();
        // Saving finishes the screen asynchronously, so the test waits for isFinishing before it
        // reads the backend.
        waitFor(act::isFinishing);
        List<JsonObject> members = SdkBackend.members(token);
        // The new user already has one member, so the list holds two and the added member is at
        // index 1.
        assertEquals(2, members.size());
        JsonObject added = members.get(1);
        assertEquals("赵小六", added.get("name").getAsString());
        assertEquals("儿子", added.get("relation").getAsString());
        assertEquals("男", added.get("sex").getAsString());

        // The saved JSON becomes the extra, so the birthday shown in edit mode comes back from
        // what the server stored.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), MemberInfoAct.class)
                .putExtra("HH.USER", new Gson().fromJson(added, HHUserPro.class));
        MemberInfoAct editor = Robolectric.buildActivity(MemberInfoAct.class, edit).setup().get();
        assertEquals("1985-01-01", editor.<TextView>findViewById(R.id.age).getText().toString());
        editor.<EditText>findViewById(R.id.name_text).setText("赵六六");
        editor.findViewById(R.id.save_btn).performClick();
        waitFor(editor::isFinishing);
        // The rename is seen at the same index 1, not as an extra entry after it.
        assertEquals("赵六六", SdkBackend.members(token).get(1).get("name").getAsString());
    }

    @Test
    public void refusesAnEmptyNameAndAMissingRelationWithoutSending() {
        String token = SdkTestSupport.loginNewUser("钱七");
        MemberInfoAct act = Robolectric.buildActivity(MemberInfoAct.class).setup().get();
        // With every field empty, the name check fires first and its toast is the latest one.
        act.findViewById(R.id.save_btn).performClick();
        assertEquals("名字不能为空", ShadowToast.getTextOfLatestToast());
        act.<EditText>findViewById(R.id.name_text).setText("钱小七");
        // Once a name is set, the missing relation is the next check to fail.
        act.findViewById(R.id.save_btn).performClick();
        assertEquals("请选择关系", ShadowToast.getTextOfLatestToast());
        assertFalse(act.isFinishing());
        // The backend still holds only the user's own member, so neither attempt was sent.
        assertEquals(1, SdkBackend.members(token).size());
        // Either no dialog was ever made or the latest one is not showing.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }
}
