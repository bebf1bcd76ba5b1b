/*
 * A centred, semi-transparent recording dialog that shows a prompt line and a microphone
 * animation. A caller steps through the frames by passing a rising level to setImageView.
 */
package com.selbetor.ecgvideo.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbetor.ecgvideo.R;

public class RecordDialog extends Dialog {
	private TextView content;
	private TextView title;
	private ImageView imageView;
	protected Drawable[] micImages;

	public RecordDialog(Context context) {
		super(context,R.style.MyDialogStyle);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.recorddialog, null);
		content = (TextView) view.findViewById(R.id.record_message);
		title = (TextView) view.findViewById(R.id.record_title);
		imageView = (ImageView) view.findViewById(R.id.record_image);
		this.setContentView(view);

		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;//居中显示
		lp.dimAmount = 0.6f;
		lp.alpha = 0.6f;
		this.getWindow().setAttributes(lp);

		// Fourteen animation frames, indexed 0 to 13 by setImageView.
		micImages = new Drawable[] {
				context.getResources().getDrawable(R.drawable.ease_record_animate_01),
				context.getResources().getDrawable(R.drawable.ease_record_animate_02),
				context.getResources().getDrawable(R.drawable.ease_record_animate_03),
				context.getResources().getDrawable(R.drawable.ease_record_animate_04),
				context.getResources().getDrawable(R.drawable.ease_record_animate_05),
				context.getResources().getDrawable(R.drawable.ease_record_animate_06),
				context.getResources().getDrawable(R.drawable.ease_record_animate_07),
				context.getResources().getDrawable(R.drawable.ease_record_animate_08),
				context.getResources().getDrawable(R.drawable.ease_record_animate_09),
				context.getResources().getDrawable(R.drawable.ease_record_animate_10),
				context.getResources().getDrawable(R.drawable.ease_record_animate_11),
				context.getResources().getDrawable(R.drawable.ease_record_animate_12),
				context.getResources().getDrawable(R.drawable.ease_record_animate_13),
				context.getResources().getDrawable(R.drawable.ease_record_animate_14), };
		// Starts on the first frame.
		setImageView(0);
	}

	public void setLoadText(String text){
		// Wraps the text in a fixed prompt with quotation marks.
		content.setText("试试说：“"+text + "”");
	}

	public void setImageView(int index) {
		// Halves the level and clamps it to the last frame. For example, 9 gives frame 4 and 30
		// gives 15, clamped to 13. The index is not clamped below, so a negative level gives a
		// negative index.
		index = index / 2;
		if (index > 13) {
			index = 13;
		}
		imageView.setImageDrawable(micImages[index]);
	}
}
