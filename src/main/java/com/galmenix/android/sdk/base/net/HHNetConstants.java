package com.galmenix.android.sdk.base.net;

import com.galmenix.android.sdk.base.user.Caches;
import com.galmenix.android.sdk.config.HHConfig;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The parameters every SDK request and H5 page carries: the product id and the user's token.
 */
public class HHNetConstants {

    public static HashMap<String, Object> common() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("sdkProductId", HHConfig.getPid());
        if (HHConfig.getContext() != null) map.put("userToken", Caches.getUserToken(HHConfig.getContext()));
        return map;
    }

    /** {@code k=v&...} of the common parameters and the given ones (which win). */
    public static String commonParams(HashMap<String, Object> params) {
        HashMap<String, Object> all = common();
        if (params != null) all.putAll(params);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : all.entrySet()) {
            if (entry.getValue() == null) continue;
            if (sb.length() > 0) sb.append('&');
            try {
                sb.append(entry.getKey()).append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            } catch (Exception e) {
                sb.append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        return sb.toString();
    }
}
