/*
 * Adds photos to a call's medical record from the camera or the album. doTakeSheet shows a
 * two-item sheet. Choosing the camera starts it with a new cache file as its output; choosing the
 * album starts the content picker. The host activity must pass its activity-result arguments to
 * onPhotos. onPhotos turns the result into a local path, copying picked content into the cache,
 * then appends the path to the shared MRecordInfo and runs the callback. mTakePath links a camera
 * request to its result across that round trip.
 */
package com.galmenix.android.sdk.module.medicRecord;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.uikit.widget.dialog.HHUIBottomSheet;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes photos for the medical record in a call: the user picks the camera or the album, and each
 * photo that comes back is kept (as a local file) and handed on.
 */
public class RecordHelper {

    /**
     * These request codes tell a camera result from an album result in onPhotos. They must differ
     * from each other and from any other request code the host activity uses.
     */
    private static final int TAKE = 0x4852;
    private static final int PICK = 0x4853;

    private final Activity mActivity;
    private final MRecordInfo mRecords = new MRecordInfo();
    private Runnable mCallback;
    private Runnable mOnWays;
    private String mTakePath;
    private HHUIBottomSheet mSheet;

    public RecordHelper(Activity activity) {
        mActivity = activity;
    }

    /** Runs when new photos are there to send. */
    public void setCallback(Runnable callback) {
        mCallback = callback;
    }

    /** Runs when the camera or the album is chosen, before the screen is left. */
    public void setOnWays(Runnable onWays) {
        mOnWays = onWays;
    }

    public MRecordInfo getMRecords() {
        return mRecords;
    }

    public void doTakeSheet() {
        mSheet = new HHUIBottomSheet.BottomListSheetBuilder(mActivity)
                .addItem(mActivity.getString(R.string.hh_record_take_photo))
                .addItem(mActivity.getString(R.string.hh_record_album))
                .setOnSheetItemClickListener((dialog, itemView, position, tag) -> {
                    dialog.dismiss();
                    if (mOnWays != null) mOnWays.run();
                    // Position 0 is the first item added, the camera; any other position is the
                    // album.
                    if (position == 0) takePhoto();
                    else mActivity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK);
                }).build();
        mSheet.show();
    }

    private void takePhoto() {
        File file = newFile();
        mTakePath = file.getPath();
        // The authority is the package name plus ".fileprovider". The app must declare a
        // FileProvider with that authority that covers the cache directory, or getUriForFile
        // throws.
        Uri uri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        mActivity.startActivityForResult(intent, TAKE);
    }

    private File newFile() {
        // The millisecond timestamp gives each file its own name, so a new photo does not
        // overwrite an earlier one.
        return new File(mActivity.getCacheDir(), "hh_record_" + System.currentTimeMillis() + ".jpg");
    }

    public void onPhotos(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) return;
        String path = null;
        // If the file is empty or missing, the camera wrote nothing even though it returned
        // RESULT_OK, so nothing is added.
        if (requestCode == TAKE && mTakePath != null && new File(mTakePath).length() > 0) {
            path = mTakePath;
        } else if (requestCode == PICK && data != null && data.getData() != null) {
            // A picked image arrives as a content Uri. Copying it into the cache gives a local
            // file path, like the camera's.
            path = copy(data.getData());
        }
        // A failed copy returns null, so nothing is added and the callback does not run.
        if (path == null) return;
        mRecords.add(path);
        if (mCallback != null) mCallback.run();
    }

    private String copy(Uri uri) {
        File file = newFile();
        try (InputStream in = mActivity.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return file.getPath();
        } catch (Exception e) {
            Logger.e(e.toString());
            return null;
        }
    }

    public void release() {
        if (mSheet != null && mSheet.isShowing()) mSheet.dismiss();
    }

    /**
     * With resumePath, this lets a caller keep the camera's output path outside this object and
     * put it back, so a new RecordHelper can still match a TAKE result to its file.
     */
    public String getTakePath() {
        return mTakePath;
    }

    public void resumePath(String path) {
        mTakePath = path;
    }
}
