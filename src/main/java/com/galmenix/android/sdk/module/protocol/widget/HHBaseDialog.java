/*
 * Shows a dialog with a title, HTML-formatted content, and agree and disagree buttons. Each button
 * dismisses the dialog and then reports its choice to the listener.
 */
package com.galmenix.android.sdk.module.protocol.widget;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.base.utils.HHStringUtils;

/**
 * A text the user agrees to or declines.
 */
public class HHBaseDialog extends Dialog {

    public HHBaseDialog(Activity activity, String title, String content, HHConfirmListener listener) {
        super(activity);
        setContentView(R.layout.hh_protocol_dialog_layout);
        // The back key and outside touches do not close the dialog, so the user leaves it through
        // one of the two buttons.
        setCancelable(false);
        ((TextView) findViewById(R.id.hh_protocol_title)).setText(title);
        ((TextView) findViewById(R.id.hh_protocol_content)).setText(HHStringUtils.formatHtml(content));
        findViewById(R.id.hh_protocol_agree).setOnClickListener(v -> {
            dismiss();
            listener.agree(true);
        });
        findViewById(R.id.hh_protocol_disagree).setOnClickListener(v -> {
            dismiss();
            listener.agree(false);
        });
    }

    public interface HHConfirmListener {
        void agree(boolean agree);
    }
}
