/*
 * Streams the APK from the version's URL into the app's external downloads folder on a new thread.
 * Every dialog change and the install call are posted back through runOnUiThread, because they
 * touch the UI. On success the dialog closes before installApk gets the file path; any exception
 * closes it and shows a short failure toast instead.
 */
package com.selbetor.ecgvideo.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Environment;

import com.selbetor.ecgvideo.interfa.AppInstallResult;
import com.selbetor.model.domain.model.AppVersion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the APK that the version check names, showing the progress, then hands the file to
 * {@link AppInstallResult#installApk}.
 */
public class UpdateInfoService {
    private final Activity activity;
    private final AppInstallResult installResult;

    public UpdateInfoService(Activity activity, AppInstallResult installResult) {
        this.activity = activity;
        this.installResult = installResult;
    }

    public void downLoadFile(AppVersion version, ProgressDialog progressDialog) {
        new Thread(() -> {
            File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                    "ecgvideo-" + version.getVersionName() + ".apk");
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(version.getUrl()).openConnection();
                int total = conn.getContentLength();
                // Progress is counted in KB; when the server sends no length (-1), the maximum
                // falls back to 100.
                activity.runOnUiThread(() -> progressDialog.setMax(total > 0 ? total / 1024 : 100));
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    int read;
                    int done = 0;
                    while ((read = in.read(buf)) != -1) {
                        out.write(buf, 0, read);
                        done += read;
                        // Copied into a new local because the lambda needs an effectively final
                        // value; one UI update is posted for each read of up to 8192 bytes.
                        int kb = done / 1024;
                        activity.runOnUiThread(() -> progressDialog.setProgress(kb));
                    }
                }
                activity.runOnUiThread(() -> {
                    progressDialog.dismiss();
                    installResult.installApk(file.getAbsolutePath());
                });
            } catch (Exception e) {
                e.printStackTrace();
                activity.runOnUiThread(() -> {
                    progressDialog.dismiss();
                    ToastUtil.showShort(activity, "下载失败，请稍候重试");
                });
            }
        }).start();
    }
}
