/*
 * Base for classes that load data over the network and report the outcome through a listener.
 * request stores a typed result in mData before signalling success, while emptyModelRequest only
 * signals success or failure. mContext and mNetlistener are transient, so after deserialization
 * they are null and must be set again before making requests.
 */
package com.galmenix.android.sdk.dc;

import android.content.Context;

import com.galmenix.android.sdk.base.net.HHNetErrorHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galmenix.android.sdk.core.open.HHNetFetch;
import com.galmenix.android.sdk.core.open.SDKNetConfig;
import com.galmenix.android.sdk.model.HHEmptyModel;

import java.io.Serializable;

public abstract class HHDataController<T> implements Serializable {

    protected transient Context mContext;
    protected transient HHDataControllerListener mNetlistener;

    public T mData;

    public HHDataController(Context context){
        mContext = context;
    }

    protected void request(SDKNetConfig config, HHDataControllerListener listener){
        // The field is overwritten on each call, so an earlier pending request reports to the
        // latest listener.
        mNetlistener = listener;
        HHNetFetch.request(mContext, config, (T data) -> {
            // mData is set before the callback, so onResult(true, …) can read it.
            mData = data;
            if(mNetlistener != null) mNetlistener.onResult(true, null);
        }, (VolleyError error) -> {
            if(mNetlistener != null) mNetlistener.onResult(false, HHNetErrorHelper.getMessage(error));
        });
    }

    /**
     * The listener is captured directly rather than through mNetlistener, so it must be non-null.
     */
    protected Response.ErrorListener createErrorListener(HHDataControllerListener listener){
        return (VolleyError error) -> listener.onResult(false, HHNetErrorHelper.getMessage(error));
    }

    protected void emptyModelRequest(SDKNetConfig config, HHDataControllerListener listener){
        HHNetFetch.request(mContext, config, (HHEmptyModel model) -> listener.onResult(true, null),
                createErrorListener(listener));
    }
}
