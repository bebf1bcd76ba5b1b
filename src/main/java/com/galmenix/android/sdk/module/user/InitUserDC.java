/*
 * Fetches the current user's profile for the cached uuid and stores it in the inherited mData and
 * in UserCache. getUserInfo either answers at once or calls request. request keeps the listener in
 * mNetlistener and queues an HHRequest on the shared Volley queue. The response and error
 * callbacks later report through that stored listener.
 */
package com.galmenix.android.sdk.module.user;

import android.content.Context;
import android.text.TextUtils;

import com.galmenix.android.sdk.base.net.HHNetErrorHelper;
import com.galmenix.android.sdk.core.net.HHRequest;
import com.galmenix.android.sdk.core.net.RequestQueues;
import com.android.volley.VolleyError;
import com.galmenix.android.sdk.core.open.SDKNetConfig;
import com.galmenix.android.sdk.dc.HHDataController;
import com.galmenix.android.sdk.dc.HHDataControllerListener;
import com.galmenix.android.sdk.base.utils.Maps;
import com.orhanobut.logger.Logger;

public class InitUserDC extends HHDataController<HHUser> {

    public InitUserDC(Context context) {
        super(context);
    }

    /**
     * Loads the user for the cached uuid; a static user is taken from the cache.
     * @param listener may be null
     */
    public void getUserInfo(HHDataControllerListener listener) {
        // With no cached uuid the listener is told of failure and no request is made.
        String uuid = UserCache.getUuid(mContext);
        if(TextUtils.isEmpty(uuid)) {
            if(listener != null) {
                listener.onResult(false, "");
            }
            return;
        }
        // A static user is served from the cache and reported as success with a null message,
        // without any network call.
        if(UserCache.isStaticUser()) {
            Logger.d("have static_user");
            mData = UserCache.getUser(mContext);
            if(listener != null) {
                listener.onResult(true, null);
            }
            return;
        }
        // The request carries one parameter: the cached uuid.
        SDKNetConfig config = new UserInfoConfig(Maps.of("uuid", uuid));
        request(config, listener);
    }

    @Override
    protected void request(SDKNetConfig config, HHDataControllerListener listener) {
        // Kept in a field because the callbacks arrive later; a second request made before the
        // first completes replaces the listener.
        this.mNetlistener = listener;
        HHRequest<HHUser> userRequest = new HHRequest<>(config, user ->
                onUserResponse(user), error ->
                onRequestError(error));
        RequestQueues.getQueue(mContext).add(userRequest);
    }

    /**
     * Saves before notifying, so the listener already sees the new mData.
     */
    private void onUserResponse(HHUser data) {
        saveUser(data);
        notifySuccess();
    }

    private void onRequestError(VolleyError error) {
        if(mNetlistener != null)
            mNetlistener.onResult(false, HHNetErrorHelper.getMessage(error));
    }

    private void notifySuccess() {
        if(mNetlistener!= null)
            mNetlistener.onResult(true, null);
    }

    /**
     * A null response leaves mData and the cache untouched, yet onUserResponse still reports
     * success.
     */
    private void saveUser(HHUser user) {
        if(user != null) {
            this.mData = user;
            UserCache.saveUser(mData, mContext);
        }
    }
}
