/*
 * Lists upload images in a RecyclerView, each with a label for its state. The item list is the
 * caller's own list and is changed in place. updateProgress, updateSuccess and updateError find
 * items by path, set their state and redraw only those rows. A tap reports the row's position to
 * the listener.
 */
package com.galmenix.android.sdk.module.medicRecord;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galmenix.android.sdk.R;

import java.util.List;

/**
 * The grid of uploading images, each with its state: percent, done or failed.
 */
public class UploadAdapter extends RecyclerView.Adapter<UploadAdapter.Holder> {

    /**
     * These states lie outside the 0..100 percent range, so a single int holds either the progress
     * or the outcome.
     */
    private static final int DONE = 101;
    private static final int FAILED = -1;

    /**
     * The adapter keeps a reference to the caller's list, not a copy, and writes the states into
     * these items.
     */
    private final List<UploadItemInfo> mItems;
    private OnItemClickListener mListener;

    public UploadAdapter(List<UploadItemInfo> items) {
        mItems = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public void updateSuccess(String path) {
        update(DONE, path);
    }

    public void updateError(String path) {
        update(FAILED, path);
    }

    public void updateProgress(int progress, String path) {
        // Capping at 100 keeps a progress value from ever reaching DONE (101); for example, 150
        // shows as 100%.
        update(Math.min(progress, 100), path);
    }

    private void update(int state, String path) {
        for (int i = 0; i < mItems.size(); i++) {
            // Every item with a matching path is updated, so a path listed twice changes in both
            // rows. A path not in the list changes nothing.
            if (TextUtils.equals(mItems.get(i).imageUrl, path)) {
                mItems.get(i).state = state;
                notifyItemChanged(i);
            }
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.hh_upload_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        UploadItemInfo item = mItems.get(position);
        Glide.with(holder.image.getContext()).load(item.imageUrl).into(holder.image);
        if (item.state == DONE) {
            holder.state.setText(R.string.hh_upload_done);
        } else if (item.state == FAILED) {
            holder.state.setText(R.string.hh_upload_failed);
        } else {
            // Any other state shows as a percent; for example, 42 shows as "42%".
            holder.state.setText(item.state + "%");
        }
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the row is clicked, so it reflects any moves since
            // binding. It can be RecyclerView.NO_POSITION (-1) while the row is being removed.
            if (mListener != null) mListener.onItemClick(holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView state;

        Holder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.hh_upload_image);
            state = itemView.findViewById(R.id.hh_upload_state);
        }
    }

    public static class UploadItemInfo {
        public String imageUrl;
        /** 0..100 percent sent, 101 done, -1 failed. */
        int state;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
