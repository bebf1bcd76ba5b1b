/*
 * Request config for uploading a file. It sends the given map as params with no other settings,
 * targets a fixed base URL and API path, and turns off HTTP DNS.
 */
package com.galmenix.android.sdk.module.common.uploader;

import com.galmenix.android.sdk.core.net.HHNetConfig;

import java.lang.reflect.Type;
import java.util.HashMap;

class HHUploadConfig extends HHNetConfig {

    HHUploadConfig(HashMap<String, Object> data){
        super(data, null);
    }

    @Override
    public String serverApiPath() {
        return "/file/file_upload_family";
    }

    @Override
    public String extensionUrl() {
        return "https://sec.health-service.example/orderapp";
    }

    @Override
    public boolean useHttpDNS() {
        return false;
    }

    @Override
    public Type parserJsonType() {
        // No parse type is given.
        return null;
    }
}
