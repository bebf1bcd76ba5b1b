/*
 * Runs a 12-lead ECG measurement screen. It connects to a recorder over USB serial, BLE or classic
 * Bluetooth, and receives sample frames through two listener callbacks. Each frame is checked for
 * lead-off, filtered, scanned for heart beats, added to save buffers and queued for drawing. A
 * timer task drains that queue about every 26 ms and draws onto an off-screen bitmap, which is
 * then copied to the SurfaceView. While any electrode is off, the timer draws a body diagram
 * instead. ECG_TEST_STYLE picks either a 10-second report (0) or timed recordings saved in
 * 60-second chunks (1 to 4).
 */
package com.selbetor.ecgvideo.activity;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetor.ecg.jni.analyse.EcgAnalyse;
import com.selbetor.ecg.jni.filter.EcgFilter;
import com.selbetor.ecg.jni.heartrate.EcgHRDetect;
import com.selbetor.ecgvideo.BaseActivity;
import com.selbetor.ecgvideo.R;
import com.selbetor.ecgvideo.dao.ECGDataLongDao;
import com.selbetor.ecgvideo.ecgbtutil.BTConnectStreamThread;
import com.selbetor.ecgvideo.ecgbtutil.BleConnectThread;
import com.selbetor.ecgvideo.ecgbtutil.EcgDataParser24;
import com.selbetor.ecgvideo.ecgbtutil.ExecutorThreadUtils;
import com.selbetor.ecgvideo.ecgbtutil.SaveFileManualThread;
import com.selbetor.ecgvideo.ecgbtutil.UsbSerialThread;
import com.selbetor.ecgvideo.interfa.BleDataListener;
import com.selbetor.ecgvideo.usbutil.UsbSerialDriver;
import com.selbetor.ecgvideo.usbutil.UsbSerialPort;
import com.selbetor.ecgvideo.usbutil.UsbSerialProber;
import com.selbetor.ecgvideo.utils.PreferUtils;
import com.selbetor.ecgvideo.utils.ToastUtil;
import com.selbetor.model.util.SampleDotIntNew;
import com.selbetor.model.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements both data listener interfaces. The USB and classic Bluetooth readers are handed this
 * object for GetEcgData, and the BLE reader for getBleData. Both callbacks feed the same flags and
 * buffers that the Handler and MyTimeTask read.
 */
public class ECGTestActivity extends BaseActivity implements View.OnClickListener, EcgDataParser24.EcgDataGetListener,BleDataListener {
	/**
	 * Queue of frames waiting to be drawn. The data callbacks append frames in batches of 16, and
	 * MyTimeTask drains them. Both sides hold this list's lock while doing so.
	 */
	public LinkedList<int[]> ecgDataBuffer = new LinkedList<>();
	/**
	 * Scratch list for MyTimeTask. It holds the frames taken out of ecgDataBuffer for one draw
	 * pass and is cleared after each pass.
	 */
	private List<int[]> bufferLists = new ArrayList<>();
	private BTConnectStreamThread btConnThread;
	private UsbSerialThread usbSerialThread;
	private BleConnectThread bleConnThread;
	private ExecutorThreadUtils eThreadUtils;
	private SaveFileManualThread saveFileManualThread;
	private EcgHRDetect hrDetect;
	private EcgAnalyse ecgAnalyse;
	private EcgFilter ecgFilter;
	private short FilterBase;
	private short FilterMC;
	private short FilterAC;
	private short FilterLP;
	/**
	 * Divisor for trace height, cycled through 1, 2 and 4 by waveGainChange. A sample is divided
	 * by waveGain*105, so a larger value draws a smaller wave; the labels are 20, 10 and 5.
	 */
	private int waveGain = 2;
	/**
	 * 0 draws two columns of six leads, and 1 draws one column of twelve. The show button toggles
	 * between these two with %2. In DrawEcgWave, value 2 draws only the lead at index
	 * waveSingleDisplay_Switch.
	 */
	private int waveDisplayType = 0;
	private int waveSingleDisplay_Switch = 1;
	/**
	 * 0, 1 or 2, shown as 25, 12.5 and 50. waveSpeedChange maps it to a point density for the
	 * decimators.
	 */
	private int waveSpeed = 0;
	/**
	 * Number of points produced by the last draw pass. It is also the number of pixels the cursor
	 * currentX advances in SimpleDraw.
	 */
	private int stepCount = 0;
	private int[] baseX;
	private int[] baseY;
	/**
	 * X of the drawing cursor. 30 is the start position to which every reset and wrap returns.
	 */
	public int currentX;
	static final int LEAD_NUM = 12;
	/**
	 * Pixel offset added to the grid origin, the erase rectangles and the trace start.
	 */
	static final int MARGIN = 4;
	/**
	 * DrawLeadWave ends each segment at STEP/2 = 5 pixels past the cursor.
	 */
	static final int STEP = 10;
	public int screenWidth;
	public int screenHeight;
	private SoundPool sndPool = null;
	private int[] soundPoolId = new int[4];
	private boolean soundOpen = true;
	/**
	 * A sample equal to this value is drawn as a vertical red mark in DrawLeadWave instead of a
	 * trace point.
	 */
	private int paceMaker = 0x7fffffff;
	/**
	 * Last y coordinate per lead. The next segment of that lead starts from it.
	 */
	private int[] oldY = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	private String leadName[] = { "I", "II", "III", "avR", "avL", "avF", "V1",
			"V2", "V3", "V4", "V5", "V6" };
	// 人体图上各导联电极的坐标
	private float[] leadX = { 319.0F, 339.0F, 346.0F, 353.0F, 235.0F, 323.0F,
			310.0F, 251.0F, 306.0F, 251.0F };
	/**
	 * Together with leadX above, these are electrode spots in body-image pixels. initCanvas
	 * rescales all ten pairs once to screen pixels. drawBodyLeadSpot colours entries by
	 * bodyLeaData and always draws index 9 green.
	 */
	private float[] leadY = { 138.0F, 157.0F, 157.0F, 157.0F, 158.0F, 158.0F,
			193.0F, 120.0F, 120.0F, 193.0F };
	/**
	 * Thirteen decimators: indices 0 to 11 serve the twelve leads, and index 12 serves the
	 * single-lead mode.
	 */
	private SampleDotIntNew[] sampleDot;
	private List<Integer> dot0;
	private List<Integer> dot1;
	private List<Integer> dot2;
	private List<Integer> dot3;
	private List<Integer> dot4;
	private List<Integer> dot5;
	private List<Integer> dot6;
	private List<Integer> dot7;
	private List<Integer> dot8;
	private List<Integer> dot9;
	private List<Integer> dot10;
	private List<Integer> dot11;
	/**
	 * Points for single-lead mode, produced by sampleDot[12].
	 */
	private List<Integer> dot13;
	
	/**
	 * Per-lead sample lists used by styles 1 to 4. Each holds one chunk and is emptied once the
	 * chunk is handed off or on restart.
	 */
	private List<Integer> buf0 ;
	private List<Integer> buf1 ;
	private List<Integer> buf2 ;
	private List<Integer> buf3 ;
	private List<Integer> buf4 ;
	private List<Integer> buf5 ;
	private List<Integer> buf6 ;
	private List<Integer> buf7 ;
	private List<Integer> buf8 ;
	private List<Integer> buf9 ;
	private List<Integer> buf10;
	private List<Integer> buf11;
	

	/**
	 * percentH = screenHeight / 264 scales the body image to full height. bodyPercentW is the
	 * scaled width, and side is the leftover width split across both sides. For example, height
	 * 528 and width 1280 give 2, 580 and 700, so the image spans x 350 to 930.
	 */
	private float percentH;
	private float bodyPercentW;
	private float bodyImgW;
	private float bodyImgH;
	private float side;

	private Paint mPaint;
	private Paint greenPaint;
	private Paint redPaint;
	private Paint subGridPaint;
	private Paint topGridPaint;
	private Paint pacePaint;
	private Paint greyPaint;

	/**
	 * Reused by several drawing methods. It holds whichever canvas was last set: the locked
	 * surface canvas, or a canvas over backMap or waveMap.
	 */
	private Canvas canvas;
	SurfaceView sfvWave;
	SurfaceHolder sfhWave;
	/**
	 * waveCanvas draws into waveMap, which holds the grid plus the trace. backMap holds the grid
	 * alone and is copied over waveMap to erase old trace.
	 */
	private Canvas waveCanvas;
	private Bitmap backMap;
	private Bitmap bodyLeadMap;
	private Bitmap waveMap;

	private TextView addPopTV;
	private TextView speedPopTV;
	private TextView gainPopTV;
	private TextView showPopTV;
	private TextView filterPopTV;
	private TextView starTV;
	private TextView openTV;
	private TextView soundTV;
	private LinearLayout popLyt;

	private View view;
	private PopupWindow pop;
	/**
	 * Created in initData. A MyTimeTask is scheduled on it each time DRAW_ECG_WAVE is handled.
	 */
	private Timer mTimer;
	private MyTimeTask mTimerTask;

	private RadioGroup hp_group;// 高通
	private RadioGroup mc_group;// 肌电
	private RadioGroup ac_group;// 工频
	private RadioGroup lp_group;// 低通

	private TextView speedTV;
	private TextView gainTV;
	private TextView filter1TV;// 工频
	private TextView filter2TV;// 基线
	private TextView filter3TV;// 肌电
	private TextView filter4TV;// 低通
	private TextView timeStarTV;
	private TextView hrTV;// 诊断心率

	private ProgressDialog progressDialog;

	private UsbManager mUsbManager;
	/**
	 * Action shared by the permission PendingIntent and the receiver filter, so the permission
	 * result comes back to mUsbReceiver.
	 */
	private static final String ACTION_USB_PERMISSION = "com.android.selbetor.USB_PERMISSION";
	private BluetoothAdapter mBtAdapter;
	private UsbDevice targetUsbDevice;
	/**
	 * Set once a connection path has been started. onResume and onPause only toggle drawing after
	 * that.
	 */
	private boolean MyService_RunFlag = false;
	private long ecg2Device_time = -1;// 当前Ecg2Device表中保存的id号
	/**
	 * 0 is the ten-second report, and 1 to 4 are 1 minute, 5 minutes, 30 minutes and 24 hours. The
	 * value is read from preferences in initData.
	 */
	private int ECG_TEST_STYLE = 0;// 默认为在线导游图方式
	/**
	 * Frames gathered by the data callbacks until 16 are ready to move into ecgDataBuffer.
	 */
	private List<int[]> bufferList = new ArrayList<int[]>();
	/**
	 * bufferAuto holds style 0 frames for the report. bufferAll gets copies with time and pace
	 * appended in GetEcgData. bufferAfter gets copies with a pace slot appended.
	 */
	private List<int[]> bufferAuto = new ArrayList<int[]>();
	private List<int[]> bufferAll = new ArrayList<int[]>();
	private List<int[]> bufferAfter = new ArrayList<int[]>();
	private boolean isUnRegisterBR = false;
	private TextView testStyleTV;
	/**
	 * True while the latest frame reports any lead off. MyTimeTask then draws the body diagram
	 * instead of the wave.
	 */
	private boolean bodyLeadState = false;//
	/**
	 * Set when the leads come back on and cleared by DRAW_BODY_LEAD_STATE. Until then, MyTimeTask
	 * keeps showing the body diagram.
	 */
	private boolean bodyLeadState_GREEN = false;//
	/**
	 * Counts lead-on checks since the last lead-off. It grows by one for each lead flag in an
	 * all-on frame.
	 */
	private int bodyLeadState_GREEN_First = 0;// 当检测到绿色高亮时，算法开始
	private boolean isRestartDraw = false;// 从新开始绘制背景
	/**
	 * When true, drawing is paused. MyTimeTask returns before drawing, and the callbacks stop
	 * queueing frames.
	 */
	private boolean isDrawECGWave = false;
	/**
	 * Per-lead flag. False means the next sample only records its y position, so the trace does
	 * not start with a line from y 0.
	 */
	private boolean[] isFirstDrawWave = { false, false, false, false, false,
			false, false, false, false, false, false, false };

