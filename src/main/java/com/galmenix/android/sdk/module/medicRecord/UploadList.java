package com.galmenix.android.sdk.module.medicRecord;

import android.text.TextUtils;

import com.galmenix.android.sdk.module.uploader.HHUploader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The images sent during a call, as the upload list shows them.
 */
public class UploadList implements Serializable {

    private final List<String> mPhotos;

    public UploadList(List<String> photos) {
        mPhotos = photos;
    }

    /** The images to show: one item each, empty paths left out, each in its upload's last state. */
    public List<UploadAdapter.UploadItemInfo> checkData() {
        List<UploadAdapter.UploadItemInfo> items = new ArrayList<>();
        if (mPhotos == null) return items;
        for (String photo : mPhotos) {
            if (TextUtils.isEmpty(photo)) continue;
            UploadAdapter.UploadItemInfo item = new UploadAdapter.UploadItemInfo();
            item.imageUrl = photo;
            item.state = HHUploader.getUploader().state(photo);
            items.add(item);
        }
        return items;
    }
}
