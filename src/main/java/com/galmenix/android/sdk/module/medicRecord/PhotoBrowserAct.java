/*
 * Opens a viewer for a list of PhotoInfo passed through the intent, starting at a given index.
 * show builds the intent, onCreate reads it back, and showPhoto draws the current photo and its
 * one-based position. Each tap moves to the next photo and wraps to the first after the last.
 */
package com.galmenix.android.sdk.module.medicRecord;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmenix.android.sdk.R;

import java.util.ArrayList;

/**
 * Shows one photo of a list, with its place in the list; a tap shows the next.
 */
public class PhotoBrowserAct extends Activity {

    private static final String EXTRA_PHOTOS = "photos";
    private static final String EXTRA_POSITION = "position";

    private ArrayList<PhotoInfo> mPhotos;
    private int mPosition;

    public static void show(Activity activity, ArrayList<PhotoInfo> photos, int position) {
        Intent intent = new Intent(activity, PhotoBrowserAct.class);
        // The list travels as a Serializable extra, so PhotoInfo must stay Serializable.
        intent.putExtra(EXTRA_PHOTOS, photos);
        intent.putExtra(EXTRA_POSITION, position);
        activity.startActivity(intent);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hh_photo_browser_layout);
        mPhotos = (ArrayList<PhotoInfo>) getIntent().getSerializableExtra(EXTRA_PHOTOS);
        // If the position is missing, the viewer starts at the first photo.
        mPosition = getIntent().getIntExtra(EXTRA_POSITION, 0);
        // With no photos there is nothing to show, so the activity closes at once. This also keeps
        // the modulo in the tap handler from dividing by zero.
        if (mPhotos == null || mPhotos.isEmpty()) {
            finish();
            return;
        }
        findViewById(R.id.hh_photo).setOnClickListener(v -> {
            // The position wraps around: with 3 photos, index 2 becomes (2 + 1) % 3 = 0.
            mPosition = (mPosition + 1) % mPhotos.size();
            showPhoto();
        });
        showPhoto();
    }

    private void showPhoto() {
        ImageView photo = findViewById(R.id.hh_photo);
        // Glide loads the url, which is a local path or an address, into the view. The label then
        // reads, for example, "1/3" for index 0 of three photos.
        Glide.with(this).load(mPhotos.get(mPosition).url).into(photo);
        ((TextView) findViewById(R.id.hh_photo_index)).setText((mPosition + 1) + "/" + mPhotos.size());
    }
}
