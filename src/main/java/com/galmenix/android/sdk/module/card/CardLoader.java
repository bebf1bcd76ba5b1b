/*
 * Fetches the user's card messages and hands the filtered list to a single listener, and deletes a
 * card by its message id. load and update send the same request and differ only in which callback
 * gets the result. release drops the listener, so any response that arrives afterwards is ignored.
 */
package com.galmenix.android.sdk.module.card;

import android.content.Context;

import com.galmenix.android.sdk.base.net.HHNetErrorHelper;
import com.galmenix.android.sdk.base.utils.Maps;
import com.galmenix.android.sdk.core.open.HHNetFetch;
import com.galmenix.android.sdk.module.card.data.CardSyncConfig;
import com.galmenix.android.sdk.module.card.data.DelCardConfig;
import com.galmenix.android.sdk.module.card.entity.CardList;
import com.galmenix.android.sdk.module.card.entity.CardMessageInfo;

import java.util.List;

/**
 * Loads the user's cards from the server (only the supported ones, see {@link Filter}) and
 * deletes them.
 */
public class CardLoader {

    private OnCardLoaderListener mListener;

    public void addListener(OnCardLoaderListener listener) {
        mListener = listener;
    }

    /** The first list of the screen. */
    public void load(Context context) {
        // Results go to onCardList.
        request(context, false);
    }

    /** The list again, to replace the shown one. */
    public void update(Context context) {
        // Results go to onUpdateList.
        request(context, true);
    }

    private void request(Context context, boolean update) {
        HHNetFetch.request(context, new CardSyncConfig(null), (CardList data) -> {
            // Without a listener, as after release, the response is dropped.
            if (mListener == null) return;
            // A null response is passed on as a null list, and Filter decides what that yields.
            List<CardMessageInfo> cards = Filter.filter(data == null ? null : data.list);
            if (update) mListener.onUpdateList(cards);
            else mListener.onCardList(cards);
        }, error -> {
            if (mListener != null) mListener.onError(HHNetErrorHelper.getMessage(context, error));
        });
    }

    public void delete(Context context, long msgId, OnDeleteListener listener) {
        // Success goes straight to the listener passed in, with no null check, so one must be
        // given. Errors go to the loader's listener instead.
        HHNetFetch.request(context, new DelCardConfig(Maps.of("id", msgId)), (CardList data) -> listener.onDeleted(data),
                error -> {
                    if (mListener != null) mListener.onError(HHNetErrorHelper.getMessage(context, error));
                });
    }

    /**
     * Call this when the screen goes away, so late responses reach nobody.
     */
    public void release() {
        mListener = null;
    }

    public interface OnDeleteListener {
        void onDeleted(CardList data);
    }

    public interface OnCardLoaderListener {
        void onCardList(List<CardMessageInfo> cards);

        void onError(String error);

        void onNewCard(List<CardMessageInfo> cards);

        void onUpdateList(List<CardMessageInfo> cards);
    }
}
