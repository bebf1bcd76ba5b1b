package com.galmenix.android.sdk.module.medicRecord;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The photos (local files) taken for the medical record in a call.
 */
public class MRecordInfo implements Serializable {

    private final List<String> mPhotos = new ArrayList<>();
    private transient Runnable mOnChange;

    public List<String> getPhotos() {
        return mPhotos;
    }

    public void add(String path) {
        mPhotos.add(path);
        if (mOnChange != null) mOnChange.run();
    }

    public void setOnChange(Runnable onChange) {
        mOnChange = onChange;
    }
}
