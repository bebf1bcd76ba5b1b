/*
 * A ListView that always measures to the full height of its rows, for use inside a scrolling
 * parent.
 */
package com.selbetor.ecgvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class MyListView extends ListView{

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 让列表在父布局中展开全部高度
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// The shift keeps the size within the 30-bit size field of a MeasureSpec. With AT_MOST,
		// the list reports the height of all its rows instead of a single screen.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
