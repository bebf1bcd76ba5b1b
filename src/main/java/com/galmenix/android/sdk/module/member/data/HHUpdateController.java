/*
 * Sends a member to "/member/add" or "/member/update", with the caller's body, through
 * HHDataController. Both calls share one config class that differs only in its path. Both
 * responses are parsed as an HHModel wrapping HHUserPro.
 */
package com.galmenix.android.sdk.module.member.data;

import android.content.Context;

import com.galmenix.android.sdk.base.model.HHModel;
import com.galmenix.android.sdk.core.open.SDKNetConfig;
import com.galmenix.android.sdk.dc.HHDataController;
import com.galmenix.android.sdk.dc.HHDataControllerListener;
import com.galmenix.android.sdk.module.account.HHUserPro;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * Adds or updates a family member; the saved member lands in mData.
 */
public class HHUpdateController extends HHDataController<HHUserPro> {

    public HHUpdateController(Context context) {
        super(context);
    }

    public void addMember(HashMap<String, Object> body, HHDataControllerListener listener) {
        // The body map is handed on as given; its keys are not checked here.
        request(new MemberConfig("/member/add", body), listener);
    }

    public void update(HashMap<String, Object> body, HHDataControllerListener listener) {
        request(new MemberConfig("/member/update", body), listener);
    }

    private static class MemberConfig extends SDKNetConfig {
        /**
         * The path the caller chose; serverApiPath returns it, so one config class serves both
         * endpoints.
         */
        private final String mPath;

        MemberConfig(String path, HashMap<String, Object> body) {
            // The body goes in as the first SDKNetConfig argument; unlike the member list request,
            // this request carries data.
            super(body, null);
            mPath = path;
        }

        @Override
        public String serverApiPath() {
            return mPath;
        }

        @Override
        public Type parserJsonType() {
            // Both add and update parse to HHUserPro, the member as the server returns it.
            return new TypeToken<HHModel<HHUserPro>>() {
            }.getType();
        }
    }
}
