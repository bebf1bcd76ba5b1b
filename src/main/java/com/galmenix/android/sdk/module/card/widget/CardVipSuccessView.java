/*
 * Card shown after a membership is opened. The layout holds two variants: a plain text list with
 * an expiry line, and a three-column grid of rights. bind picks one from haveRights and hides the
 * other. Views are looked up once in initView and kept in fields, so both bind paths reuse them.
 * Tapping the card parent or any grid item calls forDetail, which opens a browser page with the
 * cached user token appended; the same parent view also receives long clicks.
 */
package com.galmenix.android.sdk.module.card.widget;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.base.user.Caches;
import com.galmenix.android.sdk.module.SDKRoute;
import com.galmenix.android.sdk.module.card.viewModel.VipSuccessCard;
import com.galmenix.android.sdk.module.medical.OrderUrls;
import com.galmenix.android.sdk.uikit.adapter.BaseAdapter;
import com.galmenix.android.sdk.uikit.adapter.BaseViewHolder;

import java.util.List;

public class CardVipSuccessView extends BaseCardView {
    /**
     * mContent and mOldBottomView belong to the text-list variant, and mNewContent, mNewBottomView
     * and mRightView to the grid variant. Exactly one variant is visible after each bind with a
     * VipSuccessCard.
     */
    private LinearLayout mContent;
    private View mNewContent, mOldBottomView, mNewBottomView;
    private RecyclerView mRightView;
    private View mCardParentView;

    public CardVipSuccessView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @Override
    public View getLongClickView() {
        // Long clicks go to the same parent view that opens the detail page on a tap.
        return findViewById(R.id.hh_vip_card_parent);
    }

    private void initView() {
        inflate(getContext(), R.layout.hh_card_vip_success_layout, this);
        mCardParentView = findViewById(R.id.hh_vip_card_parent);
        mContent = findViewById(R.id.content);
        mNewContent = findViewById(R.id.hh_vip_card_new_layout);
        mOldBottomView = findViewById(R.id.hh_bottom_old_layout);
        mNewBottomView = findViewById(R.id.hh_bottom_new_layout);
        mRightView = findViewById(R.id.hh_recycler);
        // The grid is only set up when the layout contains the recycler.
        if (mRightView != null) {
            initRecycler();
        }

        TitleView title = findViewById(R.id.card_title);
        if (title != null) {
            // The title is fixed at inflation, and bind never changes it.
            title.setTitle("会员开通成功");
        }

        View cvlg = mCardParentView;
        cvlg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                forDetail();
            }
        });
    }

    @Override
    public void bind(Object vm) {
        if (vm instanceof VipSuccessCard) {
            VipSuccessCard vcard = (VipSuccessCard) vm;
            // Cards without rights use the text-list variant, and cards with rights use the grid.
            if (!vcard.haveRights()) {
                bindOldView(vcard);
            } else {
                bindNewView(vcard);
            }
        }
    }

    private void initRecycler() {
        // Three columns: for example, seven rights fill rows of 3, 3 and 1.
        mRightView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        mRightView.addItemDecoration(new RightItemDecoration(getContext()));
    }

    private void bindNewView(VipSuccessCard vcard) {
        mNewContent.setVisibility(VISIBLE);
        mContent.setVisibility(GONE);
        mNewBottomView.setVisibility(VISIBLE);
        mOldBottomView.setVisibility(GONE);

        // A new adapter is created on each bind, so the grid shows the latest bind list rather
        // than changes to an earlier one.
        ProductRightAdapter adapter = new ProductRightAdapter(getContext(), vcard.getBindList());
        adapter.addOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseAdapter adapter, View view, int position) {
                forDetail();
            }
        });
        mRightView.setAdapter(adapter);
    }

    private void bindOldView(VipSuccessCard vcard) {
        mNewContent.setVisibility(GONE);
        mContent.setVisibility(VISIBLE);
        mNewBottomView.setVisibility(GONE);
        mOldBottomView.setVisibility(VISIBLE);

        // Rows are cleared first so a rebind does not append to the earlier list; null content
        // leaves the list empty.
        mContent.removeAllViews();
        List<String> content = vcard.getShowContent();
        if (content != null) {
            for (String item : content) {
                View v = createItem(item);
                mContent.addView(v);
            }
        }
        TextView vip_exp = findViewById(R.id.hh_vip_exp);
        vip_exp.setText(vcard.getVipExp());
    }

    private void forDetail() {
        // A missing token becomes an empty string, so the URL ends with ?UserToken= and nothing
        // after it; otherwise the token is appended as it is.
        String user_token = Caches.getUserToken(getContext());
        if(TextUtils.isEmpty(user_token)) {
            user_token = "";
        }
        SDKRoute.browser(getContext(), OrderUrls.getVipPermissionUrl() + "?UserToken=" + user_token);
    }

    private View createItem(String item) {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.hh_card_vip_success_item_layout, null);
        TextView tv = v.findViewById(R.id.hp_vip_item);
        // Leading and trailing whitespace is trimmed before display, so items must not be null.
        item = item.trim();
        tv.setText(item);

        return v;
    }

    private static class RightItemDecoration extends RecyclerView.ItemDecoration {
        private Context mContext;

        RightItemDecoration(Context context) {
            mContext = context;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Every item, including those in the first row, gets the same top gap from the
            // dimension resource; the other sides keep the values set by the super call.
            outRect.top = mContext.getResources().getDimensionPixelSize(R.dimen.hp_card_product_right_space);
        }
    }

    private static class ProductRightAdapter extends BaseAdapter<VipSuccessCard.RightEntity> {
        private Context mContext;

        public ProductRightAdapter(Context context, List<VipSuccessCard.RightEntity> data) {
            super(data);
            mContext = context;
        }

        @Override
        protected void initLayouts() {
            // There is one view type, 0, so every right uses the same item layout.
            addItemType(0, R.layout.hh_sdk_product_right_item_layout);
        }

        @Override
        protected void convert(BaseViewHolder helper, VipSuccessCard.RightEntity item) {
            helper.setText(R.id.hh_title, item.title);
            ImageView iconView = (ImageView) helper.getView(R.id.hh_icon);
            // Without an icon URL no load is started; a reused holder's load is cleared and the
            // layout's default icon is shown.
            if (item.icon != null) {
                Glide.with(mContext).load(item.icon).apply(new RequestOptions()).into(iconView);
            } else {
                Glide.with(mContext).clear(iconView);
                iconView.setImageResource(R.drawable.hh_chat_default_icon);
            }

            // When checkExpire is set, a zero-saturation colour matrix renders the icon in
            // greyscale and the title takes the hp_black_99 colour. Otherwise the filter is
            // cleared, so a reused holder does not keep the grey.
            if (!item.checkExpire) {
                iconView.setColorFilter(null);
                helper.setTextColor(R.id.hh_title, R.color.hh_product_card_item_title);
            } else {
                ColorMatrix colorMatrix = new ColorMatrix();
                colorMatrix.setSaturation(0);
                ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(colorMatrix);
                iconView.setColorFilter(colorMatrixColorFilter);
                helper.setTextColor(R.id.hh_title, R.color.hp_black_99);
            }

        }
    }



}
