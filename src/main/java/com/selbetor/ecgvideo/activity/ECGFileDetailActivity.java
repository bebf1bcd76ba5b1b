/*
 * Shows one ECG record. It takes an ECGDataPassHelper from the "ecg" intent extra, then loads the
 * full ECGData from a local XML file when the helper has no id, or from the server by id when it
 * has one. It downsamples each of the twelve leads and draws them three at a time in a
 * LineIntReadView. Worker threads report to the UI only through handler message codes, which also
 * carry the outcome of uploading and of image saving. A successful upload stores the server id in
 * ecgId, which both back paths hand to the caller with the list position. Sharing turns the record
 * into an image at imgPath and sends it through the WX API, and the auto and manual tabs switch
 * which diagnosis text the panel shows.
 */
package com.selbetor.ecgvideo.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXFileObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.selbetor.ecgvideo.BaseActivity;
import com.selbetor.ecgvideo.ECGVideoApplication;
import com.selbetor.ecgvideo.R;
import com.selbetor.ecgvideo.dao.ECGDao;
import com.selbetor.ecgvideo.dao.PatientDao;
import com.selbetor.ecgvideo.ecgbtutil.NalonResult;
import com.selbetor.ecgvideo.service.BaseNotifyObserver;
import com.selbetor.ecgvideo.utils.ByteFileUtil;
import com.selbetor.ecgvideo.utils.CommUtils;
import com.selbetor.ecgvideo.utils.HealthECGIMGUtil;
import com.selbetor.ecgvideo.utils.PDFUtils2Device;
import com.selbetor.ecgvideo.utils.ParseExcepiton;
import com.selbetor.ecgvideo.utils.PlatformUtilsKt;
import com.selbetor.ecgvideo.utils.PreferUtils;
import com.selbetor.ecgvideo.utils.ToastUtil;
import com.selbetor.ecgvideo.view.LineIntReadView;
import com.selbetor.ecgvideo.view.MyClickableSpan;
import com.selbetor.interfaces.NetWorkUtil;
import com.selbetor.interfaces.inter_doctor.SelbeTorDoctor;
import com.selbetor.interfaces.inter_other.SelbeTorCompany;
import com.selbetor.interfaces.inter_other.SelbeTorECGData;
import com.selbetor.interfaces.inter_other.SelbeTorToken;
import com.selbetor.model.domain.enumutil.ECGDataDiagnosisType;
import com.selbetor.model.domain.model.AuthToken;
import com.selbetor.model.domain.model.Doctor;
import com.selbetor.model.domain.model.ECGCheckServiceProvider;
import com.selbetor.model.domain.model.ECGData;
import com.selbetor.model.domain.model.ECGDataPassHelper;
import com.selbetor.model.domain.model.HHResult;
import com.selbetor.model.domain.model.Patient;
import com.selbetor.model.domain.model.ResultPassHelper;
import com.selbetor.model.domain.model.ThirdPartyCheckResult;
import com.selbetor.model.util.Constant;
import com.selbetor.model.util.DataUtil;
import com.selbetor.model.util.DateUtils;
import com.selbetor.model.util.ECGDataUtil;
import com.selbetor.model.util.FileUtil;
import com.selbetor.model.util.IDCardValidator;
import com.selbetor.model.util.MD5Util;
import com.selbetor.model.util.SampleDot;
import com.selbetor.model.util.StringUtil;
import com.selbetor.model.util.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 心电详情页面，包含对新增心电图的显示、主动触发上传，
 * 根据不同的问题标注语义级别。
 */
public class ECGFileDetailActivity extends BaseActivity implements View.OnClickListener, IWXAPIEventHandler {
	/**
	 * Source rate given to every SampleDot. With DESTINATION_SAMPlE_RATE it sets the rate ratio:
	 * 500 to 125 is 4:1, and 500 to 250 is 2:1.
	 */
	private static final int ECG_SAMPLE_RATE = 500;// 硬件采样率
	private TextView fhpTV;
	private TextView flpTV;
	/**
	 * Gain selector. Its listener maps each checked button to a LineIntReadView gain, sets the
	 * matching label and redraws.
	 */
	private RadioGroup ecgWGRadioGroup;
	private TextView waveGainTV;// 显示心电波形gain
	private TextView ecgClass;// 心电分类
	private TextView ecgResult;// 心电分析结果
	private TextView shareTV;// 分享
	private TextView hr;
	private TextView pr;
	private TextView qrs;
	private TextView qtqtc;
	private TextView pqrst;
	private TextView rv5sv1;
	private TextView rv5_sv1;
	private RadioButton ecg_wg10;// 10mm/mv
	private TextView ecgBtn1;
	private TextView ecgBtn2;
	private TextView ecgBtn3;
	private TextView ecgBtn4;
	/**
	 * Draws three lead traces at a time. setPoints clears it and then passes in the arrays for the
	 * selected lead group.
	 */
	private LineIntReadView lineIntReadView;
	private TextView leadName1;
	private TextView leadName2;
	private TextView leadName3;
	private TextView ecgUpload;//心电上传按钮
	private LinearLayout tabLyt;//自动诊断和人工诊断的父布局
	private TextView tabAutoTV;//自动诊断按钮
	private TextView tabManulTV;//人工诊断按钮
	private View manulBG;//人工诊断tab下标
	private View autoBG;//自动诊断tab下标
	private TextView autoTitleTV;//自动诊断结果title
	private TextView manulNameTV;//人工诊断文字显示
	private TextView manulCommenTV;//医生备注
	private TextView autoNoticeTV;
	private LinearLayout leadLyt1;
	private LinearLayout leadLyt2;
	private LinearLayout leadLyt3;
	private LinearLayout leadLyt4;
	private View leadBG1;
	private View leadBG2;
	private View leadBG3;
	private View leadBG4;
	/**
	 * Values of Message.what that worker threads send to handler. handleMessage switches on them,
	 * so every code has to stay distinct from the others.
	 */
	private final int OBTAIN_ECGDATA_SUCCESS = 200;
	private final int OBTAIN_ECGDATA_FAILED = 201;
	private final int OBTAIN_ECGDATA_TIMEOUT = 202;
	private final int OBTAIN_ECGDATA_LOCAL = 204;
	private final int UPLOAD_FAILED = 400;
	private final int UPLOAD_SUCCESS = 203;
	private final int SAVE_PDF_SUCCESS=206;
	private final int SAVE_PDF_FAILED=207;
	
	/**
	 * Lead-tab underline views and their labels, in the same order as ECGData_Show_Leads 1..4.
	 * Entry i-1 belongs to group i, and setViewColor relies on this order.
	 */
	private View[] leadBGviews;
	private TextView[] ecgNames=new TextView[4];
	/**
	 * Full record, written by a worker thread before OBTAIN_ECGDATA_SUCCESS is posted. Drawing,
	 * upload and every share path read it afterwards.
	 */
	private ECGData ecgData;

	/**
	 * Lead group to display: 1 is I/II/III, 2 is aVR/aVL/aVF, 3 is V1-V3 and 4 is V4-V6. Only the
	 * lead-tab taps change it.
	 */
	private int ECGData_Show_Leads = 1;// 心电数据显示导联
	/**
	 * Sample format of the decoded leads: 0 reads the short arrays and 1 reads the int arrays. It
	 * starts at 1, and only drawECGWave changes it, from the record's version. setPoints and both
	 * image builders branch on it.
	 */
	private int ECGData_Version=1;
	/**
	 * Target rate for display downsampling. initData chooses it from screen width before sampleDot
	 * is built. Each decode buffer holds 10 times this value, so 1250 samples at 125 and 2500 at
	 * 250.
	 */
	private int DESTINATION_SAMPlE_RATE = 125;
	/**
	 * One SampleDot per lead. drawECGWave uses index 0 aVF, 1 aVL, 2 aVR, 3-8 V1-V6, 9 I, 10 II
	 * and 11 III.
	 */
	private SampleDot[] sampleDot;

	private static final int LEADNUM = 12;

	/**
	 * Downsampled leads of a version-0 record. drawECGWave fills them and setPoints reads them.
	 */
	private short vfshort[];//avf
	private short vlshort[];//avl
	private short vrshort[];//avr
	private short v1short[];//v1
	private short v2short[];//v2
	private short v3short[];//v3
	private short v4short[];//v4
	private short v5short[];//v5
	private short v6short[];//v6
	private short vishort[];//i
	private short viishort[];//ii
	private short viiishort[];//iii
	
