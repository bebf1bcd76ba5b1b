/*
 * Holds the card list and user info for the home screen and reports changes to a single
 * OnHomeVMListener. loadCard requests user info and then starts CardLoader whatever the result;
 * the loader's callbacks either build a new CardAdapter from the full list, append new cards, or
 * replace all data in place. CardParser turns each card message into a CardAdapterEntity with this
 * object as delete listener, so onDel can remove it through the loader. Push messages, purchase
 * refreshes and resume-time updates all act on the one mAdapter, and release drops the listener
 * and releases the loader.
 */
package com.galmenix.android.sdk.module.home;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.galmenix.android.sdk.base.net.HHNetErrorHelper;
import com.galmenix.android.sdk.core.open.HHNetFetch;
import com.galmenix.android.sdk.module.account.HHUserPro;
import com.galmenix.android.sdk.module.user.InitUserDC;
import com.galmenix.android.sdk.module.account.UserInfoConfig;
import com.galmenix.android.sdk.module.account.VipRight;
import com.galmenix.android.sdk.module.card.CardAdapter;
import com.galmenix.android.sdk.module.card.CardLoader;
import com.galmenix.android.sdk.module.card.CardParser;
import com.galmenix.android.sdk.module.card.Filter;
import com.galmenix.android.sdk.module.card.entity.CardAdapterEntity;
import com.galmenix.android.sdk.module.card.entity.CardMessageInfo;
import com.galmenix.android.sdk.module.card.viewModel.ICardViewModel;
import com.galmenix.android.sdk.module.drug.rx.RealUserAct;
import com.galmenix.android.sdk.module.home.right.FuncItemInfo;
import com.galmenix.android.sdk.module.member.data.HHMembersDC;
import com.galmenix.android.sdk.module.member.data.Members;
import com.galmenix.android.sdk.module.message.Body;
import com.galmenix.android.sdk.uikit.widget.HHTips;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

