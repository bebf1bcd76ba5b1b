package com.galmenix.android.sdk.base.user;

import java.io.Serializable;

/**
 * What the SDK keeps of how the user logged in.
 */
public class UserExtension implements Serializable {
    /** Logged in with an account of the SDK's own rather than the host's user. */
    public boolean isAccount;
}
