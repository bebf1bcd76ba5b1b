package com.galmenix.android.sdk.module.call.widget;

import com.galmenix.android.sdk.module.account.HHUserPro;

/**
 * What the user does in the home's call dialog.
 */
public interface OnCallDialogListener {
    void onDismiss();

    void onCall(long memberId);

    void onEdit(HHUserPro user);

    void onAddMember();

    void onForceCall(long memberId);

    void onMultiCall(HHUserPro user);
}