final class HomeViewModel implements
        ICardViewModel.CardDelListener {
    private final Context mContext;
    /**
     * Null until the first card list arrives; showAdapter replaces it with a new object, and the
     * other paths change it in place.
     */
    private CardAdapter mAdapter;
    private final HHTips mTips = new HHTips();

    private final CardLoader mLoader = new CardLoader();
    private OnHomeVMListener mListener;
    private HHMembersDC mMembersDC;
    /**
     * Set by the user-info responses in loadCard and doResume; while it is null, more functions,
     * the supported-function list and real-name entry are all unavailable.
     */
    private HHUserPro mUserInfo;

    private void showAdapter(List<CardMessageInfo> cards) {
        // Merges the current entities with newly parsed cards into a new adapter, e.g. 3 existing
        // plus 2 parsed gives 5. Cards the parser rejects (null) are dropped, and the listener
        // swaps the adapter in.
        if (cards == null) return;
        List<CardAdapterEntity> entities = new ArrayList<>();
        if (mAdapter != null && mAdapter.getData() != null)
            entities.addAll(mAdapter.getData());
        for (CardMessageInfo card : cards) {
            CardAdapterEntity e = CardParser.parser(mContext, card, this);
            if (e != null) entities.add(e);
        }
        mAdapter = new CardAdapter(entities);
        if (mListener != null) mListener.onShowCard(mAdapter);
    }

    /*合并全量列表*/
    private void updateCardList(List<CardMessageInfo> cards) {
        // Replaces the whole list in place, and only once an adapter exists. onNewCard fires only
        // when the new list is longer, e.g. 4 to 5 scrolls to the bottom but 5 to 5 does not.
        try {
            List<CardAdapterEntity> entities = new ArrayList<>();
            for (CardMessageInfo card : cards) {
                CardAdapterEntity e = CardParser.parser(mContext, card, this::onDel);
                if (e != null) entities.add(e);
            }
            if (mAdapter != null) {
                boolean hasNew = false;
                if (mAdapter.getData() != null && entities.size() > mAdapter.getData().size())
                    hasNew = true;
                mAdapter.replaceAllData(entities);
                if (hasNew && mListener != null) mListener.onNewCard();
            }
        } catch (Exception e) {
            Logger.e("updateCardList error:" + e.getLocalizedMessage());
        }
    }

    private void addNewCard(List<CardMessageInfo> cards) {
        // Empty input is ignored. The first batch, with no adapter yet, goes through showAdapter;
        // later batches are appended and the listener scrolls to them.
        if (cards == null || cards.isEmpty()) return;
        if (mAdapter == null) {
            showAdapter(cards);
        } else {
            List<CardAdapterEntity> entities = new ArrayList<>();
            for (CardMessageInfo card : cards) {
                CardAdapterEntity e = CardParser.parser(mContext, card, this::onDel);
                if (e != null) entities.add(e);
            }
            mAdapter.addData(entities);
            if (mListener != null) mListener.onNewCard();
        }
    }

    private HHMembersDC createMembersDC() {
        // One members data component is created and reused across calls.
        if (mMembersDC == null) {
            mMembersDC = new HHMembersDC(mContext);
        }
        return mMembersDC;
    }

    void doGetMembers() {
        // Progress is shown before the request and hidden in doGetMembersResult on both success
        // and failure.
        mTips.showProgress(mContext);
        createMembersDC().getMembers(this::doGetMembersResult);
    }

    void addListener(OnHomeVMListener listener) {
        mListener = listener;
    }

    private void doGetMembersResult(boolean success, String error) {
        try {
            mTips.hideProgress(mContext);
            if (success) {
                // Hands the members component's loaded mData to the call dialog.
                if (mListener != null)
                    mListener.onShowCallDialog(createMembersDC().mData);
            } else {
                mTips.errorTips(mContext, error);
            }
        } catch (Exception e) {
            Logger.e("doGetMembersResult error:" + e.getMessage());
        }
    }

    HomeViewModel(Context context) {
        mContext = context;
        // Loader callbacks: a full list goes to showAdapter, errors show a tip, new cards are
        // appended, and an updated list replaces the data in place.
        mLoader.addListener(new CardLoader.OnCardLoaderListener() {
            @Override
            public void onCardList(List<CardMessageInfo> cards) {
                showAdapter(cards);
            }

            @Override
            public void onError(String error) {
                mTips.errorTips(mContext, error);
            }

            @Override
            public void onNewCard(final List<CardMessageInfo> cards) {
                if (cards == null || cards.isEmpty()) return;
                addNewCard(cards);
            }

            @Override
            public void onUpdateList(final List<CardMessageInfo> cards) {
                if (cards == null) return;
                updateCardList(cards);
            }
        });
    }

    void loadCard() {
        // User info is requested first so mUserInfo is usually set before cards display; the
        // loader starts on both success and error, so cards load even without user info.
        HHNetFetch.request(mContext, new UserInfoConfig(), (HHUserPro user) -> {
            mUserInfo = user;
            mLoader.load(mContext);
        }, (error) -> {
            String message = HHNetErrorHelper.getMessage(mContext, error);
            Logger.e("UserInfo onErrorResponse error:" + message);
            mLoader.load(mContext);
        });
    }

    void release() {
        // Responses that arrive later see a null listener and skip calling back into the activity.
        mListener = null;
        mLoader.release();
    }

    void refreshBuy(String result) {
        try {
            // Nothing happens without an adapter or with an empty result.
            if (mAdapter == null || TextUtils.isEmpty(result)) return;
            List<CardAdapterEntity> entities = mAdapter.getData();
            if (entities == null || entities.isEmpty()) return;
            for (CardAdapterEntity entity : entities) {
                // only product cards carry purchase state
                if (entity.getItemType() != 1001) continue;
                // The first product card whose setBuy returns true triggers a full refresh and
                // ends the loop; later cards are left alone.
                if (entity.setBuy(result)) {
                    mAdapter.notifyDataSetChanged();
                    return;
                }
            }
        } catch (Exception ex) {
            Logger.e("refreshBuy error:" + ex.getLocalizedMessage());
        }
    }

    void onMessage(Body body, String msg) {
        try {
            // Only commands accepted by Filter.isCard are parsed from the JSON as a card, and a
            // card whose id is already in the list is skipped so it is not shown twice.
            if (TextUtils.isEmpty(body.command))
                return;
            if (Filter.isCard(body.command)) {
                CardMessageInfo card = new Gson().fromJson(msg, CardMessageInfo.class);
                if (card == null || isInList(card.id)) return;
                List<CardMessageInfo> cards = new ArrayList<>();
                cards.add(card);
                addNewCard(cards);
            }
        } catch (Exception e) {
            Logger.e("HomeVm onMessage error:" + e.getLocalizedMessage());
        }
    }

    private boolean isInList(long id) {
        // Linear scan that compares the message id with each entity's getId.
        if (mAdapter == null || mAdapter.getData() == null || mAdapter.getData().isEmpty())
            return false;
        for (CardAdapterEntity entity: mAdapter.getData()) {
            if (id == entity.getId()) {
                return true;
            }
        }
        return false;
    }

    /*从其他页面返回时，不重新拉取聊天页列表，只更新当前页数据*/
    void doResume() {
        try {
            // Updates only once the list has been shown; before that, loadCard still owns the
            // first load.
            if (mAdapter != null) {
                mLoader.update(mContext);
            }
            // The result is not used here because the callback is null.
            new InitUserDC(mContext).getUserInfo(null);
            // User info is fetched again so the auth tip reflects changes made on other screens.
            HHNetFetch.request(mContext, new UserInfoConfig(), (HHUserPro user) -> {
                mUserInfo = user;
                if (mListener != null && user != null) {
                    mListener.onAuthState(user.auth);
                }
            }, (error) -> {
                String message = HHNetErrorHelper.getMessage(mContext, error);
                Logger.e("UserInfo onErrorResponse error:" + message);
            });
        } catch (Exception e) {
            Logger.e("doResume error:" + e.getMessage());
        }
    }

    boolean canShowMoreFunction() {
        // False until user info that has a product has loaded.
        if (mUserInfo == null || mUserInfo.product == null)
            return false;
        return mUserInfo.product.containMoreFunction();
    }

    List<FuncItemInfo> getSupportFunc() {
        // Returns an empty list, never null, when data is missing, and includes only rights whose
        // canShowInMoreFunction is true.
        List<FuncItemInfo> funcInfos = new ArrayList<>();
        if (mUserInfo == null || mUserInfo.product == null || mUserInfo.product.productRightsList == null)
            return funcInfos;

        for (VipRight right : mUserInfo.product.productRightsList) {
            if (right.canShowInMoreFunction()) {
                funcInfos.add(FuncItemInfo.create(right, mUserInfo));
            }
        }
        return funcInfos;
    }

    void forRealName() {
        // Does nothing before user info has loaded.
        if (mUserInfo != null)
            RealUserAct.forHomeRealName(mContext, mUserInfo);
    }

    @Override
    public void onDel(long msgId) {
        delMsg(msgId);
    }

    private void delMsg(long msgId) {
        // Only the first entity whose card VM message id is positive and matches is deleted
        // through the loader. Its index is looked up in the delete callback, so the position is
        // taken from the list as it stands at that moment.
        if (mAdapter == null) return;
        List<CardAdapterEntity> infoList = mAdapter.getData();
        for (CardAdapterEntity entity : infoList) {
            if (entity.getCardVM() == null) continue;
            long id = entity.getCardVM().getMegId();
            if (id > 0 && id == msgId) {
                mLoader.delete(mContext, msgId, data -> {
                    int index = infoList.indexOf(entity);
                    infoList.remove(index);
                    mAdapter.notifyItemRemoved(index);
                });
                return;
            }
        }
    }

    public interface OnHomeVMListener {
        void onShowCallDialog(Members members);

        void onShowCard(CardAdapter adapter);

        // new card
        void onNewCard();

        void onAuthState(boolean isAuthed);
    }
}
