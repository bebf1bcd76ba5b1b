/*
 * A centred, undimmed loading dialog built from a layout with one text line that callers can
 * change through setLoadText.
 */
package com.selbetor.ecgvideo.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.selbetor.ecgvideo.R;

public class LoadingDialog extends Dialog {
	private TextView loadText;
	private LayoutInflater inflater;
	private Context mContext;
	private WindowManager.LayoutParams lp;
	public LoadingDialog(Context context) {
		super(context,R.style.MyDialogStyle);
		mContext = context;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		View view = inflater.inflate(R.layout.loadingdialog, null);
		loadText = (TextView) view.findViewById(R.id.loading_text);
		this.setContentView(view);
		
		// Window attributes are adjusted after setContentView, on the dialog's own window.
		lp = this.getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;//居中显示
		lp.dimAmount = 0.0f; //后背透明
		lp.alpha = 1.0f;
		this.getWindow().setAttributes(lp);
	}

	public void setLoadText(String text){
		loadText.setText(text);
	}
}
