/*
 * Shows app notification messages as titled text cards, with an optional button bar whose click
 * opens a follow-up screen. getView uses the message subject to choose the title, the body text
 * and whether the bar is shown. The click handler uses the same subject to start MediCaseActivity
 * or ReportIMGActivity, to call MessageListActivity's doctor check, or to download ECG data. The
 * download runs on a worker thread and reports back through the handler, which closes the loading
 * dialog and then opens ECGFileDetailActivity or shows a toast. The no-argument Handler binds to
 * the creating thread's Looper, so the adapter must be built on the UI thread.
 */
package com.selbetor.ecgvideo.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbetor.ecgvideo.R;
import com.selbetor.ecgvideo.activity.ECGFileDetailActivity;
import com.selbetor.ecgvideo.activity.MediCaseActivity;
import com.selbetor.ecgvideo.activity.MessageListActivity;
import com.selbetor.ecgvideo.activity.ReportIMGActivity;
import com.selbetor.ecgvideo.utils.CommUtils;
import com.selbetor.ecgvideo.utils.ToastUtil;
import com.selbetor.ecgvideo.view.LoadingDialog;
import com.selbetor.interfaces.NetWorkUtil;
import com.selbetor.interfaces.inter_other.SelbeTorECGData;
import com.selbetor.model.domain.enumutil.ResultType;
import com.selbetor.model.domain.model.AppNotificationMessage;
import com.selbetor.model.domain.model.AuthToken;
import com.selbetor.model.domain.model.ECGDataPassHelper;
import com.selbetor.model.util.DateUtils;
import com.selbetor.model.util.ECGDataUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	private List<AppNotificationMessage> list;
	private Context context;
	/**
	 * Message codes that obtainECGData's worker thread sends to handler.
	 */
	private final int OBTAIN_ECGDATA_SUCCESS=200;
	private final int OBTAIN_ECGDATA_FAILED=400;
	
	private LoadingDialog loaDialog;
	
	
	/**
	 * Runs on the Looper the adapter was created on, so starting activities and showing toasts
	 * here is on that thread; both branches close the dialog that obtainECGData opened.
	 */
	Handler handler=new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what==OBTAIN_ECGDATA_SUCCESS) {
				if (loaDialog.isShowing()) {
					loaDialog.dismiss();
				}
				ECGDataPassHelper gdph=(ECGDataPassHelper) msg.obj;
				Intent intent=new Intent(context, ECGFileDetailActivity.class);
				intent.putExtra("ecg", gdph);
				intent.putExtra("position", 0);
				context.startActivity(intent);
			}
			if (msg.what==OBTAIN_ECGDATA_FAILED) {
				if (loaDialog.isShowing()) {
					loaDialog.dismiss();
				}
				ToastUtil.showShort(context, "本条心电数据获取失败，请稍候重试");
			}
		};
	};
	
	public MessageAdapter(Context context) {
		this.context=context;
		inflater=LayoutInflater.from(context);
		list=new ArrayList<>();
		loaDialog=new LoadingDialog(this.context);
	}
	
	/**
	 * Replaces the whole list; a null argument makes addAll throw.
	 */
	public void setLists(List<AppNotificationMessage> list) {
		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
	}
	
	/**
	 * Appends one message at the end of the list.
	 */
	public void setMessage(AppNotificationMessage msg) {
		list.add(msg);
		notifyDataSetChanged();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		if (convertView==null) {
			holder=new ViewHolder();
			
			convertView=inflater.inflate(R.layout.item_message, parent, false);
			
			holder.title=(TextView) convertView.findViewById(R.id.message_item_title);
			holder.content=(TextView) convertView.findViewById(R.id.message_item_content);
			holder.time=(TextView) convertView.findViewById(R.id.message_item_time);
			holder.bottomLyt=(LinearLayout) convertView.findViewById(R.id.message_item_btnlyt);
			holder.seeTv=(TextView) convertView.findViewById(R.id.message_item_seetv);
			holder.seeRyt=(RelativeLayout) convertView.findViewById(R.id.message_item_seeryt);
			
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		
		// Each message needs a non-null subject, because getSubject().equals is called on it
		// directly.
		if (list.get(position).getSubject().equals("NEW_TESTED_DATA")) {
			holder.title.setText("心电测量提示");
			String testTime=DateUtils.sdf_yyyy_MM_dd_HH_mm_ss.format(new Date(list.get(position).getTestTime()));
			String resuName=list.get(position).getMsgOther();
			// getMsgOther holds the person's name here; when it is empty, the name line is left
			// out of the body.
			if (TextUtils.isEmpty(resuName)) {
				holder.content.setText("心电测量时间："+testTime+
						"\n\n心电提示："+ECGDataUtil.getResuByJson(list.get(position).getMessage()));
			}else {
				holder.content.setText("测量人姓名："+resuName+
						"\n\n心电测量时间："+testTime+
						"\n\n心电提示："+ECGDataUtil.getResuByJson(list.get(position).getMessage()));
			}
			// The button bar must be set in every branch, because a recycled row keeps whatever
			// visibility its previous message set.
			holder.bottomLyt.setVisibility(View.GONE);
		} else if (list.get(position).getSubject().equals("NEW_HH_MedicalRecord")) {
			String testTime=DateUtils.sdf_yyyy_MM_dd_HH_mm_ss.format(new Date(list.get(position).getTestTime()));
			holder.title.setText("视频医生病历  姓名："+list.get(position).getMsgPatientIdCardNo());
			holder.content.setText("病历时间："+testTime+"\n\n"+list.get(position).getMessage());
			holder.seeTv.setText("查看病历");
			holder.bottomLyt.setVisibility(View.VISIBLE);
		} else if (list.get(position).getSubject().equals("Renew_DTP_Service_Msg")) {
			holder.title.setText("视频医生服务 续费结果通知");
			// For purchase and renewal notices, getMsgComment holds the order number.
			String orderNum=list.get(position).getMsgComment();
			holder.content.setText("订单编号："+orderNum+"\n\n"+list.get(position).getMessage());
			holder.bottomLyt.setVisibility(View.GONE);
		} else if (list.get(position).getSubject().equals("Purchase_DTP_Service_Msg")) {
			holder.title.setText("视频医生服务 购买结果通知");
			String orderNum=list.get(position).getMsgComment();
			holder.content.setText("订单编号："+orderNum+"\n\n"+list.get(position).getMessage());
			holder.bottomLyt.setVisibility(View.GONE);
		} else if (list.get(position).getSubject().equals("Ecg__Manual_Diagnosis_Result")) {
			holder.title.setText("心电信息修改通知");
			holder.content.setText("修改医生："+list.get(position).getDoctorName()+
					"\n\n心电信息：\n"+ECGDataUtil.getClassByJson(list.get(position).getMessage())+"\n"+
					ECGDataUtil.getResuByJson(list.get(position).getMessage())+"\n\n测量人ID："+list.get(position).getMsgPatientIdCardNo()+
					"\n测量时间："+DateUtils.sdf_yyyy_MM_dd_HH_mm_ss.format(new Date(list.get(position).getTestTime())));
			holder.seeTv.setText("查看心电图");
			holder.bottomLyt.setVisibility(View.VISIBLE);
		} else if (list.get(position).getSubject().equalsIgnoreCase("Ecg__ThirdParty_Check_Request")) {
			holder.title.setText("心电图复核通知");
			// If no class text can be parsed from the JSON message, the raw message is shown
			// instead.
			if (TextUtils.isEmpty(ECGDataUtil.getClassByJson(list.get(position).getMessage()))) {
				holder.content.setText("医生："+list.get(position).getDoctorName()+
						"\n\n心电信息：\n"+ list.get(position).getMessage()+
						"\n\n测量人ID："+list.get(position).getMsgPatientIdCardNo()+
						"\n测量时间："+DateUtils.sdf_yyyy_MM_dd_HH_mm_ss.format(new Date(list.get(position).getTestTime())));
			}else {
				holder.content.setText("医生："+list.get(position).getDoctorName()+
						"\n\n心电信息：\n"+ECGDataUtil.getClassByJson(list.get(position).getMessage())+"\n"+
						ECGDataUtil.getResuByJson(list.get(position).getMessage())+"\n\n测量人ID："+list.get(position).getMsgPatientIdCardNo()+
								"\n测量时间："+DateUtils.sdf_yyyy_MM_dd_HH_mm_ss.format(new Date(list.get(position).getTestTime())));
			}
			
			holder.seeTv.setText("查看心电图");
			holder.bottomLyt.setVisibility(View.VISIBLE);
		}else if (list.get(position).getSubject().equalsIgnoreCase("Wrong_Diagnosis")) {
			holder.title.setText(list.get(position).getMsgComment());
			holder.content.setText(list.get(position).getMessage());
			holder.bottomLyt.setVisibility(View.GONE);
		}else {
			holder.title.setText(list.get(position).getSubject());
			holder.content.setText(list.get(position).getMessage());
			holder.bottomLyt.setVisibility(View.GONE);
		}
		// getTime is the message's own time, separate from the testTime shown in the body.
		holder.time.setText(DateUtils.sdf_yyyy_MM_dd_HH_mm_ss.format(new Date(list.get(position).getTime())));
		
		
		// A new listener is set on every bind so a recycled row does not keep an old position;
		// position is final and list is read at click time.
		holder.seeRyt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// These checks are separate ifs, but the subject strings differ, so at most one of
				// them runs per click.
				if (list.get(position).getSubject().equals("Ecg__Manual_Diagnosis_Result")) {
					obtainECGData(list.get(position));
				}
				if (list.get(position).getSubject().equals("NEW_HH_MedicalRecord")) {
					Intent in=new Intent(context, MediCaseActivity.class);
					in.putExtra("type", "message");
					in.putExtra("mc_id", list.get(position).getDoctorName());
					context.startActivity(in);
				}
				if (list.get(position).getSubject().equals("Ecg__ThirdParty_Check_Request")) {
					// getMsgEaseMobString chooses the report kind; calling equals on the constant
					// means a null value simply falls through to the ECG download.
					if(ResultType.report.getText().equals(list.get(position).getMsgEaseMobString())){
						Intent intent=new Intent(context, ReportIMGActivity.class);
						intent.putExtra("PATIENT_IDCARDNO", list.get(position));
						intent.putExtra("reportType", ResultType.reportPDF.getText());
						context.startActivity(intent);
					}else if (ResultType.reportPDF.getText().equals(list.get(position).getMsgEaseMobString())) {
						Intent intent = new Intent(context, ReportIMGActivity.class);
						intent.putExtra("PATIENT_IDCARDNO", list.get(position));
						intent.putExtra("pdfPath",  "");
						intent.putExtra("reportType", ResultType.reportPDF.getText());
						context.startActivity(intent);
					} else if (ResultType.signature.getText().equals(list.get(position).getMsgEaseMobString())) {
						Intent intent = new Intent(context, ReportIMGActivity.class);
						intent.putExtra("PATIENT_IDCARDNO", list.get(position));
						intent.putExtra("reportType", ResultType.signature.getText());
						context.startActivity(intent);
					} else {
						obtainECGData(list.get(position));
					}
				}
				if (list.get(position).getSubject().equals("Wrong_Diagnosis")) {
					// messageListInstance must already be set by MessageListActivity, or this call
					// throws.
					MessageListActivity.messageListInstance.obtainDoctorCheck(list.get(position));
				}
			}
		});
		
		return convertView;
	}
	
	/**
	 * The test ID comes from getMsgOther and is parsed with Long.valueOf inside the try. A
	 * non-numeric ID such as "abc" throws NumberFormatException, is caught, leaves ecgda null and
	 * ends in the failure toast.
	 */
	private void obtainECGData(final AppNotificationMessage msg) {
		final String testId=msg.getMsgOther();
		
		// With no ID, a toast is shown and neither the dialog nor the thread is started.
		if (TextUtils.isEmpty(testId)) {
			ToastUtil.showShort(context, "消息缺少参数，无法查看");
			return;
		}
		loaDialog.show();
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				ECGDataPassHelper ecgda=null;
				try {
					// The token is refreshed before every download; if it is null, the exception
					// is caught and treated as a failure.
					AuthToken token=CommUtils.refreshToken();
					// execute blocks until the response arrives, which is why this runs on its own
					// thread; the header is NetWorkUtil.bear followed by the access token.
					ecgda=NetWorkUtil.getInstance().create(SelbeTorECGData.class).getHelperById(
							NetWorkUtil.bear+token.getAccess_token(), Long.valueOf(testId)).execute().body();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// A null body and a thrown exception both end up here and send the failure code.
				if(ecgda==null){
	        		handler.sendEmptyMessage(OBTAIN_ECGDATA_FAILED);
	        		return;
	        	}
		        
				// The message's doctor name is copied onto the downloaded data, so the detail
				// screen receives it along with the data.
				ecgda.setDoctorName(msg.getDoctorName());
				Message message=handler.obtainMessage(OBTAIN_ECGDATA_SUCCESS);
				message.obj=ecgda;
				handler.sendMessage(message);
			}
		}).start();
	}
	
	private void obtainDoctorCheck(String msg) {
		
		if (TextUtils.isEmpty(msg)) {
			ToastUtil.showShort(context, "消息缺少参数，请联系客服，重新获取消息！");
		}
	}

	class ViewHolder{
		TextView title;
		TextView content;
		TextView time;
		LinearLayout bottomLyt;
		TextView seeTv;
		RelativeLayout seeRyt; 
	}
}
