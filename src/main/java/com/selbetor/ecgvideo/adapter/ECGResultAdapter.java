/*
 * Shows a list of HHResult entries as rows of item_ecgresult, each row displaying the entry's
 * message on a background whose color is chosen from its status code. Rows are reused through a
 * ViewHolder kept in the view's tag. setList adds results to the adapter's own list and then asks
 * the list view to redraw.
 */
package com.selbetor.ecgvideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbetor.ecgvideo.R;
import com.selbetor.model.domain.model.HHResult;

import java.util.ArrayList;
import java.util.List;

public class ECGResultAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	private List<HHResult> lists;
	/**
	 * Status codes that get the red background; getView checks them only after the green codes 0,
	 * 1 and 75.
	 */
	private List<Integer> levelRed=new ArrayList<Integer>(){};
	private Context context;
	
	public ECGResultAdapter(Context context) {
		inflater=LayoutInflater.from(context);
		lists=new ArrayList<>();
		this.context=context;
		
		// status codes shown with a red background
		levelRed.add(6);
		levelRed.add(7);
		levelRed.add(27);
		levelRed.add(28);
		levelRed.add(30);
		levelRed.add(34);
		levelRed.add(56);
		levelRed.add(57);
		levelRed.add(59);
		levelRed.add(60);
		levelRed.add(62);
		levelRed.add(63);
		levelRed.add(65);
		levelRed.add(66);
		levelRed.add(68);
		levelRed.add(69);
		levelRed.add(71);
		levelRed.add(72);
		levelRed.add(97);
	}
	
	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		// A layout is inflated only when there is no recycled row; passing false gives it the
		// parent's layout params without attaching it, since the list view attaches it itself.
		if (convertView==null) {
			
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.item_ecgresult, parent, false);
			
			holder.lLayout=(LinearLayout)convertView.findViewById(R.id.ecgresult_item_lyt);
			holder.content=(TextView) convertView.findViewById(R.id.ecgresult_item_name);
			holder.imgView=(TextView) convertView.findViewById(R.id.ecgresult_item_img);
			
			convertView.setTag(holder);
			
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		// Codes 0, 1 and 75 get green, codes found in levelRed get red, and every other code gets
		// yellow; for example status 7 is red and status 2 is yellow.
		int type=lists.get(position).getStatus();
		
		if(type==0||type==1||type==75)
			holder.lLayout.setBackgroundResource(R.drawable.green_coner_bg);
		else if(levelRed.contains(type))
			holder.lLayout.setBackgroundResource(R.drawable.red_coner_bg);
		else
			holder.lLayout.setBackgroundResource(R.drawable.yellow_coner_bg);

		holder.content.setText(lists.get(position).getMessage());
		
		return convertView;
	}
	
	/**
	 * Appends instead of replacing, so passing the same results twice shows each one twice; a null
	 * argument makes addAll throw.
	 */
	public void setList(List<HHResult> lt) {
		lists.addAll(lt);
		notifyDataSetChanged();
	}

	class ViewHolder{
		LinearLayout lLayout;
		TextView content;
		TextView imgView;
	}
}
