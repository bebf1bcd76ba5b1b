/*
 * Shows a dialog holding a three-column grid. bindData fills the grid with a FuncAdapter and wraps
 * the caller's click listener so that the dialog closes first.
 */
package com.galmenix.android.sdk.module.home.right;

import android.app.Activity;
import android.app.Dialog;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmenix.android.sdk.uikit.adapter.BaseAdapter;

import java.util.List;

/**
 * The "more functions" of the user's product, three to a row.
 */
public class MoreFuncDialog extends Dialog {

    private final RecyclerView mRecycler;

    public MoreFuncDialog(Activity activity) {
        super(activity);
        mRecycler = new RecyclerView(activity);
        // A span count of 3 puts three items in each row, so a fourth item starts a new row.
        mRecycler.setLayoutManager(new GridLayoutManager(activity, 3));
        setContentView(mRecycler);
    }

    public MoreFuncDialog bindData(List<FuncItemInfo> items, BaseAdapter.OnItemClickListener listener) {
        FuncAdapter adapter = new FuncAdapter(items);
        adapter.addOnItemClickListener((a, view, position) -> {
            // The dialog is dismissed before the caller's handler runs, so that handler can open
            // another screen or dialog over the activity.
            dismiss();
            listener.onItemClick(a, view, position);
        });
        mRecycler.setAdapter(adapter);
        // Returns this so a call such as show() can be chained after binding.
        return this;
    }
}
