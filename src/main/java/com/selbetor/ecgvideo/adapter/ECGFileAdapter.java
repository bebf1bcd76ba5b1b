/*
 * Backs a list of ECG records, one row per record, showing its time, its heart rate and, in browse
 * mode, the patient's name. The heart-rate colour shows whether the rate is between 60 and 90. The
 * row colour is chosen from the record's score. setList swaps the data in, and rows reuse their
 * views through a ViewHolder stored as each view's tag.
 */
package com.selbetor.ecgvideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbetor.ecgvideo.R;
import com.selbetor.ecgvideo.utils.PreferUtils;
import com.selbetor.model.domain.model.ECGDataPassHelper;
import com.selbetor.model.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class ECGFileAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<ECGDataPassHelper> ecgDataList;
    /**
     * Read once in the constructor, so a later change to the preference takes effect only in a new
     * adapter.
     */
    private boolean isBrowse;//是否是浏览模式

    public ECGFileAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.ecgDataList = new ArrayList<>();
        this.isBrowse = PreferUtils.getIntance().getIsRegister();
    }

    @Override
    public int getCount() {
        return ecgDataList.size();
    }

    @Override
    public Object getItem(int i) {
        return ecgDataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Uses the position as the id, so ids do not stay with a record when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Inflates only when there is no recycled view; reused rows take the cached holder from
        // the tag.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_ecgfile, viewGroup, false);
            holder.time = view.findViewById(R.id.ecgfile_item_time);
            holder.ecgHeart = view.findViewById(R.id.ecgfile_item_ecgheart);
            holder.ecgType = view.findViewById(R.id.ecgfile_item_ecg_type);
            holder.hhName = view.findViewById(R.id.ecgfile_item_hhname);
            holder.ecgLayout = view.findViewById(R.id.ecgfile_item_ecglyt);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        int ecgheart = ecgDataList.get(i).getHeartRate();
        // The bounds are inclusive: 60 and 90 are green, while 59 and 91 are red.
        if (ecgheart <= 90 && ecgheart >= 60) {
            holder.ecgHeart.setText(String.valueOf(ecgheart));
            holder.ecgHeart.setTextColor(context.getResources().getColor(android.R.color.holo_green_dark));
        } else {
            holder.ecgHeart.setText(String.valueOf(ecgheart));
            holder.ecgHeart.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
        }
        String patientName = ecgDataList.get(i).getPatientName();
        // INVISIBLE rather than GONE keeps the label's space, so rows line up in both modes.
        if (isBrowse) {
            holder.ecgType.setText(patientName);
            holder.ecgType.setVisibility(View.VISIBLE);
        } else {
            holder.ecgType.setVisibility(View.INVISIBLE);
        }
        // Shows month, day and time only, with no year.
        holder.time.setText(DateUtils.sdf_MM_dd_HH_mm_ss.format(ecgDataList.get(i).getTime()));
        // Null is checked first because comparing a null Integer with == 1 would unbox it and
        // throw. A record with no score shows green, the same as score 1.
        if (ecgDataList.get(i).getScore() == null) {
            holder.ecgType.setBackgroundColor(context.getResources().getColor(R.color.color_ecg_green));
            view.setBackgroundColor(context.getResources().getColor(R.color.color_ecg_green));
        } else if (ecgDataList.get(i).getScore() == 1) {
            holder.ecgType.setBackgroundColor(context.getResources().getColor(R.color.color_ecg_green));
            view.setBackgroundColor(context.getResources().getColor(R.color.color_ecg_green));
        } else if (ecgDataList.get(i).getScore() == 3) {
            holder.ecgType.setBackgroundColor(context.getResources().getColor(R.color.color_ecg_red));
            view.setBackgroundColor(context.getResources().getColor(R.color.color_ecg_red));
        } else {
            holder.ecgType.setBackgroundColor(context.getResources().getColor(R.color.color_ecg_yellow));
            view.setBackgroundColor(context.getResources().getColor(R.color.color_ecg_yellow));
        }


        return view;
    }

    /**
     * The passed list is adopted by reference, not copied, after the current list is emptied if it
     * is a different list. A
     * null argument leaves the adapter showing an empty list.
     */
    public void setList(List<ECGDataPassHelper> ecgDataPassHelpers) {
        if (ecgDataList != ecgDataPassHelpers) {
            ecgDataList.clear();//清空原有数据
        }
        if (ecgDataPassHelpers != null) {
            this.ecgDataList = ecgDataPassHelpers;
        }
        notifyDataSetChanged();
    }

    //清除所有数据
    public void clearLists() {
        // setList adopts the caller's list by reference, so this also empties that list.
        ecgDataList.clear();
        notifyDataSetChanged();
    }

    /**
     * Holds the row's child views found once at inflation.
     */
    class ViewHolder {
        TextView time;//时间
        TextView ecgHeart;//心率
        TextView ecgType;//测量类型、是否异常
        TextView hhName;//环护名字
        RelativeLayout ecgLayout;
    }
}
