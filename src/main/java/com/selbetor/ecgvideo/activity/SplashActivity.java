/*
 * Splash screen that reads the stored first-use flag, a login id and a password from PreferUtils.
 * The login id is the ID card number or the phone number, depending on the stored login type. When
 * both the id and the password are stored, it starts a refresh through ExecutorThreadUtils. It
 * then posts a delayed message to its handler, which chooses the next screen and finishes the
 * splash. onDestroy removes both pending message codes, so a delayed message cannot open another
 * screen after this activity is gone. The pop-up built in initPopWin offers three choices: close,
 * open the guide, or go straight to the main page.
 */
package com.selbetor.ecgvideo.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selbetor.ecgvideo.BaseActivity;
import com.selbetor.ecgvideo.R;
import com.selbetor.ecgvideo.ecgbtutil.ExecutorThreadUtils;
import com.selbetor.ecgvideo.utils.PreferUtils;

/**
 * 欢迎界面
 *
 */
public class SplashActivity extends BaseActivity implements View.OnClickListener {

	private Intent intent;
	private String userId, psd;
	private boolean isFirstUse;

	/**
	 * The same handler is given to ExecutorThreadUtils, but only codes 0 and 2 are acted on here,
	 * and any other code is ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				// The stored flag is cleared before the branch, but the branch reads the
				// isFirstUse field loaded in onCreate, so the first launch still reaches the guide
				// once.
				PreferUtils.getIntance().setIsFirstUse(false);
				if (isFirstUse) {
					intent = new Intent(SplashActivity.this, GuideActivity.class);
					startActivity(intent);
				} else if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(psd)) {
					intent = new Intent(SplashActivity.this, MainActivity.class);
					startActivity(intent);
				} else {
					intent = new Intent(SplashActivity.this, LoginActivity.class);
					startActivity(intent);
				}
				finish();
			}
			// Code 2 always leads to the login page, whether or not credentials are stored.
			if (msg.what == 2) {
				intent = new Intent(SplashActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}

		}

	};
	private PopupWindow popWin;
	private TextView scanTV;
	private TextView gonTV;
	private TextView exiTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_splash);
		//是否是第一次使用
		isFirstUse = PreferUtils.getIntance().getIsFirstUse();
		//登录id
		if (PreferUtils.getIntance().getLoginType()) {
			userId = PreferUtils.getIntance().getIdCardNo();

		} else {
			userId = PreferUtils.getIntance().getUserPhone();

		}
		//登录密码
		psd = PreferUtils.getIntance().getPassword();

		threadUtils = new ExecutorThreadUtils(handler);
		//如果用户名，密码都不为空，则去刷新数据
		if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(psd)) {
			threadUtils.refreshTask(userId, psd);
		}
		// For example, a registered user past first use gets code 2 after 1000 ms and goes to
		// login. Everyone else gets code 0 after 2000 ms.
		if (PreferUtils.getIntance().getIsRegister() && !isFirstUse)//已注册且非首次使用则进入登录页
			handler.sendEmptyMessageDelayed(2, 1000);
		else
			handler.sendEmptyMessageDelayed(0, 2000);

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onDestroy() {
		handler.removeMessages(0);
		handler.removeMessages(2);
		super.onDestroy();
	}


	private void initPopWin() {

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		View contentView = getLayoutInflater().inflate(R.layout.pop_browse, null, false);
		scanTV = (TextView) contentView.findViewById(R.id.pop_browse_scan);
		gonTV = (TextView) contentView.findViewById(R.id.pop_browse_gon);
		exiTV = (TextView) contentView.findViewById(R.id.pop_browse_exit);
		scanTV.setOnClickListener(this);
		gonTV.setOnClickListener(this);
		exiTV.setOnClickListener(this);
		// The names are crossed, but PopupWindow takes width then height, so a 1080x1920 screen
		// gives a pop-up 540 wide and 960 tall.
		int with = dm.heightPixels / 2;
		int height = dm.widthPixels / 2;
		popWin = new PopupWindow(contentView, height, with);
		popWin.setTouchable(true);
		popWin.setFocusable(true);
		popWin.setOutsideTouchable(false);
		popWin.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00F8F8F8")));
		final WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Dims the activity window to 30% while the pop-up shows. The dismiss listener restores it
		// to 1.0.
		lp.alpha = 0.3f;
		getWindow().setAttributes(lp);
		popWin.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		popWin.setOnDismissListener(() -> {
            lp.alpha = 1.0f;
            getWindow().setAttributes(lp);
        });
	}

	ExecutorThreadUtils threadUtils;

	@Override
	public void onClick(View v) {
		if (v == exiTV) {
			finish();
		}
		if (v == gonTV) {
			// Clears both flags, so the next launch skips the 1 s login path and waits for code 0.
			PreferUtils.getIntance().setIsFirstUse(false);
			PreferUtils.getIntance().setIsRegister(false);
			intent = new Intent(SplashActivity.this, GuideActivity.class);
			startActivity(intent);
			finish();
		}
		if (v == scanTV) {
			// Marks the user as registered and past first use, so the next launch takes the 1 s
			// path to login.
			PreferUtils.getIntance().setIsRegister(true);
			PreferUtils.getIntance().setIsFirstUse(false);
			intent = new Intent(SplashActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}

	}

}
