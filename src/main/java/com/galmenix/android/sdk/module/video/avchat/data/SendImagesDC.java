/*
 * Uploads the call's photos through the shared HHUploader, then sends the order all their
 * addresses in one request. mUrls lives as long as this instance, so a photo uploaded for an
 * earlier send is not uploaded again. A temporary upload listener waits for the pending photos and
 * removes itself once all succeed or one fails.
 */
package com.galmenix.android.sdk.module.video.avchat.data;

import android.content.Context;
import android.text.TextUtils;

import com.galmenix.android.sdk.base.utils.Maps;
import com.galmenix.android.sdk.dc.HHDataController;
import com.galmenix.android.sdk.dc.HHDataControllerListener;
import com.galmenix.android.sdk.model.HHEmptyModel;
import com.galmenix.android.sdk.module.medicRecord.MRecordInfo;
import com.galmenix.android.sdk.module.uploader.HHUploadListener;
import com.galmenix.android.sdk.module.uploader.HHUploadResponse;
import com.galmenix.android.sdk.module.uploader.HHUploader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends the photos taken in a call to its doctor: each new photo is uploaded, then the order gets
 * the addresses of all of them.
 */
public class SendImagesDC extends HHDataController<HHEmptyModel> {

    /** Uploaded photos: local path to address. */
    private final Map<String, String> mUrls = new HashMap<>();

    public SendImagesDC(Context context) {
        super(context);
    }

    public void sendPhotos(String orderId, MRecordInfo info, HHDataControllerListener listener) {
        List<String> pending = new ArrayList<>();
        for (String path : info.getPhotos()) {
            // Only paths without a stored address are uploaded; for photos a, b and c where a was
            // sent before, only b and c are pending.
            if (!mUrls.containsKey(path)) pending.add(path);
        }
        if (pending.isEmpty()) {
            send(orderId, info, listener);
            return;
        }
        HHUploader uploader = HHUploader.getUploader();
        uploader.addListener(new HHUploadListener() {
            @Override
            public void onSuccess(HHUploadResponse response) {
                // The uploader is shared, so results for files outside this batch are ignored.
                if (!pending.remove(response.filePath)) return;
                mUrls.put(response.filePath, response.url);
                if (pending.isEmpty()) {
                    uploader.removeListener(this);
                    send(orderId, info, listener);
                }
            }

            @Override
            public void onFail(String msg, String filePath) {
                // A failure of any pending photo ends the batch: the listener is dropped, so the
                // caller hears of the failure once and the send never happens.
                if (!pending.contains(filePath)) return;
                uploader.removeListener(this);
                listener.onResult(false, msg);
            }

            @Override
            public void onProgress(int progress, String filePath) {
            }
        });
        // The loop walks a copy because the listener shrinks pending as results arrive.
        for (String path : new ArrayList<>(pending)) uploader.upload(path);
    }

    private void send(String orderId, MRecordInfo info, HHDataControllerListener listener) {
        List<String> urls = new ArrayList<>();
        // Addresses keep the order of info's photos and are joined with commas.
        for (String path : info.getPhotos()) urls.add(mUrls.get(path));
        emptyModelRequest(new CallConfig("/call/sendImages",
                Maps.of("orderId", orderId, "images", TextUtils.join(",", urls))), listener);
    }
}
