/*
 * Binds a list to RecyclerView rows. getItemViewType asks each item for its type,
 * onCreateViewHolder inflates the layout registered for that type, and onBindViewHolder hands the
 * row and item to convert and wires the row click. The adapter holds the caller's list itself, not
 * a copy.
 */
package com.galmenix.android.sdk.uikit.adapter;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list: each item type has its row layout ({@link #addItemType}),
 * and {@link #convert} fills a row.
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    private final SparseIntArray mLayouts = new SparseIntArray();
    private final List<T> mData;
    private OnItemClickListener mItemClickListener;

    public BaseAdapter(List<T> data) {
        // A null list becomes an empty one, so the data methods never see null.
        mData = data == null ? new ArrayList<>() : data;
        // Runs from the constructor, before the subclass's own field initialisers, so initLayouts
        // must register types without relying on subclass fields.
        initLayouts();
    }

    protected abstract void initLayouts();

    protected abstract void convert(BaseViewHolder helper, T item);

    protected void addItemType(int type, int layoutId) {
        mLayouts.put(type, layoutId);
    }

    protected int getLayoutId(int viewType) {
        // A type that was never added reads as 0 here.
        return mLayouts.get(viewType);
    }

    public void addOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public List<T> getData() {
        return mData;
    }

    public void replaceAllData(List<T> data) {
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void addData(List<T> data) {
        int start = mData.size();
        mData.addAll(data);
        // Example: 5 rows plus 3 new ones notify an insert of 3 items at position 5.
        notifyItemRangeInserted(start, data.size());
    }

    @Override
    public int getItemViewType(int position) {
        T item = mData.get(position);
        // Items that are not AdapterEntity all get type 0, so a layout for type 0 is needed for
        // them.
        return item instanceof AdapterEntity ? ((AdapterEntity) item).getItemType() : 0;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        convert(holder, mData.get(position));
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time, so a moved row reports where it is now. A row
            // being removed reports NO_POSITION and is skipped.
            int pos = holder.getAdapterPosition();
            if (mItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                mItemClickListener.onItemClick(this, v, pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public interface OnItemClickListener {
        void onItemClick(BaseAdapter adapter, View view, int position);
    }
}
