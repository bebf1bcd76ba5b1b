/*
 * Holds the host's switches as public fields. Only productId is fixed by the constructor.
 * HHConfig.init keeps the object for getOptions and copies five of its fields into its own
 * statics.
 */
package com.galmenix.android.sdk.config;

/**
 * What the host app sets before {@code HHDoctor.init}.
 */
public class HHSDKOptions {

    public final String productId;
    public boolean isDebug;
    /**
     * Read through HHConfig.isTest.
     */
    public boolean dev;
    public boolean enableAddMember;
    public boolean enableMultiCall;
    public boolean enableMedical;
    public boolean enableActivate;
    public boolean enableVipInfo;
    public boolean enableAddMemberInDoc;
    public boolean enableCloseCamera;
    public boolean isCloseCameraCall;
    public boolean isCloseMoreFunc;
    public String messageTitle;
    public MessageOptions messageOptions;
    public HHPushConfig pushConfig;

    public HHSDKOptions(String productId) {
        this.productId = productId;
    }
}
