package com.galmenix.android.sdk.module.uploader;

/**
 * Hears the uploads of {@link HHUploader}, on the main thread.
 */
public interface HHUploadListener {
    void onSuccess(HHUploadResponse response);

    void onFail(String msg, String filePath);

    void onProgress(int progress, String filePath);
}
