/*
 * The builder gathers item texts and a listener. build inflates one row per item into a vertical
 * list, sets that list as the dialog's content and pins the window to the bottom. A click reports
 * the sheet, the row view, its index and its text as the tag. The sheet does not close itself, so
 * the listener must dismiss it.
 */
package com.galmenix.android.sdk.uikit.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmenix.android.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of choices that slides up from the bottom of the screen.
 */
public class HHUIBottomSheet extends Dialog {

    /**
     * Private, so sheets come only from the builder.
     */
    private HHUIBottomSheet(Context context) {
        super(context);
    }

    public interface OnSheetItemClickListener {
        void onClick(HHUIBottomSheet dialog, View itemView, int position, String tag);
    }

    public static class BottomListSheetBuilder {
        private final Context mContext;
        private final List<String> mItems = new ArrayList<>();
        private OnSheetItemClickListener mListener;

        public BottomListSheetBuilder(Context context) {
            mContext = context;
        }

        public BottomListSheetBuilder addItem(String item) {
            mItems.add(item);
            return this;
        }

        public BottomListSheetBuilder setOnSheetItemClickListener(OnSheetItemClickListener listener) {
            mListener = listener;
            return this;
        }

        public HHUIBottomSheet build() {
            HHUIBottomSheet sheet = new HHUIBottomSheet(mContext);
            LinearLayout list = new LinearLayout(mContext);
            list.setOrientation(LinearLayout.VERTICAL);
            for (int i = 0; i < mItems.size(); i++) {
                // A final copy of i for each row, so each click lambda keeps its own index.
                final int position = i;
                TextView item = (TextView) LayoutInflater.from(mContext).inflate(R.layout.hh_bottom_sheet_item, list, false);
                item.setText(mItems.get(i));
                item.setOnClickListener(v -> {
                    // Items added to the builder after build get no rows, but each index still
                    // maps to the same text.
                    if (mListener != null) mListener.onClick(sheet, v, position, mItems.get(position));
                });
                list.addView(item);
            }
            sheet.setContentView(list);
            if (sheet.getWindow() != null) sheet.getWindow().setGravity(Gravity.BOTTOM);
            return sheet;
        }
    }
}
