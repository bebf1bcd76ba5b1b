/*
 * Builds and shows a bottom-anchored dialog with one row per family member and an add-member
 * button. The caller chains addListener and bindData before show. Every tap first dismisses the
 * dialog and then reports the choice to the listener. Any dismissal, including those made by taps
 * or by clear, also reports onDismiss. Only one dialog is held at a time, because show starts by
 * clearing the previous one.
 */
package com.galmenix.android.sdk.module.call.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.account.HHUserPro;
import com.galmenix.android.sdk.module.member.data.Members;

/**
 * The home's call dialog: the user and the family members, each to call or edit, and a button to
 * add a member.
 */
public class HomeCallDialog {

    private final Activity mActivity;
    /**
     * May stay null; every callback checks it first.
     */
    private OnCallDialogListener mListener;
    private Dialog mDialog;
    /**
     * Read only when show runs, so rebinding affects the next show and not the one on screen.
     */
    private Members mMembers;

    public HomeCallDialog(Activity activity) {
        mActivity = activity;
    }

    public HomeCallDialog addListener(OnCallDialogListener listener) {
        mListener = listener;
        return this;
    }

    public HomeCallDialog bindData(Members members) {
        mMembers = members;
        return this;
    }

    /** Shows the dialog at the bottom, over the anchor's call area. */
    public void show(View anchor) {
        // Dismisses any dialog still open, so repeated shows never stack.
        clear();
        mDialog = new Dialog(mActivity);
        // Inflated with no parent, because the dialog becomes its parent through setContentView.
        View content = LayoutInflater.from(mActivity).inflate(R.layout.hh_home_call_dialog_layout, null);
        LinearLayout list = content.findViewById(R.id.hh_member_list);
        // With no members or a null list, the dialog shows only the add button.
        if (mMembers != null && mMembers.memberList != null) {
            for (HHUserPro member : mMembers.memberList) {
                list.addView(memberRow(list, member));
            }
        }
        content.findViewById(R.id.hh_add_member).setOnClickListener(v -> {
            mDialog.dismiss();
            if (mListener != null) mListener.onAddMember();
        });
        mDialog.setContentView(content);
        // Fires for every dismissal, not only a back press or outside tap, so the listener sees it
        // after onCall, onEdit and onAddMember as well.
        mDialog.setOnDismissListener(d -> {
            if (mListener != null) mListener.onDismiss();
        });
        // Puts the dialog at the bottom of the screen, when it has a window.
        if (mDialog.getWindow() != null) mDialog.getWindow().setGravity(Gravity.BOTTOM);
        mDialog.show();
    }

    private View memberRow(LinearLayout list, HHUserPro member) {
        // Inflated against the list without attaching it, so the row keeps the layout params the
        // list would give it; show adds it.
        View row = LayoutInflater.from(mActivity).inflate(R.layout.hh_home_call_member_item, list, false);
        TextView name = row.findViewById(R.id.hh_member_name);
        name.setText(member.name);
        TextView relation = row.findViewById(R.id.hh_member_relation);
        relation.setText(member.relation);
        row.setOnClickListener(v -> {
            mDialog.dismiss();
            if (mListener != null) mListener.onCall(member.uuid);
        });
        // The edit button sits inside the row, so its own listener handles the tap instead of the
        // row's call action.
        row.findViewById(R.id.hh_member_edit).setOnClickListener(v -> {
            mDialog.dismiss();
            if (mListener != null) mListener.onEdit(member);
        });
        return row;
    }

    public void clear() {
        // Dismissing here still triggers the dismiss listener set in show.
        if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
        mDialog = null;
    }
}
