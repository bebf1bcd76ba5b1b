/*
 * Shows one medical record: the patient name, the text sections of its summary, the doctor line
 * and the medication list. The record comes from one of two sources, chosen by the intent's "type"
 * extra. For "home_file" it arrives serialized in the intent and is drawn at once. For "message"
 * it is fetched by id on a worker thread. That thread stores the result in medicalRecord and posts
 * a status code to the main-thread handler, which closes the loading dialog and then either calls
 * initData or shows an error.
 */
package com.selbetor.ecgvideo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbetor.ecgvideo.BaseActivity;
import com.selbetor.ecgvideo.R;
import com.selbetor.ecgvideo.adapter.PillAdapter;
import com.selbetor.ecgvideo.utils.CommUtils;
import com.selbetor.ecgvideo.view.MyListView;
import com.selbetor.interfaces.NetWorkUtil;
import com.selbetor.interfaces.inter_third.SelbeTorHHAccount;
import com.selbetor.model.domain.model.AuthToken;
import com.selbetor.model.domain.model.HHMedicalRecord;
import com.selbetor.model.domain.model.HHMedicalRecordDoctorData;
import com.selbetor.model.domain.model.HHMedicalRecordSummaryData;
import com.selbetor.model.domain.model.HHMedication;

import java.util.Set;

import retrofit2.Call;
import retrofit2.Response;

public class MediCaseActivity extends BaseActivity {
	private TextView patinfoTV; //病人信息
	// 主诉
	private LinearLayout mainSuitLyt;
	private TextView mainSuiTV;
	// 病史摘要
	private LinearLayout diseaDecLyt;
	private TextView diseaDecTV;
	// 既往史
	private LinearLayout pasHisLyt;
	private TextView pasHisTV;
	// 诊断
	private LinearLayout diagnosLyt;
	private TextView diagnosTV;
	// 家族史
	private LinearLayout famHisLyt;
	private TextView famHisTV;
	// 过敏史
	private LinearLayout allergyLyt;
	private TextView allergyTV;
	// 小结
	private LinearLayout summaryLyt;
	private TextView summaryTV;
	// 医生
	private LinearLayout doctorLyt;
	private TextView doctorTV;
	// 休息建议
	private LinearLayout restSuggLyt;
	private TextView restSuggTV;
	private MyListView pillist;
	// 病历数据对象
	private HHMedicalRecord medicalRecord;
	/**
	 * Bound to the list once in initView; initData only hands it the medication set.
	 */
	private PillAdapter pillAdapter;
	
