/*
 * Builds the dialog from its layout and wires its two buttons. Each button dismisses the dialog
 * first and then calls the listener set on the builder, if there is one, with the clicked view.
 */
package com.galmenix.android.sdk.uikit.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.galmenix.android.sdk.R;

/**
 * Asks the user to agree to buying prescription drugs for the card's patient: cancel or next.
 */
public class HHAuthDialog extends Dialog {

    /**
     * Private, so instances come only from the builder.
     */
    private HHAuthDialog(Context context) {
        super(context);
    }

    public static class HHAuthDialogBuilder {
        private final Context mContext;
        private View.OnClickListener mCancel;
        private View.OnClickListener mNext;

        public HHAuthDialogBuilder(Context context) {
            mContext = context;
        }

        public HHAuthDialogBuilder setCancelListener(View.OnClickListener listener) {
            mCancel = listener;
            return this;
        }

        public HHAuthDialogBuilder setNextListener(View.OnClickListener listener) {
            mNext = listener;
            return this;
        }

        public HHAuthDialog build() {
            HHAuthDialog dialog = new HHAuthDialog(mContext);
            dialog.setContentView(R.layout.hh_auth_dialog_layout);
            // The listener field is read when the button is clicked, so a listener set on the
            // builder after build still takes effect.
            dialog.findViewById(R.id.hh_auth_cancel).setOnClickListener(v -> {
                dialog.dismiss();
                if (mCancel != null) mCancel.onClick(v);
            });
            dialog.findViewById(R.id.hh_auth_next).setOnClickListener(v -> {
                dialog.dismiss();
                // With a null listener the button only closes the dialog.
                if (mNext != null) mNext.onClick(v);
            });
            return dialog;
        }
    }
}
