/*
 * Runs the app's main screen, which swaps three fragments into one container from a bottom tab bar
 * and tracks the chosen tab in selectType. On creation it checks for a newer app version and the
 * stored device's status when a network is up, logs the HHDoctor SDK in or out according to the
 * stored user token, and uploads a crash log if one exists. A location listener runs between
 * onStart and onStop and saves the first usable fix to preferences. The main-thread handler turns
 * results into toasts and dialogs; the video doctor path runs showStatement, then createHHDoctor,
 * then skipClassDialog or loginHH, then CallSelectorAct. An EMClient connection listener forces a
 * full logout when the account signs in on another device.
 */
package com.selbetor.ecgvideo.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.galmenix.android.sdk.HHDoctor;
import com.galmenix.android.sdk.listener.HHLoginListener;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.selbetor.ecgvideo.AppManager;
import com.selbetor.ecgvideo.BaseActivity;
import com.selbetor.ecgvideo.ECGVideoApplication;
import com.selbetor.ecgvideo.R;
import com.selbetor.ecgvideo.ecgbtutil.ExecutorThreadUtils;
import com.selbetor.ecgvideo.fragment.FileFragment;
import com.selbetor.ecgvideo.fragment.HomeFragment;
import com.selbetor.ecgvideo.fragment.MyInfoFragment;
import com.selbetor.ecgvideo.galmenix.CallSelectorAct;
import com.selbetor.ecgvideo.interfa.AppInstallResult;
import com.selbetor.ecgvideo.utils.CommUtils;
import com.selbetor.ecgvideo.utils.DoubleClickExitHelper;
import com.selbetor.ecgvideo.utils.LocationService;
import com.selbetor.ecgvideo.utils.PreferUtils;
import com.selbetor.ecgvideo.utils.ToastUtil;
import com.selbetor.ecgvideo.utils.UpdateInfoService;
import com.selbetor.ecgvideo.wxapi.WXPayEntryActivity;
import com.selbetor.interfaces.NetWorkUtil;
import com.selbetor.interfaces.inter_other.SelbeTorECGData;
import com.selbetor.interfaces.inter_other.SelbetorTokenFree;
import com.selbetor.model.domain.enumutil.AppType;
import com.selbetor.model.domain.enumutil.ECGDeviceStatus;
import com.selbetor.model.domain.model.AppVersion;
import com.selbetor.model.domain.model.AuthToken;
import com.selbetor.model.domain.model.ECGDevice;

import java.io.File;

import retrofit2.Call;
import retrofit2.Response;