	/**
	 * Downsampled leads of a version-1 record. They are filled and read in the same way as the
	 * short arrays.
	 */
	private int vfInt[];//avf
	private int vlInt[];//avl
	private int vrInt[];//avr
	private int v1Int[];//v1
	private int v2Int[];//v2
	private int v3Int[];//v3
	private int v4Int[];//v4
	private int v5Int[];//v5
	private int v6Int[];//v6
	private int viInt[];//i
	private int viiInt[];//ii
	private int viiiInt[];//iii
	/**
	 * User key read from preferences in onCreate. The patient lookup, preferences and the ECG DAO
	 * are all keyed by it.
	 */
	private String idCardNo;
	/**
	 * Summary of the record passed in by the caller. Its id decides whether data comes from the
	 * local file or from the server.
	 */
	private ECGDataPassHelper dataPassHelper;
	/**
	 * List position from the intent. It goes back to the caller with ecgId and is also sent as the
	 * HHResult status after an upload.
	 */
	private int position;
	/**
	 * Output image path, shared across threads. savePDFile sets it, and it may be rewritten by the
	 * default report case, by createImage or by createPngImage. send2WX then shares the file at
	 * this path and deletes it.
	 */
	private String imgPath;
	/**
	 * Ordinal of the requested ECGDataDiagnosisType. It decides which result panel is shown and
	 * how getSpanString grades a code.
	 */
	private int diagnosisType;
	/**
	 * Finding codes that getSpanString raises to level 3 when diagnosisType is auto. initData
	 * appends to it.
	 */
	private List<Integer> levelRed=new ArrayList<Integer>(){};
	/**
	 * Body of the last upload response. On success its value holds the new server id.
	 */
	private ResultPassHelper uploadECGResult;
	private PDFUtils2Device pdfUtils;
	private HealthECGIMGUtil healthECGIMGUtil;
	/**
	 * Failure text written by the upload thread just before UPLOAD_FAILED is posted. The handler
	 * shows it in the notice dialog.
	 */
	private String reason;
	/**
	 * Server id after an upload in this session. -1 means none, and then the back paths return
	 * RESULT_OK with no extras.
	 */
	private long ecgId=-1;
	/**
	 * Currently selected patient. When present with a name, that name replaces the patient name on
	 * a record fetched from the server.
	 */
	private Patient patient;
	/**
	 * 微信
	 */
	private IWXAPI wxAPI;
	private String cachePath;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_ecgfile_detail);
		// idCardNo must be read first, because the selected patient id, the patient lookup and
		// every DAO or preference call later in this class are keyed by it.
		idCardNo= PreferUtils.getIntance().getIdCardNo();
		pdfUtils=new PDFUtils2Device();
		String patid=PreferUtils.getIntance().getSelectedPatid(idCardNo);
		patient=PatientDao.getInstance(idCardNo).getPatientByPatid(patid);
		// initView has to run before initData, since initData writes into the views found there
		// and registers the gain listener on them.
		initView();// 控件初始化，绑定事件
		initData();// 数据初始化
		
	}

	/**
	 * Binds every view by id and sends taps on share, the four lead groups, upload and both tabs
	 * to this activity's onClick. onClick tells them apart by object identity.
	 */
	private void initView() {
		ecgWGRadioGroup = (RadioGroup) findViewById(R.id.ecg_wgr);
		ecg_wg10 = (RadioButton) findViewById(R.id.ecgfiledetail_wg10);
		flpTV = (TextView) findViewById(R.id.ecgfiledetail_flp);
		fhpTV = (TextView) findViewById(R.id.ecgfiledetail_fhp);
		waveGainTV = (TextView) findViewById(R.id.ecgfiledetail_wg);
		ecgClass = (TextView) findViewById(R.id.ecgfiledetail_type);
		ecgResult = (TextView) findViewById(R.id.ecgfiledetail_result);
		shareTV = (TextView) findViewById(R.id.ecgdetail_share);
		hr = (TextView) findViewById(R.id.ecgfiledetail_hr);
		pr = (TextView) findViewById(R.id.ecgfiledetail_pr);
		qrs = (TextView) findViewById(R.id.ecgfiledetail_qrs);
		qtqtc = (TextView) findViewById(R.id.ecgfiledetail_qtqtc);
		pqrst = (TextView) findViewById(R.id.ecgfiledetail_pqrst);
		rv5sv1 = (TextView) findViewById(R.id.ecgfiledetail_rv5sv1);
		rv5_sv1 = (TextView) findViewById(R.id.ecgfiledetail_rv5_sv1);
		ecgBtn1 = (TextView) findViewById(R.id.ecgfiledetail_lead1);
		ecgBtn2 = (TextView) findViewById(R.id.ecgfiledetail_lead2);
		ecgBtn3 = (TextView) findViewById(R.id.ecgfiledetail_lead3);
		ecgBtn4 = (TextView) findViewById(R.id.ecgfiledetail_lead4);
		leadBG1=findViewById(R.id.ecgfiledetail_leadbv1);
		leadBG2=findViewById(R.id.ecgfiledetail_leadbv2);
		leadBG3=findViewById(R.id.ecgfiledetail_leadbv3);
		leadBG4=findViewById(R.id.ecgfiledetail_leadbv4);

		leadLyt1=(LinearLayout) findViewById(R.id.ecgfiledetail_leadlyt1);
		leadLyt2=(LinearLayout) findViewById(R.id.ecgfiledetail_leadlyt2);
		leadLyt3=(LinearLayout) findViewById(R.id.ecgfiledetail_leadlyt3);
		leadLyt4=(LinearLayout) findViewById(R.id.ecgfiledetail_leadlyt4);

		lineIntReadView = (LineIntReadView) findViewById(R.id.ecgfiledetail_wave);
		leadName1 = (TextView) findViewById(R.id.ecgfiledetail_name1);
		leadName2 = (TextView) findViewById(R.id.ecgfiledetail_name2);
		leadName3 = (TextView) findViewById(R.id.ecgfiledetail_name3);
		ecgUpload=(TextView) findViewById(R.id.ecgdetail_upload);
		autoNoticeTV=(TextView) findViewById(R.id.ecgfiledetail_autonotice);
		manulNameTV=(TextView) findViewById(R.id.ecgfiledetail_manulname);
		manulCommenTV=(TextView) findViewById(R.id.ecgfiledetail_manul_comment);
		autoTitleTV=(TextView) findViewById(R.id.ecgfiledetail_autotitile);
		tabLyt=(LinearLayout) findViewById(R.id.ecgfiledetail_tablyt);
		tabAutoTV=(TextView) findViewById(R.id.ecgfiledetail_tab_auto);
		tabManulTV=(TextView) findViewById(R.id.ecgfiledetail_tab_manul);
		manulBG=findViewById(R.id.ecgfiledetail_tab_manulbv);
		autoBG=findViewById(R.id.ecgfiledetail_tab_autobv);


		shareTV.setOnClickListener(this);
		leadLyt1.setOnClickListener(this);
		leadLyt2.setOnClickListener(this);
		leadLyt3.setOnClickListener(this);
		leadLyt4.setOnClickListener(this);
		ecgUpload.setOnClickListener(this);
		tabAutoTV.setOnClickListener(this);
		tabManulTV.setOnClickListener(this);
		// Built in the order 1..4 so that setViewColor can index these arrays with
		// ECGData_Show_Leads minus one.
		leadBGviews=new View[]{leadBG1,leadBG2,leadBG3,leadBG4};
		ecgNames=new TextView[]{ecgBtn1,ecgBtn2,ecgBtn3,ecgBtn4};
	}

	/**
	 * Reads the intent, fills the diagnosis panel, sets up downsampling and gain, and starts
	 * loading the record. If the "ecg" extra is missing it returns early, so no load starts and
	 * neither wxAPI nor healthECGIMGUtil is created.
	 */
	private void initData() {
		// Fills the code list used by getSpanString for auto diagnosis. onCreate calls initData
		// once, so each code is added once.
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
		DisplayMetrics dm = ECGFileDetailActivity.this.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;

		Intent intent=getIntent();
		// Reads the record summary from the "ecg" extra and the list position from "position",
		// which defaults to 0.
		dataPassHelper= (ECGDataPassHelper) intent.getSerializableExtra("ecg");
		position=intent.getIntExtra("position", 0);
		if (dataPassHelper==null) {
			return;
		}
		// diagnosisType must be set before initAutoResult, which branches on it.
		diagnosisType=dataPassHelper.getRequestedDiagnosisType();
		initAutoResult();
		String manul=dataPassHelper.getManulDiagnosisResult();
		// When a manual diagnosis exists, the single auto title is replaced by the two-tab layout
		// with the auto tab styled as selected. The manual name and comment stay hidden until the
		// manual tab is tapped.
		if (!TextUtils.isEmpty(manul)) {
			autoTitleTV.setVisibility(View.GONE);
			tabLyt.setVisibility(View.VISIBLE);
			tabAutoTV.setTextColor(getResources().getColor(R.color.title_back_color));
			manulBG.setBackgroundColor(getResources().getColor(R.color.white));
			autoBG.setBackgroundColor(getResources().getColor(R.color.title_back_color));
			tabManulTV.setTextColor(getResources().getColor(R.color.color_666666));
		}
	
		manulNameTV.setVisibility(View.GONE);
		manulCommenTV.setVisibility(View.GONE);
		hr.setText(dataPassHelper.getHeartRate() + "bpm");
		// Example: a 720-pixel-wide screen gets 125 and a 1080-pixel screen gets 250. The value
		// must be set before the SampleDot objects below are built from it.
		if (screenWidth <= 800)
			DESTINATION_SAMPlE_RATE = 125;
		else
			DESTINATION_SAMPlE_RATE = 250;

		sampleDot = new SampleDot[LEADNUM];
		for (int i = 0; i < sampleDot.length; i++) {
			sampleDot[i] = new SampleDot(ECG_SAMPLE_RATE, DESTINATION_SAMPlE_RATE);
		}
		// Opens at 10mm/mv, which uses gain 2 in LineIntReadView, the same pair the listener
		// applies for the 10mm/mv button.
		ecg_wg10.setChecked(true);
		lineIntReadView.setWaveGain(2);
		waveGainTV.setText("10mm/mv");
		// 5mm/mv uses gain 4, 10mm/mv uses gain 2 and 20mm/mv uses gain 1. Each branch calls
		// setPoints so the new gain is applied to the current lead group at once.
		ecgWGRadioGroup.setOnCheckedChangeListener((RadioGroup group, int checkedId) -> {
			if (checkedId ==R.id.ecgfiledetail_wg5) {
				lineIntReadView.setWaveGain(4);	
				waveGainTV.setText("5mm/mv");
				setPoints(); 
			};
			if (checkedId ==R.id.ecgfiledetail_wg10) {
				lineIntReadView.setWaveGain(2);	
				waveGainTV.setText("10mm/mv");
				setPoints(); 
			};
			if (checkedId ==R.id.ecgfiledetail_wg20) {
				lineIntReadView.setWaveGain(1);
				waveGainTV.setText("20mm/mv");
				setPoints(); 
			};
		});

		setViewColor();
		// A summary without a server id is read from the local XML file. Anything else is fetched
		// from the server by id.
		if (dataPassHelper.getId() == null) {// 手机上心电，需要上传到服务器,之前从云端上下来的就不需要上传了
			
			ecgUpload.setVisibility(View.VISIBLE);
			if (PreferUtils.getIntance().getIsRegister()) {//体验模式不显示上传
				ecgUpload.setVisibility(View.INVISIBLE);
			}
			loaDialog.show();
			// The file read runs off the UI thread. Its outcome reaches the UI only through
			// handler messages, which also dismiss loaDialog.
			new Thread(() -> {
				//心电文件可能已删除
				String xmlPaht;
				// From Android Q the file is looked for in the app-specific external directory,
				// and before Q under ECGDATA/XML on shared storage. In both cases the name is the
				// record time formatted with sdf_yyyyMMddHHmmss plus ".xml".
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					xmlPaht=getExternalFilesDir(Constant.Version_XML)+"/"+DateUtils.sdf_yyyyMMddHHmmss.format(dataPassHelper.getTime())+".xml";
				}else{
					xmlPaht = Environment.getExternalStorageDirectory() + "/ECGDATA/XML/" + DateUtils.sdf_yyyyMMddHHmmss.format(dataPassHelper.getTime()) + ".xml";
				}
				ecgData = FileUtil.parse2Data(xmlPaht);
				// A file that is missing or cannot be parsed, or one without lead I, has its
				// database row removed, keyed by the record time in milliseconds. The page then
				// ends with the "deleted" dialog.
				if (ecgData == null) {
					ECGDao.getECGIntance(idCardNo).deleteECGData(dataPassHelper.getTime().getTime());
					handler.sendEmptyMessage(OBTAIN_ECGDATA_LOCAL);
					return;
				} else if(ecgData.getvI()==null){
					ECGDao.getECGIntance(idCardNo).deleteECGData(dataPassHelper.getTime().getTime());
					handler.sendEmptyMessage(OBTAIN_ECGDATA_LOCAL);
					return;
				}
				// Copies diagnosis, user, patient and score from the summary, and serial number
				// and agency from preferences, so the record carries this metadata if it is
				// uploaded later.
				ecgData.setAutoDiagnosisResult(dataPassHelper.getAutoDiagnosisResult());
				ecgData.setManulDiagnosisResult(dataPassHelper.getManulDiagnosisResult());
				ecgData.setRegisteredUserId(dataPassHelper.getRegisteredUserId());
				ecgData.setPatientId(dataPassHelper.getPatientId());
				ecgData.setScore(dataPassHelper.getScore());
				ecgData.setEquipmentSerialNo(PreferUtils.getIntance().getSerialNo(idCardNo));
				ecgData.setAgencyId(PreferUtils.getIntance().getThirdAgency(idCardNo));
				ecgData.setPatiName(dataPassHelper.getPatientName());
				// A failed phone lookup is only logged, and the record stays usable without a
				// cellphone.
				try {
					Patient pa=PatientDao.getInstance(idCardNo).getPatientByPatid(dataPassHelper.getPatientId());
					if (pa!=null) {
						ecgData.setCellphone(pa.getCellPhone());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(OBTAIN_ECGDATA_SUCCESS);
			}).start();
		} else {// 从服务器获取心电数据
			obtainECGData();
		}
		//初始化微信
		wxAPI=WXAPIFactory.createWXAPI(this, CommUtils.WXapp_id);
		wxAPI.handleIntent(getIntent(), this);
		healthECGIMGUtil=new HealthECGIMGUtil();
	}

	/**
     * 	显示自动诊断结果
     */
    private void initAutoResult() {
    	if(dataPassHelper.getVersion()==0){
    		// Any class text containing "正常心电图" is shown as "大致正常心电图". Other class text is shown
    		// as parsed.
    		if (ECGDataUtil.getClassByJson(dataPassHelper.getAutoDiagnosisResult()).contains("正常心电图")) {
        		ecgClass.setText("大致正常心电图");
        	}else {
        		ecgClass.setText(ECGDataUtil.getClassByJson(dataPassHelper.getAutoDiagnosisResult()));
        	}
    		ecgResult.setText(ECGDataUtil.getResuByJson(dataPassHelper.getAutoDiagnosisResult()));
    		this.ecgClass.setVisibility(View.VISIBLE);
    		this.ecgResult.setVisibility(View.VISIBLE);
    		return;
    	}
    	// Requests of any type other than libang or nalong hide the automatic panel.
    	if (diagnosisType!=ECGDataDiagnosisType.libang.ordinal()&&diagnosisType!=ECGDataDiagnosisType.nalong.ordinal()) {
    		this.ecgClass.setVisibility(View.GONE);
        	this.ecgResult.setVisibility(View.GONE);	
		}else {
			if (ECGDataUtil.getClassByJson(dataPassHelper.getAutoDiagnosisResult()).contains("正常心电图")) {
        		ecgClass.setText("大致正常心电图");
        	}else {
        		ecgClass.setText(ECGDataUtil.getClassByJson(dataPassHelper.getAutoDiagnosisResult()));
        	}
			// For nalong, each entry of the decoded result map becomes a span. The entry key is
			// parsed as an integer code that sets the span's level.
			if (diagnosisType==ECGDataDiagnosisType.nalong.ordinal()) {
				try {
					// The text is cleared first, so a parse or decode exception leaves only the
					// spans appended before it failed. The exception is only logged.
					ecgResult.setText("");
        			for (Map.Entry<String, String> entry : ECGDataUtil.decodeResult(dataPassHelper.getAutoDiagnosisResult()).getResult().entrySet()) {
        				int key=Integer.parseInt(entry.getKey()) ;
        				String value=entry.getValue();
        				ecgResult.append(getSpanString(value+" ",key));
					}
        			// LinkMovementMethod is needed for the MyClickableSpan instances in this text
        			// to receive taps.
        			ecgResult.setMovementMethod(LinkMovementMethod.getInstance());

				} catch (Exception e) {
					e.printStackTrace();
				};
			}else{
        		ecgResult.setText(ECGDataUtil.getResuByJson(dataPassHelper.getAutoDiagnosisResult()));
			}
        		
        	this.ecgClass.setVisibility(View.VISIBLE);
        	this.ecgResult.setVisibility(View.VISIBLE);
        	
		}
		
	}	
    
    
    /**
     * Wraps one finding in a MyClickableSpan whose level is worked out from the code. The level
     * starts at 0 and stays 0 for diagnosis types other than auto and nalong.
     */
    private CharSequence getSpanString(String  content,int code) {
		SpannableString spanStr = new SpannableString(" "+content +" ");
		int level=0;
		// Auto rule: codes 0, 1 and 75 give level 1, codes in levelRed give level 3, and any other
		// code gives level 2. For example, code 6 gives 3 and code 10 gives 2.
		if (this.diagnosisType==ECGDataDiagnosisType.auto.ordinal()) {
			if (code==0||code==1||code==75) {
				level=1;
			}else {
				if (this.levelRed.contains(code)) {
					level=3;
				}else {
					level=2;
				}
			}
		}
		// Nalong rule: codes 1100 and 9110 give level 1, and any other code gives level 2. A match
		// in NalonResult.redLevel then raises the level to 3. Example: 1100 gives 1, unless it is
		// also in redLevel.
		if (this.diagnosisType==ECGDataDiagnosisType.nalong.ordinal()) {
			if (code==1100||code==9110) {
				if (level==0) {
					level=1;
				}
			}else {
				if (level<2) {
					level=2;
				}
			}
			int[] ints=NalonResult.redLevel;
			for (int i : ints) {
				if (code==i) {
					if (level<3) {
						level=3;
					}
				}
			}
		}
		// The string is " " + content + " ", and the span covers its first content.length()
		// characters. With content "X " (value plus a space) the string is " X  " and the span
		// covers " X".
		spanStr.setSpan(new MyClickableSpan(this,content,diagnosisType,code,level), 0, content.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		return spanStr;
	}

	/**
	 * Back button in the layout. It returns RESULT_OK, and after an upload in this session it adds
	 * "id" and "position" so the caller can update that list row.
	 */
	public void onBack(View view) {
    	if (ecgId==-1) {
    		setResult(RESULT_OK);
		}else {
			Intent intent=new Intent();
			intent.putExtra("id", ecgId);
			intent.putExtra("position", position);
			this.setResult(RESULT_OK,intent);
		}
		finish();
	}

	/**
	 * Hardware back. It sets the same result as onBack, with the extras packed through a Bundle
	 * under the same keys.
	 */
	@Override
	public void onBackPressed() {
		if (ecgId==-1) {
    		setResult(RESULT_OK);
		}else {
			Intent intent=new Intent();
			Bundle bundle=new Bundle();
			bundle.putLong("id", ecgId);
			bundle.putInt("position", position);
			intent.putExtras(bundle);
			this.setResult(RESULT_OK,intent);
		}
		super.onBackPressed();
		finish();
	}

	/**
	 * Dispatches taps by comparing the view with each field. The branches are independent ifs, and
	 * any one view matches only one of them.
	 */
	@Override
	public void onClick(View view) {
		if (view==tabAutoTV) {
			this.autoNoticeTV.setVisibility(View.VISIBLE);
			this.manulNameTV.setVisibility(View.GONE);
			this.manulCommenTV.setVisibility(View.GONE);
			manulBG.setBackgroundColor(getResources().getColor(R.color.white));
			autoBG.setBackgroundColor(getResources().getColor(R.color.title_back_color));
			tabAutoTV.setTextColor(getResources().getColor(R.color.title_back_color));
			tabManulTV.setTextColor(getResources().getColor(R.color.color_666666));
			// initAutoResult rewrites the class text and visibility anyway, so the auto panel ends
			// up the same as on first display.
			this.ecgClass.setText(ECGDataUtil.getClassByJson(dataPassHelper.getAutoDiagnosisResult()));
			initAutoResult();
		}
		if (view==tabManulTV) {
			this.autoNoticeTV.setVisibility(View.GONE);
			this.manulNameTV.setVisibility(View.VISIBLE);
			this.manulCommenTV.setVisibility(View.VISIBLE);
			manulBG.setBackgroundColor(getResources().getColor(R.color.title_back_color));
			autoBG.setBackgroundColor(getResources().getColor(R.color.white));
			tabAutoTV.setTextColor(getResources().getColor(R.color.color_666666));
			tabManulTV.setTextColor(getResources().getColor(R.color.title_back_color));
			// If the manual result has no class that ECGDataUtil can parse, the raw manual string
			// is shown as the result. Otherwise both class and result come from its JSON. The
			// class view is hidden in both cases.
			if(TextUtils.isEmpty(ECGDataUtil.getClassByJson(dataPassHelper.getManulDiagnosisResult()))) {
				this.ecgResult.setText(dataPassHelper.getManulDiagnosisResult());
			}else {
				this.ecgClass.setText(ECGDataUtil.getClassByJson(dataPassHelper.getManulDiagnosisResult()));
				this.ecgResult.setText(ECGDataUtil.getResuByJson(dataPassHelper.getManulDiagnosisResult()));
			}
			this.ecgClass.setVisibility(View.GONE);
        	this.ecgResult.setVisibility(View.VISIBLE);
        	// Doctor comment and name are shown with a "医生：" prefix only when they are non-empty.
        	if(TextUtils.isEmpty(dataPassHelper.getDoctorComment())){
        		this.manulCommenTV.setVisibility(View.GONE);
        	}else{
        		this.manulCommenTV.setVisibility(View.VISIBLE);
        		this.manulCommenTV.setText("医生："+dataPassHelper.getDoctorComment());
        	}
        	if(TextUtils.isEmpty(dataPassHelper.getDoctorName())){
        		this.manulNameTV.setVisibility(View.GONE);
        	}else{
        		this.manulNameTV.setVisibility(View.VISIBLE);
        		this.manulNameTV.setText("医生："+dataPassHelper.getDoctorName());
        	}
		}
		// Each lead tab sets the group, recolours the tabs and redraws. setPoints needs
		// drawECGWave to have filled the arrays for the current version.
		if (view==leadLyt1) {
			ECGData_Show_Leads=1;
			setViewColor();
			setPoints();
		}
		if (view==leadLyt2) {
			ECGData_Show_Leads=2;
			setViewColor();
			setPoints();
		}
		if (view==leadLyt3) {
			ECGData_Show_Leads=3;
			setViewColor();
			setPoints();
		}
		if (view==leadLyt4) {
			ECGData_Show_Leads=4;
			setViewColor();
			setPoints();
		}
		if (view==shareTV) {
			savePDFile();
		}

		// Manual upload of a locally stored record. Without a network the page shows a toast and
		// closes instead of uploading.
		if (view==ecgUpload) {//主动触发上传操作
			if (!CommUtils.isNetWorkConnected(this)) {
				ToastUtil.showShort(this, "网络不可用");
				finish();
				return;
			}
			loaDialog.show();
			new Thread(() -> {
				AuthToken authToken = null;
				try {
					// Refresh failures are only logged. A null token then falls through to a fresh
					// password grant below.
					authToken = CommUtils.refreshToken();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (authToken == null) {
					try {
						String pas = PreferUtils.getIntance().getPassword();
						// A stored password shorter than 32 characters is taken as plain text and
						// hashed with MD5Util.md5 before the grant. Longer values are sent as
						// stored.
						if (pas.length() < 32)
							pas = MD5Util.md5(pas);
						authToken = NetWorkUtil.getInstance().create(SelbeTorToken.class)
								.authorize(NetWorkUtil.cli_cred, "RegisteredUser", idCardNo, pas).execute().body();
						// A newly granted token is stored on the application so that later
						// refreshToken calls can use it.
						if (authToken != null) {
							ECGVideoApplication.getInstance().setToken(authToken);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				try {
					// If the first response is unsuccessful, a clone of the same call is executed
					// once more. The body of whichever response came last is kept.
					Call<ResultPassHelper> resultPassHelperCall = NetWorkUtil.getInstance().create(SelbeTorECGData.class).createECGData(
							NetWorkUtil.bear + authToken.getAccess_token(), ecgData);
					Response<ResultPassHelper> resultPassHelperResponse = resultPassHelperCall.execute();
					if (!resultPassHelperResponse.isSuccessful()) {
						resultPassHelperResponse = resultPassHelperCall.clone().execute();
					}
					uploadECGResult = resultPassHelperResponse.body();
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception in this block is turned into a reason by ParseExcepiton. An
					// "oauth_token_error" value is shown to the user as a connection timeout.
					ResultPassHelper exceptionResult = ParseExcepiton.parsException(e);
					reason=exceptionResult.getValue();
					if("oauth_token_error".equals(exceptionResult.getValue())){
						reason="网络连接超时";
					}
					handler.sendEmptyMessage(UPLOAD_FAILED);
					return;
				}
				// A missing body or a name other than "success" is treated as a failure. The
				// server's value is used as the reason when it is non-empty, and a generic retry
				// message otherwise.
				if (uploadECGResult == null) {
					reason="心电数据上传失败，请稍候重试";
					handler.sendEmptyMessage(UPLOAD_FAILED);
					return;
				}
				if (!"success".equals(uploadECGResult.getName())) {
					if (TextUtils.isEmpty(uploadECGResult.getValue())) {
						reason="心电数据上传失败，请稍候重试";						
					}else {
						reason=uploadECGResult.getValue();
					}
					handler.sendEmptyMessage(UPLOAD_FAILED);
					return;
				}
				// 删除本地数据
				ECGDao.getECGIntance(idCardNo).deleteECGData(dataPassHelper.getTime().getTime());
				// On success the response value is parsed as the new server id. It is shown in the
				// back result and sent through BaseNotifyObserver as an HHResult holding the
				// position as status and the id as message.
				ecgId=Long.valueOf( uploadECGResult.getValue());
				HHResult hhResult=new HHResult();
				hhResult.setStatus(position);
				hhResult.setMessage(ecgId+"");
				BaseNotifyObserver.getInstance().setHhResult(hhResult);
				handler.sendEmptyMessage(UPLOAD_SUCCESS);
			}

			).start();
		}
	}


	/**
	 * Highlights the tab of the current group and greys the others. Example: ECGData_Show_Leads 3
	 * colours leadBGviews[2] and ecgNames[2] and resets indices 0, 1 and 3.
	 */
	private void setViewColor(){
		for (int i = 1; i <=4; i++) {
			if (i==ECGData_Show_Leads) {
				leadBGviews[i-1].setBackgroundColor(getResources().getColor(R.color.title_back_color));
				this.ecgNames[i-1].setTextColor(getResources().getColor(R.color.title_back_color));
			}else {
				leadBGviews[i-1].setBackgroundColor(getResources().getColor(R.color.white));
				this.ecgNames[i-1].setTextColor(getResources().getColor(R.color.color_666666));
			}
		}
		
	}
	/**
	 * Runs on the UI thread from OBTAIN_ECGDATA_SUCCESS. It fills the measurement texts, unzips
	 * and downsamples all twelve leads for the record's version, then dismisses the loader and
	 * draws the current group.
	 */
	private void drawECGWave() {
		try {
			fhpTV.setText(ecgData.getFhp());
			flpTV.setText(ecgData.getFlp());
			pr.setText(ecgData.getPr() + " ms");
			qrs.setText(ecgData.getQrs() + " ms");
			qtqtc.setText(ecgData.getQt() + "/" + ecgData.getQtc() + " ms");
			pqrst.setText(ecgData.getPaxis() + "/" + ecgData.getQrsaxis() + "/" + ecgData.getTaxis() + " °");
			rv5sv1.setText(ecgData.getRv5() + "/" + ecgData.getSv1() + " mV");
			//RV5_SV1=|RV5|+|SV1|
			float rv5_sv1Float=0;
			try {
				float rv5 = (float) ecgData.getRv5();
				float sv1 = (float) ecgData.getSv1();
				rv5_sv1Float=Math.abs(rv5)+Math.abs(sv1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Example: RV5 1.2 and SV1 -0.8 give "2.0 mV". If reading either value throws, the
			// text falls back to "0.0 mV".
			rv5_sv1.setText(rv5_sv1Float + " mV");
			// The second argument selects the lead's own SampleDot. Any version other than 0 or 1
			// decodes nothing and leaves ECGData_Version unchanged.
			if (ecgData.getVersion()==0) {//版本0为short数据
				ECGData_Version=0;
				vfshort = sampleReadEcgData(DataUtil.toShortArray(ZipUtil.unGZip(ecgData.getaVf())),0);
				vlshort = sampleReadEcgData(DataUtil.toShortArray(ZipUtil.unGZip(ecgData.getaVl())),1);
				vrshort = sampleReadEcgData(DataUtil.toShortArray(ZipUtil.unGZip(ecgData.getaVr())),2);
				v1short = sampleReadEcgData(DataUtil.toShortArray(ZipUtil.unGZip(ecgData.getV1())),3);
				v2short = sampleReadEcgData(DataUtil.toShortArray(ZipUtil.unGZip(ecgData.getV2())),4);
				v3short = sampleReadEcgData(DataUtil.toShortArray(ZipUtil.unGZip(ecgData.getV3())),5);
				v4short = sampleReadEcgData(DataUtil.toShortArray(ZipUtil.unGZip(ecgData.getV4())),6);
				v5short = sampleReadEcgData(DataUtil.toShortArray(ZipUtil.unGZip(ecgData.getV5())),7);
				v6short = sampleReadEcgData(DataUtil.toShortArray(ZipUtil.unGZip(ecgData.getV6())),8);
				vishort = sampleReadEcgData(DataUtil.toShortArray(ZipUtil.unGZip(ecgData.getvI())),9);
				viishort = sampleReadEcgData(DataUtil.toShortArray(ZipUtil.unGZip(ecgData.getvII())),10);
				viiishort = sampleReadEcgData(DataUtil.toShortArray(ZipUtil.unGZip(ecgData.getvIII())),11);
			}else if (ecgData.getVersion()==1) {//版本1为int数据
				ECGData_Version=1;
				vfInt = sampleReadEcgData(DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getaVf())),0);
				vlInt = sampleReadEcgData(DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getaVl())),1);
				vrInt = sampleReadEcgData(DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getaVr())),2);
				v1Int = sampleReadEcgData(DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getV1())),3);
				v2Int = sampleReadEcgData(DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getV2())),4);
				v3Int = sampleReadEcgData(DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getV3())),5);
				v4Int = sampleReadEcgData(DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getV4())),6);
				v5Int = sampleReadEcgData(DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getV5())),7);
				v6Int = sampleReadEcgData(DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getV6())),8);
				viInt = sampleReadEcgData(DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getvI())),9);
				viiInt = sampleReadEcgData(DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getvII())),10);
				viiiInt = sampleReadEcgData(DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getvIII())),11);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		loaDialog.dismiss();
		setPoints();
	}

	/**
	 * Passes the three arrays of the selected group, in the current format, to the wave view and
	 * sets the three lead labels to match. The view is cleared before each new set.
	 */
	private void setPoints() {
		if (ECGData_Show_Leads==1) {
			lineIntReadView.clearView();
			if (ECGData_Version==0) {
				lineIntReadView.setLinePoint(vishort, viishort, viiishort);
			}else if (ECGData_Version==1) {
				lineIntReadView.setLinePoint(viInt, viiInt, viiiInt);
			}

			leadName1.setText("I");
			leadName2.setText("II");
			leadName3.setText("III");
		}
		if (ECGData_Show_Leads==2) {
			lineIntReadView.clearView();
			if (ECGData_Version==0) {
			lineIntReadView.setLinePoint(vrshort, vlshort, vfshort);
			}else if (ECGData_Version==1) {
				lineIntReadView.setLinePoint(vrInt, vlInt, vfInt);
			}
			leadName1.setText("aVR");
			leadName2.setText("aVL");
			leadName3.setText("aVF");
		}
		if (ECGData_Show_Leads==3) {
			lineIntReadView.clearView();
			if (ECGData_Version==0) {
			lineIntReadView.setLinePoint(v1short, v2short, v3short);
			}else if (ECGData_Version==1) {
				lineIntReadView.setLinePoint(v1Int, v2Int, v3Int);
			}
			leadName1.setText("V1");
			leadName2.setText("V2");
			leadName3.setText("V3");
		}
		if (ECGData_Show_Leads==4) {
			lineIntReadView.clearView();
			if (ECGData_Version==0) {
			lineIntReadView.setLinePoint(v4short, v5short, v6short);
			}else if (ECGData_Version==1) {
				lineIntReadView.setLinePoint(v4Int, v5Int, v6Int);
			}
			leadName1.setText("V4");
			leadName2.setText("V5");
			leadName3.setText("V6");
		}
	}
    
    /**
     * Copies the leads, runs this lead's SampleDot into a buffer sized for 10 seconds at the
     * target rate, and trims the result to the count it returns. Example: at 125 the buffer holds
     * 1250 and the result holds at most that many samples.
     */
    private  int[] sampleReadEcgData(int[] data,int leadIndex) {

		int[] sourcedate = new int[data.length];
		int[] decodeBuffer = new int[10 * DESTINATION_SAMPlE_RATE];// 10*sample

		for (int j = 0; j < data.length; j++) {
			sourcedate[j] = data[j];
		}
		
		// The returned sample count bounds the copy below, so buffer entries beyond it are not
		// included in the result.
		int sampleCount = sampleDot[leadIndex].SnapshotSample(sourcedate, data.length, decodeBuffer, 10 * DESTINATION_SAMPlE_RATE);
		int[] newDecode = new int[sampleCount];
		for (int i = 0; i < sampleCount; i++) {
			newDecode[i] = decodeBuffer[i];
		}
		return newDecode;
	}

    /**
     * Short variant of the same process. Samples are widened to int for SampleDot and cast back to
     * short after downsampling.
     */
    private short[] sampleReadEcgData(short[] code,int leadIndex) {
		int[] ecg = new int[code.length];
		int[] decode = new int[10 * DESTINATION_SAMPlE_RATE];// 10*sample

		for (int j = 0; j < code.length; j++) {
			ecg[j] = code[j];
		}
		
		int sampleCount = sampleDot[leadIndex].SnapshotSample(ecg, code.length, decode, 10 * DESTINATION_SAMPlE_RATE);
		short[] newDecode = new short[sampleCount];
		for (int i = 0; i < sampleCount; i++) {
			newDecode[i] = (short) decode[i];
		}
		return newDecode;
	}

	/**
	 * Loads a server-side record by the summary's id on a worker thread. Without a network the
	 * page closes before any request is made.
	 */
	private void obtainECGData() {
		if (!CommUtils.isNetWorkConnected(this)) {//验证网络是否可用
			ToastUtil.showShort(this, "网络不可用");
			finish();
			return;
		}
		loaDialog.show();
		new Thread(() -> {
			try {
				AuthToken authToken = CommUtils.refreshToken();
				Call<ECGData> call = NetWorkUtil.getInstance().create(SelbeTorECGData.class).
						getECGDataById(NetWorkUtil.bear + authToken.getAccess_token(), dataPassHelper.getId());
				Response<ECGData> response = call.execute();
				ecgData = response.body();
				// A missing body, or any exception from the refresh or the request, ends the page
				// through OBTAIN_ECGDATA_FAILED.
				if (ecgData == null) {
					handler.sendEmptyMessage(OBTAIN_ECGDATA_FAILED);
					return;
				}
				// Uses the locally selected patient's name when it has one, so later share titles
				// and images use it.
				if (patient!=null) {
					if (!TextUtils.isEmpty(patient.getName())) {
						ecgData.setPatiName(patient.getName());
					}
				}
				handler.sendEmptyMessage(OBTAIN_ECGDATA_SUCCESS);
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(OBTAIN_ECGDATA_FAILED);
				return;
			}
		}).start();
	}

	/**
	 * 将PDF转换成png图片并准备分享
	 */
	private void savePDFile() {

		// Names both files from cellphone and record time. Example: phone P and time
		// 20240101120000 give "P_20240101120000.pdf" and ".png".
		String time= DateUtils.sdf_yyyyMMddHHmmss.format(ecgData.getTime());
		String pdfurl=ecgData.getCellphone()+"_"+time+".pdf";
		String png=ecgData.getCellphone()+"_"+time+".png";
		String sdfpath = Environment.getExternalStorageDirectory() + "/ECGDATA/PDF";
		File file=new File(sdfpath);
		String pdfPath="";
		// From Android Q, and when isHarmonyOs is true, the files live in the app-specific PDF
		// directory. Otherwise they live under ECGDATA/PDF on shared storage.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q||PlatformUtilsKt.isHarmonyOs(this)) {//版本Q存储卡权限
			pdfPath=getExternalFilesDir(Constant.Version_PDF)+File.separator+pdfurl;
            imgPath=getExternalFilesDir(Constant.Version_PDF)+File.separator+png;
		}else{
			pdfPath=file.getAbsolutePath()+File.separator+pdfurl;
		 	imgPath=file.getAbsolutePath()+File.separator+png;
		}
		try {
			// Tries to convert an already existing PDF at pdfPath into imgPath. An IOException is
			// only logged, and getThreeType then decides how the image is actually produced.
			PDFUtils2Device.pdf2Img(new File(pdfPath),imgPath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		getThreeType(new File(pdfPath));
		// The loader is shown after the worker starts. Handler messages are processed on the main
		// thread only after this click handler returns, so their dismiss always comes after this
		// show.
		loaDialog.setLoadText("正在保存PNG图片，请稍候...");
		loaDialog.show();
		
		
	}

	
	/**
	 * 获取第三方判读结果和报告类型，
	 * 签名类型合成图片，其他类型直接保存到本地
	 */
	private void getThreeType(File pdf) {
		// Manual requests ask the server for the third-party result image as "png", then look up
		// the provider and branch on its report type. Other requests reuse an existing PDF when
		// there is one, or generate a new one.
		new Thread(()->{
			if (ECGDataDiagnosisType.manual.ordinal()==ecgData.getRequestedDiagnosisType()) {//人工判读
				try {
					AuthToken authToken = CommUtils.refreshToken();
					Call<ThirdPartyCheckResult> thirdPartyCheckResultECGByID=NetWorkUtil.getInstance().create(SelbeTorECGData.class)
							.getThirdPartyCheckImageResultByEcgDataId(NetWorkUtil.bear + authToken.getAccess_token(), dataPassHelper.getId(),"png");
					Response<ThirdPartyCheckResult> responseECG=thirdPartyCheckResultECGByID.execute();
					
					ThirdPartyCheckResult thirdPartyCheckResult=responseECG.body();
					if (thirdPartyCheckResult!=null) {
						// Signature or report bytes from the check result. These are the bytes
						// written to disk or combined into the image by the branches below.
						byte[] bytes=thirdPartyCheckResult.getDocSignature();
						Call<ECGCheckServiceProvider> mecghCheckServiceProviderCall=NetWorkUtil.getInstance().create(SelbeTorCompany.class).getThridProvider(
								NetWorkUtil.bear + authToken.getAccess_token(), thirdPartyCheckResult.getThirdPartyId());
						mecghCheckServiceProviderCall.enqueue(new Callback<ECGCheckServiceProvider>() {
							@Override
							public void onResponse(Call<ECGCheckServiceProvider> call, Response<ECGCheckServiceProvider> response) {
								ECGCheckServiceProvider body=response.body();
								if (body==null) {
									shareFailed("第三方读图机构获取失败");
									return;
								}
								// "签名" combines the record with the signature bytes in
								// createImage. "报告PDF" writes the bytes to imgPath as they are,
								// and any other type writes them under a .jpeg name.
								switch (body.getReportType().getText()) {
								case "签名":
									createImage(bytes);//显示标注结果以及签名图片
									break;
								case "报告PDF":
									ByteFileUtil.saveByteContent(ECGFileDetailActivity.this.imgPath, bytes);
									// Success here only means imgPath is non-empty. The result of
									// saveByteContent is not checked.
									if (TextUtils.isEmpty(imgPath)) {
										handler.sendEmptyMessage(SAVE_PDF_FAILED);
									}else{
										handler.sendEmptyMessage(SAVE_PDF_SUCCESS);
									}
									break;
								default:
									// Swaps the last three characters of the path for "jpeg".
									// Example: ".../P_20240101120000.png" becomes
									// ".../P_20240101120000.jpeg".
									ECGFileDetailActivity.this.imgPath=ECGFileDetailActivity.this.imgPath.substring(0, ECGFileDetailActivity.this.imgPath.length()-3)+"jpeg";
									ByteFileUtil.saveByteContent(ECGFileDetailActivity.this.imgPath, bytes);
									if (TextUtils.isEmpty(imgPath)) {
										handler.sendEmptyMessage(SAVE_PDF_FAILED);
									}else{
										handler.sendEmptyMessage(SAVE_PDF_SUCCESS);
									}
									break;
								}
							}
							@Override
							public void onFailure(Call<ECGCheckServiceProvider> call, Throwable throwable) {
								// A failed provider lookup dismisses the loader and shows a toast.
								// No handler message is sent.
								loaDialog.dismiss();
								Toast.makeText(ECGFileDetailActivity.this,"第三方读图机构获取失败" , Toast.LENGTH_SHORT).show();
							}
						});
						
					}else {
						handler.post(() -> shareFailed("分享失败"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(() -> shareFailed("分享失败"));
				}
			}else {
				// imgPath already holds the PNG converted in savePDFile, so an existing PDF is
				// shared directly. Otherwise createPngImage builds a PDF from the wave data first.
				if (pdf.exists()) {
					handler.sendEmptyMessage(SAVE_PDF_SUCCESS);
				}else{
					createPngImage();
				}
			}
		}).start();;

	}
	
	
	/**
	 * pdf图片和签名图片合成
	 * @param signByte 签名byte
	 */
    private void createImage(byte[] signByte) {
		
    	// Builds the two string maps for the report image: patient info, and analysis parameters
    	// with the doctor name, and passes them with the raw zipped lead bytes to HealthECGIMGUtil
    	// together with the signature. The returned path becomes imgPath.
    	new Thread(()->{
    		Map<String, Map<String, String>> waveDatasMap = new HashMap<String, Map<String, String>>();
    		Map<String, String> patientInfoMap = new HashMap<String, String>();
    		Map<String, String> resultMap = new HashMap<String, String>();
    		resultMap.put("HeartRate", String.valueOf(ecgData.getHeartRate()));
    		resultMap.put("PRInterval", String.valueOf(ecgData.getPr()));
    		resultMap.put("RRInterval", String.valueOf(0));
    		resultMap.put("QRSDuration", String.valueOf(ecgData.getQrs()));
    		resultMap.put("QTD", String.valueOf(ecgData.getQt()));
    		resultMap.put("QTC", String.valueOf(ecgData.getQtc()));
    		resultMap.put("RV5", String.valueOf(ecgData.getRv5()));
    		resultMap.put("SV1", String.valueOf(ecgData.getSv1()));
    		// Example: RV5 1.2 and SV1 -0.8 give "2.000", formatted to three decimals.
    		double count= Math.abs(ecgData.getRv5())+Math.abs(ecgData.getSv1());
    		resultMap.put("RV5SV1", String.format("%.3f", count));
    		resultMap.put("PAxis", String.valueOf(ecgData.getPaxis()));
    		resultMap.put("QRSAxis", String.valueOf(ecgData.getQrsaxis()));
    		resultMap.put("TAxis", String.valueOf(ecgData.getTaxis()));
    		// The "Auto_Result" key carries the manual result whenever one exists, and falls back
    		// to the automatic result otherwise.
    		if(TextUtils.isEmpty(ecgData.getManulDiagnosisResult())){
    			resultMap.put("Auto_Result", ecgData.getAutoDiagnosisResult());
    		}else{
    			resultMap.put("Auto_Result", ecgData.getManulDiagnosisResult());
    		}
    		
    		 // The doctor is looked up on the server only when the doctor id passes
    		 // IDCardValidator. A missing id, an invalid id or a failed lookup all give an empty
    		 // name.
    		 if (TextUtils.isEmpty(ecgData.getDoctorId())) {
    			 resultMap.put("DoctorName", "");
     		} else {
     			if (IDCardValidator.isValidateIDCard(ecgData.getDoctorId())) {
     				Doctor doctor = null;
     				try {
     					AuthToken authToken = CommUtils.refreshToken();
     					doctor = NetWorkUtil.getInstance().create(SelbeTorDoctor.class)
     							.getDoctor(NetWorkUtil.bear + authToken.getAccess_token(), ecgData.getDoctorId()).execute()
     							.body();
     				} catch (Exception e) {
     					e.printStackTrace();
     				}
     				if (doctor==null) {
     					resultMap.put("DoctorName",  "");	
     				}else{
     					resultMap.put("DoctorName", doctor.getName());
     				}
     				
     			} else {
     				    resultMap.put("DoctorName",  "");
     			}
     		}
    		 resultMap.put("DoctorComment", ecgData.getDoctorComment());
    		// Gain "10" and speed "25" are fixed values that do not follow the gain chosen on
    		// screen.
    		resultMap.put("Gain", "10");

    		resultMap.put("Speed", "25");
    		resultMap.put("FilterBase", ecgData.getFhp());
    		resultMap.put("FilterLP", ecgData.getFlp());
    		resultMap.put("FilterAC", ecgData.getFnotch());
    		resultMap.put("AnalysesVersion", PreferUtils.getIntance().getAnalyseVersion());

    		patientInfoMap.put("Name", ecgData.getPatiName());
        	String phone= ecgData.getCellphone();
        	if (TextUtils.isEmpty(phone)) {
        		phone=ecgData.getPatientId();
			}
        	 //患者ID不是身份证号,不进行身份证号性别跟年龄运算
    		   patientInfoMap.put("Gender", " ");
               patientInfoMap.put("AGE", " ");
               // This local shadows the idCardNo field and holds the patient id. Gender and age
               // are derived from it only when it validates as an ID card number, and otherwise
               // stay " ".
               String idCardNo=ecgData.getPatientId();
               if(!TextUtils.isEmpty(idCardNo)&&IDCardValidator.isValidateIDCard(idCardNo)){
            	   patientInfoMap.put("Gender", StringUtil.getGender(idCardNo));
                   patientInfoMap.put("AGE", ""+StringUtil.getAge(idCardNo));
               }
               // In experience mode the name, gender, age and ID are blanked. Otherwise the ID is
               // the cellphone, or the patient id when there is no cellphone.
               if(PreferUtils.getIntance().getIsRegister()) {
      			 patientInfoMap.put("Name", "");
                   patientInfoMap.put("Gender", " ");
                   patientInfoMap.put("AGE", " ");
                   patientInfoMap.put("ID", " ");
      		}else {
      			patientInfoMap.put("Name", ecgData.getPatiName());
      			patientInfoMap.put("ID", phone);
      		}
    		
    		patientInfoMap.put("From_Type", "Report");
    		patientInfoMap.put("checkTime",String.valueOf(ecgData.getTime().getTime()));
    		patientInfoMap.put("version",String.valueOf(ECGData_Version));

    		waveDatasMap.put("ECG_PATIENT_INFO", patientInfoMap);
    		waveDatasMap.put("ECG_ANALYSE_PARAM", resultMap);
    		// Both versions pass the same zipped byte map, keyed 0-11 as I, II, III, aVR, aVL,
    		// aVF, V1-V6. This order differs from the sampleDot index order.
    		if (ECGData_Version==1) {
    			Map<Integer, byte[]> orgWaveMaps = new HashMap<Integer, byte[]>();
    			orgWaveMaps.put(0, ecgData.getvI());
    			orgWaveMaps.put(1, ecgData.getvII());
    			orgWaveMaps.put(2, ecgData.getvIII());
    			orgWaveMaps.put(3, ecgData.getaVr());
    			orgWaveMaps.put(4, ecgData.getaVl());
    			orgWaveMaps.put(5, ecgData.getaVf());
    			orgWaveMaps.put(6, ecgData.getV1());
    			orgWaveMaps.put(7, ecgData.getV2());
    			orgWaveMaps.put(8, ecgData.getV3());
    			orgWaveMaps.put(9, ecgData.getV4());
    			orgWaveMaps.put(10, ecgData.getV5());
    			orgWaveMaps.put(11, ecgData.getV6());
    			imgPath = healthECGIMGUtil.createECGDataImageByByte(this, waveDatasMap, orgWaveMaps,signByte);
			}else if (ECGData_Version==0) {
				Map<Integer, byte[]> orgWaveMaps = new HashMap<Integer, byte[]>();
    			orgWaveMaps.put(0, ecgData.getvI());
    			orgWaveMaps.put(1, ecgData.getvII());
    			orgWaveMaps.put(2, ecgData.getvIII());
    			orgWaveMaps.put(3, ecgData.getaVr());
    			orgWaveMaps.put(4, ecgData.getaVl());
    			orgWaveMaps.put(5, ecgData.getaVf());
    			orgWaveMaps.put(6, ecgData.getV1());
    			orgWaveMaps.put(7, ecgData.getV2());
    			orgWaveMaps.put(8, ecgData.getV3());
    			orgWaveMaps.put(9, ecgData.getV4());
    			orgWaveMaps.put(10, ecgData.getV5());
    			orgWaveMaps.put(11, ecgData.getV6());
    			imgPath = healthECGIMGUtil.createECGDataImageByByte(this, waveDatasMap, orgWaveMaps, signByte); 
			}
    		// Success means only that HealthECGIMGUtil returned a non-empty path. That path is
    		// what send2WX shares.
    		if (TextUtils.isEmpty(imgPath)) {
				handler.sendEmptyMessage(SAVE_PDF_FAILED);
			}else{
				handler.sendEmptyMessage(SAVE_PDF_SUCCESS);
			}
    	}).start();
    	
	}
	/**
	 *不承接第三方读图机构，生成PDF并转成PNG保存。
	 */
    private void createPngImage() {
		
    	// Same parameter maps as createImage, but gender and age default to "-", From_Type is
    	// "PDF" and experience mode does not blank anything. The leads are decoded to int samples,
    	// rendered with savePDF and converted into the PNG at imgPath.
    	new Thread(()->{
    		Map<String, Map<String, String>> waveDatasMap = new HashMap<String, Map<String, String>>();
    		Map<String, String> patientInfoMap = new HashMap<String, String>();
    		Map<String, String> resultMap = new HashMap<String, String>();
    		resultMap.put("HeartRate", String.valueOf(ecgData.getHeartRate()));
    		resultMap.put("PRInterval", String.valueOf(ecgData.getPr()));
    		resultMap.put("RRInterval", String.valueOf(0));
    		resultMap.put("QRSDuration", String.valueOf(ecgData.getQrs()));
    		resultMap.put("QTD", String.valueOf(ecgData.getQt()));
    		resultMap.put("QTC", String.valueOf(ecgData.getQtc()));
    		resultMap.put("RV5", String.valueOf(ecgData.getRv5()));
    		resultMap.put("SV1", String.valueOf(ecgData.getSv1()));
    		double count= Math.abs(ecgData.getRv5())+Math.abs(ecgData.getSv1());
    		resultMap.put("RV5SV1", String.format("%.3f", count));
    		resultMap.put("PAxis", String.valueOf(ecgData.getPaxis()));
    		resultMap.put("QRSAxis", String.valueOf(ecgData.getQrsaxis()));
    		resultMap.put("TAxis", String.valueOf(ecgData.getTaxis()));
    		if(TextUtils.isEmpty(ecgData.getManulDiagnosisResult())){
    			resultMap.put("Auto_Result", ecgData.getAutoDiagnosisResult());
    		}else{
    			resultMap.put("Auto_Result", ecgData.getManulDiagnosisResult());
    		}
    		
    		 if (TextUtils.isEmpty(ecgData.getDoctorId())) {
    			 resultMap.put("DoctorName", "");
     		} else {
     			if (IDCardValidator.isValidateIDCard(ecgData.getDoctorId())) {
     				Doctor doctor = null;
     				try {
     					AuthToken authToken = CommUtils.refreshToken();
     					doctor = NetWorkUtil.getInstance().create(SelbeTorDoctor.class)
     							.getDoctor(NetWorkUtil.bear + authToken.getAccess_token(), ecgData.getDoctorId()).execute()
     							.body();
     				} catch (Exception e) {
     					e.printStackTrace();
     				}
     				if (doctor==null) {
     					resultMap.put("DoctorName",  "");	
     				}else{
     					resultMap.put("DoctorName", doctor.getName());
     				}
     				
     			} else {
     				    resultMap.put("DoctorName",  "");
     			}
     		}
    		 resultMap.put("DoctorComment", ecgData.getDoctorComment());
    		resultMap.put("Gain", "10");

    		resultMap.put("Speed", "25");
    		resultMap.put("FilterBase", ecgData.getFhp());
    		resultMap.put("FilterLP", ecgData.getFlp());
    		resultMap.put("FilterAC", ecgData.getFnotch());
    		resultMap.put("AnalysesVersion", PreferUtils.getIntance().getAnalyseVersion());

    		patientInfoMap.put("Name", ecgData.getPatiName());
        	String phone= ecgData.getCellphone();
        	if (TextUtils.isEmpty(phone)) {
        		phone=ecgData.getPatientId();
			}
        	 //患者ID不是身份证号,不进行身份证号性别跟年龄运算
    		   patientInfoMap.put("Gender", "-");
               patientInfoMap.put("AGE", "-");
               String idCardNo=ecgData.getPatientId();
               if(!TextUtils.isEmpty(idCardNo)&&IDCardValidator.isValidateIDCard(idCardNo)){
            	   patientInfoMap.put("Gender", StringUtil.getGender(idCardNo));
                   patientInfoMap.put("AGE", ""+StringUtil.getAge(idCardNo));
               }
    		patientInfoMap.put("ID", phone);
    		patientInfoMap.put("From_Type", "PDF");
    		patientInfoMap.put("checkTime",String.valueOf(ecgData.getTime().getTime()));
    		patientInfoMap.put("version",String.valueOf(ECGData_Version));

    		waveDatasMap.put("ECG_PATIENT_INFO", patientInfoMap);
    		waveDatasMap.put("ECG_ANALYSE_PARAM", resultMap);
			if (ECGData_Version==1) {
	    			Map<Integer, byte[]> orgWaveMaps = new HashMap<Integer, byte[]>();
	    			orgWaveMaps.put(0, ecgData.getvI());
	    			orgWaveMaps.put(1, ecgData.getvII());
	    			orgWaveMaps.put(2, ecgData.getvIII());
	    			orgWaveMaps.put(3, ecgData.getaVr());
	    			orgWaveMaps.put(4, ecgData.getaVl());
	    			orgWaveMaps.put(5, ecgData.getaVf());
	    			orgWaveMaps.put(6, ecgData.getV1());
	    			orgWaveMaps.put(7, ecgData.getV2());
	    			orgWaveMaps.put(8, ecgData.getV3());
	    			orgWaveMaps.put(9, ecgData.getV4());
	    			orgWaveMaps.put(10, ecgData.getV5());
	    			orgWaveMaps.put(11, ecgData.getV6());
	    			//解压键值对（根据导联）
	    			Map<Integer, int[]> waveValueMap = new HashMap<Integer, int[]>();
	    			// Version-1 leads are unzipped straight into int samples in the same 0-11 key
	    			// order used for the byte map.
	    			waveValueMap.put(0, DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getvI())));
	    			waveValueMap.put(1, DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getvII())));
	    			waveValueMap.put(2, DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getvIII())));
	    			waveValueMap.put(3, DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getaVr())));
	    			waveValueMap.put(4, DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getaVl())));
	    			waveValueMap.put(5, DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getaVf())));
	    			waveValueMap.put(6, DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getV1())));
	    			waveValueMap.put(7, DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getV2())));
	    			waveValueMap.put(8, DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getV3())));
	    			waveValueMap.put(9, DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getV4())));
	    			waveValueMap.put(10, DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getV5())));
	    			waveValueMap.put(11, DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getV6())));
    				try {
						// savePDF returns the new PDF's path, which pdf2Img turns into imgPath. An
						// IOException reports failure and skips the success check below.
						PDFUtils2Device.pdf2Img(new File( pdfUtils.savePDF(ECGVideoApplication.getInstance(), waveDatasMap, waveValueMap, 2, 0, 0)),imgPath);
					} catch (IOException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(SAVE_PDF_FAILED);
						return;
					}
				}else if (ECGData_Version==0) {
					Map<Integer, byte[]> orgWaveMaps = new HashMap<Integer, byte[]>();
	    			orgWaveMaps.put(0, ecgData.getvI());
	    			orgWaveMaps.put(1, ecgData.getvII());
	    			orgWaveMaps.put(2, ecgData.getvIII());
	    			orgWaveMaps.put(3, ecgData.getaVr());
	    			orgWaveMaps.put(4, ecgData.getaVl());
	    			orgWaveMaps.put(5, ecgData.getaVf());
	    			orgWaveMaps.put(6, ecgData.getV1());
	    			orgWaveMaps.put(7, ecgData.getV2());
	    			orgWaveMaps.put(8, ecgData.getV3());
	    			orgWaveMaps.put(9, ecgData.getV4());
	    			orgWaveMaps.put(10, ecgData.getV5());
	    			orgWaveMaps.put(11, ecgData.getV6());
	    			//解压键值对（根据导联）
	    			Map<Integer, int[]> waveValueMap = new HashMap<Integer, int[]>();
	    			// Version-0 leads are unzipped as shorts and scaled through toIntWave, so
	    			// savePDF receives int samples on the same scale as version 1.
	    			waveValueMap.put(0, toIntWave(DataUtil.toShortArray(ZipUtil.unGZip(ecgData.getvI()))));
	    			waveValueMap.put(1, toIntWave(DataUtil.toShortArray(ZipUtil.unGZip(ecgData.getvII()))));
	    			waveValueMap.put(2, toIntWave(DataUtil.toShortArray(ZipUtil.unGZip(ecgData.getvIII()))));
	    			waveValueMap.put(3, toIntWave(DataUtil.toShortArray(ZipUtil.unGZip(ecgData.getaVr()))));
	    			waveValueMap.put(4, toIntWave(DataUtil.toShortArray(ZipUtil.unGZip(ecgData.getaVl()))));
	    			waveValueMap.put(5, toIntWave(DataUtil.toShortArray(ZipUtil.unGZip(ecgData.getaVf()))));
	    			waveValueMap.put(6, toIntWave(DataUtil.toShortArray(ZipUtil.unGZip(ecgData.getV1()))));
	    			waveValueMap.put(7, toIntWave(DataUtil.toShortArray(ZipUtil.unGZip(ecgData.getV2()))));
	    			waveValueMap.put(8, toIntWave(DataUtil.toShortArray(ZipUtil.unGZip(ecgData.getV3()))));
	    			waveValueMap.put(9, toIntWave(DataUtil.toShortArray(ZipUtil.unGZip(ecgData.getV4()))));
	    			waveValueMap.put(10, toIntWave(DataUtil.toShortArray(ZipUtil.unGZip(ecgData.getV5()))));
	    			waveValueMap.put(11, toIntWave(DataUtil.toShortArray(ZipUtil.unGZip(ecgData.getV6()))));
					try {
						PDFUtils2Device.pdf2Img(new File( pdfUtils.savePDF(ECGVideoApplication.getInstance(), waveDatasMap, waveValueMap, 2, 0, 0)),imgPath);
					} catch (IOException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(SAVE_PDF_FAILED);
						return;
					}
				}
    		
    		if (TextUtils.isEmpty(imgPath)) {
				handler.sendEmptyMessage(SAVE_PDF_FAILED);
			}else{
				handler.sendEmptyMessage(SAVE_PDF_SUCCESS);
			}
    	}).start();
		
	}
	
	
	
	/**
	 * Created on the main thread, so every message runs on the UI thread. It is the only route by
	 * which worker results touch views and dialogs.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case OBTAIN_ECGDATA_SUCCESS://获取心电数据成功
				{
					// Every case returns early once the activity is finishing, so a late worker
					// result does not draw or open dialogs on a closing page.
					if (isFinishing()) {
						return;
					}
					drawECGWave(); //绘制心电波形
				break;
				}
			case OBTAIN_ECGDATA_FAILED://未获取到数据
				{
					if (isFinishing()) {
						return;
					}
					// Failed loads, timeouts and deleted local files all dismiss the loader and
					// show a dialog through finishDialog with the matching text.
					loaDialog.dismiss();
					finishDialog("没有获取到心电数据");
				break;
				}
			case OBTAIN_ECGDATA_TIMEOUT:
				{
					if (isFinishing()) {
						return;
					}
					loaDialog.dismiss();
					finishDialog("网络连接超时");
				break;
				}
			case OBTAIN_ECGDATA_LOCAL:
				{
					if (isFinishing()) {
						return;
					}
					loaDialog.dismiss();
					finishDialog("心电数据已被删除，无法查看");
				break;
				}
			
			case UPLOAD_SUCCESS:
				{
					if (isFinishing()) {
						return;
					}
					ecgUpload.setVisibility(View.INVISIBLE);
					loaDialog.dismiss();
					ToastUtil.showShort(ECGFileDetailActivity.this, "上传成功");
				break;
				}
			case UPLOAD_FAILED:
				{
					if (isFinishing()) {
						return;
					}
					// The upload button stays visible after a failure so the user can retry. The
					// reason set by the upload thread is shown.
					ecgUpload.setVisibility(View.VISIBLE);
					loaDialog.dismiss();
					noticeDialog("上传失败，原因："+reason);
					break;
				}
			case SAVE_PDF_SUCCESS://合成PDF图片或者标准PDF签名合成图片成功
				{
					if (isFinishing()) {
						return;
					}
					loaDialog.dismiss();
					// The saved image is shared as soon as it exists. send2WX reads imgPath as it
					// was last written.
					send2WX();
					break;
				}
			case SAVE_PDF_FAILED://合成PDF失败
				{
					if (isFinishing()) {
						return;
					}
					loaDialog.dismiss();
					// A failed save hides the share button for the rest of this page's life.
					shareTV.setVisibility(View.INVISIBLE);
					noticeDialog("由于数据问题，不能保存成PDF文件，无法分享");
					break;
				}
			default:
				break;
			}
		}

	};

	//微信分享
	private void send2WX() {
		// Shares imgPath as a file message into a chat session and schedules deletion of the file.
		WXFileObject fileObject=new WXFileObject();
        // From Android Q the SDK receives a URI string from CommUtils.getFileUri instead of a raw
        // path, because the file sits in app-specific storage.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){//大于Android10适配
			fileObject.filePath= CommUtils.getFileUri(ECGFileDetailActivity.this,new File(imgPath));
		}else{
			fileObject.filePath=imgPath;
		}
		WXMediaMessage msg=new WXMediaMessage(fileObject);
		String time=DateUtils.sdf_yyyy_MM_dd_HHmm.format(ecgData.getTime());
		// The experience-mode title carries no patient name. Otherwise the title is name, "_心电图"
		// and the record time formatted with sdf_yyyy_MM_dd_HHmm, plus ".png".
		if(PreferUtils.getIntance().getIsRegister()) {
			msg.title="体验模式心电图.png";

		}else {
			msg.title=ecgData.getPatiName()+"_心电图"+"_"+time+".png";
		}
		msg.description="本次测量时间："+time;
		SendMessageToWX.Req req=new SendMessageToWX.Req();
		req.scene=SendMessageToWX.Req.WXSceneSession;
		// Each request gets a distinct transaction id from the current time in milliseconds.
		req.transaction=buildTransaction("fileObject");
		req.message=msg;
		wxAPI.sendReq(req);
		// The shared image is deleted two seconds after sending, and the share depends on the
		// other app having read it by then.
		handler.postDelayed(() -> {
			File imgFile=new File(imgPath);//延时删除分享的图片
			if (imgFile.exists()) {
				imgFile.delete();
			}
		},2000);
		
	}
	
	private String buildTransaction(final String type) {
		// Example: "fileObject" at time 1700000000000 gives "fileObject1700000000000". A null type
		// gives only the digits.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * Widens version-0 samples and scales them, rounding half up. Example: 100 gives 1050, and -3
	 * gives -31, since -31.5 rounds to -31. Even 32767 gives 344054, which fits in an int.
	 */
	private static int[] toIntWave(short[] data) {
		int[] values = new int[data.length];
		for (int i = 0; i < data.length; i++) {
			// One 16-bit count is 10.5 counts of the 24-bit records (LineIntReadView, HealthECGIMGUtil).
			values[i] = Math.round(data[i] * 10.5f);
		}
		return values;
	}

	/**
	 * Ends a share attempt with a toast. It does nothing once the activity is finishing.
	 */
	private void shareFailed(String text) {
		if (isFinishing()) {
			return;
		}
		loaDialog.dismiss();
		ToastUtil.showShort(this, text);
	}

	/**
	 * Requests coming from the WX app are not acted on. Only responses matter to this page.
	 */
	@Override
	public void onReq(BaseReq baseReq) {
		
		
	}

	@Override
	public void onResp(BaseResp baseResp) {
		if(baseResp instanceof SendMessageToWX.Resp){//分享
			String result = null;

			switch (baseResp.errCode) {
				case BaseResp.ErrCode.ERR_OK:
					result = "发送成功";
					break;
				case BaseResp.ErrCode.ERR_COMM:
					result = "发送失败，原因：一般错误";
					break;
				case BaseResp.ErrCode.ERR_SENT_FAILED:
					result = "发送失败";
					break;
				case BaseResp.ErrCode.ERR_USER_CANCEL:
					result = "用户取消";
					break;
				case BaseResp.ErrCode.ERR_AUTH_DENIED:
					result = "认证被否决";
					break;
				case BaseResp.ErrCode.ERR_UNSUPPORT:
					result = "不支持错误";
					break;
			}
			ToastUtil.showShort(this, result);
		}
		
	}
	
}
