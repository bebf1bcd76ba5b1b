package com.galmenix.android.sdk.config;

/**
 * Push channel settings of the host app.
 */
public class HHPushConfig {
    public String xmAppId;
    public String xmAppKey;
    public String hwCertificateName;
    public String xmCertificateName;
}