public class MainActivity extends BaseActivity implements View.OnClickListener, AppInstallResult{
	private ImageView fileImg,homeImg,myImg;
	private RelativeLayout fileLyt,homeLyt,myLyt;
	private TextView fileTV,homeTV,myTV;
	private FileFragment fileFragment;
	private HomeFragment homeFragment;
	private MyInfoFragment myInfoFragment;
	private final int REQUEST_PERMISSION_RESULT=100;
	private final int REQUEST_PERMISSION_VERSION_S=101;
	private final int UPDATE_VERSION=110;
	private final int SHOW_MESSAGE=1089;
	private final int CHECK_VIDEO_DOCTOR_SUCCESS=6000;
	private final int CHECK_VIDEO_DOCTOR_FAILED=6004;
	private final int BIND_DEVICE_PAY=989;
	private final int DEVICE_BIND_SUCCESS=999;
	private final int DEVICE_BIND_FAILED=998;
	private final int DEVICE_GET_SUCCESS=990;
	private final int NETWORK_IS_TIMEOUT=1004;
	private final int DEVICE_GET_NULL=994;
	/**
	 * Tab index used by onClick, switchImgColor and showFragment: 1 is the file tab, 2 the home
	 * tab, 3 the my-info tab; starting at 2 makes the home tab the first one shown.
	 */
	private int selectType =2;
	private UpdateInfoService updateInfoService;
	private AppVersion appVersion=null;
	private ProgressDialog progressDialog;
	/**
	 * Set by installApk and read by installApkMethod, so the path must be stored before the
	 * install intent is built.
	 */
	private String apkFilePath;
	/**
	 * Text for the SHOW_MESSAGE toast; the connection listener writes it just before sending that
	 * message, and the handler reads it when the message runs.
	 */
	private String reason;
	private MyConnectionListener connectionListener;
	private DoubleClickExitHelper mDoubleClickExitHelper;
	private String idCardNo;
	private ExecutorThreadUtils executorThreadUtils;
	private boolean isScanner;
	private String hhUserToken;
	/**
	 * Built during activity construction without a Looper argument, so it runs on the main thread;
	 * it is also handed to ExecutorThreadUtils in onCreate. Each branch checks isFinishing first
	 * so no dialog or toast is shown on a closing activity, and most branches dismiss the
	 * inherited loaDialog.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==UPDATE_VERSION){
				if(isFinishing()){
					return;
				}
				showUpdateDialog();
			}
			if(msg.what==SHOW_MESSAGE){
				if(isFinishing()){
					return;
				}
				ToastUtil.showShort(MainActivity.this,reason);

			}
			if(msg.what==CHECK_VIDEO_DOCTOR_FAILED){
				if(isFinishing()){
					return;
				}
				String msgStr=(String) msg.obj;
				loaDialog.dismiss();
				ToastUtil.showShort(MainActivity.this,msgStr);
			}
			if(msg.what==CHECK_VIDEO_DOCTOR_SUCCESS){
				if(isFinishing()){
					return;
				}
				// Remaining service days: a negative value offers renewal with type 0, fewer than
				// 30 offers renewal with type 1, and anything else goes straight to loginHH; for
				// example -5 gives the expired dialog, 10 the expiring-soon dialog, and 45 opens
				// the call screen.
				int days=(int) msg.obj;
				loaDialog.dismiss();
				if(days<0){
					skipClassDialog("您的视频医生服务已过期，是否续费？", MainActivity.this,0);
				}else if(days<30){
					skipClassDialog("您的视频医生服务即将过期，是否立即续费？", MainActivity.this,1);
				}else{
					loginHH();
				}

			}
			if(msg.what==DEVICE_GET_SUCCESS){
				if(isFinishing()){
					return;
				}
				loaDialog.dismiss();
				showStatement();
			}
			if(msg.what==NETWORK_IS_TIMEOUT){
				if(isFinishing()){
					return;
				}
				loaDialog.dismiss();
				ToastUtil.showShort(MainActivity.this,"网络连接超时，请改善网络后重试");
			}
			if(msg.what==BIND_DEVICE_PAY){
				if(isFinishing()){
					return;
				}
				loaDialog.dismiss();
				skipClassDialog("您尚未开通视频医生服务，如需开通，请点击“立即购买”",MainActivity.this,2);
			}
			if(msg.what==DEVICE_GET_NULL){
				if(isFinishing()){
					return;
				}
				loaDialog.dismiss();
				// The serial number is looked up under the stored ID card number, so the text
				// shows whichever serial is saved for the current user.
				String serialNo= PreferUtils.getIntance().getSerialNo(PreferUtils.getIntance().getIdCardNo());
				noticeDialog("没有获取到您的设备，请联系客服，您的设备序列号："+serialNo);
			}
			if(msg.what==DEVICE_BIND_FAILED){
				if(isFinishing()){
					return;
				}
				loaDialog.dismiss();
				String msgStr = (String) msg.obj;
				noticeDialog("绑定失败，原因："+msgStr);
				//绑定失败
			}
			if(msg.what==DEVICE_BIND_SUCCESS){
				if(isFinishing()){
					return;
				}
				loaDialog.dismiss();
				ToastUtil.showShort(MainActivity.this,"您已成功开通视频医生服务");
			}
		}
	};
	private BDAbstractLocationListener mListener=new BDAbstractLocationListener() {
		
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Only a non-null location whose type is not 167 is stored; the address is saved only
			// when it is non-empty, and coordinates are saved as strings.
			if (location != null && location.getLocType() != 167) {
				ECGVideoApplication.getInstance().setLastLocation(location);
				if(!TextUtils.isEmpty(location.getAddrStr())){
					PreferUtils.getIntance().setAddress(location.getAddrStr());
				}
				PreferUtils.getIntance().setLatitude(String.valueOf(location.getLatitude()));
				PreferUtils.getIntance().setLongitude(String.valueOf(location.getLongitude()));
				// Stops the service after the first accepted fix, so each onStart yields one
				// stored location unless later fixes are rejected.
				LocationService.getInstance(MainActivity.this).stop();
			}
		}};
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		idCardNo= PreferUtils.getIntance().getIdCardNo();
		connectionListener=new MyConnectionListener();
		mDoubleClickExitHelper=new DoubleClickExitHelper(this);
		// initView must run before switchImgColor, which sets images and colours on the views it
		// looks up.
		initView();
		switchImgColor();
		homeFragment=new HomeFragment();
		fileFragment=new FileFragment();
		myInfoFragment=new MyInfoFragment();
		// The three fragments are created first because showFragment replaces the container with
		// one of them, here homeFragment since selectType starts at 2.
		showFragment();
		// The activity is passed both as context and as the AppInstallResult, so a finished
		// download comes back through installApk.
		updateInfoService=new UpdateInfoService(this,this);
		EMClient.getInstance().addConnectionListener(connectionListener);
		if(CommUtils.isNetWorkConnected(this)){
			checkVersion();
			checkDeviceStatus();
		}
		Log.e("TAG", "登录状态"+HHDoctor.isLoggedIn(this));
		hhUserToken=PreferUtils.getIntance().getHHUserToken(idCardNo);
		Log.e("TAG", "userToken resolved");
		// With a stored token the SDK is logged in with empty callbacks; without one the SDK is
		// logged out, so no SDK session stays active for a user with no token.
		if (!TextUtils.isEmpty(hhUserToken)) {
			HHDoctor.login(this, hhUserToken, new HHLoginListener() {
				@Override
				public void onSuccess() {
				}

				@Override
				public void onError(String error) {
				}
			});
		}else{
			HHDoctor.logOut(this);
		}
		// A crash log left in the external cache directory triggers an upload through the
		// application object.
		File file = new File( getExternalCacheDir() + File.separator +CommUtils.crash_log);
		if (file.exists()) {
			ECGVideoApplication.getInstance().uploadCrash();
		}
		// Created last in onCreate, but showStatement needs it before the user can agree to the
		// statement.
		executorThreadUtils=new ExecutorThreadUtils(handler);
		isScanner=PreferUtils.getIntance().getIsRegister();
	}

	private void initView() {
		fileImg=(ImageView) findViewById(R.id.main_file_img);
		homeImg=(ImageView) findViewById(R.id.main_home_img);
		myImg=(ImageView) findViewById(R.id.main_myinfo_img);
		fileLyt=(RelativeLayout) findViewById(R.id.main_file_btn);
		homeLyt=(RelativeLayout) findViewById(R.id.main_home_btn);
		myLyt=(RelativeLayout) findViewById(R.id.main_my_btn);
		fileTV=(TextView)findViewById(R.id.main_file_tv);
		homeTV=(TextView)findViewById(R.id.main_home_tv);
		myTV=(TextView)findViewById(R.id.main_my_tv);
		fileLyt.setOnClickListener(this);
		homeLyt.setOnClickListener(this);
		myLyt.setOnClickListener(this);
	}
	/**
	 * Uses replace, so the fragment instance kept in the field is reused each time its tab is
	 * chosen again.
	 */
	private void showFragment(){
		if(selectType==1){
			getSupportFragmentManager().beginTransaction().replace(R.id.main_framelayout,fileFragment).commit();
		}
		if(selectType==2){
			getSupportFragmentManager().beginTransaction().replace(R.id.main_framelayout,homeFragment).commit();
		}
		if(selectType==3){
			getSupportFragmentManager().beginTransaction().replace(R.id.main_framelayout,myInfoFragment).commit();
		}
	}