	/**
	 * Makes BODY_LEAD_STATE_OFF be sent once per lead-off episode rather than once per frame.
	 */
	private boolean bodyLeadStateOff = false;
	/**
	 * Frames are saved only while this is true and baseLineState is 0.
	 */
	private boolean isFileSave = false;
	private int playBodyLeadOff_ID = -1;// 当导联脱落时，音频流ID
	/**
	 * Per-electrode flag copied from the device: true is off (red spot) and false is on (green
	 * spot).
	 */
	private boolean[] bodyLeaData = { true, true, true, true, true, true, true,
			true, true };
	/**
	 * Frames saved in the current chunk. Every 500 frames counts as one displayed second.
	 */
	private int saveCount = 0;
	private long bodyLeadStateStart = 0;
	/**
	 * -1 means waiting for the filter's baseline judgement. The first result is kept, and saving
	 * runs only when it is 0. The start button forces it to 0.
	 */
	private int baseLineState = -1;//
	/**
	 * Chunks handed off so far. It is compared with 4, 29 and 1439 to end the 5-minute, 30-minute
	 * and 24-hour tests.
	 */
	public int saveFileManualCount = 0;//
	/**
	 * Frames per chunk: 5000 for style 0 and 30000 for styles 1 to 4, set in initSaveData.
	 */
	private int saveFileTotalCount;//
	/**
	 * 1 when the display height is at most 800 pixels, otherwise 2. It scales trace amplitude,
	 * grid spacing and spot size.
	 */
	private int screenSize = 1;//
	private int callData_count = 0;//
	/**
	 * One pace flag per saved frame, indexed by saveCount in style 0.
	 */
	private int[] paceRecBuffer;//
	private int timeHourCount;//
	private int timeMinuteCount;//
	private int timeSecondCount;//
	/**
	 * Once set by testOver, getBleData drops every further frame.
	 */
	protected boolean bleSaveEnough;//ble心电仪存满标识
	
	/**
	 * Message codes dispatched by the Handler on the main thread. Data threads and workers post
	 * them to change UI state.
	 */
	private final int DRAW_ECG_WAVE = 1000;
	private final int BT_SEARCH_DEVICE = 999;
	private final int BT_CONNECT_FAILED = 997;
	private final int BT_CONNECTED = 996;
	private final int BT_CONNECT_CHECK_START = 990;
	private final int BT_CONNECT_DEVICE_ERROR = 899;//
	private final int HEART_NUM = 992;//
	
	private final int BODY_LEAD_STATE_OFF = 898;//
	private final int SAVE_PDF_XML_FILE = 897;//
	private final int SAVE_PDF_XML_TIME_COUNT = 896;//

	private final int SWITCH_SPEED_DRAW_WAVE = 804;// 波速切换
	private final int DRAW_BODY_LEAD_STATE = 803;// 人体导联状态
	private final int DRAW_BODY_LEAD_START = 802;// 人体导联启动
	private final int DISMISS_PROGRESS_DIALOG = 801;// 关闭进度框
	private final int SHOW_PROGRESS_DIALOG = 800;// 显示进度框
	private final int DRAW_BODY_LEAD_READ_STATE = 805;// 人体默认背景图
	
	private final int DEVICE_PHONE_IS_ERROR = 812;//设备不正常，重置测量
	
	private Set<String> btDeviceSet = new HashSet<>();

	static {
		// Loads the "ecglib" native library when the class is first initialized, before any
		// onCreate runs.
		System.loadLibrary("ecglib");
	}

	/**
	 * Keeps the screen on and hides the status bar. initView must run before initData, because
	 * initData reads the views it finds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.surface_ecgtest);
		initView();
		initData();
	}

	/**
	 * Finds the on-screen views, and the popup buttons inside a separately inflated layout. It
	 * sets screenSize from the display height, so a 1080-pixel screen gets 2 and a 720-pixel
	 * screen gets 1.
	 */
	private void initView() {
		view = getLayoutInflater().inflate(R.layout.popu_ecgtest, null);
		popLyt = (LinearLayout) findViewById(R.id.ecgtest_popuwlyt);
		addPopTV = (TextView) findViewById(R.id.ecgtest_popu_addbtn);

		speedPopTV = (TextView) view.findViewById(R.id.popu_et_speed);
		gainPopTV = (TextView) view.findViewById(R.id.popu_et_gain);
		filterPopTV = (TextView) view.findViewById(R.id.popu_et_filter);
		showPopTV = (TextView) view.findViewById(R.id.popu_et_show);
		openTV = (TextView) view.findViewById(R.id.popu_et_open);
		starTV = (TextView) view.findViewById(R.id.popu_et_start);
		soundTV = (TextView) view.findViewById(R.id.popu_et_sound);
		sfvWave = (SurfaceView) findViewById(R.id.ecgtest_surfaceview);

		speedTV = (TextView) findViewById(R.id.ecgtest_speed);
		gainTV = (TextView) findViewById(R.id.ecgtest_gain);
		gainTV.setText("10");
		filter1TV = (TextView) findViewById(R.id.ecgtest_filter_1);
		filter2TV = (TextView) findViewById(R.id.ecgtest_filter_2);
		filter3TV = (TextView) findViewById(R.id.ecgtest_filter_3);
		filter4TV = (TextView) findViewById(R.id.ecgtest_filter_4);
		timeStarTV = (TextView) findViewById(R.id.ecgtest_record_start);
		hrTV = (TextView) findViewById(R.id.ecgtest_heart_beat);
		testStyleTV = (TextView) findViewById(R.id.ecgtest_test_style);

		speedTV.setText("25");
		int screenHeightPixels = getResources().getDisplayMetrics().heightPixels;
		if (screenHeightPixels <= 800) {
			screenSize = 1;
		} else {
			screenSize = 2;
		}
		
		popLyt.setOnClickListener(this);
		speedPopTV.setOnClickListener(this);
		gainPopTV.setOnClickListener(this);
		filterPopTV.setOnClickListener(this);
		showPopTV.setOnClickListener(this);
		starTV.setOnClickListener(this);
		openTV.setOnClickListener(this);
		soundTV.setOnClickListener(this);
	}

	/**
	 * Handler created as an activity field, so it runs on the main thread. Background threads post
	 * to it whenever they need dialogs, text, sounds or timer changes.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// msg.obj carries the device name that failed to connect. The finish dialog shows it.
			case BT_CONNECT_FAILED:
				if (isFinishing()) {
					return;
				}
				progressDialog.dismiss();
				String deviceName = (String) msg.obj;
				finishDialog("连接失败 : " + deviceName);
				break;

			case BT_CONNECTED:
			case DISMISS_PROGRESS_DIALOG:
				if (isFinishing()) {
					return;
				}
				progressDialog.dismiss();
				break;

			// Lets a connection thread ask for the classic Bluetooth search to run again on the
			// main thread.
			case BT_SEARCH_DEVICE:
				searchStandardBlueTooth();
				break;

			case BT_CONNECT_CHECK_START:
				ToastUtil.showShort(ECGTestActivity.this, "请点击开始按键！");
				sndPool.play(soundPoolId[3], 1, 1, 1, 0, 1f);
				break;

			// Resets the measurement without reconnecting. It empties the draw and save buffers,
			// reinitializes the filters, resets the cursor and per-lead start flags, and forces
			// the grid to redraw.
			case DEVICE_PHONE_IS_ERROR:
				if (isFinishing()) {
					return;
				}
				progressDialog.dismiss();
				clearCache();
				clearSaveCache();
				initAnalyse();
				timeStarTV.setText("");
				baseLineState = -1;
				currentX = 30;
				if (pop != null && pop.isShowing()) {
					pop.dismiss();
				}
				isFirstDrawWave = new boolean[] { false, false, false, false,
						false, false, false, false, false, false, false, false };
				isRestartDraw = true;
				break;
			// Starts the draw loop: first run after 4 ms, then every 26 ms. Each time this message
			// is handled, a new task is scheduled on the same timer, and mTimerTask points only at
			// the latest one.
			case DRAW_ECG_WAVE:
				if (isFinishing()) {
					return;
				}
				progressDialog.dismiss();
				clearCache();
				mTimerTask = new MyTimeTask();
				mTimer.schedule(mTimerTask, 4, 26); // 进入循环模式
				isRestartDraw = true;
				break;

			// msg.obj is the text shown. The dialog is shown only if it is not already visible.
			case SHOW_PROGRESS_DIALOG:
				if (isFinishing()) {
					return;
				}
				if (progressDialog != null) {
					String strMsg = (String) msg.obj;
					progressDialog.setMessage(strMsg);
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
				}

				break;

			// Stops the looping lead-off sound started in BODY_LEAD_STATE_OFF and forgets its
			// stream id.
			case DRAW_BODY_LEAD_START:// 停止导联脱落提示音
				if (playBodyLeadOff_ID != -1) {
					sndPool.stop(playBodyLeadOff_ID);
					playBodyLeadOff_ID = -1;
				}
				break;

			// Arrives 2000 ms after the leads came back on. It acts only if at least 1950 ms have
			// passed since bodyLeadStateStart, so a stale message soon after a newer reconnect
			// does nothing. It then resets analysis and saving, and clears bodyLeadState_GREEN to
			// bring back the wave.
			case DRAW_BODY_LEAD_STATE:// 导联贴好后重新开始测量
				if (System.currentTimeMillis() - bodyLeadStateStart >= 1950) {
					initAnalyse();
					baseLineState = -1;
					isDrawECGWave = false;
					bodyLeadState_GREEN = false;
					isRestartDraw = true;
					initSaveData();
					saveLongDateInit();
					clearCache();
					sndPool.play(soundPoolId[2], 1, 1, 1, 0, 1f);
				}
				break;

			// Ends a speed-change pause by letting drawing resume.
			case SWITCH_SPEED_DRAW_WAVE:
				if (isFinishing()) {
					return;
				}
				progressDialog.dismiss();

				isDrawECGWave = false;
				break;

			// If the current chunk holds samples, they are handed off first. Saving then stops and
			// waits for the baseline again. The lead-off sound is played with loop -1, and its
			// stream id is kept so DRAW_BODY_LEAD_START can stop it.
			case BODY_LEAD_STATE_OFF:// 导联脱落
				timeStarTV.setText("");
				if(buf0 != null && buf0.size() > 0)
				{
					saveOtherData();
				}
				isFileSave = false;
				baseLineState = -1;
				if (pop != null && pop.isShowing()) {
					pop.dismiss();
				}
				playBodyLeadOff_ID = sndPool.play(soundPoolId[1], 1, 1, 1, -1,
						1f);
				break;
			// Stops the timer entirely, so no more drawing happens. msg.obj is the error text
			// shown in the finish dialog.
			case BT_CONNECT_DEVICE_ERROR:
				isDrawECGWave = false;
				if (isFinishing()) {
					return;
				}
				if (mTimer != null) {
					mTimer.cancel();
				}
				String str = (String) msg.obj;
				finishDialog(str);
				break;

			// msg.obj is an Integer rate. Zero or negative values show dashes.
			case HEART_NUM:// 心率
				int hr = (Integer) msg.obj;

				if (hr > 0) {
					hrTV.setText(String.valueOf(hr));
				} else {
					hrTV.setText("---");
				}
				break;

			case DRAW_BODY_LEAD_READ_STATE:// 绘制默认背景图
				drawBodyLeadReadState();
				break;

			// The callbacks set timeSecondCount = saveCount / 500 before posting this. Style 4
			// rolls 60 seconds into a minute and 60 minutes into an hour. Style 0 shows seconds
			// only, and other styles show minutes and seconds; for example, second 60 becomes
			// minute +1 and second 0.
			case SAVE_PDF_XML_TIME_COUNT:// 保存时间叠加
				if (ECG_TEST_STYLE == 4) {
					if (timeSecondCount == 60) {
						timeMinuteCount++;
						timeSecondCount = 0;
					}
					if (timeMinuteCount == 60) {
						timeMinuteCount = 0;
						timeHourCount++;
					}
					timeStarTV.setText(timeHourCount + "时 " + timeMinuteCount
							+ "分 " + timeSecondCount + "秒");
				} else {
					if (ECG_TEST_STYLE == 0) {
						timeStarTV.setText(String.valueOf(timeSecondCount) + "秒");
					} else {
						if (timeSecondCount == 60) {
							timeMinuteCount++;
							timeSecondCount = 0;
						}
						timeStarTV.setText(timeMinuteCount + "分 " + timeSecondCount + "秒");
					}
				}
				break;

			// For styles 1 to 4, it records the chunk count in the DAO row. The test ends when the
			// style's total is reached: 1440 chunks of 60 s is 24 hours, 5 is five minutes, and 30
			// is thirty minutes. Style 1 ends after its first chunk. For style 0, msg.obj is a
			// file name: text marking failure shows an upload error, otherwise the report screen
			// opens.
			case SAVE_PDF_XML_FILE:// 保存文件
				if (isFinishing()) {
					return;
				}
				progressDialog.dismiss();
				if (ECG_TEST_STYLE == 4) {
					if (saveFileManualCount == 1440) {
						testOver();
						updateTimeCount();
						finishDialog("24小时测量完毕");
					} else {
						updateTimeCount();
					}
				}
				if (ECG_TEST_STYLE == 1) {
					updateTimeCount();
					finishDialog("时长1分钟心电测量完毕");
				}
				if (ECG_TEST_STYLE == 2) {
					if (saveFileManualCount == 5) {
						updateTimeCount();
						finishDialog("时长5分钟心电测量完毕");
					} else {
						updateTimeCount();
					}
				}
				if (ECG_TEST_STYLE == 3) {
					if (saveFileManualCount == 30) {
						updateTimeCount();
						finishDialog("时长30分钟心电测量完毕");
					} else {
						updateTimeCount();
					}
				}
				if(ECG_TEST_STYLE == 0){
					Intent intent = new Intent(ECGTestActivity.this, ECGReportActivity.class);
					String filename = (String) msg.obj;
					if(filename.contains("失败")){
						finishDialog("上传失败，请检查网络");
						return;
					}else{
						intent.putExtra("filename", filename);
						intent.putExtra("RESULT", 0);
						intent.putExtra("wave_speed", waveSpeed);
						intent.putExtra("wave_gain", waveGain);
						intent.putExtra("wave_display", waveDisplayType);
						startActivity(intent);
						ECGTestActivity.this.finish();
					}
				}
				break;
				
			}

		}
	};
	
	/**
	 * The measured size of the SurfaceView is only known after layout, so the bitmaps and scaled
	 * lead positions are built in a posted Runnable.
	 */
	private void initCanvas(){
		int basic_bodyImgW = 290;
		int basic_bodyImgH = 264;
		// 人体图原始尺寸
		bodyImgW = basic_bodyImgW;
		bodyImgH = basic_bodyImgH;
		sfhWave = sfvWave.getHolder();
		
		//确认图片尺寸
		sfvWave.post(new Runnable() {
		
			@Override
			public void run() {
				screenWidth = sfvWave.getMeasuredWidth();
				screenHeight = sfvWave.getMeasuredHeight();
				
				percentH = ((float) screenHeight / bodyImgH);
				bodyPercentW = percentH * bodyImgW;
				side = ((float) screenWidth - bodyPercentW);
				// Maps each electrode from image pixels to screen pixels. For example, with
				// percentH 2 and side 700, leadX 319 becomes (319-136)*2+350 = 716, and leadY 138
				// becomes 276.
				for (int i = 0; i < 10; i++) {
					leadX[i] = (leadX[i] - 136) * percentH + side / 2;// 按缩放比例换算到屏幕坐标
					leadY[i] = leadY[i] * percentH;
				}
				backMap = Bitmap.createBitmap(screenWidth, screenHeight,
						Bitmap.Config.ARGB_8888);
				waveMap = Bitmap.createBitmap(screenWidth, screenHeight,
						Bitmap.Config.ARGB_8888);
				waveCanvas = new Canvas(waveMap);
				// 设置人体图背景

				bodyLeadMap = BitmapFactory.decodeResource(getResources(),
						R.drawable.body_bg);
				
				// Applies bitmap filtering and anti-aliasing to everything drawn onto waveMap.
				waveCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
				
				// Shows the body diagram 100 ms later, through the Handler, once the bitmaps
				// exist.
				handler.sendEmptyMessageDelayed(DRAW_BODY_LEAD_READ_STATE,
						100);
			}
		});
		// ------------------------------
		mPaint = new Paint();
		// topGridPaint draws every fifth grid line and subGridPaint the lines between. greyPaint
		// draws labels and the calibration pulse, and pacePaint draws pace marks.
		greenPaint = new Paint();
		redPaint = new Paint();
		greyPaint = new Paint();
		
		greenPaint.setColor(Color.GREEN);
		greyPaint.setColor( getResources().getColor(R.color.color_666666) );
		greyPaint.setStrokeWidth(1);
		redPaint.setColor(Color.RED);
		mPaint.setAntiAlias(true); // 消除锯齿
		mPaint.setStrokeWidth(1.5f);
		pacePaint = new Paint();
		pacePaint.setStrokeWidth(1.5f);
		pacePaint.setColor(Color.RED);
		
		subGridPaint = new Paint();
		topGridPaint = new Paint();
		topGridPaint.setColor( getResources().getColor(R.color.ecg_line_cu) );
		topGridPaint.setStrokeWidth(1.5f);
		subGridPaint.setColor( getResources().getColor(R.color.ecg_line_xi) );
	}
	/**
	 * Resets the heart-rate detector, reapplies the four current filter codes and restarts the
	 * baseline judge. It runs at start and on every measurement restart.
	 */
	private void initAnalyse(){
		// 各种算法初始化
		hrDetect.initHr(10485.76f);
		ecgFilter.initFilter( FilterBase, FilterMC, FilterAC, FilterLP );
		ecgFilter.initBaseLineJudge();
	}
	
