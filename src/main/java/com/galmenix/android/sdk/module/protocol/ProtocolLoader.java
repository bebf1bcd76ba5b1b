/*
 * Fetches the user's protocol state and asks for agreement if needed. With no data, or if the user
 * already agreed, the listener hears agree(true) at once. Otherwise a dialog shows the title and
 * content. Declining reports false; agreeing first posts to the server and reports true only when
 * that post succeeds. A network error in either request shows an error tip and does not call the
 * listener. The class is also the parsed data type for "/protocol/info".
 */
package com.galmenix.android.sdk.module.protocol;

import android.app.Activity;

import com.galmenix.android.sdk.base.model.HHModel;
import com.galmenix.android.sdk.base.net.HHNetErrorHelper;
import com.galmenix.android.sdk.core.open.HHNetFetch;
import com.galmenix.android.sdk.core.open.SDKNetConfig;
import com.galmenix.android.sdk.model.HHEmptyModel;
import com.galmenix.android.sdk.module.protocol.widget.HHBaseDialog;
import com.galmenix.android.sdk.uikit.widget.HHTips;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * The service protocol: a user who has not agreed to it yet is shown it; agreeing is recorded on
 * the server, declining is handed back.
 */
public class ProtocolLoader {

    /**
     * Gson fills these fields from the response's data; agreed decides whether the dialog is
     * skipped.
     */
    String title;
    String content;
    boolean agreed;

    public static void check(Activity activity, HHBaseDialog.HHConfirmListener listener) {
        HHNetFetch.request(activity, new Config("/protocol/info", ProtocolLoader.class), (ProtocolLoader protocol) -> {
            // A null result counts as agreement, so no dialog is shown when the server returns no
            // data.
            if (protocol == null || protocol.agreed) {
                listener.agree(true);
                return;
            }
            new HHBaseDialog(activity, protocol.title, protocol.content, agree -> {
                if (!agree) {
                    listener.agree(false);
                    return;
                }
                // Agreement counts only once the server has recorded it. If this request fails,
                // only a tip is shown and listener.agree is never called.
                HHNetFetch.request(activity, new Config("/protocol/agree", HHEmptyModel.class),
                        (HHEmptyModel ok) -> listener.agree(true),
                        error -> new HHTips().errorTips(activity, HHNetErrorHelper.getMessage(activity, error)));
            }).show();
        }, error -> new HHTips().errorTips(activity, HHNetErrorHelper.getMessage(activity, error)));
    }

    private static class Config extends SDKNetConfig {
        private final String mPath;
        private final Type mType;

        Config(String path, Class<?> data) {
            super(null, null);
            mPath = path;
            // getParameterized builds HHModel<data> at run time, so one Config class serves both
            // the info call and the agree call with different data types.
            mType = TypeToken.getParameterized(HHModel.class, data).getType();
        }

        @Override
        public String serverApiPath() {
            return mPath;
        }

        @Override
        public Type parserJsonType() {
            return mType;
        }
    }
}
