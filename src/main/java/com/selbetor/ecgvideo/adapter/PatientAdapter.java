/*
 * Supplies a list view with one row per patient, showing the patient's nickname or, when that is
 * empty, the patient's name. The adapter keeps its own list, which setNameList replaces before
 * asking the view to redraw. getView reuses recycled rows through a holder stored in each row's
 * tag.
 */
package com.selbetor.ecgvideo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbetor.ecgvideo.R;
import com.selbetor.model.domain.model.Patient;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择测试人员adapter
 */

public class PatientAdapter extends BaseAdapter {
    /**
     * Owned by the adapter and filled only by copying in setNameList, so later additions or
     * removals in the caller's list do not appear here.
     */
    private List<Patient> patients;
    private LayoutInflater inflater;
    private Context context;

    public PatientAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        patients = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return patients.size();
    }

    @Override
    public Object getItem(int position) {
        return patients.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so an id points to a different patient after the list
        // is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_patient, parent, false);
            holder.name = (TextView) view.findViewById(R.id.popati_item_name);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // TextUtils.isEmpty treats null and an empty string alike, so either one falls back to the
        // name.
        if (TextUtils.isEmpty(patients.get(position).getNickName())) {
            holder.name.setText(patients.get(position).getName());
        } else {
            holder.name.setText(patients.get(position).getNickName());
        }

        return view;
    }

    /**
     * Clearing first means an empty input leaves the view with no rows.
     */
    public void setNameList(List<Patient> nameList) {
        patients.clear();
        patients.addAll(nameList);
        notifyDataSetChanged();
    }

    static class ViewHolder {
        private TextView name;
    }
}
