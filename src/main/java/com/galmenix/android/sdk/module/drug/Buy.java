/*
 * Shows a non-cancellable prompt after the real name is given, offering to buy the order's drugs.
 * Going on routes to the delivery platform or to another pharmacy, depending on the order's isEle
 * flag.
 */
package com.galmenix.android.sdk.module.drug;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.drug.ele.Ele;
import com.galmenix.android.sdk.module.drug.otherCp.CommonCp;
import com.galmenix.android.sdk.module.drug.rx.RxData;

/**
 * After the real name is given: the offer to go on buying the order's drugs.
 */
public class Buy {

    public static void showTipToBuy(Activity activity, RxData data, View.OnClickListener onClose) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.hh_drug_buy_tip)
                .setCancelable(false)
                .setPositiveButton(R.string.hh_drug_buy_go, (dialog, which) -> {
                    // Delivery-platform orders use mEleData as their page. Others use the cart
                    // URL, or the order page when there is no cart URL.
                    if (data.isEle) Ele.buy(activity, data.mEleData);
                    else CommonCp.buy(activity, data.mDrugOrderId, data.cartUrl, false);
                    // Both buttons end by calling onClose with a null view, so onClose must not
                    // use its argument.
                    onClose.onClick(null);
                })
                .setNegativeButton(R.string.hh_card_del_btn_cancel, (dialog, which) -> onClose.onClick(null))
                .show();
    }
}
