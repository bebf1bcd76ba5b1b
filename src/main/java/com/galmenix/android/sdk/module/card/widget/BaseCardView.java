/*
 * Base for card widgets that each hold one inflated card layout and receive their data through
 * bind. Long clicks go to the view that getLongClickView returns, and subclasses can point that at
 * a different child.
 */
package com.galmenix.android.sdk.module.card.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.card.viewModel.ICardView;

public abstract class BaseCardView extends FrameLayout implements ICardView {
    public BaseCardView(@NonNull Context context) {
        super(context);
    }

    public BaseCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Looks up main_content in the inflated layout. It returns null if no layout has been inflated
     * yet or the layout lacks that id, and longClick then does nothing.
     */
    public View getLongClickView() {
        return findViewById(R.id.main_content);
    }

    @Override
    public void longClick(@Nullable OnLongClickListener listener) {
        View lv = getLongClickView();
        if (lv != null) {
            lv.setOnLongClickListener(listener);
        }
    }
}