	/**
	 * Record id taken from the intent as text and parsed with Long.valueOf on the worker thread. A
	 * null or non-numeric value throws there, is caught, and ends as OBTAIN_MEDICALCASE_TIMEOUT.
	 */
	private String hhmc_id;
	// 获取病历成功
	private final int OBTAIN_MEDICALCASE_SUCCESS = 200;
	// 获取病历失败
	private final int OBTAIN_MEDICALCASE_FAILED = 201;
	// 获取病历超时
	private final int OBTAIN_MEDICALCASE_TIMEOUT = 202;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medicase);
		// Must run before initData, because initData writes straight into the view fields assigned
		// here.
		initView();
		Intent intent = getIntent();
		String type = intent.getStringExtra("type");
		// The two type checks are independent. Any other type, or a missing one, leaves the layout
		// as inflated with no data filled in.
		if("home_file".equals(type)){
			// If the extra is absent the cast yields null, and initData then returns without
			// touching any view.
			medicalRecord = (HHMedicalRecord) intent.getSerializableExtra("mc");
			initData();
		}
		if("message".equals(type)){  //通过消息来的
			hhmc_id = intent.getStringExtra("mc_id");
			// The views stay unfilled until the handler receives OBTAIN_MEDICALCASE_SUCCESS and
			// calls initData.
			obtainMedicalCase(); //这里开始获取病历
		}
		
	}

	private void initView(){
		mainSuitLyt = (LinearLayout) findViewById(R.id.medicase_mainSuitlyt);
		diseaDecLyt = (LinearLayout) findViewById(R.id.medicase_diseaseDescnlyt);
		pasHisLyt  =(LinearLayout) findViewById(R.id.medicase_pastHislyt);
		diagnosLyt = (LinearLayout) findViewById(R.id.medicase_diagnoselyt);
		famHisLyt = (LinearLayout) findViewById(R.id.medicase_famHislyt);
		allergyLyt = (LinearLayout) findViewById(R.id.medicase_allergylyt);
		summaryLyt = (LinearLayout) findViewById(R.id.medicase_summarylyt);
		doctorLyt = (LinearLayout) findViewById(R.id.medicase_doctorlyt);
		restSuggLyt = (LinearLayout) findViewById(R.id.medicase_restSuggestlyt);
		
		patinfoTV = (TextView) findViewById(R.id.medicase_patinfo);
		mainSuiTV = (TextView) findViewById(R.id.medicase_mainSuit);
		diseaDecTV  =(TextView) findViewById(R.id.medicase_diseaseDescn);
		pasHisTV = (TextView) findViewById(R.id.medicase_pastHis);
		diagnosTV = (TextView) findViewById(R.id.medicase_diagnose);
		famHisTV = (TextView) findViewById(R.id.medicase_famHis);
		allergyTV = (TextView) findViewById(R.id.medicase_allergy);
		summaryTV = (TextView) findViewById(R.id.medicase_summary);
		doctorTV = (TextView) findViewById(R.id.medicase_doctor);
		restSuggTV = (TextView) findViewById(R.id.medicase_restSuggest);
		pillist = (MyListView) findViewById(R.id.medicase_pillist);
		// Created before any data exists, so the list has an adapter even when the record never
		// loads.
		pillAdapter = new PillAdapter(this);
		pillist.setAdapter(pillAdapter);
		
	}
	
	private void initData(){
		// A null record leaves every view untouched. A record with no summary data shows only the
		// patient name, because of the second early return below.
		if(medicalRecord == null){
			return;
		}
		patinfoTV.setText(medicalRecord.getPatientName());
		
		HHMedicalRecordSummaryData summaryData = medicalRecord.getMedicRecordSummaryData();
		if(summaryData == null){
			return;
		}
		// Each section below follows the same rule: a null or empty string hides the section's
		// container, otherwise the container is shown and the text set. For example, an allergy
		// value of "" hides allergyLyt.
		String text = summaryData.getAllergy();
		if(TextUtils.isEmpty(text)){
			allergyLyt.setVisibility(View.GONE);
		}else{
			allergyLyt.setVisibility(View.VISIBLE);
			allergyTV.setText(text);
		}
		
		text = summaryData.getDiagnose();
		if(TextUtils.isEmpty(text)){
			diagnosLyt.setVisibility(View.GONE);
		}else{
			diagnosLyt.setVisibility(View.VISIBLE);
			diagnosTV.setText(text);
		}
		
		text = summaryData.getDiseaseDescn();
		if(TextUtils.isEmpty(text)){
			diseaDecLyt.setVisibility(View.GONE);
		}else{
			diseaDecTV.setVisibility(View.VISIBLE);
			diseaDecTV.setText(text);
		}
		
		text = summaryData.getFamHis();
		if(TextUtils.isEmpty(text)){
			famHisLyt.setVisibility(View.GONE);
		}else{
			famHisLyt.setVisibility(View.VISIBLE);
			famHisTV.setText(text);
		}
		
		text = summaryData.getMainSuit();
		if(TextUtils.isEmpty(text)){
			mainSuitLyt.setVisibility(View.GONE);
		}else{
			mainSuitLyt.setVisibility(View.VISIBLE);
			mainSuiTV.setText(text);
		}
		
		text = summaryData.getPastHis();
		if(TextUtils.isEmpty(text)){
			pasHisLyt.setVisibility(View.GONE);
		}else{
			pasHisLyt.setVisibility(View.VISIBLE);
			pasHisTV.setText(text);
		}
		
		text = summaryData.getRestSuggest();
		if(TextUtils.isEmpty(text)){
			restSuggLyt.setVisibility(View.GONE);	
		}else{
			restSuggLyt.setVisibility(View.VISIBLE);
			restSuggTV.setText(text);
		}
		
		text = summaryData.getSummary();
		if(TextUtils.isEmpty(text)){
			summaryLyt.setVisibility(View.GONE);	
		}else{
			summaryLyt.setVisibility(View.VISIBLE);
			summaryTV.setText(text);
		}
		
		if(TextUtils.isEmpty(text)){
			summaryLyt.setVisibility(View.GONE);	
		}else{
			summaryLyt.setVisibility(View.VISIBLE);
			summaryTV.setText(text);
		}
		
		// The doctor row is hidden when there is no doctor data or when both dept and name are
		// empty. Otherwise the two values are joined with two spaces, e.g. "Cardiology  Li".
		HHMedicalRecordDoctorData medicalRecordDoctorData = summaryData.getMedicalRecordDoctorData();
		if(medicalRecordDoctorData == null){
			doctorLyt.setVisibility(View.GONE);
		}else{
			String dept = medicalRecordDoctorData.getDept();
			String name = medicalRecordDoctorData.getName();
			if(TextUtils.isEmpty(dept) && TextUtils.isEmpty(name)){
				doctorLyt.setVisibility(View.GONE);
			}else{
				doctorLyt.setVisibility(View.VISIBLE);
				doctorTV.setText(dept+"  "+name);
			}
		}
		
		//医疗记录，药物名称
		Set<HHMedication> medications = summaryData.getMedications();
		// A null or empty set hides the whole list; otherwise the set is passed to the adapter for
		// display.
		if(medications == null || medications.isEmpty()){
			pillist.setVisibility(View.GONE);
		}else{
			pillAdapter.setLists(medications);
		}
		
	}
	/**
	 * 返回 
	 * @param v
	 */
	public void onBack(View v){
		finish();
	}


	/**
	 * Created during field initialization, so it binds to the looper of the thread constructing
	 * the activity. The worker thread's messages are therefore handled there, where views and
	 * dialogs may be touched.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case OBTAIN_MEDICALCASE_SUCCESS:  //获取病历成功
				// Each case returns early once the activity is finishing, so no dialog or view is
				// touched after it closes.
				if(isFinishing()) return;
				loaDialog.dismiss();
				
				initData();
				
				break;
			case OBTAIN_MEDICALCASE_FAILED: //失败
				if(isFinishing()) return;
				loaDialog.dismiss();
				finishDialog("没有获取到病历信息，请稍候再试");
				break;
			case OBTAIN_MEDICALCASE_TIMEOUT: //超时
				if(isFinishing()) return;
				loaDialog.dismiss();
				finishDialog("由于网络等原因，没有获取到病历信息");
				break;
			default:
				break;
			}
		}
		
	};
	/**
	 * 获取病历数据
	 */
	private void obtainMedicalCase() {
		// When offline, no thread is started and the loading dialog is never shown.
		if(!CommUtils.isNetWorkConnected(this)){
			finishDialog("网络不可用，无法查看病历");
			return;
		}
		loaDialog.show();
		// call.execute() blocks until the reply arrives, so the request runs off the main thread.
		new Thread(()->{
			try{
				// A new token is fetched before each request; its access token is sent after the
				// NetWorkUtil.bear prefix.
				AuthToken token = CommUtils.refreshToken();
				Call<HHMedicalRecord> call = NetWorkUtil.getInstance().create(SelbeTorHHAccount.class) //
						.getMedicalRecordById(NetWorkUtil.bear + token.getAccess_token(), Long.valueOf(hhmc_id));
				Response<HHMedicalRecord> response = call.execute();
				// Written on this worker thread and read by initData on the handler's thread only
				// after the success message is posted.
				medicalRecord = response.body();
				// Retrofit returns a null body for an unsuccessful HTTP response, so that case is
				// reported as a failure rather than a timeout.
				if(medicalRecord==null){
					handler.sendEmptyMessage(OBTAIN_MEDICALCASE_FAILED);
					return;
				}
				handler.sendEmptyMessage(OBTAIN_MEDICALCASE_SUCCESS);
			}catch(Exception e){
				e.printStackTrace();
				handler.sendEmptyMessage(OBTAIN_MEDICALCASE_TIMEOUT);
			}
		}).start();
	}
	
	
}
