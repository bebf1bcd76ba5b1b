/*
 * Wraps the SDK's alert dialogs and the jump to the member form, handing each button press to a
 * small callback interface. The two-button alert can be dismissed with back or an outside tap, and
 * then neither callback runs. The one-button alert cannot be cancelled, so closing it always calls
 * onOk.
 */
package com.galmenix.android.sdk.module.call.widget;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.galmenix.android.sdk.module.account.HHUserPro;
import com.galmenix.android.sdk.module.member.MemberInfoAct;

/**
 * The SDK's common alerts.
 */
public class DialogCommon {

    /** A message with two buttons: the first submits, the second cancels. */
    public static void alertWith2Button(Context context, int msg, int submit, int cancel, AlertListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton(submit, (dialog, which) -> listener.submit())
                .setNegativeButton(cancel, (dialog, which) -> listener.cancel())
                .show();
    }

    /**
     * Not cancellable, so the OK button is the only way to close it and onOk always follows.
     */
    public static void alertWith1Button(Context context, int msg, OnOkListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> listener.onOk())
                .show();
    }

    /** Opens the member form on this member. */
    public static void alertEditMember(Context context, HHUserPro user) {
        Intent intent = new Intent(context, MemberInfoAct.class);
        // The user goes in as an intent extra under this key, which the member form has to read
        // under the same name.
        intent.putExtra("HH.USER", user);
        context.startActivity(intent);
    }

    /**
     * A back press or outside tap calls neither method.
     */
    public interface AlertListener {
        void submit();

        void cancel();
    }

    public interface OnOkListener {
        void onOk();
    }
}
