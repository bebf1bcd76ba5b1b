package com.galmenix.android.sdk.module.uploader;

/**
 * An uploaded file: its local path and where the server keeps it.
 */
public class HHUploadResponse {
    public String filePath;
    public String url;
}
