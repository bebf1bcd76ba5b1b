/*
 * Each request takes its URL from the config when it is built. Volley then asks getParams for the
 * form body, parses the answer in parseNetworkResponse and passes the result to the listener in
 * deliverResponse.
 */
package com.galmenix.android.sdk.core.net;

import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.galmenix.android.sdk.base.model.HHModel;
import com.galmenix.android.sdk.base.net.HHNetConstants;
import com.galmenix.android.sdk.config.HHConfig;
import com.galmenix.android.sdk.core.open.SDKNetConfig;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A POST of a config's parameters (with the SDK's common ones) to the SDK server; the JSON answer
 * is parsed into the config's type, and an {@link HHModel} envelope is unwrapped to its data, or
 * turned into an error when its status is not 200.
 */
public class HHRequest<T> extends Request<T> {

    private final HHNetConfig mConfig;
    private final Response.Listener<T> mListener;

    public HHRequest(SDKNetConfig config, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url(config), errorListener);
        mConfig = config;
        mListener = listener;
        setShouldCache(false);
        // A 15000 ms timeout with zero retries means a slow answer fails once as TimeoutError and
        // the POST is never resent.
        setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
    }

    static String url(HHNetConfig config) {
        String base = TextUtils.isEmpty(config.extensionUrl()) ? HHConfig.serverHost : config.extensionUrl();
        String path = config.serverApiPath();
        if (base.endsWith("/") && path.startsWith("/")) return base + path.substring(1);
        if (!base.endsWith("/") && !path.startsWith("/")) return base + "/" + path;
        return base + path;
    }

    @Override
    protected Map<String, String> getParams() {
        // The config's parameters go in after the common ones, so a config's own sdkProductId or
        // userToken replaces the stored value.
        HashMap<String, Object> all = HHNetConstants.common();
        if (mConfig.getParams() != null) all.putAll(mConfig.getParams());
        Map<String, String> params = new HashMap<>();
        for (Map.Entry<String, Object> entry : all.entrySet()) {
            // Null values are left out rather than sent as "null", and the rest go through
            // String.valueOf, so an Integer 3 is posted as "3".
            if (entry.getValue() != null) params.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return params;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Type type = mConfig.parserJsonType();
        // A null type skips the body entirely, and the listener gets null.
        if (type == null) return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
        try {
            String json = new String(response.data, StandardCharsets.UTF_8);
            Object result = new Gson().fromJson(json, type);
            // Only an envelope is unwrapped, and any other parsed type is delivered as is. Status
            // 200 with no data delivers null, which is why HHDoctor.login checks for a null user.
            if (result instanceof HHModel) {
                HHModel<?> model = (HHModel<?>) result;
                if (model.status != 200) return Response.error(new VolleyError(model.message));
                result = model.data;
            }
            return Response.success((T) result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception ex) {
            // Malformed JSON, or JSON that Gson cannot fit to the type, becomes a ParseError,
            // which HHNetErrorHelper shows as its parse string.
            return Response.error(new ParseError(ex));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (mListener != null) mListener.onResponse(response);
    }
}
