/*
 * Feeds a grid of twelve month labels. setCurrent stores the chosen index and calls
 * notifyDataSetChanged, so every visible cell is rebound; only the cell at that index gets white
 * text on the title color, and the others get dark text on white.
 */
package com.selbetor.ecgvideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selbetor.ecgvideo.R;

/** The twelve months of the records tab's grid ("1月" .. "12月"), the chosen one highlighted. */
public class MonthAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * This is a 0-based index that starts at 0, so the first cell is highlighted until setCurrent
     * is called.
     */
    private int current;

    public MonthAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /** Highlights month {@code index} (0 = January). */
    public void setCurrent(int index) {
        current = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return 12;
    }

    @Override
    public Object getItem(int position) {
        // The item is the 1-based month number: for example, position 11 gives 12.
        return position + 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views arrive with their old colors, so both colors are set on every call;
        // otherwise a reused cell could keep a stale highlight.
        View view = convertView != null ? convertView : inflater.inflate(R.layout.item_months, parent, false);
        TextView name = view.findViewById(R.id.months_item_name);
        name.setText((position + 1) + "月");
        boolean selected = position == current;
        name.setTextColor(ContextCompat.getColor(context, selected ? R.color.white : R.color.color_333333));
        name.setBackgroundColor(ContextCompat.getColor(context, selected ? R.color.title_back_color : R.color.white));
        return view;
    }
}
