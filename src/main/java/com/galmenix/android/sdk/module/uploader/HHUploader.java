/*
 * Uploads files one at a time on a single background thread, POSTing the raw bytes to the server's
 * file/upload endpoint with the user token and file name in the query. Progress, success and
 * failure are posted to the main thread. There each file's state is recorded and every listener is
 * called, using a copy of the list. upload reads the token and queues the work. send streams the
 * file, reads the JSON reply and reports the result; fail records -1. UploadList reads state to
 * rebuild the adapter's items.
 */
package com.galmenix.android.sdk.module.uploader;

import android.os.Handler;
import android.os.Looper;

import com.galmenix.android.sdk.base.user.Caches;
import com.galmenix.android.sdk.config.HHConfig;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Uploads medical record images to the SDK server one after another, telling its listeners of
 * each file's progress and result.
 */
public class HHUploader {

    /**
     * There is one shared instance, so every screen sees the same queue, states and listeners.
     */
    private static final HHUploader INSTANCE = new HHUploader();

    private final List<HHUploadListener> mListeners = new ArrayList<>();
    /** Each file's last state, as the upload list shows it: percent sent, 101 done, -1 failed. */
    private final Map<String, Integer> mStates = new HashMap<>();
    /**
     * A single thread runs uploads in the order they were queued; a second file waits until the
     * first finishes.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * All state changes and listener calls are posted through this main-looper handler.
     */
    private final Handler mMain = new Handler(Looper.getMainLooper());

    public static HHUploader getUploader() {
        return INSTANCE;
    }

    public void addListener(HHUploadListener listener) {
        // A listener already present is not added again, so it is not called twice.
        if (!mListeners.contains(listener)) mListeners.add(listener);
    }

    public void removeListener(HHUploadListener listener) {
        mListeners.remove(listener);
    }

    /** The file's last state (0 before its upload starts). */
    public int state(String filePath) {
        Integer state = mStates.get(filePath);
        // A file that has not started returns 0, the same as 0% sent.
        return state == null ? 0 : state;
    }

    /** Queues the file's upload. */
    public void upload(String filePath) {
        // The token is read when the upload is queued, not when it runs.
        String token = Caches.getUserToken(HHConfig.getContext());
        mExecutor.execute(() -> send(filePath, token));
    }

    private void send(String filePath, String token) {
        File file = new File(filePath);
        try {
            // A host that already ends in "/" gets no extra slash, so both forms give a single "/"
            // before file/upload. The token (empty if null) and the file name are URL-encoded.
            String url = HHConfig.serverHost + (HHConfig.serverHost.endsWith("/") ? "" : "/") + "file/upload?userToken="
                    + URLEncoder.encode(token == null ? "" : token, "UTF-8") + "&name=" + URLEncoder.encode(file.getName(), "UTF-8");
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Fixed-length streaming sends the body without holding it all in memory and declares
            // its size from the file length.
            connection.setFixedLengthStreamingMode(file.length());
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            long sent = 0;
            int reported = -1;
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    sent += n;
                    // The percent of bytes sent so far; Math.max(1, ...) avoids dividing by zero
                    // for an empty file. For example, 8192 of 20000 bytes gives 40.
                    int progress = (int) (sent * 100 / Math.max(1, file.length()));
                    // Only a change in the whole percent is posted, so a large file posts at most
                    // about 101 updates instead of one per buffer.
                    if (progress != reported) {
                        reported = progress;
                        mMain.post(() -> {
                            // progress is a new local on each pass, so each posted runnable
                            // carries its own value.
                            mStates.put(filePath, progress);
                            for (HHUploadListener l : new ArrayList<>(mListeners)) l.onProgress(progress, filePath);
                        });
                    }
                }
            }
            int code = connection.getResponseCode();
            JsonObject json;
            // For codes of 400 and above the reply body is on the error stream, and getInputStream
            // would throw.
            try (InputStream body = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                json = new Gson().fromJson(new InputStreamReader(body, StandardCharsets.UTF_8), JsonObject.class);
            } finally {
                connection.disconnect();
            }
            // Success needs HTTP 200 and a "status" of 200 in the JSON. Otherwise the server's
            // message is reported if present, or else text such as "HTTP 500".
            if (code != 200 || json.get("status").getAsInt() != 200) {
                fail(json.has("message") ? json.get("message").getAsString() : "HTTP " + code, filePath);
                return;
            }
            HHUploadResponse response = new HHUploadResponse();
            response.filePath = filePath;
            // The server's location for the uploaded file is read from data.url.
            response.url = json.getAsJsonObject("data").get("url").getAsString();
            mMain.post(() -> {
                // 101 marks the upload done, matching UploadAdapter's DONE.
                mStates.put(filePath, 101);
                for (HHUploadListener l : new ArrayList<>(mListeners)) l.onSuccess(response);
            });
        } catch (Exception e) {
            // Any exception, including a malformed reply, is reported as a failure with its
            // message, or "null" if the exception has none.
            fail(String.valueOf(e.getMessage()), filePath);
        }
    }

    private void fail(String msg, String filePath) {
        mMain.post(() -> {
            // -1 marks failure, matching UploadAdapter's FAILED.
            mStates.put(filePath, -1);
            for (HHUploadListener l : new ArrayList<>(mListeners)) l.onFail(msg, filePath);
        });
    }
}
