/*
 * Lists the stored notification messages of the user identified by the saved id card number. While
 * the screen is started it marks unread messages as read and listens on BaseNotifyObserver,
 * reloading the list when an AppNotificationMessage arrives. A paid expert reading flows through
 * obtainDoctorCheck, a payment dialog, WXPayEntryActivity with request code 800, onActivityResult
 * and then ExecutorThreadUtils. The chosen message and its server ECG id are kept in fields
 * between these steps. The handler deals with reload requests (10) and the upload results (501 and
 * 502).
 */
package com.selbetor.ecgvideo.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.selbetor.ecgvideo.BaseActivity;
import com.selbetor.ecgvideo.R;
import com.selbetor.ecgvideo.adapter.MessageAdapter;
import com.selbetor.ecgvideo.dao.AppNotificationMessageDao;
import com.selbetor.ecgvideo.ecgbtutil.ExecutorThreadUtils;
import com.selbetor.ecgvideo.service.BaseNotifyObserver;
import com.selbetor.ecgvideo.utils.CommUtils;
import com.selbetor.ecgvideo.utils.PreferUtils;
import com.selbetor.ecgvideo.utils.ToastUtil;
import com.selbetor.ecgvideo.wxapi.WXPayEntryActivity;
import com.selbetor.model.domain.enumutil.NotificationMesageStatus;
import com.selbetor.model.domain.enumutil.NotifyDoctorAskStatus;
import com.selbetor.model.domain.model.AppNotificationMessage;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class MessageListActivity extends BaseActivity implements Observer{
	
	/**
	 * Set in onCreate and cleared in onDestroy only when it still points at this instance, so an
	 * older instance closing does not clear a newer one.
	 */
	public static MessageListActivity messageListInstance;
	
	private MessageAdapter adapter;
	private ListView listView;
	private TextView noticeTV;
	private String idCardNo;
	/**
	 * Receives this activity's handler, which is where the REPORT_ECG_DATA_FAILED and
	 * REPORT_ECG_DATA_SUCCESS cases are handled.
	 */
	private ExecutorThreadUtils executorThreadUtils;
	/**
	 * Set by obtainDoctorCheck and read when the success message arrives, when its ask status is
	 * changed and saved.
	 */
	private AppNotificationMessage appMsg; //当前选中的消息
	/**
	 * Taken from the chosen message's getMsgOther() and passed to reportECGData once payment
	 * succeeds.
	 */
	private String serverECGId;

	//上传心电数据失败
	private final int REPORT_ECG_DATA_FAILED = 501;
	//提交上传心电数据成功
	private final int REPORT_ECG_DATA_SUCCESS = 502;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_message_list);
		listView = (ListView) findViewById(R.id.message_list);
		noticeTV = (TextView) findViewById(R.id.list_notice);
		adapter = new MessageAdapter(this);
		listView.setAdapter(adapter);
		idCardNo = PreferUtils.getIntance().getIdCardNo();
		messageListInstance = MessageListActivity.this;
		executorThreadUtils = new ExecutorThreadUtils(handler);
		List<AppNotificationMessage> msgLists = AppNotificationMessageDao.getAppInstance(idCardNo).getAllMessageList();
		// With no messages the screen shows only the notice text; the handler's reload case later
		// swaps back to the list when messages exist.
		if(msgLists == null || msgLists.isEmpty()){
			ToastUtil.showShort(this, "目前还没有系统消息");
			noticeTV.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			return;
		}else{
			noticeTV.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			adapter.setLists(msgLists);
		}
	}
	
	

	/**
	 * 注册观察者，并将未读消息标记为已读
	 */
	@Override
	protected void onStart() {
		super.onStart();
	    //用于监听数据的变化情况
		BaseNotifyObserver.getInstance().addObserver(this);
		List<AppNotificationMessage> msgLists = AppNotificationMessageDao.getAppInstance(idCardNo).getUnreadMsgs();//所有未读的消息。
		if(msgLists.isEmpty()){
			return;
		}
		// Each unread message is set to READ and saved one by one through the DAO.
		for(AppNotificationMessage model: msgLists){
			model.setStatus(NotificationMesageStatus.READ); //设置已读。
			AppNotificationMessageDao.getAppInstance(idCardNo).updateMessage(model);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Paired with addObserver in onStart, so list reloads are triggered only between onStart
		// and onStop.
		BaseNotifyObserver.getInstance().deleteObserver(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(messageListInstance == this){
			messageListInstance = null;
		}
	}
	
	/**
	 * 返回 
	 * 
	 * @param view
	 */
	public void onBack(View view) {
		this.finish();
	}

	
	
	@Override
	public void update(Observable observable, Object data) {
		if(data instanceof AppNotificationMessage){
			// Posting code 10 runs the reload on the handler's thread instead of inside update.
			handler.sendEmptyMessage(10);  //重新加载消息列表
		}
	}

	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 10){
				List<AppNotificationMessage> msgLists = AppNotificationMessageDao.getAppInstance(idCardNo).getAllMessageList();
				adapter.setLists(msgLists);
				// An empty reload leaves the visibility unchanged, so the notice stays visible
				// only if it already was.
				if(msgLists != null && !msgLists.isEmpty()){
					noticeTV.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
			}
			
			if(msg.what == REPORT_ECG_DATA_FAILED){
				if(isFinishing()) return;
				loaDialog.dismiss();
				// The failure text travels in msg.obj, so the sender must attach a String.
				String text = (String) msg.obj;
				noticeDialog(text);
				
			}
			if(msg.what == REPORT_ECG_DATA_SUCCESS){
				if(isFinishing()) return;
				loaDialog.dismiss();
				String text = "您的心电图已发送给医生，请注意查看系统消息。";
				noticeDialog(text);
				// Only a successful upload marks the message as ASK and saves it; the list is then
				// reloaded so the adapter shows the new status.
				appMsg.setAskStatus(NotifyDoctorAskStatus.ASK);//已向医生请求检测的
				AppNotificationMessageDao.getAppInstance(idCardNo).updateMessage(appMsg);
				List<AppNotificationMessage> msgLists = AppNotificationMessageDao.getAppInstance(idCardNo).getAllMessageList();
				adapter.setLists(msgLists);
			}
		}
		
	};
	
	/**
	 * 请求专家读图，需先支付费用
	 */
	public void obtainDoctorCheck(AppNotificationMessage appMsg) {
		if(!CommUtils.isNetWorkConnected(this)){//网络不可用
			ToastUtil.showShort(this, "网络不可用");
			return;
		}
		this.appMsg = appMsg;
		serverECGId = appMsg.getMsgOther();
		// The 3 ends up as the "type" extra of the payment activity.
		skipClassDialog("此项目需收费，请您先支付专家读图费用。", 3);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 800 matches the request code used in skipClassDialog.
		if(requestCode == 800){ //专家读图请求
			String msgType = data.getStringExtra("msgType"); //fail处理
			String ecg = data.getStringExtra("PATIENT_IDCARDNO");
			// Only the exact value "failed" counts as a failure; any other msgType, including
			// null, is treated as paid and starts the upload.
			if("failed".equals(msgType)){
				//支付失败
				String text = "专家读图付费结果：支付失败。";
				noticeDialog(text);
			}else{//支付成功处理
				//支付完成之后，上传服务器心电数据，
				loaDialog.show();
				loaDialog.setLoadText("正在发送...");
				// The ECG value passed here comes from the result's "PATIENT_IDCARDNO" extra.
				executorThreadUtils.reportECGData(serverECGId, ecg);
			}
		}
	}
	/**
	 * 启动dialog
	 * @param content
	 */
	protected void skipClassDialog(String content,final int report) {
		AlertDialog.Builder dialog=new AlertDialog.Builder(this);
		dialog.setTitle("提示");
		dialog.setMessage(content);
		
		dialog.setPositiveButton("支付", (dialog1, which) -> {
			 //请求支付费用
			 Intent payECG = new Intent(MessageListActivity.this,WXPayEntryActivity.class);
			 payECG.putExtra("type", report); //专家读图费用支付
			 startActivityForResult(payECG, 800);
			 dialog1.dismiss();
		});
		dialog.setNegativeButton("取消", (dialog12, which) -> dialog12.dismiss());
		// The dialog cannot be cancelled, so it closes only through one of its two buttons.
		dialog.setCancelable(false);
		dialog.show();
	}
}
