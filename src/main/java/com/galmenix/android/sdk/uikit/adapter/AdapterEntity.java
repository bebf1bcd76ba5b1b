package com.galmenix.android.sdk.uikit.adapter;

/**
 * A list entry that names the row layout it takes (see {@link BaseAdapter#addItemType}).
 */
public interface AdapterEntity {
    int getItemType();
}
