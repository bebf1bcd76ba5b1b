/*
 * Loads the product's SDK configuration from "/remoteConfig" and keeps the parsed object in a
 * static field for later reads. The listener is told on success and on failure alike, so startup
 * continues either way. After a failed load, the earlier value stays.
 */
package com.galmenix.android.sdk.module.remoteConfig;

import android.content.Context;

import com.galmenix.android.sdk.base.model.HHModel;
import com.galmenix.android.sdk.core.open.HHNetFetch;
import com.galmenix.android.sdk.core.open.SDKNetConfig;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * The SDK's configuration that the server keeps for the product.
 */
public class RemoteData {

    /**
     * Null until a load succeeds; needAuthProtocol treats null as false.
     */
    private static RemoteData sData;

    /** Users must agree to the service protocol before using the SDK. */
    public boolean authProtocol;

    public static void loadRemoteData(Context context, RemoteDataListener listener) {
        HHNetFetch.request(context, new RemoteConfig(), (RemoteData data) -> {
            sData = data;
            // sData is set before onLoaded runs, so the listener already sees the new value.
            listener.onLoaded();
        }, error -> listener.onLoaded());
    }

    public static RemoteData getRemoteData() {
        return sData;
    }

    public static boolean needAuthProtocol() {
        // Without loaded data, for example after a failed first load, the protocol is not
        // required.
        return sData != null && sData.authProtocol;
    }

    private static class RemoteConfig extends SDKNetConfig {
        RemoteConfig() {
            super(null, null);
        }

        @Override
        public String serverApiPath() {
            return "/remoteConfig";
        }

        @Override
        public Type parserJsonType() {
            return new TypeToken<HHModel<RemoteData>>() {
            }.getType();
        }
    }
}