	@Override
	public void onClick(View v) {
		// A tap on the tab that is already selected returns early, so the same fragment is not
		// replaced again.
		if(v==fileLyt){
			if(selectType==1){
				return;
			}
			selectType=1;
			switchImgColor();
			showFragment();
		}
		if(v==homeLyt){
			if(selectType==2){
				return;
			}
			selectType=2;
			switchImgColor();
			showFragment();
		}
		if(v==myLyt){
			// Users in trial mode are sent to LoginActivity through a dialog, and the selected tab
			// stays as it was.
			if(PreferUtils.getIntance().getIsRegister()){
				skipClassDialog("您目前在试用，不能查看我的信息。请前往注册或登录！",MainActivity.this, LoginActivity.class,true);
				return;
			}
			if(selectType==3){
				return;
			}
			selectType=3;
			switchImgColor();
			showFragment();
		}
	}
	private void switchImgColor(){
		if(selectType==1){
			fileImg.setImageResource(R.drawable.main_file_img_p);
			homeImg.setImageResource(R.drawable.main_home_img_n);
			myImg.setImageResource(R.drawable.main_myinfo_img_n);
			fileTV.setTextColor(getResources().getColor(R.color.title_back_color));
			homeTV.setTextColor(getResources().getColor(R.color.color_666666));
			myTV.setTextColor(getResources().getColor(R.color.color_666666));
		}
		if(selectType==2){
			fileImg.setImageResource(R.drawable.main_file_img_n);
			homeImg.setImageResource(R.drawable.main_home_img_p);
			myImg.setImageResource(R.drawable.main_myinfo_img_n);
			fileTV.setTextColor(getResources().getColor(R.color.color_666666));
			homeTV.setTextColor(getResources().getColor(R.color.title_back_color));
			myTV.setTextColor(getResources().getColor(R.color.color_666666));
		}
		if(selectType==3){
			fileImg.setImageResource(R.drawable.main_file_img_n);
			homeImg.setImageResource(R.drawable.main_home_img_n);
			myImg.setImageResource(R.drawable.main_myinfo_img_p);
			fileTV.setTextColor(getResources().getColor(R.color.color_666666));
			homeTV.setTextColor(getResources().getColor(R.color.color_666666));
			myTV.setTextColor(getResources().getColor(R.color.title_back_color));
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onStart() {
		super.onStart();
		LocationService.getInstance(this).registerListener(mListener);
		// The "from" extra picks the location option: 0, also the default, uses the default client
		// option, 1 uses getOption, and any other value keeps the option set before.
		int tag = getIntent().getIntExtra("from", 0);
		if (tag == 0) {
			LocationService.getInstance(this).setLocationOption(LocationService.getInstance(this)
					.getDefaultLocationClientOption());
		} else if (tag == 1) {
			LocationService.getInstance(this).setLocationOption(LocationService
					.getInstance(this).getOption());
		}
		LocationService.getInstance(this).start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The listener is unregistered here and registered again in onStart, so location updates
		// arrive only while the activity is visible.
		LocationService.getInstance(this).unregisterListener(mListener); //注销掉监听
		LocationService.getInstance(this).stop(); //停止定位服务
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The removal is wrapped in a try so an SDK exception cannot interrupt teardown.
		try {
			EMClient.getInstance().removeConnectionListener(connectionListener);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back presses are handled by DoubleClickExitHelper, and its return value decides
			// whether the key is consumed.
			return mDoubleClickExitHelper.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void installApk(String apkFilePath) {
		this.apkFilePath=apkFilePath;
		installApkMethod();
	}
	private void showUpdateDialog(){
		if(appVersion==null){
			return;
		}
		// The dialog cannot be cancelled and has only an update button, so the user cannot dismiss
		// it without starting the download. The message text is the note sent by the server.
		AlertDialog.Builder builder = new  AlertDialog.Builder(this);
		builder.setTitle("版本更新提示");
		String isCharge=appVersion.getNote();
		builder.setMessage(isCharge);
		builder.setCancelable(false);
		builder.setPositiveButton("立即更新",  (dialog, which) -> {
			downFile(appVersion);
		});
		builder.create().show();
	}

	/**
	 * The progress dialog cannot be cancelled and is passed to UpdateInfoService.downLoadFile, so
	 * the download's progress is shown in it.
	 */
	private void downFile(AppVersion version) {
		progressDialog=new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("正在下载最新的版本");
		progressDialog.setMessage("下载过程中，为了尽快下载完成，请不要操作");
		progressDialog.setProgress(0);
		progressDialog.show();
		updateInfoService.downLoadFile(version,progressDialog);
	}
	private void checkDeviceStatus(){
		String serialNo=PreferUtils.getIntance().getSerialNo(idCardNo);
		// Without a saved serial number for this user there is no device to check.
		if(TextUtils.isEmpty(serialNo)){
			return;
		}
		AuthToken authToken=null;
		try {
			// A token refresh that throws is treated the same as a null token: a toast is shown
			// and no request is sent.
			authToken= CommUtils.refreshToken();
		}catch (Exception e){
			e.printStackTrace();
		}
		if(authToken==null){
			ToastUtil.showShort(this,"token 失效！");
			return;
		}
		String token_type=NetWorkUtil.bear+authToken.getAccess_token();
		SelbeTorECGData selbeTorData =NetWorkUtil.getInstance().create(SelbeTorECGData.class);
		selbeTorData.getECGDevice(token_type,serialNo,null).enqueue(new retrofit2.Callback<ECGDevice>() {
			@Override
			public void onResponse(Call<ECGDevice> call, Response<ECGDevice> response) {
				// An unsuccessful response or an empty body marks the device usable. Only the
				// rentViolation status marks it unusable, and a network failure leaves the stored
				// flag unchanged.
				if(!response.isSuccessful()){
					Log.e("TAG","response is fail");
					PreferUtils.getIntance().setDeviceUse(idCardNo, true);
					return;
				}
				ECGDevice device=response.body();
				if(device==null){
					Log.e("TAG","device is null");
					PreferUtils.getIntance().setDeviceUse(idCardNo, true);
					return;
				}
				ECGDeviceStatus status=device.getStatus();
				Log.e("TAG","status is "+status.name());
				if(status.ordinal()==ECGDeviceStatus.rentViolation.ordinal()){
					PreferUtils.getIntance().setDeviceUse(idCardNo, false);
				}else{
					PreferUtils.getIntance().setDeviceUse(idCardNo, true);
				}
			}
			@Override
			public void onFailure(Call<ECGDevice> call, Throwable t) {
			}
		});
	}
	private void checkVersion(){
		if (!CommUtils.isNetWorkConnected(this)){
			return;
		}
		PackageManager packageManager=getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo= packageManager.getPackageInfo(getPackageName(), 0);
		}catch (PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}
		if(packageInfo==null){
			return;
		}
		// Uses the token-free interface and sends the installed versionCode; a null body means
		// there is no newer version to offer.
		SelbetorTokenFree selbeTorData =NetWorkUtil.getInstance().create(SelbetorTokenFree.class);
		selbeTorData.getNewVersion(AppType.anInstantCadiac, packageInfo.versionCode).enqueue(new retrofit2.Callback<AppVersion>() {
			@Override
			public void onResponse(Call<AppVersion> call, Response<AppVersion> response) {
				// The body is stored in the shared field, which showUpdateDialog reads when the
				// user starts the download.
				appVersion= response.body();
				if(appVersion==null){
					return;
				}
				if(isFinishing()){
					return;
				}
				showUpdateDialog();
			}
			@Override
			public void onFailure(Call<AppVersion> call, Throwable t) {

			}
		});
	}
	private void installApkMethod() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		File file = new File(apkFilePath);
		// The authority string must match a FileProvider declared in the manifest. The read-URI
		// grant lets the package installer open the content URI.
		Uri uri= FileProvider.getUriForFile(MainActivity.this, "com.selbetor.ecgvideo.fileprovider", file);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(intent);
	}
	private void startInstallPermissionSettingActivity() {
		// Opens the system screen where the user allows this app to install packages from unknown
		// sources. The new-task flag starts it as its own task.
		Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	/**
	 * Listens to EMClient connection changes; the toasts it needs go through the handler so they
	 * are shown on the main thread.
	 */
	private class MyConnectionListener implements EMConnectionListener {
		@Override
		public void onConnected() {
			if(isFinishing()){
				return;
			}
		}

		@Override
		public void onDisconnected(int error) {
			if(isFinishing()){
				return;
			}
			// Login from another device triggers a full sign-out: a toast, HHDoctor logout if
			// logged in, database close, EMClient logout, a cleared stored password, then all
			// activities are finished and LoginActivity is opened.
			if (error == EMError.USER_LOGIN_ANOTHER_DEVICE) {
				reason="您的账号再别的设备上登录了，请注意安全";
				handler.sendEmptyMessage(SHOW_MESSAGE);

				try {
					if (HHDoctor.isLoggedIn(MainActivity.this)){
						HHDoctor.logOut(MainActivity.this);
					}
				}catch (Exception e){
					e.printStackTrace();
				}

				ECGVideoApplication.getInstance().closeDB();
				EMClient.getInstance().logout(true);
				PreferUtils.getIntance().setPassword("");
				AppManager.getAppManager().finishAllActivity();
				Intent intent = new Intent(MainActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			} else {
				// Other disconnect codes show a message only when the device has no network
				// connection.
				if (!CommUtils.isNetWorkConnected(MainActivity.this)) {
					reason ="当前网络不可用，请检查网络设置";
					handler.sendEmptyMessage(SHOW_MESSAGE);
				}
			}
		}
	}
	/**
	 * 继续弹出框
	 */
	protected void skipClassDialog(String title, Context context,final int type) {
		if(isFinishing()){
			return;
		}
		// The type sets the button labels: 1 shows renew-now and later, 2 shows buy-now with
		// cancel, and any other value shows confirm and cancel.
		AlertDialog.Builder builder = new  AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage(title);
		String p="确定";
		String n="取消";
		if(type==1){
			p="立即续费";
			n="下次再说";
		}
		if(type==2){
			p="立即购买";
		}
		// Every positive button opens WXPayEntryActivity, passing the type as the "type" extra.
		builder.setPositiveButton(p,  (dialog, which) -> {
			Intent intent = new Intent(context,WXPayEntryActivity.class);
			intent.putExtra("type", type);
			startActivity(intent);
			dialog.dismiss();
		});
		builder.setNegativeButton(n,  (dialog, which) -> {
			// Only the expiring-soon case (type 1) goes on to loginHH when declined, because the
			// service still has days left; the other types just close the dialog.
			if(type==1){
				loginHH();
			}
			dialog.dismiss();
		});
		builder.setCancelable(false);
		builder.show();
	}
	private void showStatement(){
		if(isFinishing()){
			return;
		}
		AlertDialog.Builder builder = new  AlertDialog.Builder(this);
		builder.setTitle("友情提示");
		// The statement text comes from the dialog_statement layout. Only agreeing starts
		// createHHDoctor, with the loading dialog shown and its text cleared.
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_statement, null);
		builder.setView(view);
		builder.setPositiveButton("同意",  (dialog, which) -> {
			loaDialog.setLoadText("");
			loaDialog.show();
			executorThreadUtils.createHHDoctor();
			dialog.dismiss();
		});
		builder.setNegativeButton("取消",  (dialog, which) -> dialog.dismiss());
		builder.setCancelable(false);
		builder.show();
	}

	private void loginHH(){
		// The loading dialog is shown first and dismissed by loginForward or by the error
		// callback. An SDK session that already exists skips the login call, otherwise the token
		// read in onCreate is used.
		loaDialog.show();
		if (HHDoctor.isLoggedIn(MainActivity.this)){
			loginForward();
			return;
		}
		HHDoctor.login(MainActivity.this, hhUserToken, new HHLoginListener() {
			@Override
			public void onError(String error) {
				// 登录出错
				loaDialog.dismiss();
				ToastUtil.showShort(MainActivity.this, error);
			}

			@Override
			public void onSuccess() {
				loginForward();
			}
		});
	}
	/**
	 * Closes the loading dialog before opening the call selector, so the dialog does not stay up
	 * behind the new screen.
	 */
	private void loginForward() {
		loaDialog.dismiss();
		Intent intent = new Intent(MainActivity.this, CallSelectorAct.class);
		startActivity(intent);
	}
}
