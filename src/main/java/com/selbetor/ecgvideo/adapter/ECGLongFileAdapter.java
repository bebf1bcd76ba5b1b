/*
 * Backs a list of long-duration ECG recordings using the same row layout as the short-record list.
 * Each row shows the time, the heart rate and a duration label taken from the record's file type.
 * setList brings in the data, and rows reuse their views through a ViewHolder stored as the tag.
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
import com.selbetor.ecgvideo.dao.ECGDataLong;
import com.selbetor.model.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class ECGLongFileAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * After setList this is the caller's list itself, not a copy.
     */
    private List<ECGDataLong> ecgDataList;

    public ECGLongFileAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.ecgDataList = new ArrayList<>();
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
        // Inflates only when there is no recycled view to reuse.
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
        // The bounds are inclusive, as in the short-record list, but out-of-range rates use the
        // lighter red.
        if (ecgheart <= 90 && ecgheart >= 60) {
            holder.ecgHeart.setText(String.valueOf(ecgheart));
            holder.ecgHeart.setTextColor(context.getResources().getColor(android.R.color.holo_green_dark));
        } else {
            holder.ecgHeart.setText(String.valueOf(ecgheart));
            holder.ecgHeart.setTextColor(context.getResources().getColor(android.R.color.holo_red_light));
        }
        // File types map 1 to 1 minute, 2 to 5 minutes, 3 to 30 minutes and 4 to 24 hours. Any
        // other value sets no text, so the label keeps what the view already had.
        if (ecgDataList.get(i).getSaveFileType() == 1) {
            holder.ecgType.setText("1分钟");
        } else if (ecgDataList.get(i).getSaveFileType() == 2) {
            holder.ecgType.setText("5分钟");
        }else if (ecgDataList.get(i).getSaveFileType() == 3) {
            holder.ecgType.setText("30分钟");
        }else if (ecgDataList.get(i).getSaveFileType() == 4){
            holder.ecgType.setText("24小时");
        }
        // Shows month, day and time only, with no year.
        holder.time.setText(DateUtils.sdf_MM_dd_HH_mm_ss.format(ecgDataList.get(i).getTime()));

        return view;
    }

    /**
     * The passed list is adopted by reference after the current one, if different, is emptied. Null leaves an
     * empty list.
     */
    public void setList(List<ECGDataLong> ecgDataPassHelpers) {
        if (ecgDataPassHelpers != ecgDataList) {
            ecgDataList.clear();//清空原有数据
        }
        if (ecgDataPassHelpers != null) {
            this.ecgDataList = ecgDataPassHelpers;
        }
        notifyDataSetChanged();
    }

    //清除所有数据
    public void clearLists() {
        // Because setList shares the caller's list, this also empties that list.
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
