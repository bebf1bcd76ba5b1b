/*
 * Backs the VIP purchase success card. It holds the text lines, the expiry text and the product
 * rights, and converts the rights into list entries.
 */
package com.galmenix.android.sdk.module.card.viewModel;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.card.widget.CardVipSuccessView;
import com.galmenix.android.sdk.uikit.adapter.AdapterEntity;

import java.util.ArrayList;
import java.util.List;

public class VipSuccessCard extends ICardViewModel<CardVipSuccessView> {
    private String mExp;
    private List<String> mContent;
    private List<ProductRight> mRight;
    private List<RightEntity> mBindRight;

    public VipSuccessCard(List<String> content, String exp, List<ProductRight> rights) {
        super();
        mContent = content;
        mExp = exp;
        mRight = rights;
    }

    public List<String> getShowContent() {
        return mContent;
    }

    public String getVipExp() {
        return mExp;
    }

    @Override
    public int getLayoutId() {
        return R.layout.hh_card_list_vip_success_layout;
    }

    @Override
    int getId() {
        return R.id.vip_card;
    }

    public boolean haveRights() {
        // False for both a null and an empty rights list.
        return mRight != null && !mRight.isEmpty();
    }

    /**
     * Built on the first call and then cached, so later changes to mRight are not seen; a null
     * mRight yields an empty list. For example, two rights give two RightEntity items, each with
     * its icon, title and checkExpire copied.
     */
    public List<RightEntity> getBindList() {
        if (mBindRight == null) {
            mBindRight = new ArrayList<>();
            if (mRight != null) {
                for (ProductRight right : mRight) {
                    mBindRight.add(new RightEntity(right.icon, right.title, right.checkExpire));
                }
            }
        }
        return mBindRight;
    }

    public static class RightEntity implements AdapterEntity {
        public String icon;
        public String title;
        public boolean checkExpire;

        public RightEntity(String icon, String title, boolean checkExpire) {
            this.checkExpire = checkExpire;
            this.icon = icon;
            this.title = title;
        }

        /**
         * Every entry reports the same item type, 0.
         */
        @Override
        public int getItemType() {
            return 0;
        }
    }

    @Override
    public int typeId() {
        return 1003;
    }
}
