/*
 * The builder collects an icon type and a message. create inflates the layout, showing the spinner
 * only for type 1 and the text only when a message was set.
 */
package com.galmenix.android.sdk.uikit.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmenix.android.sdk.R;

/**
 * A small centred dialog: a spinner (icon type 1) or an info text (icon type 0).
 */
public class HHTipDialog extends Dialog {

    public HHTipDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context mContext;
        private int mIconType;
        private String mMessage;

        public Builder(Context context) {
            mContext = context;
        }

        /** The icon: 1 spinner, 0 info. */
        public Builder setIconType(int iconType) {
            mIconType = iconType;
            return this;
        }

        /** The text under the icon. */
        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        /** Builds the dialog. */
        public HHTipDialog create() {
            HHTipDialog dialog = new HHTipDialog(mContext);
            dialog.setContentView(R.layout.hh_tip_dialog_layout);
            ProgressBar progress = dialog.findViewById(R.id.hh_tip_progress);
            // Any type other than 1 hides the spinner.
            progress.setVisibility(mIconType == 1 ? View.VISIBLE : View.GONE);
            TextView text = dialog.findViewById(R.id.hh_tip_text);
            text.setText(mMessage);
            // A null message hides the text view; the builder's message is null until setMessage
            // is called.
            text.setVisibility(mMessage == null ? View.GONE : View.VISIBLE);
            // Back can close it. HHTips then sees it as not showing and shows it again on the next
            // showProgress.
            dialog.setCancelable(true);
            return dialog;
        }
    }
}
