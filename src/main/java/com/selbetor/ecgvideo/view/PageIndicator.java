/*
 * Contract for a page indicator bound to a ViewPager; it also receives that pager's page-change
 * callbacks.
 */
package com.selbetor.ecgvideo.view;

import androidx.viewpager.widget.ViewPager;

/**
 * 自定义view接口
 *
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    void setViewPager(ViewPager viewPager);

    /**
     * Binds the pager and starts the indicator at the given page.
     */
    void setViewPager(ViewPager viewPager, int initialPosition);

    void notifyDataSetChanged();

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
