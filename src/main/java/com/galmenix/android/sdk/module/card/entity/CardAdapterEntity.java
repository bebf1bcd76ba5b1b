/*
 * Holds one row of the card list: a fixed view model, plus the sender, display time and message id
 * that are set after construction. The row's item type comes from the view model, and the list
 * adapter uses it to pick a layout.
 */
package com.galmenix.android.sdk.module.card.entity;

import android.text.TextUtils;

import com.galmenix.android.sdk.module.card.viewModel.DrugCard;
import com.galmenix.android.sdk.module.card.viewModel.ICardViewModel;
import com.galmenix.android.sdk.uikit.adapter.AdapterEntity;

/**
 * A row of the card list: the card's view model, its sender and time.
 */
public class CardAdapterEntity implements AdapterEntity {

    /**
     * The same model instance stays with the row for its whole life; there is no setter.
     */
    private final ICardViewModel mCardVM;
    private CardSenderInfo mSenderInfo;
    private String mTime;
    private long mId;

    public CardAdapterEntity(ICardViewModel vm) {
        mCardVM = vm;
    }

    public void setSenderInfo(CardSenderInfo senderInfo) {
        mSenderInfo = senderInfo;
    }

    public CardSenderInfo getSenderInfo() {
        return mSenderInfo;
    }

    public void setTime(String time) {
        mTime = time;
    }

    public String getTime() {
        return mTime;
    }

    public void setId(long id) {
        mId = id;
    }

    public long getId() {
        return mId;
    }

    public ICardViewModel getCardVM() {
        return mCardVM;
    }

    @Override
    public int getItemType() {
        // The list adapter picks the layout of the first row with an equal type, so each card
        // class needs its own typeId.
        return mCardVM.typeId();
    }

    /** Marks a drug card bought when the bought order is its order. */
    public boolean setBuy(String orderId) {
        // TextUtils.equals treats two nulls as equal, so a drug card with no order id matches a
        // null orderId. Cards of other kinds never match.
        if (mCardVM instanceof DrugCard && TextUtils.equals(((DrugCard) mCardVM).mOrderId, orderId)) {
            ((DrugCard) mCardVM).setBuy();
            return true;
        }
        return false;
    }
}
