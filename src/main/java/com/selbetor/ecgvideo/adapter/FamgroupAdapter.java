/*
 * Lists family-group patients, each row showing a name and a photo. The name is the nickname, or
 * the real name when the nickname is empty. The photo comes from an object cached under "reg_pati"
 * plus the patient's ID card number: its bytes are decoded and drawn as a circle at size 72, and
 * the default drawable is used when nothing usable is cached. setList replaces the whole list and
 * refreshes the view.
 */
package com.selbetor.ecgvideo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbetor.ecgvideo.R;
import com.selbetor.ecgvideo.utils.CacheManager;
import com.selbetor.ecgvideo.utils.ImageUtil;
import com.selbetor.ecgvideo.utils.PreferUtils;
import com.selbetor.model.domain.model.Patient;
import com.selbetor.model.domain.model.PatientPhoto;

import java.util.ArrayList;
import java.util.List;

public class FamgroupAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	private List<Patient> listPats;
	private String idCardNo="";
	private Context context;
	
	public FamgroupAdapter(Context context) {
		this.context = context;
		inflater=LayoutInflater.from(context);
		listPats=new ArrayList<>();
		// The logged-in user's ID card number is read once, when the adapter is built, and does
		// not follow later changes to the preferences.
		idCardNo=PreferUtils.getIntance().getIdCardNo();
	}
	
	@Override
	public int getCount() {
		return listPats.size();
	}

	@Override
	public Object getItem(int position) {
		return listPats.get(position);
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
			convertView=inflater.inflate(R.layout.item_famgroup, parent, false);
			
			holder.name=(TextView) convertView.findViewById(R.id.famgroup_item_name);
			holder.photo=(ImageView) convertView.findViewById(R.id.famgroup_item_img);
			
			convertView.setTag(holder);
			
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
				
		String nick=listPats.get(position).getNickName();
		
		// isEmpty is true for both null and "", so a missing nickname and a blank one both fall
		// back to getName.
		if (TextUtils.isEmpty(nick)) {
			holder.name.setText(listPats.get(position).getName());
		}else {
			holder.name.setText(nick);
		}
		
		// Decoding runs on every bind, recycled rows included, so the photo always matches the
		// current position; a null ID card number gives the key "reg_patinull".
		PatientPhoto pat=(PatientPhoto) CacheManager.readObject(context, "reg_pati"+listPats.get(position).getIdCardNo());
    	
		// Both checks are needed: a cached object without photo bytes also falls back to the
		// default image instead of failing in decodeByteArray.
		if (pat != null && pat.getPhoto() != null) {
    		Bitmap bitmap = BitmapFactory.decodeByteArray(pat.getPhoto(), 0, pat.getPhoto().length);
    		ImageUtil.createCircleImage(holder.photo, bitmap, 72, true);
		}else{
			Bitmap photo = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_tx);
			holder.photo.setImageBitmap(photo);
    	}
		
		return convertView;
	}
	
	/**
	 * Clears first, so the adapter shows exactly the given patients; a null list makes addAll
	 * throw.
	 */
	public void setList(List<Patient> ptlt) {
		this.listPats.clear();
		listPats.addAll(ptlt);
		notifyDataSetChanged();
	}

	class ViewHolder{
		TextView name;
		ImageView photo;
	}
}
