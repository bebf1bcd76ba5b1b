/*
 * Pages through card items in a ViewPager. Each page is a CardView whose image is loaded with
 * Glide and sized to the full screen width at the image's own aspect ratio. mViews runs alongside
 * mData and holds the live CardView for each position, or null. Through it, getCardViewAt exposes
 * the live cards and getBaseElevation exposes their base elevation. Items are added with
 * addCardItem, one slot in each list.
 */
package com.selbetor.ecgvideo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.selbetor.ecgvideo.R;
import com.selbetor.ecgvideo.domain.CardItem;
import com.selbetor.ecgvideo.interfa.CardAdapter;

import java.util.ArrayList;
import java.util.List;

public class CardPagerAdapter extends PagerAdapter implements CardAdapter {

    /**
     * Kept the same size as mViews; an index means the same page in both.
     */
    private List<CardItem> mData;
    private List<CardView> mViews;
    /**
     * Zero until the first page is created, then taken from that card's elevation.
     */
    private float mBaseElevation;
    private Context context;

    public CardPagerAdapter(Context context) {
        mData = new ArrayList<>();
        mViews = new ArrayList<>();
        this.context = context;
    }

    public void addCardItem(CardItem item) {
        // A null placeholder makes the index exist, so instantiateItem can later set() the live
        // card at this position.
        mViews.add(null);
        mData.add(item);
    }

    public float getBaseElevation() {
        return mBaseElevation;
    }

    public CardView getCardViewAt(int position) {
        // Returns null for a page that has not been created yet or has been destroyed.
        return mViews.get(position);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as the key, so identity is the test.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext())
                .inflate(R.layout.item_viewpager, container, false);

        container.addView(view);
        bind(mData.get(position), view);
        CardView cardView = (CardView) view.findViewById(R.id.cardView);

        // The elevation is captured from the first card. If the layout gives a card 0, it is read
        // again on the next page.
        if (mBaseElevation == 0) {
            mBaseElevation = cardView.getCardElevation();
        }

        view.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        // The maximum elevation is eight times the base, so a base of 2 gives a maximum of 16.
        cardView.setMaxCardElevation(mBaseElevation * 8);
        // Records the live card so getCardViewAt can reach it while the page exists.
        mViews.set(position, cardView);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Cleared so that getCardViewAt does not hand out a view that has been removed from the
        // pager.
        mViews.set(position, null);
    }

    private void bind(CardItem item, View view) {

        final ImageView imageView = (ImageView) view.findViewById(R.id.card_img);

        Glide.with(context).load(item.getBitmap()).addListener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                        boolean isFirstResource) {
                // Returning false lets Glide's normal failure handling run.
                return false;
            }
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                           DataSource dataSource, boolean isFirstResource) {
                // FIT_XY fills the view's bounds, and the bounds are set below to the image's own
                // ratio, so the image keeps its proportions.
                if(imageView.getScaleType()!=ImageView.ScaleType.FIT_XY){
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                }
                //因为是等比缩放，所以只需要知道Drawable的宽高比即可
                float rate = (float)resource.getIntrinsicWidth()/(float)resource.getIntrinsicHeight();
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                // Height is the screen width divided by the ratio, rounded to nearest. For
                // example, an 800x400 image gives a rate of 2, and a 1080-pixel screen gives
                // floor(540 + 0.5) = 540.
                params.height= (int)Math.floor(getScreenWidth(imageView.getContext())/rate+0.5);
                params.width=getScreenWidth(imageView.getContext());
                imageView.setLayoutParams(params);
                // Returning false lets Glide go on to set the drawable into the image view.
                return false;
            }
        }).into(imageView);
    }

    private int getScreenWidth(Context context){
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width in physical pixels of the current display.
        return (int)metrics.widthPixels;
    }
}