	/**
	 * Sets up everything in order: popup sizes, bitmaps and paints, decimators, analysis objects
	 * with filter codes from preferences, sounds, the progress dialog, the test style and buffers.
	 * It then picks USB or Bluetooth for the data source.
	 */
	private void initData(){
		int width = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int height = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		view.measure(width, height);
		popLyt.measure(width, height);
		final int pop_width = view.getMeasuredWidth();// 获取布局文件的View
		 // The popup's height comes from popLyt after layout, so pop stays null until this
		 // Runnable has run.
		 popLyt.post(new Runnable() {  
	            @Override  
	            public void run() {  
	                final int pop_height = popLyt.getMeasuredHeight();  
	                pop = new PopupWindow(view, pop_width, pop_height);  
	            }  
	        });
		baseY = new int[12];
		currentX = 30;
		baseX = new int[12];
		eThreadUtils = new ExecutorThreadUtils(handler);
		
		initCanvas();
		// initDeSampleDot indexes sampleDot, so the decimators must exist before waveSpeedChange
		// can run.
		initSampleDot();//必须放到绘制波速前面
		hrDetect = new EcgHRDetect();
		ecgAnalyse = new EcgAnalyse();// 实例化分析库
		ecgAnalyse.Axis = new int[3];
		ecgAnalyse.ecgResult = new int[12];
		ecgFilter = new EcgFilter();
		FilterBase = PreferUtils.getIntance().getFilterBase();
		FilterMC = PreferUtils.getIntance().getFilterMC();
		FilterLP = PreferUtils.getIntance().getFilterLP();
		FilterAC = PreferUtils.getIntance().getFilterAC();
		initFilterTV();
		initAnalyse();
		// Up to 8 streams may play at once. Indices 0 to 3 of soundPoolId hold the beat, lead-off,
		// ready and start prompt sounds.
		sndPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
		try {
			soundPoolId[0] = sndPool.load(getResources().getAssets()
					.openFd("sounds/heart_beep.ogg"), 1);// 心跳声音
			soundPoolId[1] = sndPool.load(getResources().getAssets()
					.openFd("sounds/lead_off.ogg"), 1);// 导联脱落
			soundPoolId[2] = sndPool.load(getResources().getAssets()
					.openFd("sounds/start_ad.ogg"), 1);// 导联贴好音频
			soundPoolId[3] = sndPool.load(getResources().getAssets()
					.openFd("sounds/click_start.ogg"), 1);// 请点击开始按键
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Only created here. Drawing begins when DRAW_ECG_WAVE schedules a task.
		mTimer = new Timer();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在连接蓝牙设备");
		WindowManager.LayoutParams params = progressDialog.getWindow()
				.getAttributes();
		progressDialog.getWindow().setGravity(Gravity.TOP);
		// Places the progress dialog 60 pixels below the top of the screen.
		params.y = 60;
		progressDialog.getWindow().setAttributes(params);
		progressDialog.setCancelable(false);
		waveDisplayType = PreferUtils.getIntance().getDisplayStyle();
		timeStarTV.setVisibility(View.VISIBLE);
		////////////////////////////////////////////////////////////////////////////////////////
		ECG_TEST_STYLE = PreferUtils.getIntance().getSaveFileStyle();

		// The label defaults to ten seconds and is overwritten for styles 1 to 4. Those styles
		// need the queue of SaveFileManualThread for their chunks, while style 0 saves through the
		// executor utility.
		testStyleTV.setText("10秒钟");
		if(ECG_TEST_STYLE != 0){
			saveFileManualThread = new SaveFileManualThread(this, handler);
			saveFileManualThread.start();
		}
		if (ECG_TEST_STYLE == 1) {
			testStyleTV.setText("1 分钟");
		}
		if (ECG_TEST_STYLE == 2) {
			testStyleTV.setText("5 分钟");
		}
		if (ECG_TEST_STYLE == 3) {
			testStyleTV.setText("30分钟");
		}
		if (ECG_TEST_STYLE == 4) {
			testStyleTV.setText("24小时");
		}
		
		 // The lists must exist before initSaveData, because for styles 1 to 4 it clears them
		 // through clearManualBuffer.
		 buf0 = new ArrayList<Integer>();
		 buf1 = new ArrayList<Integer>();
		 buf2 = new ArrayList<Integer>();
		 buf3 = new ArrayList<Integer>();
		 buf4 = new ArrayList<Integer>();
		 buf5 = new ArrayList<Integer>();
		 buf6 = new ArrayList<Integer>();
		 buf7 = new ArrayList<Integer>();
		 buf8 = new ArrayList<Integer>();
		 buf9 = new ArrayList<Integer>();
		 buf10= new ArrayList<Integer>();
		 buf11= new ArrayList<Integer>();
		initSaveData();
		
		////////////////////////////////////////////////////////////////////////////////////////
		// 连接的蓝牙先判断是否为USB线连接，
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		// With exactly one USB device that already has permission, USB is used when the vendor or
		// product id matches one of the listed values, and Bluetooth otherwise. Without
		// permission, the choice is deferred to mUsbReceiver. With zero or several USB devices,
		// Bluetooth is used.
		mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
		HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
		Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
		if (deviceList.size() == 1) {
			targetUsbDevice = deviceIterator.next();

			if (mUsbManager.hasPermission(targetUsbDevice)) {
				int vid = targetUsbDevice.getVendorId();
				int pid = targetUsbDevice.getProductId();
				// 蓝牙设备和USB线同时连接，走USB线
				if ((vid == 4292) || (pid == 60001) || (pid == 60000)) {
					connectUSB();
				} else {
					connectBlueTooth();
				}
			}else{
				IntentFilter mIntentFilter = new IntentFilter(
						ACTION_USB_PERMISSION);
				mIntentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
				mIntentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
				// The receiver is registered only in this branch. It handles both the permission
				// answer and a later detach.
				registerReceiver(mUsbReceiver, mIntentFilter, Context.RECEIVER_EXPORTED);
				PendingIntent mPermissionIntent = PendingIntent.getBroadcast(
						ECGTestActivity.this, 0, new Intent(ACTION_USB_PERMISSION),
						PendingIntent.FLAG_IMMUTABLE);
				mUsbManager.requestPermission(targetUsbDevice, mPermissionIntent);// 该代码执行后，系统弹出一个对话框，
				// 是否允许
				
			}
		} else {
			connectBlueTooth();
		}
		MyService_RunFlag = true;
	}

	/**
	 * Every popup button first closes the popup. Filter and show do nothing in style 4, so a
	 * 24-hour recording keeps its settings. Start works only in style 0 with all leads on. It sets
	 * baseLineState to 0, so saving begins at once, and restarts the ten-second window.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ecgtest_popuwlyt) {
			initTestPopWin();
		} else if (v.getId() == R.id.popu_et_open) {
			if (pop != null && pop.isShowing()) {
				pop.dismiss();
			}
		} else if (v.getId() == R.id.popu_et_speed) {
			if (pop != null && pop.isShowing()) {
				pop.dismiss();
			}
			waveSpeedChange();
		} else if (v.getId() == R.id.popu_et_gain) {
			if (pop != null && pop.isShowing()) {
				pop.dismiss();
			}
			waveGainChange();
		} else if (v.getId() == R.id.popu_et_sound) {
			if (pop != null && pop.isShowing()) {
				pop.dismiss();
			}
			soundOpen = !soundOpen;
		} else if (v.getId() == R.id.popu_et_filter) {
			if (pop != null && pop.isShowing()) {
				pop.dismiss();
			}
			if (ECG_TEST_STYLE == 4) {
				return;
			}
			// Pauses drawing and saving while the filter dialog is open. The dialog's OK button
			// resumes both.
			isDrawECGWave = true;
			isFileSave = false;
			showFilterDialog();
		} else if (v.getId() == R.id.popu_et_show) {
			if (pop != null && pop.isShowing()) {
				pop.dismiss();
			}
			if (ECG_TEST_STYLE == 4) {
				return;
			}
			isDrawECGWave = true;
			currentX = 30;
			// Toggles only between the two-column and one-column layouts. New per-lead start flags
			// and isRestartDraw make MyTimeTask redraw the grid with the new baselines.
			waveDisplayType = (waveDisplayType + 1) % 2;// 切换显示模式
			PreferUtils.getIntance().setDisplayStyle(waveDisplayType);
			isFirstDrawWave = new boolean[] { false, false, false, false,
					false, false, false, false, false, false, false, false };
			isRestartDraw = true;
			isDrawECGWave = false;
		} else if (v.getId() == R.id.popu_et_start) {
			if (pop != null && pop.isShowing()) {
				pop.dismiss();
			}
			if (bodyLeadState) {
				ToastUtil.showShort(ECGTestActivity.this, "导联脱落");
				return;
			}
			if (ECG_TEST_STYLE != 0) {
				return;
			}
			// Skips the baseline wait, so the next frames count toward the 5000-frame report.
			baseLineState = 0;
			initSaveData();
		}
	}

	/**
	 * Stops whichever data sources were created and cancels the latest timer task. The Timer
	 * itself is left alive. It also resets the lead-on counter, so a reconnect is needed before
	 * the wave reappears.
	 */
	private void stopDataSource() {
		if (btConnThread != null) {
			btConnThread.stopBlueTooth();
		}
		if (usbSerialThread != null) {
			usbSerialThread.stopSerial();
		}
		if(bleConnThread != null)
		{
			bleConnThread.stopBleData();
		}
		if (mTimerTask != null)
			mTimerTask.cancel();

		bodyLeadState_GREEN_First = 0;
	}

	// 设置波形放大倍数
	private void waveGainChange() {
		// Cycles 2 to 4 to 1 to 2. For example, 2*2 = 4 is kept and labelled 5, then 4*2 = 8
		// exceeds 4 and becomes 1, labelled 20. The grid is redrawn because its calibration pulse
		// height depends on the gain.
		waveGain *= 2;
		if (waveGain > 4) {
			waveGain = 1;
		}
		if (waveGain == 1) {
			gainTV.setText("20");
		} else if (waveGain == 2) {
			gainTV.setText("10");
		} else {
			gainTV.setText("5");
		}
		isRestartDraw = true; // 从新开始绘制背景
		currentX = 30;
	}

	// 设置波形显示速度
	private void waveSpeedChange() {
		// Cycles waveSpeed through 0, 1 and 2. The base point density is 125 on small screens and
		// 248 on large ones; it is halved for 12.5 and doubled for 50. For example, a large screen
		// at 50 gets 496. Drawing is paused during the change, and the grid is redrawn with the
		// cursor at 30.
		isDrawECGWave = true;
		waveSpeed += 1;
		waveSpeed %= 3;
		int waveSpeedS = 125;
		if (screenSize == 1) {
			waveSpeedS = 100 + 25;
		} else if (screenSize == 2) {
			waveSpeedS = 199 + 49;
		}
		if (waveSpeed == 0) {
			speedTV.setText("25");
		} else if (waveSpeed == 1) {
			speedTV.setText("12.5");
			waveSpeedS = waveSpeedS / 2;
		} else {
			speedTV.setText("50");
			waveSpeedS = waveSpeedS * 2;
		}
		initDeSampleDot(waveSpeedS);
		currentX = 30;
		isRestartDraw = true;// 更新绘制背景
		isDrawECGWave = false;
	}

	/**
	 * Uses the first driver the prober finds and that driver's first port. A missing driver,
	 * connection or port falls back to Bluetooth instead of failing.
	 */
	private void connectUSB() {
		UsbSerialProber prober = UsbSerialProber.getDefaultProber();
		List<UsbSerialDriver> drivers = prober.findAllDrivers(mUsbManager);
		UsbSerialDriver driver = drivers.isEmpty() ? null : drivers.get(0);
		if (driver == null) {
			connectBlueTooth();
			return;
		}
		UsbDeviceConnection connection = mUsbManager
				.openDevice(driver.getDevice());
		if (connection == null) {
			connectBlueTooth();
			return;
		}

		UsbSerialPort port = (UsbSerialPort) driver.getPorts().get(0);
		if (port == null) {
			connectBlueTooth();
			return;
		}

		usbSerialThread = new UsbSerialThread(connection, port, handler, this);
		usbSerialThread.start();

	}

	/**
	 * A disabled adapter ends the screen with a dialog. If the preference reports a non-classic
	 * type, BLE is used; otherwise the bonded classic devices are searched.
	 */
	private void connectBlueTooth() {
		if (isFinishing()) {
			return;
		}

		if (!mBtAdapter.isEnabled()) {
			// 请您先打开蓝牙
			finishDialog("请您先打开蓝牙！");
			return;
		}
		// A device bound over BLE is measured through BleConnectThread, which finds it by its scan.
		if (!PreferUtils.getIntance().getDeviceBluetoothType()) {
			bleConnThread = new BleConnectThread(this, handler, this);
			bleConnThread.start();
			return;
		}
		searchStandardBlueTooth();

	}
	
	/** 
	 * 扫描经典蓝牙设备
	 */
	private void searchStandardBlueTooth() {
		// Picks the first bonded device whose name matches one of two fixed names. If none
		// matches, it asks the user to pair and closes. A match records the classic type in
		// preferences and starts the stream thread with this activity as listener.
		if (isFinishing()) {
			return;
		}
		BluetoothDevice alxDevice = null;
		Set<BluetoothDevice> devices = mBtAdapter.getBondedDevices();
		for (BluetoothDevice device : devices) {
			String name = device.getName();
			if ("ALX SPP".equals(name) || "WWKECG".equals(name)) {
				alxDevice = device;
				break;
			}
		}
		if (alxDevice == null) {
			Toast.makeText(this, "请先在设置中配对心电仪", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		PreferUtils.getIntance().setDeviceBluetoothType(true);
		btConnThread = new BTConnectStreamThread(alxDevice,
				1, handler, this);
		btConnThread.start();
		MyService_RunFlag = true;
		
	}

	

	/**
	 * Back hands off any partial chunk, stops the data sources and finishes. The key is still
	 * passed on to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.e("TAG", "onKeyDown");
			if (buf0 != null && buf0.size() > 0) {
				saveOtherData();
			}
			stopDataSource();
			Log.e("TAG", "onKeyDown finish 1");
			finish();
			Log.e("TAG", "onKeyDown finish 2");
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Once a connection has started, returning to the foreground resumes drawing and frame
	 * queueing. onPause pauses them.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (MyService_RunFlag) {
			isDrawECGWave = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (MyService_RunFlag) {
			isDrawECGWave = true;
		}
	}

	/**
	 * Leaving the screen ends the test: sources stop, the lead-off sound stops, the sounds are
	 * released and the activity finishes.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		try {
			stopDataSource();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (sndPool != null) {
				sndPool.stop(playBodyLeadOff_ID);
				for (int i = 0; i < soundPoolId.length; i++) {
					sndPool.unload(soundPoolId[i]);
				}
				sndPool.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
	}

	/**
	 * Stops the sources again and frees the sound pool. It also recycles the three bitmaps so
	 * their memory is returned.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopDataSource();
		try {
			if (sndPool != null) {
				for (int i = 0; i < soundPoolId.length; i++) {
					sndPool.unload(soundPoolId[i]);
				}
				sndPool.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (backMap != null && !backMap.isRecycled()) {
				backMap.recycle();
				backMap = null;
			}
			if (waveMap != null && !waveMap.isRecycled()) {
				waveMap.recycle();
				waveMap = null;
			}
			if (bodyLeadMap != null && !bodyLeadMap.isRecycled()) {
				bodyLeadMap.recycle();
				bodyLeadMap = null;
			}
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws one batch, then moves the cursor right by the points drawn. In two-column mode it
	 * wraps at half the width, because the right column is drawn at offset baseX[6]; for example,
	 * at width 1280 it wraps at 640. In other modes it wraps at the full width.
	 */
	private void SimpleDraw(List<int[]> bufferList) {

		DrawEcgWave(bufferList);
		if (waveDisplayType == 0) {
			currentX += stepCount;
			if (currentX >= (screenWidth / 2)) {
				currentX = 30;// 回到起点，重新开始绘图
			}
		} else {
			currentX += stepCount;
			if (currentX >= (screenWidth)) {
				currentX = 30;// 回到起点，重新开始绘图
			}
		}
	}

	/**
	 * The trace uses the init colour until the baseline is judged stable, then blue.
	 */
	private void DrawEcgWave(List<int[]> bufferList) {
		if (baseLineState == -1) {
			mPaint.setColor(getResources().getColor(R.color.ecg_line_init));
		} else {
			mPaint.setColor(Color.BLUE);
		}

		// getEcgData turns the frame list into per-lead lists. Each lead's decimator then yields
		// the points for this pass. Nothing is drawn when the decimator yields nothing, and
		// stepCount becomes 0 so the cursor stays put.
		Rect src; // 要复制的区域
		// 修改Rect对应的xy坐标值即可随意绘画出自己想要的区域
		List<int[]> ecgDatas = StringUtil.getEcgData(bufferList);

		if ( waveDisplayType == 2 )
		{
			dot13 = sampleDot[12].SnapshotSample( ecgDatas.get( waveSingleDisplay_Switch ) );
			if (dot13 == null || dot13.isEmpty())
			{
				stepCount = 0;
				return;
			}
			stepCount = dot13.size();
		
		}
		else
		{

			// 需要调试确定此处线程安全性
			dot0 = sampleDot[0].SnapshotSample( ecgDatas.get( 0 ) );
			// All twelve leads are decimated the same way. dot0's size sets stepCount, and the
			// drawing loop indexes the other lists by the same position.
			dot1 = sampleDot[1].SnapshotSample( ecgDatas.get( 1 ) );
			dot2 = sampleDot[2].SnapshotSample( ecgDatas.get( 2 ) );
			dot3 = sampleDot[3].SnapshotSample( ecgDatas.get( 3 ) );
			dot4 = sampleDot[4].SnapshotSample( ecgDatas.get( 4 ) );
			dot5 = sampleDot[5].SnapshotSample( ecgDatas.get( 5 ) );
			dot6 = sampleDot[6].SnapshotSample( ecgDatas.get( 6 ) );
			dot7 = sampleDot[7].SnapshotSample( ecgDatas.get( 7 ) );
			dot8 = sampleDot[8].SnapshotSample( ecgDatas.get( 8 ) );
			dot9 = sampleDot[9].SnapshotSample( ecgDatas.get( 9 ) );
			dot10 = sampleDot[10].SnapshotSample( ecgDatas.get( 10 ) );
			dot11 = sampleDot[11].SnapshotSample( ecgDatas.get( 11 ) );

			if (dot0 == null || dot0.isEmpty()) {
				stepCount = 0;
				return;
			}
			stepCount = dot0.size();
		}

		if (stepCount > 0) {

			// Erases the strip ahead of the cursor by copying the grid from backMap. At the start
			// the strip begins at x 30; otherwise it begins MARGIN pixels later. For example,
			// currentX 100 and stepCount 12 erase x 104 to 136.
			Rect rect = new Rect();
			
			if ( currentX == 30 )
			{
				rect.set( currentX, 0, currentX + MARGIN + stepCount+24, screenHeight );
				waveCanvas.drawBitmap( backMap, rect, rect, null );
			}
			else
			{
				rect.set( currentX + MARGIN, 0, currentX + MARGIN + stepCount+20, screenHeight );
				waveCanvas.drawBitmap( backMap, rect, rect, null );
			}
			

			// In two-column mode, the same strip is also erased in the right column, shifted by
			// baseX[6].
			if ( waveDisplayType == 0 )
			{
				if (currentX == 30)
				{
					src = new Rect(currentX + baseX[6], 0, currentX + MARGIN + baseX[6] + stepCount+24, screenHeight);// +24
					waveCanvas.drawBitmap(backMap, src, src, null);
				}
				else
				{
					src = new Rect(currentX + MARGIN + baseX[6], 0, currentX + MARGIN + baseX[6] + stepCount+20, screenHeight);// +20
					waveCanvas.drawBitmap(backMap, src, src, null);
				}
			}

		}
		
		// The single lead is drawn with lead 5's baseline and last-y slot.
		if ( waveDisplayType == 2 )
		{
			for (int i = 0, k = 0; i < dot13.size(); i++, k++) {
				DrawLeadWave(dot13.get(i), 5, currentX + k);
			}
		}
		else
		{
			for ( int i = 0, k = 0; i < dot0.size(); i++, k++ )
			{
				DrawLeadWave(dot0.get(i), 0, currentX + k);
				DrawLeadWave(dot1.get(i), 1, currentX + k);
				DrawLeadWave(dot2.get(i), 2, currentX + k);
				DrawLeadWave(dot3.get(i), 3, currentX + k);
				DrawLeadWave(dot4.get(i), 4, currentX + k);
				DrawLeadWave(dot5.get(i), 5, currentX + k);
				DrawLeadWave(dot6.get(i), 6, currentX + k);
				DrawLeadWave(dot7.get(i), 7, currentX + k);
				DrawLeadWave(dot8.get(i), 8, currentX + k);
				DrawLeadWave(dot9.get(i), 9, currentX + k);
				DrawLeadWave(dot10.get(i), 10, currentX + k);
				DrawLeadWave(dot11.get(i), 11, currentX + k);
			}
		}
		// Composites the result: white fill, then waveMap, then the lead labels. It only does so
		// when the surface canvas could be locked.
		if (stepCount > 0) {
			canvas = sfhWave.lockCanvas();
			
			if (canvas != null) {
				canvas.drawColor(getResources().getColor(R.color.white));
				canvas.drawBitmap(waveMap, 0, 0, null);
				DrawWaveTag();
				sfhWave.unlockCanvasAndPost(canvas);
			}
		}
	}

	/**
	 * Draws one point of one lead. The sample becomes y = baseY -
	 * sample/(waveGain*105)*screenSize, with integer division first. For example, sample 2100 at
	 * gain 2 on screenSize 2 gives 2100/210 = 10, times 2 = 20 pixels above baseline. The segment
	 * runs from x+4 at the old y to x+5 at the new y.
	 */
	private void DrawLeadWave(int ecgData, int leadIndex, int currentPoint) {
		int currentY = 0;
		final int idx = MARGIN;
		// A pace sample keeps the previous y and draws a 30-pixel red vertical mark there.
		if (isFirstDrawWave[leadIndex]) {
			// 绘制起搏标记
			if (ecgData == paceMaker) {
				currentY = oldY[leadIndex];
				waveCanvas.drawLine(currentPoint + idx + baseX[leadIndex],
						currentY - 15,
						currentPoint + idx + baseX[leadIndex], currentY + 15,
						pacePaint);
			} else {
				currentY = baseY[leadIndex] - ecgData / (waveGain * 105)
				* screenSize;
				waveCanvas.drawLine(currentPoint + idx + baseX[leadIndex],
						oldY[leadIndex], currentPoint + STEP / 2
						+ baseX[leadIndex], currentY, mPaint);
			}
		} else {
			isFirstDrawWave[leadIndex] = true;
			// 起搏点沿用上一点的纵坐标
			if (ecgData == paceMaker) {
				currentY = oldY[leadIndex];
			} else {

				currentY = baseY[leadIndex] - ecgData / (waveGain * 105)
				* screenSize;
			}
		}
		oldY[leadIndex] = currentY;

	}

	/**
	 * Draws the body image scaled to full height and centred, with black on both sides.
	 */
	private void drawBodyLeadReadState() {
		canvas = sfhWave.lockCanvas();
		if (canvas != null) {
			canvas.drawColor(Color.BLACK);
			// 人体图底图
			Rect src = new Rect();
			src.set((int) side / 2, 0, (int) (side / 2 + bodyPercentW),
					screenHeight);// 两侧为空白，中间为体位图
			canvas.drawBitmap(bodyLeadMap, null, src, null);
			sfhWave.unlockCanvasAndPost(canvas);
		}
	}

	/**
	 * Spot radius is 6 pixels, or 12 on large screens. There is one spot per lead-off flag from
	 * the device, and the spot at index 9 is always green.
	 */
	private void drawBodyLeadSpot() {
		int spotWidth = 6 * screenSize;
		redPaint.setAntiAlias(false);
		greenPaint.setAntiAlias(false);
		canvas = sfhWave.lockCanvas();
		if (canvas != null) {
			canvas.drawColor(Color.BLACK);
			// 人体图底图
			Rect src = new Rect();
			src.set((int) side / 2, 0, (int) (side / 2 + bodyPercentW),
					screenHeight);// 两侧为空白，中间为体位图
			canvas.drawBitmap(bodyLeadMap, null, src, null);
			// 导联标记 true 导联off false 正常导联
			for (int i = 0; i < bodyLeaData.length; i++) {
				if (bodyLeaData[i]) {
					canvas.drawCircle(leadX[i], leadY[i], spotWidth, redPaint);
				} else {
					canvas.drawCircle(leadX[i], leadY[i], spotWidth, greenPaint);
				}
			}
			canvas.drawCircle(leadX[9], leadY[9], spotWidth, greenPaint);

			sfhWave.unlockCanvasAndPost(canvas);
		}
	}

	/**
	 * Thirteen decimators are constructed with 500. The first density is 125/(waveSpeed+1) on
	 * small screens and 248/(waveSpeed+1) on large ones.
	 */
	private void initSampleDot() {
		sampleDot = new SampleDotIntNew[13];
		for (int i = 0; i < 13; i++) {
			sampleDot[i] = new SampleDotIntNew(500);
		}
		if (screenSize == 1) {
			initDeSampleDot(125 / (waveSpeed + 1));
		} else {
			initDeSampleDot(248 / (waveSpeed + 1));
		}

	}

	/**
	 * Applies the same density to all thirteen decimators, so leads stay aligned point for point.
	 */
	private void initDeSampleDot(int dens) {
		for (int j = 0; j < 13; j++) {
			sampleDot[j].setDesSampleDot(dens);
		}
	}

	/**
	 * Computes the lead baselines, draws the grid and calibration pulses into backMap, then copies
	 * backMap over waveMap, which erases all trace.
	 */
	private void DrawBackBmp() {

		// 先计算各导联基线位置
		if (waveDisplayType == 0) {
			// Two columns: baseY = (h/12*2)*(row+1) - 50. For example, height 720 gives rows at
			// 70, 190 and so on up to 670. The right column starts at half width plus MARGIN.
			for (int i = 0; i < 12; i++) {
				baseY[i] = (screenHeight / 12 * 2) * ((i % 6) + 1) - 50;
			}
			for (int i = 0; i < 12; i++) {
				if (i < 6) {
					baseX[i] = 0;
				} else {
					baseX[i] = screenWidth / 2 + MARGIN;
				}
			}
		} else {
			for (int i = 0; i < 12; i++) {
				// One column: baseY = (h/12)*(i+1) - 20. For example, height 720 gives 40, 100 and
				// so on up to 700, all at x 0.
				baseY[i] = (screenHeight / 12) * ((i % 12) + 1) - 20;
			}
			for (int i = 0; i < 12; i++) {
				baseX[i] = 0;
			}
		}
		canvas = new Canvas(backMap);
		
		 canvas.drawColor(getResources().getColor(R.color.white));// 白色 
		//绘制栅格
		DrawVerticalLine( 5 * screenSize );
		// Grid pitch is 5 pixels, or 10 on large screens. Each fifth line uses the heavier paint.
		DrawHorizontalLine( 5 * screenSize );
		// 绘制波形增益数值数据标志
		if (waveDisplayType == 0) {
			// One calibration pulse below the third row of each column, or below the sixth lead in
			// one-column mode.
			DrawWaveGain(0, baseY[2] + 20);
			DrawWaveGain(baseX[8], baseY[2] + 20);
		} else {
			DrawWaveGain(0, baseY[5] + 20);
		}
		// 背景直接复制到波形Bitmap
		canvas = new Canvas(waveMap);
		canvas.drawBitmap(backMap, 0, 0, null);
		
	}

	private void DrawWaveGain(int startPointX, int startPointY) {
		// Draws a rectangular pulse of height (20/waveGain)*5*screenSize. For example, gain 2 on a
		// small screen gives 50 pixels, between x+9 and x+19. It draws on whatever canvas field
		// was last set, here the backMap canvas.
		canvas.drawLine(startPointX + MARGIN, startPointY + 5, startPointX + 9,
				startPointY + 5, greyPaint);
		canvas.drawLine(startPointX + 9, startPointY + 5,
				startPointX + 9,
				startPointY + 5 - (20 / waveGain) * 5 * screenSize, greyPaint);
		canvas.drawLine(startPointX + 9, startPointY + 5
				- (20 / waveGain) * 5 * screenSize, startPointX + 19,
				startPointY + 5 - (20 / waveGain) * 5 * screenSize, greyPaint);
		canvas.drawLine(startPointX + 19, startPointY + 5,
				startPointX + 19,
				startPointY + 5 - (20 / waveGain) * 5 * screenSize, greyPaint);
		canvas.drawLine(startPointX + 19, startPointY + 5, startPointX
				+ MARGIN + 20, startPointY + 5, greenPaint);
	}

	private void DrawVerticalLine( int deps )
	{
		int linesTopDownCount = 0;
		// Draws lines across the width every deps pixels down the height. A counter cycling 0 to 4
		// makes the first line and every fifth one major.
		for ( int u = 0; u <= screenHeight; u += deps )
		{
			if ( linesTopDownCount == 0 )
				canvas.drawLine( MARGIN, u + MARGIN, screenWidth + deps, u + MARGIN, topGridPaint );
			else
				canvas.drawLine( MARGIN, u + MARGIN, screenWidth + deps, u + MARGIN, subGridPaint );

			linesTopDownCount++;
			
			if ( linesTopDownCount >= 5 )
				linesTopDownCount = 0;
		}
	}

	private void DrawHorizontalLine( int deps )
	{
		int linesLeftRightCount = 0;
		// Draws lines down the height every deps pixels across the width, with the same
		// every-fifth major pattern.
		for ( int j = 0; j <= screenWidth; j += deps )
		{
			if ( linesLeftRightCount == 0 )
				canvas.drawLine( j + MARGIN, MARGIN, j + MARGIN, screenHeight + deps, topGridPaint );
			else
				canvas.drawLine( j + MARGIN, MARGIN, j + MARGIN, screenWidth + deps, subGridPaint );

			linesLeftRightCount++;
			if ( linesLeftRightCount >= 5 )
				linesLeftRightCount = 0;
		}
	}

	private void DrawWaveTag(){
		// Draws each label 22 pixels above its baseline in two-column mode and 5 pixels otherwise.
		// It relies on DrawEcgWave having set the canvas field to the locked surface canvas.
		greyPaint.setTextSize(18);
		int temp = 5;
		if(waveDisplayType == 0){
			temp = 22;
		}
		if(waveDisplayType == 2){
			canvas.drawText( leadName[waveSingleDisplay_Switch],
					baseX[3] + 10, baseY[3] - temp, greyPaint );
		}else{
			for (int i = 0; i < 12; i++) {
				canvas.drawText(leadName[i], baseX[i] + 10, baseY[i] - temp,
						greyPaint);
			}
		}
	}
	/**
	 * 波放大倍数选择、滤波器设置、波速设置、导联方式
	 */
	private void initTestPopWin() {
		// Shows the popup at popLyt's screen position. The popup is focusable, so a touch outside
		// it dismisses it, and dismissing makes the add button visible again.
		int[] location = new int[2];
		popLyt.getLocationOnScreen(location);
		pop.setFocusable(true);// 设置pop是否可以获取焦点
		pop.setBackgroundDrawable(new ColorDrawable(0));// 设置背景颜色
		pop.setAnimationStyle(R.style.mypopwindow_anim_style);// 动画效果
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				pop.dismiss();
				addPopTV.setVisibility(View.VISIBLE);
			}
		});
		pop.showAtLocation(popLyt, Gravity.NO_GRAVITY, location[0], location[1]);

	}

