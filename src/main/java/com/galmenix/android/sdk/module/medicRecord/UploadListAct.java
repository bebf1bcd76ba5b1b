/*
 * Shows the upload items passed in the "images" intent extra as a three-column staggered grid, and
 * keeps each item's state current from the shared uploader's progress, success and failure
 * callbacks. onCreate inflates the layout, then initView sets up the toolbar and recycler and
 * registers the listener, then initData builds the adapter from the extra. Tapping an item opens a
 * photo browser over every item's image URL, starting at the tapped position. Callbacks are
 * ignored while no adapter exists, which is the case when the extra is absent.
 */
package com.galmenix.android.sdk.module.medicRecord;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.config.HHConfig;
import com.galmenix.android.sdk.module.uploader.HHUploadListener;
import com.galmenix.android.sdk.module.uploader.HHUploadResponse;
import com.galmenix.android.sdk.module.uploader.HHUploader;
import com.galmenix.android.sdk.uikit.utils.HHStatusBarHelper;

import java.util.ArrayList;
import java.util.List;

public class UploadListAct extends AppCompatActivity implements HHUploadListener {
    private static final int COLUMN = 3;
    private RecyclerView mRecyclerView;
    private UploadAdapter mAdapter;
    private boolean mEdit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hh_upload_list_layout);
        initView();
        // Must run after initView, because it sets the adapter on the recycler view that initView
        // looks up.
        initData();
    }

    protected void initView() {
        setRequestedOrientation(HHConfig.ORIENTATION);
        initActionBar((Toolbar)findViewById(R.id.toolbar));
        mRecyclerView = findViewById(R.id.recycler);
        initRecycler();
        // The activity registers itself with the shared uploader here and unregisters in finish()
        // and onDestroy(), so callbacks arrive only while it is not finishing or destroyed.
        HHUploader.getUploader().addListener(this);
        HHStatusBarHelper.setStatusBarLightMode(this);
    }

    private void initRecycler() {
        // Items flow vertically in COLUMN (3) staggered columns, so each row's height follows its
        // own item.
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(COLUMN, RecyclerView.VERTICAL));
    }

    protected void initData() {
        UploadList uploadList = (UploadList) getIntent().getSerializableExtra("images");
        if (uploadList != null) {
            UploadAdapter adapter = new UploadAdapter(uploadList.checkData());
            mRecyclerView.setAdapter(adapter);
            mAdapter = adapter;
            // The photo list is rebuilt from checkData on each click, so the index passed to the
            // browser points into a list built by the same method as the adapter's items.
            mAdapter.setOnItemClickListener(position -> PhotoBrowserAct.show(this, getPhotoList(uploadList), position));
        }
    }

    private ArrayList<PhotoInfo> getPhotoList(UploadList list) {
        ArrayList<PhotoInfo> photos = new ArrayList<>();
        List<UploadAdapter.UploadItemInfo> items = list.checkData();
        for(UploadAdapter.UploadItemInfo item : items) {
            photos.add(new PhotoInfo(item.imageUrl));
        }
        return photos;
    }

    @Override
    public void onSuccess(HHUploadResponse file) {
        // The adapter finds the item to update by file path, so callbacks for files it does not
        // hold have no visible effect.
        if (mAdapter != null) mAdapter.updateSuccess(file.filePath);
    }

    @Override
    public void onFail(String msg, String filePath) {
        if (mAdapter != null) mAdapter.updateError(filePath);
    }

    @Override
    public void onProgress(int progress, String filePath) {
        if (mAdapter != null) mAdapter.updateProgress(progress, filePath);
    }

    @Override
    public void finish() {
        // Unregistering here as well as in onDestroy stops callbacks as soon as the screen starts
        // closing.
        HHUploader.getUploader().removeListener(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        HHUploader.getUploader().removeListener(this);
        super.onDestroy();
    }

    protected void initActionBar(Toolbar toolbar) {
        if (toolbar == null) {
            return;
        }
        setSupportActionBar(toolbar);
        if (getSupportActionBar() == null) {
            return;
        }
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in initActionBar arrives here and closes the screen through finish,
        // which also unregisters the listener.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }
}
