/*
 * Backs a third-party service card. It collects text lines and a bottom label for the view and
 * opens the service URL on tap. Unlike CommonListVM, it does no real-name check: a linked card
 * opens through OpenCardLoader, and others go to the SDK browser.
 */
package com.galmenix.android.sdk.module.card.viewModel;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.SDKRoute;
import com.galmenix.android.sdk.module.card.widget.CardThirdServiceView;

import java.util.ArrayList;
import java.util.List;

public class ThirdService extends ICardViewModel<CardThirdServiceView> {
    private final String mCardName;
    private String mBottomName;
    private final List<String> mContent = new ArrayList<>();
    private View.OnClickListener mClickListener;
    public ThirdService(String name) {
        mCardName = name;
    }

    public void setBottomName(String name) {
        mBottomName = name;
    }

    /**
     * Null or empty lines are skipped, while addAllContent adds every element of a non-null list
     * unchecked.
     */
    public void addContent(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            mContent.add(msg);
        }
    }

    public void addAllContent(List<String> msg) {
        if (msg != null) {
            mContent.addAll(msg);
        }
    }

    public String getBottomName() {
        return mBottomName;
    }

    /**
     * The context, URL and ignore flag are captured in the listener. The server-link flag and
     * message id are read at tap time, so setting them later still takes effect. Before this call
     * the card has no click listener.
     */
    public void addClickListener(final Context context, final String url, final boolean isIgnore) {
        mClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getISLinkServer()) {
                    OpenCardLoader.build(context).openCardResult(getMegId(), url, false);
                } else {
                    SDKRoute.browser(context, "", url, isIgnore);
                }
            }
        };
    }

    public View.OnClickListener getCardClickListener() {
        return mClickListener;
    }

    public String getCardName() {
        if (TextUtils.isEmpty(mCardName)) {
            return "";
        }
        return mCardName;
    }

    public List<String> getShowContent() {
        return mContent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.hh_card_list_third_service_layout;
    }

    @Override
    int getId() {
        return R.id.service_card;
    }

    @Override
    public int typeId() {
        return 1004;
    }


}
