package com.galmenix.android.sdk.module.card;

import com.galmenix.android.sdk.module.card.entity.CardAdapterEntity;
import com.galmenix.android.sdk.uikit.adapter.BaseAdapter;
import com.galmenix.android.sdk.uikit.adapter.BaseViewHolder;

import java.util.List;

/**
 * The card list of the SDK's home: each card type has its row layout, named by its view model.
 */
public class CardAdapter extends BaseAdapter<CardAdapterEntity> {

    public CardAdapter(List<CardAdapterEntity> data) {
        super(data);
    }

    @Override
    protected void initLayouts() {
    }

    @Override
    protected int getLayoutId(int viewType) {
        for (CardAdapterEntity entity : getData()) {
            if (entity.getItemType() == viewType) return entity.getCardVM().getLayoutId();
        }
        return 0;
    }

    @Override
    protected void convert(BaseViewHolder helper, CardAdapterEntity item) {
        item.getCardVM().bind(helper);
    }
}
