/*
 * Fills a list view with medication rows, each a single text line built from the medication's name
 * and remark. setLists copies a set into the adapter's list and asks the view to redraw. getView
 * reuses recycled rows through the holder kept in each row's tag.
 */
package com.selbetor.ecgvideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbetor.ecgvideo.R;
import com.selbetor.model.domain.model.HHMedication;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 服药列表
 */

public class PillAdapter extends BaseAdapter {
    private List<HHMedication> pilList;
    private LayoutInflater inflater;

    public PillAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        pilList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return pilList.size();
    }

    @Override
    public Object getItem(int position) {
        return pilList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view = null;
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_months, parent, false);
            holder.name = (TextView) view.findViewById(R.id.months_item_name);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // Name and remark are joined by two spaces, so name X with remark Y shows as "X  Y".
        // StringBuffer writes a null part as the text "null".
        HHMedication hhMedication = pilList.get(position);
        StringBuffer sb = new StringBuffer();
        sb.append(hhMedication.getName()).append("  ").append(hhMedication.getRemark());

        holder.name.setText(sb.toString());
        return view;
    }

    /**
     * Rows follow the iteration order of the given set, so a set with no defined order gives no
     * fixed row order. Clearing first means an empty set leaves no rows.
     */
    public void setLists(Set<HHMedication> nameList) {
        pilList.clear();
        pilList.addAll(nameList);
        notifyDataSetChanged();
    }

    class ViewHolder {
        private TextView name;
    }
}
