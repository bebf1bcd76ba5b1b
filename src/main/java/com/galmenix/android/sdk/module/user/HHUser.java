package com.galmenix.android.sdk.module.user;

import com.galmenix.android.sdk.base.user.UserExtension;

/**
 * The logged-in user as the SDK server gives it: its uuid is the NIM account, with the NIM token.
 */
public class HHUser extends UserExtension {
    public long uuid;
    public String videoToken;
    public String phoneNum;
    /** The watermark logo of the call screen. */
    public String logo;
}
