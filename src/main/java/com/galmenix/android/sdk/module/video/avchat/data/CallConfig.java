package com.galmenix.android.sdk.module.video.avchat.data;

import com.galmenix.android.sdk.base.model.HHModel;
import com.galmenix.android.sdk.core.open.SDKNetConfig;
import com.galmenix.android.sdk.model.HHEmptyModel;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * A request of the video call to the SDK server: its path, parameters and the type of its data.
 */
public class CallConfig extends SDKNetConfig {

    private final String mPath;
    private final Type mType;

    public CallConfig(String path, HashMap<String, Object> params, Type dataType) {
        super(params, null);
        mPath = path;
        mType = TypeToken.getParameterized(HHModel.class, dataType).getType();
    }

    /** A request whose answer is not read. */
    public CallConfig(String path, HashMap<String, Object> params) {
        this(path, params, HHEmptyModel.class);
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
