/*
 * Serializable holder for the login identifiers and tokens of a user session.
 */
package com.galmenix.android.sdk.model;

import java.io.Serializable;

public class HHLoginModel implements Serializable{
    public long uuid;
    public String loginId;

    public String sessionId;
    public String videoToken;
    public String mail;
}
