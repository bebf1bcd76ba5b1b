/*
 * Reports to the server that a card was opened, then opens a page in the SDK's browser. The page
 * is the one the server returns, or the card's own URL when the server gives none. A progress
 * indicator covers the request and is hidden on both success and failure.
 */
package com.galmenix.android.sdk.module.card.viewModel;

import android.content.Context;
import android.text.TextUtils;

import com.galmenix.android.sdk.base.net.HHNetErrorHelper;
import com.galmenix.android.sdk.base.utils.Maps;
import com.galmenix.android.sdk.core.open.HHNetFetch;
import com.galmenix.android.sdk.module.SDKRoute;
import com.galmenix.android.sdk.module.card.data.OpenCardConfig;
import com.galmenix.android.sdk.module.card.entity.OpenCardModel;
import com.galmenix.android.sdk.uikit.widget.HHTips;

/**
 * Opens a card that is linked to the server: the server is told, and the page it names (or the
 * card's own) is shown.
 */
public class OpenCardLoader {

    private final Context mContext;
    private final HHTips mTips = new HHTips();

    private OpenCardLoader(Context context) {
        mContext = context;
    }

    public static OpenCardLoader build(Context context) {
        return new OpenCardLoader(context);
    }

    public void openCardResult(long megId, String url, boolean isIgnore) {
        // Shown before the request is sent. Both callbacks hide it.
        mTips.showProgress(mContext);
        HHNetFetch.request(mContext, new OpenCardConfig(Maps.of("id", megId, "url", url)), (OpenCardModel data) -> {
            mTips.hideProgress(mContext);
            // A null response or an empty forwardUrl falls back to the card's own url.
            String page = data != null && !TextUtils.isEmpty(data.forwardUrl) ? data.forwardUrl : url;
            // Opens with an empty title, passing isIgnore through unchanged.
            SDKRoute.browser(mContext, "", page, isIgnore);
        }, error -> {
            mTips.hideProgress(mContext);
            // On failure no page is opened. The user sees only the error message.
            mTips.errorTips(mContext, HHNetErrorHelper.getMessage(mContext, error));
        });
    }
}
