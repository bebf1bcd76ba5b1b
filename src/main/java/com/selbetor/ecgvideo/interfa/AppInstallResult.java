package com.selbetor.ecgvideo.interfa;

/** Told by {@link com.selbetor.ecgvideo.utils.UpdateInfoService} when a new APK is downloaded. */
public interface AppInstallResult {
    void installApk(String apkFilePath);
}