	private void clearSaveCache() {
		// Forces a new baseline judgement before saving resumes, and restarts the chunk frame
		// count.
		baseLineState = -1;
		bufferAuto.clear();
		// A new list, as the last one may still be in the report's map.
		bufferAfter = new ArrayList<int[]>();
		bufferAll.clear();
		saveCount = 0;
	}

	/**
	 * Empties the draw queue under the same lock MyTimeTask uses, and returns the cursor to its
	 * start.
	 */
	private void clearCache() {
		synchronized (ecgDataBuffer) {
			ecgDataBuffer.clear();
		}
		currentX = 30;
	}

	private void saveLongDateInit() {
		// Styles 1 to 4 get a fresh DAO row. Its id is kept in ecg2Device_time and written into
		// every chunk map and by updateTimeCount.
		if (ECG_TEST_STYLE != 0) {
			clearManualBuffer();
			ecg2Device_time = ECGDataLongDao.getECGIntance(PreferUtils.getIntance().getIdCardNo()).saveECGDataByPid(
					ECG_TEST_STYLE);
		}
	}

	private void updateTimeCount() {
		// Writes the chunk count and the heart-rate text currently shown into the row for this
		// recording.
		ECGDataLongDao.getECGIntance(PreferUtils.getIntance().getIdCardNo()).updateECGDataLong(
				ecg2Device_time, saveFileManualCount, hrTV.getText()
				.toString().trim());
	}

