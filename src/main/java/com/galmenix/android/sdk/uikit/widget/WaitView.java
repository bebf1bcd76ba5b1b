package com.galmenix.android.sdk.uikit.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The waiting spinner of the call pages.
 */
public class WaitView extends HHLoadingView {

    public WaitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
