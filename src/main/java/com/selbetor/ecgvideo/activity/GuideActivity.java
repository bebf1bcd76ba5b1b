/*
 * Shows the first-use guide as a ViewPager whose adapter builds every page in code rather than
 * from a layout. Each page is an image from PAGES with a skip label pinned to its top-end corner.
 * The skip label on any page, and a tap on the last page's image, both call toLogin. toLogin opens
 * the login screen and finishes this activity. Both the page count and the last-page check come
 * from the length of PAGES, so appending a drawable adds a page and moves tap-to-continue onto it.
 */
package com.selbetor.ecgvideo.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selbetor.ecgvideo.BaseActivity;
import com.selbetor.ecgvideo.R;

/**
 * The first-use guide: a pager of the guide pages, each with a skip button; skip, or a tap on the
 * last page, goes on to the login screen.
 */
public class GuideActivity extends BaseActivity {
    /**
     * The order of the entries is the page order, and the last entry is the page whose image also
     * continues to login.
     */
    private static final int[] PAGES = {R.drawable.guide1, R.drawable.guide2};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        ViewPager pager = findViewById(R.id.vp_guide);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key object, so an identity
                // check is enough here.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                FrameLayout page = new FrameLayout(GuideActivity.this);
                ImageView image = new ImageView(GuideActivity.this);
                // FIT_XY stretches the drawable to fill the page, so its aspect ratio is not kept.
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                image.setImageResource(PAGES[position]);
                // Only the last page's image is clickable; with a single entry in PAGES, page 0 is
                // both first and last.
                if (position == PAGES.length - 1) {
                    image.setOnClickListener(v -> toLogin());
                }
                page.addView(image);
                TextView skip = new TextView(GuideActivity.this);
                skip.setText("跳过");
                skip.setTextColor(Color.WHITE);
                skip.setGravity(Gravity.CENTER);
                skip.setBackgroundResource(R.drawable.guide_skip_img);
                skip.setOnClickListener(v -> toLogin());
                // Converts 64 dp to pixels: on a screen of density 3.0 size is 192, so the label
                // is 192 x 96 px with 48 px margins.
                int size = (int) (64 * getResources().getDisplayMetrics().density);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size / 2, Gravity.TOP | Gravity.END);
                lp.setMargins(size / 4, size / 4, size / 4, size / 4);
                page.addView(skip, lp);
                // The pager expects instantiateItem to add the page to the container itself before
                // returning it.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The object is the FrameLayout that instantiateItem returned for this position.
                container.removeView((View) object);
            }
        });
    }

    private void toLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        // Finishing removes the guide from the back stack, so Back from the login screen does not
        // return to it.
        finish();
    }
}
