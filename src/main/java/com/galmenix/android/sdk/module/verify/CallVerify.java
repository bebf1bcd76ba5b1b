/*
 * Fetches the member list, finds the member by uuid, and then either opens the member form or
 * starts the call. A progress indicator covers the fetch and is hidden before any outcome is
 * handled.
 */
package com.galmenix.android.sdk.module.verify;

import android.app.Activity;
import android.text.TextUtils;

import com.galmenix.android.sdk.module.account.HHUserPro;
import com.galmenix.android.sdk.module.call.HHCall;
import com.galmenix.android.sdk.module.call.widget.DialogCommon;
import com.galmenix.android.sdk.module.member.data.HHMembersDC;
import com.galmenix.android.sdk.uikit.widget.HHTips;

/**
 * Before a member is called: a member whose details are incomplete (name, sex, birthday) is sent to
 * the member form first; otherwise the call starts for the member's user token.
 */
public class CallVerify {

    static final String INCOMPLETE_NAME = "请完善信息以发起呼叫";

    public static void call(Activity activity, long memberUuid) {
        HHTips tips = new HHTips();
        HHMembersDC dc = new HHMembersDC(activity);
        tips.showProgress(activity);
        // The callback hides the progress first. A failed fetch then shows its message, and a
        // member not found in the list ends with nothing more on screen.
        dc.getMembers((success, msg) -> {
            tips.hideProgress(activity);
            if (!success) {
                tips.errorTips(activity, msg);
                return;
            }
            HHUserPro member = find(dc, memberUuid);
            if (member == null) return;
            if (isIncomplete(member)) {
                DialogCommon.alertEditMember(activity, member);
            } else {
                HHCall.create(activity).call(member.userToken);
            }
        });
    }

    private static HHUserPro find(HHMembersDC dc, long uuid) {
        if (dc.mData == null || dc.mData.memberList == null) return null;
        for (HHUserPro member : dc.mData.memberList) {
            if (member.uuid == uuid) return member;
        }
        return null;
    }

    static boolean isIncomplete(HHUserPro member) {
        // An empty name, a name equal to INCOMPLETE_NAME, an empty sex or a birthday of 0 each
        // make the member incomplete.
        return TextUtils.isEmpty(member.name) || INCOMPLETE_NAME.equals(member.name)
                || TextUtils.isEmpty(member.sex) || member.birthday == 0;
    }
}
