/*
 * Shows two images passed as byte arrays in the launching intent, a report image under "report"
 * and an ECG image under "ecg". Both are decoded once in onCreate, and the report image is shown
 * first. The next and front buttons switch between the two through initImageView, and currentIndex
 * records which one is shown: 0 for the report, 1 for the ECG. The over button detaches and
 * recycles both bitmaps, then closes the page.
 */
package com.selbetor.ecgvideo.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selbetor.ecgvideo.BaseActivity;
import com.selbetor.ecgvideo.R;
import com.selbetor.ecgvideo.view.photoview.EasePhotoView;

/**
 * 显示大图页面
 * 
 */
public class ShowBigImageActivity extends BaseActivity implements View.OnClickListener {



	private EasePhotoView image;
	private Button nextBtn, frontBtn;
	private TextView overBtn;
	private Bitmap ecgBitMap, reportBitmap;

	/**
	 * Stays -1 until onCreate finishes, then always holds 0 or 1.
	 */
	private int currentIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_show_big_image);
		super.onCreate(savedInstanceState);


		image = (EasePhotoView) this.findViewById(R.id.image);
		nextBtn = (Button) this.findViewById(R.id.big_image_next);
		frontBtn = (Button) this.findViewById(R.id.big_image_front);
		overBtn = (TextView) this.findViewById(R.id.big_image_over);
		byte[] figure = getIntent().getByteArrayExtra("ecg");// 图像
		byte[] bgFigure = getIntent().getByteArrayExtra("report");// 图像
		// Both extras must be present, because a null array would throw on its length read here.
		ecgBitMap = BitmapFactory.decodeByteArray(figure, 0, figure.length);
		reportBitmap = BitmapFactory.decodeByteArray(bgFigure, 0, bgFigure.length);
		nextBtn.setOnClickListener(this);
		frontBtn.setOnClickListener(this);
		overBtn.setOnClickListener(this);
		// The report image is shown first, so there is nothing before it and only the next button
		// is offered, the same state as initImageView(0).
		frontBtn.setVisibility(View.INVISIBLE);
		image.setImageBitmap(reportBitmap);
		currentIndex = 0;
	}

	/**
	 * 图片显示区别
	 * @param type 0 报告图像 1 心电图像
	 */
	private void initImageView(int type) {
		// Any type other than 0 or 1 leaves the image and both buttons unchanged.
		if (type == 0) {
			image.setImageBitmap(reportBitmap);
			nextBtn.setVisibility(View.VISIBLE);
			frontBtn.setVisibility(View.INVISIBLE);
		}
		if (type == 1) {
			image.setImageBitmap(ecgBitMap);
			nextBtn.setVisibility(View.INVISIBLE);
			frontBtn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == overBtn) {
			try {
				// The view lets go of the bitmap before it is recycled, so it cannot try to draw a
				// recycled bitmap.
				image.setImageBitmap(null);
				reportBitmap.recycle();
				ecgBitMap.recycle();
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
		}
		if (v == frontBtn) {
			currentIndex = 0;
			initImageView(currentIndex);
		}
		if (v == nextBtn) {
			currentIndex = 1;
			initImageView(currentIndex);
		}

	}
}
