/*
 * One entry of the more-functions grid, built from a VIP right with the user's token added to its
 * URL. A click opens that URL in the SDK browser under the entry's title.
 */
package com.galmenix.android.sdk.module.home.right;

import android.app.Activity;
import android.net.Uri;

import com.galmenix.android.sdk.module.SDKRoute;
import com.galmenix.android.sdk.module.account.HHUserPro;
import com.galmenix.android.sdk.module.account.VipRight;
import com.galmenix.android.sdk.uikit.adapter.AdapterEntity;

/**
 * One function of the "more functions" dialog: a right of the user's product, opened as its page.
 */
public class FuncItemInfo implements AdapterEntity {

    public final String title;
    public final String icon;
    private final String mUrl;

    private FuncItemInfo(String title, String icon, String url) {
        this.title = title;
        this.icon = icon;
        mUrl = url;
    }

    public static FuncItemInfo create(VipRight right, HHUserPro user) {
        // A null right URL stays null. Otherwise any existing query is kept and userToken is
        // appended after it, encoded by Uri.Builder.
        String url = right.url == null ? null
                : Uri.parse(right.url).buildUpon().appendQueryParameter("userToken", user.userToken).build().toString();
        return new FuncItemInfo(right.title, right.icon, url);
    }

    public void doClick(Activity activity) {
        // Always passes true as the browser's last argument.
        SDKRoute.browser(activity, title, mUrl, true);
    }

    @Override
    public int getItemType() {
        return 0;
    }
}
