package com.galmenix.android.sdk.module.medical;

import com.galmenix.android.sdk.config.HHConfig;

/**
 * Hosts of the SDK's H5 pages, test or production by {@link HHConfig#isTest()}.
 */
public class HHHost {

    public static String getHost() {
        return HHConfig.isTest() ? "https://test.vendor.example" : "https://sec.vendor.example";
    }

    public static String getMedicHost() {
        return HHConfig.isTest() ? "https://test.vendor.example" : "https://sec.vendor.example";
    }
}
