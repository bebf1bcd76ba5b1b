/*
 * Builds its three buttons in code, in the order licence, flash, close. Each click goes to the
 * single OnTool listener as its ToolType. The flash button's selected state shows whether the
 * flash is on, and the licence button can be hidden.
 */
package com.galmenix.android.sdk.module.video.avchat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galmenix.android.sdk.R;

/**
 * The in-call tools: show the doctor's licence, the flash, and close the panel.
 */
public class ChatToolsView extends LinearLayout {

    public enum ToolType {
        job, flash, close
    }

    private final Button mJob;
    private final Button mFlash;
    private OnTool mListener;

    public ChatToolsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mJob = add(R.string.hh_av_tools_job, ToolType.job);
        mFlash = add(R.string.hh_av_tools_flash, ToolType.flash);
        add(R.string.hh_av_tools_close, ToolType.close);
    }

    private Button add(int text, ToolType type) {
        Button button = new Button(getContext());
        button.setText(text);
        // A click before any listener is set is dropped.
        button.setOnClickListener(v -> {
            if (mListener != null) mListener.onTool(type);
        });
        addView(button);
        return button;
    }

    public void addListener(OnTool listener) {
        // A later listener replaces the earlier one.
        mListener = listener;
    }

    /** Shows whether the flash is on. */
    public void onFlash(boolean isOn) {
        mFlash.setSelected(isOn);
    }

    public void hiddenJob() {
        // GONE also frees the button's space, so the remaining buttons close up.
        mJob.setVisibility(GONE);
    }

    public interface OnTool {
        void onTool(ToolType type);
    }
}
