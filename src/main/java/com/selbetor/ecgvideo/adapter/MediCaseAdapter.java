/*
 * Shows video-doctor medical records as rows of the item_ecgfile layout. The ECG section is hidden
 * and each row shows only the record's creation time and a fixed label. setLists replaces the
 * contents and treats null as empty, and clearLists empties them; both then refresh the view.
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
import com.selbetor.model.domain.model.HHMedicalRecord;
import com.selbetor.model.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MediCaseAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	private List<HHMedicalRecord> list;
	
	public MediCaseAdapter(Context context) {
		inflater=LayoutInflater.from(context);
		list=new ArrayList<>();
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		if (convertView==null) {
			
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.item_ecgfile, parent, false);
			
			holder.time=(TextView) convertView.findViewById(R.id.ecgfile_item_time);
			holder.ecgHeart=(TextView) convertView.findViewById(R.id.ecgfile_item_ecgheart);
			holder.ecgType=(TextView) convertView.findViewById(R.id.ecgfile_item_ecg_type);
			holder.hhName=(TextView) convertView.findViewById(R.id.ecgfile_item_hhname);
			holder.ecgLayout=(RelativeLayout) convertView.findViewById(R.id.ecgfile_item_ecglyt);
			
			convertView.setTag(holder);
			
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		
		// Hidden on every bind, recycled rows included, so only the time and the label are
		// visible.
		holder.ecgLayout.setVisibility(View.GONE);
		// getCreateTime is used as epoch milliseconds and printed as month-day and
		// hour-minute-second, without the year.
		holder.time.setText(DateUtils.sdf_MM_dd_HH_mm_ss.format(new Date(list.get(position).getCreateTime())));
		holder.hhName.setText("视频医生的病历记录");
		
		return convertView;
	}
	
	public void setLists(List<HHMedicalRecord> lt) {
		list.clear();
		// A null argument leaves the list empty, but the view is still notified, so any old rows
		// disappear.
		if (lt!=null) {
			list.addAll(lt);
		}
		notifyDataSetChanged();
	}
	
	public void clearLists() {
		list.clear();
		notifyDataSetChanged();
	}

	class ViewHolder{
		TextView time;
		RelativeLayout ecgLayout;
		TextView ecgHeart;
		TextView ecgType;
		TextView hhName;
	}
}
