/*
 * Shows each function of the "more functions" grid with one layout and its title.
 */
package com.galmenix.android.sdk.module.home.right;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.uikit.adapter.BaseAdapter;
import com.galmenix.android.sdk.uikit.adapter.BaseViewHolder;

import java.util.List;

/**
 * The grid of the "more functions" dialog.
 */
public class FuncAdapter extends BaseAdapter<FuncItemInfo> {

    public FuncAdapter(List<FuncItemInfo> data) {
        super(data);
    }

    @Override
    protected void initLayouts() {
        // Type 0 matches the only type FuncItemInfo reports.
        addItemType(0, R.layout.hh_sdk_product_right_item_layout);
    }

    @Override
    protected void convert(BaseViewHolder helper, FuncItemInfo item) {
        helper.setText(R.id.hh_title, item.title);
    }
}
