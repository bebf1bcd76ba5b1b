/*
 * Shows how many photos a record holds and hides itself while it holds none. bind hooks the
 * record's change callback and also draws once right away, so the text is correct before any
 * change arrives.
 */
package com.galmenix.android.sdk.module.video.avchat.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.medicRecord.MRecordInfo;

/**
 * The strip that counts the photos taken in the call; it shows once there is one.
 */
public class UploadView extends AppCompatTextView {

    public UploadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts hidden until bind sees at least one photo.
        setVisibility(GONE);
    }

    public void bind(MRecordInfo info) {
        info.setOnChange(() -> update(info));
        update(info);
    }

    private void update(MRecordInfo info) {
        int count = info.getPhotos().size();
        setVisibility(count == 0 ? GONE : VISIBLE);
        setText(getContext().getString(R.string.hh_av_upload_count, count));
    }
}
