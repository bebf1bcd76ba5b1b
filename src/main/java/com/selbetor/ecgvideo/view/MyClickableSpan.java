/*
 * A text span that colours a diagnosis result by severity. When tapped, it looks up a longer
 * description for the result code and shows it in a message dialog.
 */
package com.selbetor.ecgvideo.view;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.selbetor.ecgvideo.R;
import com.selbetor.ecgvideo.ecgbtutil.ECGData_Analyse;
import com.selbetor.ecgvideo.ecgbtutil.NalonResult;
import com.selbetor.ecgvideo.utils.DialogHelp;
import com.selbetor.model.domain.enumutil.ECGDataDiagnosisType;

public class MyClickableSpan extends ClickableSpan {

	private String result;
	private Context ctx;
	private int colorLevel,code,diagnosisType;

	public MyClickableSpan(Context context, String result, int diagnosisType, int code, int colorLevel) {
		this.result = result;
		this.ctx = context;
		this.colorLevel = colorLevel;
		this.code = code;
		this.diagnosisType = diagnosisType;
	}

	@Override
	public void updateDrawState(TextPaint textPaint) {
		// Levels 1, 2 and 3 map to green, yellow and red. Any other level keeps the paint's
		// current colour, but the text is still underlined.
		if (colorLevel == 1) {
			textPaint.setColor(ctx.getResources().getColor(R.color.color_ecg_green));
		}
		if (colorLevel == 2) {
			textPaint.setColor(ctx.getResources().getColor(R.color.color_ecg_yellow));
		}
		if (colorLevel == 3) {
			textPaint.setColor(ctx.getResources().getColor(R.color.color_ecg_red));
		}
		textPaint.setUnderlineText(true);
	}

	@Override
	public void onClick(View widget) {
		try {
			if (widget instanceof TextView) {
				((TextView) widget).setHighlightColor(ctx.getResources().getColor(android.R.color.transparent));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String detail = null;
		// The diagnosis type is compared against enum ordinals. For auto results the code is used
		// as an array index, so it must be within analyseDescription.
		if (diagnosisType == ECGDataDiagnosisType.nalong.ordinal()){
			detail = NalonResult.obtainDetail(code);
		}
		if (diagnosisType == ECGDataDiagnosisType.auto.ordinal()){
			detail = ECGData_Analyse.analyseDescription[code];
		}
		// A type matching neither branch, or an empty description, leaves detail empty, and
		// nothing is shown.
		if (!TextUtils.isEmpty(detail)){
			DialogHelp.getMyMessageDialog(ctx,result,detail,colorLevel).show();
		}
	}

}
