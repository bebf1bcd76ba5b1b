package com.galmenix.android.sdk.base.utils;

import java.util.HashMap;

/**
 * A request's parameter map from alternating keys and values.
 */
public class Maps {

    public static HashMap<String, Object> of(Object... keysAndValues) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        return map;
    }
}
