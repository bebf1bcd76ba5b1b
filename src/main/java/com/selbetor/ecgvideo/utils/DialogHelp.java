package com.selbetor.ecgvideo.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public class DialogHelp {
    /** Title colours of diagnosis levels 1 (normal), 2 (abnormal) and 3 (high risk). */
    private static final int[] LEVEL_COLORS = {Color.rgb(0x2e, 0x9d, 0x4c), Color.rgb(0xe0, 0x9a, 0x00), Color.rgb(0xd3, 0x2f, 0x2f)};

    /** A message dialog whose title shows in its diagnosis level's colour; OK closes it. */
    public static Dialog getMyMessageDialog(Context context, String title, String message, int colorLevel) {
        SpannableString coloredTitle = new SpannableString(title == null ? "" : title);
        if (colorLevel >= 1 && colorLevel <= 3) {
            coloredTitle.setSpan(new ForegroundColorSpan(LEVEL_COLORS[colorLevel - 1]), 0,
                    coloredTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return new AlertDialog.Builder(context)
                .setTitle(coloredTitle)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