	/**
	 * Empties all chunk data: the twelve per-lead lists plus the filtered and raw frame lists.
	 */
	private void clearManualBuffer() {
		buf0 .clear() ;
		buf1 .clear() ;
		buf2 .clear() ;
		buf3 .clear() ;
		buf4 .clear() ;
		buf5 .clear() ;
		buf6 .clear() ;
		buf7 .clear() ;
		buf8 .clear() ;
		buf9 .clear() ;
		buf10.clear();
		buf11.clear();
		bufferAfter.clear();
		bufferAll.clear();
	}

	/**
	 * Ends data intake after the last chunk. It stops the sources, blocks further BLE frames,
	 * stops saving and pauses drawing.
	 */
	private void testOver() {
		stopDataSource();
		bleSaveEnough = true;
		isFileSave = false;
		isDrawECGWave = true;
	}

	@Override
	public void getBleData(int[] ecgData, boolean[] leadOffs, String d2dRollingTime) {
		Log.e("tag", "ble");
		if(bleSaveEnough)
		{
			return;
		}
		// 判断导联脱落
		for (int i = 0; i < leadOffs.length; i++) {
			// One off flag sets lead-off and resets the counter. Flags seen before it had already
			// raised the counter, and the reset discards that. An all-on frame raises the counter
			// once per flag.
			if (leadOffs[i]) {
				bodyLeadState = true;
				isRestartDraw = true;
				bodyLeadState_GREEN_First = 0;
				break;
			} else {
				bodyLeadState = false;
				bodyLeadState_GREEN_First++;
			}
		}
		if (bodyLeadState) {
			if (!bodyLeadStateOff) {
				handler.sendEmptyMessage(BODY_LEAD_STATE_OFF);
				handler.removeMessages(DRAW_BODY_LEAD_STATE);
				bodyLeadStateOff = true;
			}
			// Keeps the flags for the body diagram. It drops queued drawing and unsaved report
			// data, so frames around the lead-off are neither drawn nor saved.
			bodyLeaData = Arrays.copyOf(leadOffs, leadOffs.length);
			clearCache();
			clearSaveCache();
			return;
		} else {
			// Runs on the frame where the counter equals exactly 10; with ten flags, that is the
			// first all-on frame. It plays nothing itself; it posts the stop-sound message and
			// schedules the restart 2000 ms later.
			if (bodyLeadState_GREEN_First == 10) {
				bodyLeadStateOff = false;
				bodyLeadStateStart = System.currentTimeMillis();
				isDrawECGWave = true;
				bodyLeadState_GREEN = true;
				Log.e("TAG", "导联连接成功");
				handler.sendEmptyMessage(DRAW_BODY_LEAD_START);
				bodyLeaData = Arrays.copyOf(leadOffs, leadOffs.length);
				handler.sendEmptyMessageDelayed(DRAW_BODY_LEAD_STATE, 2000);
				return;
			}
			// 溢出变成负值
			if (bodyLeadState_GREEN_First > 50000) {
				// Resets a long run of lead-on frames to 30, keeping the int far from overflow and
				// away from 10.
				bodyLeadState_GREEN_First = 30;
			}
		}

		ecgFilter.filter(ecgData, 1, 12);
		if (baseLineState == -1) {
			// Only the first result after a reset is kept. A later unstable reading does not stop
			// saving.
			baseLineState = ecgFilter.isBaseLineStable(ecgData, 1, 12);
		}

		// A positive result plays the beat sound (when enabled) and is posted as the displayed
		// heart rate.
		int hrm = hrDetect.hrDetect(ecgData, 1, 12);
		if (hrm > 0) {
			try {

				if (soundOpen) {
					sndPool.play(soundPoolId[0], 1, 1, 1, 0, 1f);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 传递参数
			Message msg = handler.obtainMessage(HEART_NUM);
			msg.obj = hrm;
			handler.sendMessage(msg);
		}

		// Style 0 keeps whole frames, and other styles split each frame into the twelve lead
		// lists. Every 500 saved frames posts a time update; for example, frame 1500 shows 3
		// seconds.
		if (isFileSave && baseLineState == 0) {
			if (ECG_TEST_STYLE == 0) {
				bufferAuto.add(ecgData);

			} else {
				
				buf0      .add( ecgData[0]  );
				buf1      .add( ecgData[1]  );
				buf2      .add( ecgData[2]  );
				buf3      .add( ecgData[3]  );
				buf4      .add( ecgData[4]  );
				buf5      .add( ecgData[5]  );
				buf6      .add( ecgData[6]  );
				buf7      .add( ecgData[7]  );
				buf8      .add( ecgData[8]  );
				buf9      .add( ecgData[9]  );
				buf10     .add( ecgData[10] );
				buf11     .add( ecgData[11] );
				
			}
			// 时间的叠加
			saveCount = saveCount + 1;
			if (saveCount % 500 == 0) {
				timeSecondCount = (int) (saveCount / 500);
				handler.sendEmptyMessage(SAVE_PDF_XML_TIME_COUNT);
			}
			// At 5000 frames, style 0 stops intake and hands the report data to a background task.
			// At 30000 frames, styles 1 to 4 close a 60-second chunk.
			if (saveCount == saveFileTotalCount) {
				if (ECG_TEST_STYLE == 0) {
                    testOver();

					Map<String, Object> map = new HashMap<String, Object>();
					map.put("Gain", gainTV.getText().toString());
					map.put("Speed", speedTV.getText().toString());
					map.put("FilterBase",filter2TV.getText().toString());
					map.put("FilterMC",filter3TV.getText().toString());
					map.put("FilterAC",filter1TV.getText().toString());
					map.put("FilterLP",filter4TV.getText().toString());
					map.put("waveGain",waveGain);//当前放大倍数
					map.put("waveSpeed",waveSpeed);//当前波速信息
					map.put("waveSingleDisplay_Switch", waveSingleDisplay_Switch);
					map.put("ecgDataBuffer", bufferAuto);
					map.put("filterOffset", ecgFilter.GetFilterOffset());// 基线零点
					map.put("paceBuffer", paceRecBuffer);// 起搏数据
			        eThreadUtils.startAutoTask(map);//后台保存数据并生成PDF文件

				} else {
					Log.e("TAG", "buf0的size："+buf0.size());
					// Copies each list into an array, so the lists can be cleared straight after
					// handing the map off.
					Integer[] d0 = new Integer[buf0.size()];
					buf0 .toArray(d0);
					Integer[] d1 = new Integer[buf1.size()];
					buf1 .toArray(d1);
					Integer[] d2 = new Integer[buf2.size()];
					buf2 .toArray(d2);
					Integer[] d3 = new Integer[buf3.size()];
					buf3 .toArray(d3);
					Integer[] d4 = new Integer[buf4.size()];
					buf4 .toArray(d4);
					Integer[] d5 = new Integer[buf5.size()];
					buf5 .toArray(d5);
					Integer[] d6 = new Integer[buf6.size()];
					buf6 .toArray(d6);
					Integer[] d7 = new Integer[buf7.size()];
					buf7 .toArray(d7);
					Integer[] d8 = new Integer[buf8.size()];
					buf8 .toArray(d8);
					Integer[] d9 = new Integer[buf9.size()];
					buf9 .toArray(d9);
					Integer[] d10 = new Integer[buf10.size()];
					buf10.toArray(d10);
					Integer[] d11 = new Integer[buf11.size()];
					buf11.toArray(d11);
					
					
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("ecgDataBuffer0", d0);
					map.put("ecgDataBuffer1", d1);
					map.put("ecgDataBuffer2", d2);
					map.put("ecgDataBuffer3", d3);
					map.put("ecgDataBuffer4", d4);
					map.put("ecgDataBuffer5", d5);
					map.put("ecgDataBuffer6", d6);
					map.put("ecgDataBuffer7", d7);
					map.put("ecgDataBuffer8", d8);
					map.put("ecgDataBuffer9", d9);
					map.put("ecgDataBuffer10", d10);
					map.put("ecgDataBuffer11", d11);
					map.put("ecg2DeviceData_time", ecg2Device_time);
					map.put("saveFileManualCount", saveFileManualCount);
					map.put("timeSecondCount", timeSecondCount);

					Log.e("TAG", "d0的长度："+d0.length);
					
					 if ( ECG_TEST_STYLE == 1 )
					 {
						// 一分钟一个文件
						testOver();
						// Style 1 stops after its one chunk. Styles 2 to 4 stop when the chunk
						// index being handed off is the last one (4, 29 or 1439, counting from 0).
						// Chunks go to the save thread's queue under its lock.
						map.put("Total", 60);
						eThreadUtils.saveOneMinute(map);
					 } 
						if (ECG_TEST_STYLE == 2) {// 时长五分钟
							if (saveFileManualCount == 4) {
								testOver();
							}
							synchronized (saveFileManualThread.queue) {
								saveFileManualThread.addToQueue(map);
							}
						}
						if (ECG_TEST_STYLE == 3) {// 时长30分钟
							if (saveFileManualCount == 29) {
								testOver();
							}
							synchronized (saveFileManualThread.queue) {
								saveFileManualThread.addToQueue(map);
							}
						}
						if (ECG_TEST_STYLE == 4) {// 时长24小时
							if (saveFileManualCount == 1439) {
								testOver();
							}
							synchronized (saveFileManualThread.queue) {
								saveFileManualThread.addToQueue(map);
							}
						}
						// Starts the next chunk from zero and counts the one just handed off.
						clearManualBuffer();
					saveCount = 0;
					saveFileManualCount++;
				}
			}
		}
		// Frames collect in bufferList and move into the shared queue 16 at a time. The count
		// reaches 16, passes the check against 15, and all 16 move under the queue's lock.
		if (isDrawECGWave) {
			return;
		}
		bufferList.add(ecgData);
		callData_count++;
		if (callData_count > 15) {
			synchronized (ecgDataBuffer) {
				ecgDataBuffer.addAll(bufferList);// 数据队列
				bufferList.clear();
			}
			callData_count = 0;
		}
	
	}

	/**
	 * Same pipeline as getBleData, with four differences: the reconnect step runs at a count of
	 * exactly 9, the cap resets to 27, there is no bleSaveEnough check, and pace and time data are
	 * kept as well.
	 */
	@Override
	public void GetEcgData(int[] ecgData, int EcgMode, boolean[] leadOffs,
			boolean Pace, int time) {
		// 判断导联脱落
		for (int i = 0; i < leadOffs.length; i++) {
			// One off flag marks lead-off and clears the count. An all-on frame adds one per flag.
			if (leadOffs[i]) {
				bodyLeadState = true;
				isRestartDraw = true;
				bodyLeadState_GREEN_First = 0;
				break;
			} else {
				bodyLeadState = false;
				bodyLeadState_GREEN_First++;
			}
		}
		if (bodyLeadState) {
			if (!bodyLeadStateOff) {
				handler.sendEmptyMessage(BODY_LEAD_STATE_OFF);
				handler.removeMessages(DRAW_BODY_LEAD_STATE);
				bodyLeadStateOff = true;
			}
			bodyLeaData = Arrays.copyOf(leadOffs, leadOffs.length);
			clearCache();
			clearSaveCache();
			return;
		} else {
			// Runs on the frame where the counter is exactly 9. It schedules the restart 2000 ms
			// later and posts the message that stops the lead-off sound.
			if (bodyLeadState_GREEN_First == 9) {
				bodyLeadStateOff = false;
				bodyLeadStateStart = System.currentTimeMillis();
				isDrawECGWave = true;
				bodyLeadState_GREEN = true;
				handler.sendEmptyMessage(DRAW_BODY_LEAD_START);
				bodyLeaData = Arrays.copyOf(leadOffs, leadOffs.length);
				handler.sendEmptyMessageDelayed(DRAW_BODY_LEAD_STATE, 2000);
				return;
			}
			// 溢出变成负值
			if (bodyLeadState_GREEN_First > 50000) {
				bodyLeadState_GREEN_First = 27;
			}
		}
		// Copies the frame before filtering, then appends the time value and a pace flag. For
		// example, a 12-sample frame becomes 14 values: samples in slots 0 to 11, time in 12 and
		// pace in 13.
		int[] d13Recs = new int[ecgData.length + 2];
		System.arraycopy(ecgData, 0, d13Recs, 0, ecgData.length);
		d13Recs[d13Recs.length - 2] = time;
		
			if (Pace) {
				d13Recs[d13Recs.length - 1] = 1;
			} else {
				d13Recs[d13Recs.length - 1] = 0;
			}
			bufferAll.add(d13Recs);// 存储数据
			
		ecgFilter.filter(ecgData, 1, 12);
		if (baseLineState == -1) {
			baseLineState = ecgFilter.isBaseLineStable(ecgData, 1, 12);

		}
		int hrm = hrDetect.hrDetect(ecgData, 1, 12);
		if (hrm > 0) {

			try {
				if (soundOpen) {
					sndPool.play(soundPoolId[0], 1, 1, 1, 0, 1f);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 传递参数
			Message msg = handler.obtainMessage(HEART_NUM);
			msg.obj = hrm;
			handler.sendMessage(msg);

		}

		if (isFileSave == true && baseLineState == 0) {
			if (ECG_TEST_STYLE == 0) {
				bufferAuto.add(ecgData);

			} else {
				
				buf0      .add( ecgData[0]  );
				buf1      .add( ecgData[1]  );
				buf2      .add( ecgData[2]  );
				buf3      .add( ecgData[3]  );
				buf4      .add( ecgData[4]  );
				buf5      .add( ecgData[5]  );
				buf6      .add( ecgData[6]  );
				buf7      .add( ecgData[7]  );
				buf8      .add( ecgData[8]  );
				buf9      .add( ecgData[9]  );
				buf10     .add( ecgData[10] );
				buf11     .add( ecgData[11] );
			}
			// Copy with one extra slot. Style 0 writes the pace flag there; for other styles the
			// slot stays 0.
			int[] newecgData = new int[ecgData.length + 1];
			System.arraycopy(ecgData, 0, newecgData, 0, ecgData.length);
			if (ECG_TEST_STYLE == 0) {
				if (Pace) {
					// saveCount runs from 0 to 4999 in style 0, matching the 5000-slot buffer made
					// by initSaveData.
					paceRecBuffer[saveCount] = 1;
					// 起搏数据
					newecgData[newecgData.length - 1] = 1;
				} else {
					paceRecBuffer[saveCount] = 0;
					// 起搏数据
					newecgData[newecgData.length - 1] = 0;
				}
			}
			bufferAfter.add(newecgData);
			// 时间的叠加
			saveCount = saveCount + 1;
			// Every 500 frames is one displayed second. For example, saveCount 30000 gives 60, and
			// the Handler rolls that into a minute.
			if (saveCount % 500 == 0) {
				timeSecondCount = (int) (saveCount / 500);
				handler.sendEmptyMessage(SAVE_PDF_XML_TIME_COUNT);
			}
			// Chunk end. It works as in getBleData, except that the style 0 report also carries
			// the filtered frames with their pace slot.
			if (saveCount == saveFileTotalCount) {
				if (ECG_TEST_STYLE == 0) {
                    testOver();

					Map<String, Object> map = new HashMap<String, Object>();
					map.put("Speed", speedTV.getText().toString());
					map.put("FilterBase",filter2TV.getText().toString());
					map.put("FilterMC",filter3TV.getText().toString());
					map.put("FilterAC",filter1TV.getText().toString());
					map.put("FilterLP",filter4TV.getText().toString());
					map.put("waveGain",waveGain);//当前放大倍数
					map.put("waveSpeed",waveSpeed);//当前波速信息
					map.put("waveSingleDisplay_Switch", waveSingleDisplay_Switch);
					map.put("ecgDataBuffer", bufferAuto);
					map.put("paceBuffer", paceRecBuffer);// 起搏数据
					map.put("filterOffset", ecgFilter.GetFilterOffset());// 基线零点
					map.put("bufferAfter", bufferAfter);//过滤后数据
			        eThreadUtils.startAutoTask(map);//后台保存数据并生成PDF文件
					
				} else {
					Integer[] d0 = new Integer[buf0.size()];
					buf0 .toArray(d0);
					Integer[] d1 = new Integer[buf1.size()];
					buf1 .toArray(d1);
					Integer[] d2 = new Integer[buf2.size()];
					buf2 .toArray(d2);
					Integer[] d3 = new Integer[buf3.size()];
					buf3 .toArray(d3);
					Integer[] d4 = new Integer[buf4.size()];
					buf4 .toArray(d4);
					Integer[] d5 = new Integer[buf5.size()];
					buf5 .toArray(d5);
					Integer[] d6 = new Integer[buf6.size()];
					buf6 .toArray(d6);
					Integer[] d7 = new Integer[buf7.size()];
					buf7 .toArray(d7);
					Integer[] d8 = new Integer[buf8.size()];
					buf8 .toArray(d8);
					Integer[] d9 = new Integer[buf9.size()];
					buf9 .toArray(d9);
					Integer[] d10 = new Integer[buf10.size()];
					buf10.toArray(d10);
					Integer[] d11 = new Integer[buf11.size()];
					buf11.toArray(d11);
					
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("ecgDataBuffer0", d0);
					map.put("ecgDataBuffer1", d1);
					map.put("ecgDataBuffer2", d2);
					map.put("ecgDataBuffer3", d3);
					map.put("ecgDataBuffer4", d4);
					map.put("ecgDataBuffer5", d5);
					map.put("ecgDataBuffer6", d6);
					map.put("ecgDataBuffer7", d7);
					map.put("ecgDataBuffer8", d8);
					map.put("ecgDataBuffer9", d9);
					map.put("ecgDataBuffer10", d10);
					map.put("ecgDataBuffer11", d11);
					map.put("ecg2DeviceData_time", ecg2Device_time);
					map.put("saveFileManualCount", saveFileManualCount);
					map.put("timeSecondCount", timeSecondCount);
					
					 if ( ECG_TEST_STYLE == 1 )
					 {
						// 一分钟一个文件
						testOver();
						map.put("Total", 60);
						eThreadUtils.saveOneMinute(map);
					 } 
						if (ECG_TEST_STYLE == 2) {// 时长五分钟
							if (saveFileManualCount == 4) {
								testOver();
							}
							synchronized (saveFileManualThread.queue) {
								saveFileManualThread.addToQueue(map);
							}
						}
						if (ECG_TEST_STYLE == 3) {// 时长30分钟
							if (saveFileManualCount == 29) {
								testOver();
							}
							synchronized (saveFileManualThread.queue) {
								saveFileManualThread.addToQueue(map);
							}
						}
						if (ECG_TEST_STYLE == 4) {// 时长24小时
							if (saveFileManualCount == 1439) {
								testOver();
							}
							synchronized (saveFileManualThread.queue) {
								saveFileManualThread.addToQueue(map);
							}
						}
						// Empties the chunk lists before counting the chunk, so the next frames
						// start a new chunk.
						clearManualBuffer();
					
					saveCount = 0;
					saveFileManualCount++;
				}
				
			}
			
		}

		if (isDrawECGWave) {
			return;
		}
		bufferList.add(ecgData);
		callData_count++;
		if (callData_count > 15) {
			synchronized (ecgDataBuffer) {
				ecgDataBuffer.addAll(bufferList);// 数据队列
				bufferList.clear();
			}
			callData_count = 0;
		}
	}

	/**
	 * Runs on the Timer's thread. While any lead is off or a reconnect is pending, it draws the
	 * body diagram. After a restart request, it resets heart rate and redraws the grid. It draws
	 * only when more than 10 frames are queued.
	 */
	class MyTimeTask extends TimerTask {
		@Override
		public void run() {

			// 判断导联脱落状态
			if (bodyLeadState || bodyLeadState_GREEN) {
				// Blacks out the wave bitmap, so the next redraw starts from the grid copied in
				// DrawBackBmp.
				waveCanvas.drawColor(Color.BLACK);
				drawBodyLeadSpot();
				return;
			}
			if (isRestartDraw) {
				hrDetect.initHr(10485.76f);
				DrawBackBmp();
				isRestartDraw = false;
			}
			if (isDrawECGWave) {
				bufferLists.clear();
				return;
			}
			if (ecgDataBuffer.size() > 10) {

				synchronized (ecgDataBuffer) {
					// Moves every queued frame, oldest first, under the same lock the callbacks
					// use to append.
					for (int i = ecgDataBuffer.size() - 1; i >= 0; i--) {
						bufferLists.add(ecgDataBuffer.removeFirst());// 数据读取后，移除LinkList对应数据，防止内存溢出
					}
				}
				
				SimpleDraw(bufferLists);
				bufferLists.clear();
			}
		}
	}
	
	/**
	 * Hands off whatever the current chunk holds. Callers only do this when buf0 has samples,
	 * which happens only in styles 1 to 4. Style 1 passes the seconds recorded so far as its total
	 * instead of 60. Unlike a full chunk, saveCount and saveFileManualCount are left unchanged.
	 */
	private void saveOtherData(){
		Integer[] d0  = new Integer[buf0 .size()];
		buf0 . toArray(d0 );
		Integer[] d1  = new Integer[buf1 .size()];
		buf1 . toArray(d1 );
		Integer[] d2  = new Integer[buf2 .size()];
		buf2 . toArray(d2 );
		Integer[] d3  = new Integer[buf3 .size()];
		buf3 . toArray(d3 );
		Integer[] d4  = new Integer[buf4 .size()];
		buf4 . toArray(d4 );
		Integer[] d5  = new Integer[buf5 .size()];
		buf5 . toArray(d5 );
		Integer[] d6  = new Integer[buf6 .size()];
		buf6 . toArray(d6 );
		Integer[] d7  = new Integer[buf7 .size()];
		buf7 . toArray(d7 );
		Integer[] d8  = new Integer[buf8 .size()];
		buf8 . toArray(d8 );
		Integer[] d9  = new Integer[buf9 .size()];
		buf9 . toArray(d9 );
		Integer[] d10 = new Integer[buf10.size()];
		buf10. toArray(d10);
		Integer[] d11 = new Integer[buf11.size()];//取出数组
		buf11. toArray(d11);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ecgDataBuffer0",d0);
		map.put("ecgDataBuffer1",d1);
		map.put("ecgDataBuffer2",d2);
		map.put("ecgDataBuffer3",d3);
		map.put("ecgDataBuffer4",d4);
		map.put("ecgDataBuffer5",d5);
		map.put("ecgDataBuffer6",d6);
		map.put("ecgDataBuffer7",d7);
		map.put("ecgDataBuffer8",d8);
		map.put("ecgDataBuffer9",d9);
		map.put("ecgDataBuffer10",d10);
		map.put("ecgDataBuffer11",d11);
		map.put("ecg2DeviceData_time", ecg2Device_time);
		map.put("saveFileManualCount", saveFileManualCount);
		map.put("timeSecondCount", timeSecondCount);
		
		 if ( ECG_TEST_STYLE == 1 )
		 {
			// 一分钟一个文件
			map.put("Total", timeSecondCount);
			// Style 1 saves through the executor utility. Styles 2 to 4 queue the map for the save
			// thread, as at a full chunk.
			eThreadUtils.saveOneMinute(map);
		 } 
			if (ECG_TEST_STYLE == 2) {// 时长五分钟
				if (saveFileManualCount == 4) {
					testOver();
				}
				synchronized (saveFileManualThread.queue) {
					saveFileManualThread.addToQueue(map);
				}
			}
			if (ECG_TEST_STYLE == 3) {// 时长30分钟
				if (saveFileManualCount == 29) {
					testOver();
				}
				synchronized (saveFileManualThread.queue) {
					saveFileManualThread.addToQueue(map);
				}
			}
			if (ECG_TEST_STYLE == 4) {// 时长24小时
				if (saveFileManualCount == 1439) {
					testOver();
				}
				synchronized (saveFileManualThread.queue) {
					saveFileManualThread.addToQueue(map);
				}
			}
			clearManualBuffer();
			updateTimeCount();
	}

	/**
	 * Maps stored codes to labels: baseline codes 1 to 4, muscle 11 to 14, mains 21 to 23 and low
	 * pass 31 to 36. An unknown code leaves the label unchanged.
	 */
	private void initFilterTV() {
		if (FilterBase == 2) {
			filter2TV.setText("0.05Hz");
		} else if (FilterBase == 3) {
			filter2TV.setText("0.25Hz");
		} else if (FilterBase == 4) {
			filter2TV.setText("0.50Hz");
		} else if (FilterBase == 1) {
			filter2TV.setText("OFF");
		}
		if (FilterMC == 12) {
			filter3TV.setText("25Hz");
		} else if (FilterMC == 13) {
			filter3TV.setText("35Hz");
		} else if (FilterMC == 14) {
			filter3TV.setText("45Hz");
		} else if (FilterMC == 11) {
			filter3TV.setText("OFF");
		}
		if (FilterAC == 22) {
			filter1TV.setText("50Hz");
		} else if (FilterAC == 23) {
			filter1TV.setText("60Hz");
		} else if (FilterAC == 21) {
			filter1TV.setText("OFF");
		}
		if (FilterLP == 32) {
			filter4TV.setText("75Hz");
		} else if (FilterLP == 33) {
			filter4TV.setText("100Hz");
		} else if (FilterLP == 34) {
			filter4TV.setText("150Hz");
		} else if (FilterLP == 31) {
			filter4TV.setText("OFF");
		} else if (FilterLP == 35) {
			filter4TV.setText("40hz");
		} else if (FilterLP == 36) {
			filter4TV.setText("25Hz");
		}
	}

	private void showFilterDialog() {
		// 要设置的内容
		LayoutInflater inf = getLayoutInflater();
		// Checks the radio button that matches each stored code. Low pass uses its own order: 36,
		// 35, 32, 33, 34, 31 for children 0 to 5.
		View sceneView = inf.inflate(R.layout.current_filter_setting,
				(ViewGroup) findViewById(R.id.current_filter_dialog));

		hp_group = (RadioGroup) sceneView.findViewById(R.id.hp_group);
		mc_group = (RadioGroup) sceneView.findViewById(R.id.mc_group);
		ac_group = (RadioGroup) sceneView.findViewById(R.id.ac_group);
		lp_group = (RadioGroup) sceneView.findViewById(R.id.lp_group);
		if (FilterBase == 2) {
			RadioButton radio = (RadioButton) hp_group.getChildAt(0);
			radio.setChecked(true);
		} else if (FilterBase == 3) {
			RadioButton radio = (RadioButton) hp_group.getChildAt(1);
			radio.setChecked(true);
		} else if (FilterBase == 4) {
			RadioButton radio = (RadioButton) hp_group.getChildAt(2);
			radio.setChecked(true);
		} else if (FilterBase == 1) {
			RadioButton radio = (RadioButton) hp_group.getChildAt(3);
			radio.setChecked(true);
		}
		if (FilterMC == 12) {
			RadioButton radio = (RadioButton) mc_group.getChildAt(0);
			radio.setChecked(true);
		} else if (FilterMC == 13) {
			RadioButton radio = (RadioButton) mc_group.getChildAt(1);
			radio.setChecked(true);
		} else if (FilterMC == 14) {
			RadioButton radio = (RadioButton) mc_group.getChildAt(2);
			radio.setChecked(true);
		} else if (FilterMC == 11) {
			RadioButton radio = (RadioButton) mc_group.getChildAt(3);
			radio.setChecked(true);
		}
		if (FilterAC == 22) {
			RadioButton radio = (RadioButton) ac_group.getChildAt(0);
			radio.setChecked(true);
		} else if (FilterAC == 23) {
			RadioButton radio = (RadioButton) ac_group.getChildAt(1);
			radio.setChecked(true);
		} else if (FilterAC == 21) {
			RadioButton radio = (RadioButton) ac_group.getChildAt(2);
			radio.setChecked(true);
		}
		if (FilterLP == 36) {
			RadioButton radio = (RadioButton) lp_group.getChildAt(0);
			radio.setChecked(true);
		} else if (FilterLP == 35) {
			RadioButton radio = (RadioButton) lp_group.getChildAt(1);
			radio.setChecked(true);
		} else if (FilterLP == 32) {
			RadioButton radio = (RadioButton) lp_group.getChildAt(2);
			radio.setChecked(true);
		} else if (FilterLP == 33) {
			RadioButton radio = (RadioButton) lp_group.getChildAt(3);
			radio.setChecked(true);
		} else if (FilterLP == 34) {
			RadioButton radio = (RadioButton) lp_group.getChildAt(4);
			radio.setChecked(true);
		} else if (FilterLP == 31) {
			RadioButton radio = (RadioButton) lp_group.getChildAt(5);
			radio.setChecked(true);
		}
		// The dialog cannot be cancelled, so OK is the only way out. That matters because the
		// caller paused drawing and saving before showing it.
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle("滤波设置").setIcon(android.R.drawable.btn_star)
				.setView(sceneView);
		ad.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Each group's checked id is mapped back to its code and label and stored in
				// preferences. An unmatched id leaves the previous code in place.
				if (R.id.hp_005hz == hp_group.getCheckedRadioButtonId()) {
					FilterBase = 2;
					filter2TV.setText("0.05Hz");
				} else if (R.id.hp_025hz == hp_group
						.getCheckedRadioButtonId()) {
					FilterBase = 3;
					filter2TV.setText("0.25Hz");
				} else if (R.id.hp_050hz == hp_group.getCheckedRadioButtonId()) {
					FilterBase = 4;
					filter2TV.setText("0.50Hz");
				} else if (R.id.hp_off == hp_group.getCheckedRadioButtonId()) {
					FilterBase = 1;
					filter2TV.setText("OFF");
				}
				PreferUtils.getIntance().setFilterBase(FilterBase);
				if (R.id.mc_25hz == mc_group.getCheckedRadioButtonId()) {
					FilterMC = 12;
					filter3TV.setText("25Hz");
				} else if (R.id.mc_35hz == mc_group.getCheckedRadioButtonId()) {
					FilterMC = 13;
					filter3TV.setText("35Hz");
				} else if (R.id.mc_45hz == mc_group.getCheckedRadioButtonId()) {
					FilterMC = 14;
					filter3TV.setText("45Hz");
				} else if (R.id.mc_off == mc_group.getCheckedRadioButtonId()) {
					FilterMC = 11;
					filter3TV.setText("OFF");
				}
				PreferUtils.getIntance().setFilterMC(FilterMC);
				if (R.id.ac_50hz == ac_group.getCheckedRadioButtonId()) {
					FilterAC = 22;
					filter1TV.setText("50Hz");
				} else if (R.id.ac_60hz == ac_group.getCheckedRadioButtonId()) {
					FilterAC = 23;
					filter1TV.setText("60Hz");
				} else if (R.id.ac_off == ac_group.getCheckedRadioButtonId()) {
					FilterAC = 21;
					filter1TV.setText("OFF");
				}
				PreferUtils.getIntance().setFilterAC(FilterAC);
				if (R.id.lp_75hz == lp_group.getCheckedRadioButtonId()) {
					FilterLP = 32;
					filter4TV.setText("75Hz");
				} else if (R.id.lp_100hz == lp_group.getCheckedRadioButtonId()) {
					FilterLP = 33;
					filter4TV.setText("100Hz");
				} else if (R.id.lp_150hz == lp_group.getCheckedRadioButtonId()) {
					FilterLP = 34;
					filter4TV.setText("150Hz");
				} else if (R.id.lp_off == lp_group.getCheckedRadioButtonId()) {
					FilterLP = 31;
					filter4TV.setText("OFF");
				} else if (R.id.lp_40hz == lp_group.getCheckedRadioButtonId()) {
					FilterLP = 35;
					filter4TV.setText("40hz");
				} else if (R.id.lp_25hz == lp_group.getCheckedRadioButtonId()) {
					FilterLP = 36;
					filter4TV.setText("25Hz");
				}
				PreferUtils.getIntance().setFilterLP(FilterLP);
				// Applies the new codes, resets heart rate, resumes drawing, restarts the save
				// session (and the DAO row for styles 1 to 4), and returns the cursor.
				ecgFilter.initFilter(FilterBase, FilterMC, FilterAC, FilterLP);
				hrDetect.initHr(10485.76f);
				isDrawECGWave = false;
				initSaveData();
				saveLongDateInit();
				currentX = 30;
				dialog.dismiss();
			}
		});
		ad.create();
		ad.setCancelable(false);
		ad.show();

	}

	/**
	 * Starts a new saving session with the clock shown at zero.
	 */
	private void initSaveData() {
		timeHourCount = 0;
		timeMinuteCount = 0;
		timeSecondCount = 0;
		saveFileManualCount = 0;
		timeStarTV.setText("");
		// Style 0 records ten seconds, saving 5000 frames at the 500 frames per second used by the
		// time display. It also gets a fresh report list and a 5000-slot pace buffer.
		if (ECG_TEST_STYLE == 0) {// 在线导游图，默认十秒钟
			saveCount = 0;
			saveFileTotalCount = 5000;
			isFileSave = true;
			bufferAuto.clear();
			bufferAfter = new ArrayList<int[]>();
			int dataNum = 5000;
			paceRecBuffer = new int[dataNum];
			return;
		}
		if ( ECG_TEST_STYLE == 1 )
		{// 动态一分钟
			// Styles 1 to 4 use 30000-frame chunks, which is 60 seconds each. Only style 1
			// allocates a pace buffer.
			paceRecBuffer = new int[30000];
		} 
		
		clearManualBuffer();
		saveFileTotalCount = 30000;
		saveCount = 0;
		isFileSave = true;

	}

	private void blueToothConnect(String msgContext) {
		
		if (isFinishing()) {
			return;
		}
		// Non-cancellable dialog with two choices: open the pairing screen and close this one, or
		// just close.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("友情提示");
		builder.setMessage(msgContext);
		builder.setPositiveButton("配对连接",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(ECGTestActivity.this,
								OPPOActivity.class);
						startActivity(intent);
						finish();
					}
				});
		builder.setNegativeButton("下次测量", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});

		builder.setCancelable(false);
		builder.show();
	}

	// 接收USB授权结果与USB断开广播
	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {

		// On the permission result, it makes the same vendor/product choice between USB and
		// Bluetooth as initData, or closes if permission was refused. A detach broadcast closes
		// the screen.
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_USB_PERMISSION.equals(action)) {
				if (targetUsbDevice != null
						&& mUsbManager.hasPermission(targetUsbDevice)) {
					int vid = targetUsbDevice.getVendorId();
					int pid = targetUsbDevice.getProductId();
					// 蓝牙设备和USB线同时连接，走USB线
					if ((vid == 4292) || (pid == 60001) || (pid == 60000)) {
						connectUSB();
					} else {
						connectBlueTooth();
					}
				} else {
					ToastUtil.showShort(
							ECGTestActivity.this, "USB连接时，需要您的确认权限");
					finish();
				}
			}
			if (action.equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
				ToastUtil.showShort(
						ECGTestActivity.this, "USB已断开");
				finish();
			}
		}
	};
}
