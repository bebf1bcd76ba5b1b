/*
 * Fetches the member list from "/member/list" by handing a network config to the base
 * HHDataController. The response is parsed as an HHModel wrapping Members. getMembers is the only
 * entry point, and the listener hears the outcome.
 */
package com.galmenix.android.sdk.module.member.data;

import android.content.Context;

import com.galmenix.android.sdk.base.model.HHModel;
import com.galmenix.android.sdk.core.open.SDKNetConfig;
import com.galmenix.android.sdk.dc.HHDataController;
import com.galmenix.android.sdk.dc.HHDataControllerListener;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Loads the user's family members into mData.
 */
public class HHMembersDC extends HHDataController<Members> {

    public HHMembersDC(Context context) {
        super(context);
    }

    public void getMembers(HHDataControllerListener listener) {
        request(new MembersConfig(), listener);
    }

    private static class MembersConfig extends SDKNetConfig {
        MembersConfig() {
            // Both constructor arguments are null, so the request is identified by its path alone.
            super(null, null);
        }

        @Override
        public String serverApiPath() {
            return "/member/list";
        }

        @Override
        public Type parserJsonType() {
            // The anonymous TypeToken subclass keeps the generic argument, so Gson can parse the
            // envelope's data as Members instead of a raw map.
            return new TypeToken<HHModel<Members>>() {
            }.getType();
        }
    }
}
