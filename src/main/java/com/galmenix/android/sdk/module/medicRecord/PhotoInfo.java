package com.galmenix.android.sdk.module.medicRecord;

import java.io.Serializable;

/**
 * A photo to browse: a file path or address.
 */
public class PhotoInfo implements Serializable {
    public final String url;

    public PhotoInfo(String url) {
        this.url = url;
    }
}
