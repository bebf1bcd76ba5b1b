package com.galmenix.android.sdk.module.call.multi;

import java.io.Serializable;

/**
 * A family member who joins a call as a listener.
 */
public class HHOverHearer implements Serializable {
    public String name;
    public long uuid;
    public String photourl;
}
