/*
 * Renders a 12-lead ECG report as one landscape PDF page with iText. savePDF queues header,
 * patient and measurement text as PrintModel items, computes a baseline per lead for the chosen
 * layout, draws the pink grid and calibration marks, prints all queued text in one block, then
 * resamples each lead and strokes it as line segments. The helpers share mutable fields (pms,
 * baseX, baseY, oldY, gain, speed, style, lead selection) that savePDF overwrites on each call, so
 * they only work in the order savePDF calls them. If any step fails, savePDF deletes the partial
 * file and returns false.
 */
package com.selbetor.ecgvideo.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.TextField;
import com.selbetor.model.domain.model.PrintModel;
import com.selbetor.model.util.DateUtils;
import com.selbetor.model.util.SampleDotIntNew;
import com.selbetor.model.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class PDFLiBongUtils {
	private PrintModel pm;
	private List<PrintModel> pms;
	/**
	 * Resamplers: indexes 0 to 11 serve the leads, and index LEADNUM serves only the single-lead
	 * layout. They are recreated on every savePDF call.
	 */
	private SampleDotIntNew sampleDot[];

	private BaseFont btChina;

	private int LEADNUM = 12;
	/**
	 * This index order is the lead index used for baseX, baseY, oldY, sampleDot and the keys of
	 * pfwMap.
	 */
	private String[] leadName = new String[]{"I", "II",  "III", "aVR", "aVL", "aVF",  "V1", "V2", "V3",  "V4", "V5", "V6"};

	private int[] baseY;
	private int baseX[];
	/**
	 * Last scaled y per lead, relative to that lead's baseline. It is overwritten at the first
	 * sample of each pdfDrawLine call, so a value from an earlier report never ends up in a drawn
	 * segment.
	 */
	float[] oldY = new float[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	/**
	 * pdfDrawLine copies this into a local of the same name; nothing assigns the field, so it
	 * stays 0.
	 */
	int currentX = 0;

	int MARGIN = 4;

	/**
	 * Page width and height in PDF units. Coordinates run from the bottom-left corner, so a larger
	 * y is higher on the page.
	 */
	int screenWidth = 1500;
	int screenHeight = 1100;

	/**
	 * These resolve to 1060, 1028 and 960; the measurement rows are placed relative to
	 * titleHeight_3, between y 1000 and 910.
	 */
	private int titleHeight_1 = screenHeight - 40; // 标题1的Y坐标
	private int titleHeight_2 = screenHeight - 72; // 标题2的Y坐标
	private int titleHeight_3 = screenHeight - 140; // 标题3的Y坐标

	private final int ECG_SAMPLE_RATE=500;//波形原始采样率
	private final int DESTINATION_SAMPlE_RATE=138;//修改显示波形的采样率
	/**
	 * Defaults only; savePDF overwrites all four from its arguments before any of them is read.
	 */
	private int waveGain = 2;
	private int displayStyle = 0;
	private int waveSpeed = 0;
	private int waveDisplay_LeadSwitch = 0;

	public PDFLiBongUtils(){}

	/**
	 * Returns true only after the page is written, the stream closed and the media scan requested.
	 * style 0 gives two columns of six leads, 2 gives a single lead chosen by lead, and any other
	 * value gives one column of twelve. gain scales wave amplitude and pulse height, and speed
	 * picks the target sample rate.
	 */
	public boolean savePDF(Context context, Map<String, Map<String, String>> reportDataMap, Map<Integer, int[]> pfwMap, int gain, int speed,int style,int lead){
		// These lookups run before the try block, so a missing patient map throws to the caller
		// instead of returning false.
		Map<String, String> patientMap = reportDataMap.get("ECG_PATIENT_INFO");
		Map<String, String> reportMap = reportDataMap.get("ECG_ANALYSE_PARAM");

		String EcgTimeValue = patientMap.get("ecg_checktime");

		this.displayStyle = style;
		// rotate() swaps the 1100 by 1500 rectangle into a page 1500 wide and 1100 high.
		Rectangle mPageSize = new Rectangle(screenHeight,screenWidth);
		Document document = new Document(mPageSize.rotate());
		FileOutputStream os = null;
		File pdfFile = null;
		boolean saved = false;

		try {
			File pdfFileFolder = new File(StringUtils.ECGDATA_PDF_LB);
			if (!pdfFileFolder.exists()) {
				// mkdir creates only the last folder level; if it fails, opening the stream below
				// throws and the exception is caught.
				pdfFileFolder.mkdir();
			}
			String patientId = patientMap.get("ID");
			// The check time must be a millisecond epoch string; a non-numeric value throws
			// NumberFormatException, which makes the method return false.
			Date date = new Date(Long.valueOf( EcgTimeValue));
			String fileTime = DateUtils.sdf_yyyyMMddHHmmss.format(date);
			String filePath = pdfFileFolder.getAbsolutePath()+File.separator + patientId + "_"+fileTime + ".pdf";

			// An iText CJK font, requested without embedding; every text item uses it so that the
			// Chinese labels render.
			btChina = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", false);
			pdfFile = new File(filePath);
			os = new FileOutputStream(pdfFile);

			// The writer must be bound to the document before open(); every later drawing call
			// goes to its direct content.
			PdfWriter writer = PdfWriter.getInstance(document, os);
			document.open();
			document.setPageCount(1);

			this.waveGain = gain;
			this.waveSpeed = speed;
			this.waveDisplay_LeadSwitch = lead;

			//设置pdf默认头
			pms = new ArrayList<PrintModel>();

			// Text is only queued here and reaches the page when prinText runs, after the lead
			// tags have been added to the same list.
			pm = new PrintModel(1, "12导同步心电图报告", 30, 730, titleHeight_1);
			pms.add(pm);

			String PName = patientMap.get("Name");
			String PGender = patientMap.get("Gender");
			String PAge = patientMap.get("AGE");

			// Codes other than "0" and "1" are printed as given; a missing gender throws
			// NullPointerException, which is caught and returns false.
			if(PGender.equals("0")){
				PGender = "男";
			}else if(PGender.equals("1")){
				PGender = "女";
			}

			pm = new PrintModel(0, PName, 20, 20, titleHeight_2);
			pms.add(pm);
			pm = new PrintModel(0, "ID: "+patientId, 20, 380, titleHeight_2);
			pms.add(pm);
			pm = new PrintModel(0, PGender, 20, 220, titleHeight_2);
			pms.add(pm);
			pm = new PrintModel(0, PAge + "岁", 20, 300, titleHeight_2);
			pms.add(pm);

			// Labels sit at x 60 and their values at x 160, on rows 1000, 982, 964, 946, 928 and
			// 910. The padding spaces inside the label strings are printed as part of the text.
			pm = new PrintModel(0, "HR                    :", 16, 60, titleHeight_3+40);
			pms.add(pm);
			pm = new PrintModel(0, "PR                     :", 16, 60, titleHeight_3+22);
			pms.add(pm);
			pm = new PrintModel(0, "QRS                  :", 16, 60, titleHeight_3+4);
			pms.add(pm);
			pm = new PrintModel(0, "QT/QTc          :", 16, 60, titleHeight_3-14);
			pms.add(pm);
			pm = new PrintModel(0, "P/QRS/T         :", 16, 60, titleHeight_3-32);
			pms.add(pm);
			pm = new PrintModel(0, "RV5/SV1         :", 16, 60, titleHeight_3-50);
			pms.add(pm);

			// A missing report key is concatenated as the text "null" rather than causing a
			// failure.
			String PQRST = reportMap.get("PAxis")+" / "+reportMap.get("QRSAxis")+" / "+reportMap.get("TAxis")+" °";
			String RV5SV1 = reportMap.get("RV5") + " / " + reportMap.get("SV1");
			String hrStr = reportMap.get("HeartRate");
			String prStr = reportMap.get("PRInterval");
			String qrsStr = reportMap.get("QRSDuration");
			String qtqtc = reportMap.get("QTD") + " / " + reportMap.get("QTC");
			String RV5SV1_LYManager = RV5SV1;

			pm = new PrintModel(0, hrStr + " bpm", 16, 160, titleHeight_3+40);
			pms.add(pm);
			pm = new PrintModel(0, prStr + " ms", 16, 160, titleHeight_3+22);
			pms.add(pm);
			pm = new PrintModel(0, qrsStr + " ms", 16, 160, titleHeight_3+4);
			pms.add(pm);
			pm = new PrintModel(0, qtqtc+" ms", 16, 160, titleHeight_3-14);
			pms.add(pm);
			pm = new PrintModel(0, PQRST, 16, 160, titleHeight_3-32);
			pms.add(pm);
			pm = new PrintModel(0, RV5SV1_LYManager + " mV", 16, 160, titleHeight_3-50);
			pms.add(pm);

			pm = new PrintModel(0, "诊断结果", 16, 690, titleHeight_3+40);
			pms.add(pm);

			String Auto_Result = reportMap.get("Auto_Result");
			if(!TextUtils.isEmpty( Auto_Result)){
				// The diagnosis goes into a multiline form field spanning x 590 to 990 and y 960
				// to 980, so it is an annotation rather than page text. An empty result adds no
				// field.
				TextField textField = new TextField(writer, new Rectangle(590, titleHeight_3, 990, titleHeight_3+20), "Dickens");
				textField.setTextColor(BaseColor.BLACK);
				textField.setFontSize(16);
				textField.setFont(btChina);
				textField.setText(Auto_Result);
				// Returning here still runs the finally block, which closes the document and
				// deletes the partial file.
				try {
					textField.setAlignment(Element.ALIGN_LEFT);
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
				textField.setOptions(TextField.MULTILINE | TextField.REQUIRED);
				textField.setRotation(90);
				writer.addAnnotation(textField.getTextField());
			}

			String GainStr = reportMap.get("Gain");
			String SpeedStr = reportMap.get("Speed");
			String AnalysesVersion = reportMap.get("AnalysesVersion");
			pm = new PrintModel(0,SpeedStr+" mm/s      "+GainStr+" mm/mV", 16, 1190, titleHeight_3-78);
			pms.add(pm);

			pm = new PrintModel(0, "报告需医生确认:", 16, 1100, titleHeight_3 - 50);
			pms.add(pm);

			Date startDate = new Date(Long.valueOf(EcgTimeValue));
			String startDateText = DateUtils.sdf_yyyy_MM_dd_HH_mm_ss.format(startDate);

			pm = new PrintModel(0, "检查日期：" + startDateText, 16, 360, 13);
			pms.add(pm);

			// Black rule at y 30, between the grid bottom at 35 and the footer texts at y 13.
			writerLine(writer, 20, 30, screenWidth-20, 30, 0);
			pm = new PrintModel(2, "仅供临床参考", 16, 1400, 13);
			pms.add(pm);

			String FilterLP = reportMap.get("FilterLP");//低通值
			String FilterBase = reportMap.get("FilterBase");//基线值
			String FilterAC = reportMap.get("FilterAC");
			// Only the base and AC values lose their "Hz" suffix (for example "50Hz" becomes
			// "50"); the low-pass value is printed as stored.
			if(!TextUtils.isEmpty( FilterBase)){
				FilterBase = FilterBase.replace("Hz","");
			}
			if(!TextUtils.isEmpty( FilterAC)){
				FilterAC = FilterAC.replace("Hz","");
			}
			pm = new PrintModel(0, FilterBase + " — " + FilterLP + "      AC " + FilterAC, 16, 60, 13);
			pms.add(pm);
			if(TextUtils.isEmpty( AnalysesVersion)){
				pm = new PrintModel(0, "v" + CommUtils.getLocalVersionName(context), 16, 1100, 13);
				pms.add(pm);
			}else{
				pm = new PrintModel(0, "v" + CommUtils.getLocalVersionName(context)+"  "+AnalysesVersion, 16, 1100, 13);
				pms.add(pm);
			}

			// For style 0, integer division gives baseY = 930 - (150 * k - 60) with k = i % 6 + 1,
			// so both columns get 840, 690, 540, 390, 240 and 90. Leads 0 to 5 sit at x 45 and
			// leads 6 to 11 at x 774.
			baseY = new int[LEADNUM];

			baseX = new int[LEADNUM];
			if(displayStyle == 0) {
				for (int i = 0; i < LEADNUM; i++) {
				// CH1Y is only logged and feeds nothing else.
				int CH1Y =screenHeight - (screenHeight - 135) / LEADNUM * 2 * ((i % 6) + 1) - 60;
				baseY[i] = 930 - (900 / LEADNUM * 2 * ((i % 6) + 1) - 60);
				Log.e("TAG", CH1Y  + "   Y " + baseY[i]);
				}
				for (int i=0; i<LEADNUM; i++){
					if (i < 6){
						baseX[i] = 45;
					}else {
						baseX[i] = screenWidth / 2 + MARGIN + 20;
					}
				}
			} else {
				for (int i = 0; i < LEADNUM; i++) {
					// The spacing is 905 / 12 = 75 by integer division, so baseY = 980 - 75 * (i +
					// 1), running from 905 for lead 0 down to 80 for lead 11. Style 2 also uses
					// these values.
					baseY[i] = screenHeight - (screenHeight - 195) / LEADNUM * ((i % 12) + 1) - 120;
				}
				for (int i=0; i<LEADNUM; i++){
					baseX[i] = 55;
				}
			}

			// Order matters: the grid is drawn first so that later waveforms appear over it, and
			// pdfDraWaveTag adds to pms, so it must run before prinText prints the list.
			pdfDrawHorizontaLine(writer, 35, screenHeight-200);
			pdfDrawVerticaLine(writer, 20, screenWidth-20);
			pdfDraWaveTag(leadName);
			prinText(writer);

			sampleDot = new SampleDotIntNew[LEADNUM+1];
			// Speed 0 gives 138, speed 1 gives 69 and speed 2 gives 276; speed 3 would give 138 /
			// 4 = 34 by integer division.
			int desSampleRate =  waveSpeed ==2?DESTINATION_SAMPlE_RATE*2 :DESTINATION_SAMPlE_RATE/(1+waveSpeed);
			for(int i = 0;i<LEADNUM+1;i++) {
				// 用于计算采样的辅助类
				sampleDot[i] = new SampleDotIntNew(ECG_SAMPLE_RATE);
				// 设置目的采样率
				sampleDot[i].setDesSampleDot(desSampleRate);
			}
			pdfDrawWaveLine(writer, pfwMap);
			// Closing the document writes the rest of the PDF to the stream before the stream
			// itself is closed.
			document.close();
			os.flush();
			os.close();
			// Asks the system media scanner to index the new file; the completion callback does
			// nothing.
			MediaScannerConnection.scanFile(context, new String[]{
							filePath,
					}, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						@Override
						public void onScanCompleted(String path, Uri uri) {
						}
					});
			saved = true;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each close is wrapped separately so that a failing close cannot skip the delete of
			// the half-written file.
			if (!saved) {
				try {
					if (document.isOpen()) {
						document.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (os != null) {
						os.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (pdfFile != null) {
					pdfFile.delete();
				}
			}
		}
		return false;
	}

	/**
	 * Writes every queued item in a single text block, setting the font size per item and placing
	 * it at its own alignment and position without rotation. sanityCheck then verifies that the
	 * text and state operators are balanced.
	 */
	private void prinText(PdfWriter writer) {
		PdfContentByte cb = writer.getDirectContent();
		cb.beginText();
		for (PrintModel printModel : pms) {
			cb.setFontAndSize(btChina, printModel.getTextSize());
			cb.showTextAligned(printModel.getAlign(), printModel.getContent(), printModel.getX(), printModel.getY(), 0);
		}
		cb.endText();
		cb.sanityCheck();
	}

	private void pdfDrawHorizontaLine(PdfWriter writer, float startY, float endY) {
		int xCounts = 33;// 大格数量，每个大格含5个小格
		// With savePDF's arguments (35 to 900), a major cell is 865 / 33 ≈ 26.21 units high and a
		// minor cell about 5.24.
		float cellHeight = (endY - startY) / xCounts;

		writerLine(writer, 20, 1020, screenWidth-20, 1020, 1);

		for (int i = 0; i <= xCounts; i++) {
			float Y = i * cellHeight + startY;
			writerLine(writer, 20, Y, screenWidth-20, Y, 1);
			// The last major line gets no minor lines above it, so the grid stops exactly at endY.
			if (i == xCounts) {
				break;
			}
			for (int j = 1; j < 5; j++) {
				float H = Y + j * (cellHeight / 5);
				writerLine(writer, 20, H, screenWidth-20, H, 2);
			}
		}
		// 4 / waveGain is integer division: gain 1 gives 4 cells, gain 2 gives 2 (≈52.4 units),
		// gains 3 and 4 give 1, and gains 5 to 8 give 0; gain 8 is then set to 12.5. Gain 0 throws
		// ArithmeticException, which savePDF catches.
		float ch = cellHeight * (4 / waveGain);
		if (waveGain == 8) {
			ch = 12.5f;
		}

		// Each mark has five segments: a 5-unit lead-in at y 530, a rise to 530 + ch, a 10-unit
		// top, a fall, and a 5-unit lead-out. Here baseX[2] is 55, so the mark spans x 30 to 50.
		if (this.displayStyle == 2) {
			writerLine(writer, baseX[2]+50-75, 530, baseX[2]+55-75, 530, 0);
			writerLine(writer, baseX[2]+55-75, 530, baseX[2]+55-75, ch+220+310, 0);
			writerLine(writer, baseX[2]+55-75, ch+220+310, baseX[2]+65-75, ch+220+310, 0);
			writerLine(writer, baseX[2]+65-75, 530, baseX[2]+65-75, ch+220+310, 0);
			writerLine(writer, baseX[2]+65-75, 530, baseX[2]+70-75, 530, 0);
		}

		// Here the mark sits 25 units below lead III's baseline, at y 655 since baseY[3] is 680.
		// baseX[2] and baseX[3] are both 55 in this layout, so mixing them is harmless.
		if (this.displayStyle == 1) {
			writerLine(writer, baseX[3]-25, baseY[3]-25, baseX[2]-20, baseY[3]-25, 0);
			writerLine(writer, baseX[3]-20, baseY[3]-25, baseX[2]-20, baseY[3]-25+ch, 0);
			writerLine(writer, baseX[3]-20, baseY[3]-25+ch, baseX[2]-10, baseY[3]-25+ch, 0);
			writerLine(writer, baseX[3]-10, baseY[3]-25, baseX[2]-10, baseY[3]-25+ch, 0);
			writerLine(writer, baseX[3]-10, baseY[3]-25, baseX[2]-5, baseY[3]-25, 0);
		}

		// One mark per column: x 20 to 40 before the left column (baseX 45) and x 749 to 769
		// before the right column (baseX 774).
		if (this.displayStyle == 0) {
			writerLine(writer, baseX[2]+50-75, 530, baseX[2]+55-75, 530, 0);
			writerLine(writer, baseX[2]+55-75, 530, baseX[2]+55-75, ch+220+310, 0);
			writerLine(writer, baseX[2]+55-75, ch+220+310, baseX[2]+65-75, ch+220+310, 0);
			writerLine(writer, baseX[2]+65-75, 530, baseX[2]+65-75, ch+220+310, 0);
			writerLine(writer, baseX[2]+65-75, 530, baseX[2]+70-75, 530, 0);


			writerLine(writer, baseX[8]+50-75, 530, baseX[8]+55-75, 530, 0);
			writerLine(writer, baseX[8]+55-75, 530, baseX[8]+55-75, ch+220+310, 0);
			writerLine(writer, baseX[8]+55-75, ch+220+310, baseX[8]+65-75, ch+220+310, 0);
			writerLine(writer, baseX[8]+65-75, 530, baseX[8]+65-75, ch+220+310, 0);
			writerLine(writer, baseX[8]+65-75, 530, baseX[8]+70-75, 530, 0);
		}
	}

	/**
	 * The border lines at x 20 and 1480 run up to 1020, while the grid lines stop at 900. From 20
	 * to 1480, each major cell is 1460 / 52 ≈ 28.08 units wide.
	 */
	private void pdfDrawVerticaLine(PdfWriter writer, float startX, float endX) {
		int yCounts = 52;// 大格数量，每个大格含5个小格
		float cellWidth = (endX - startX) / yCounts;
		writerLine(writer, 20, 35, 20, 1020, 1);
		writerLine(writer, screenWidth-20, 35, screenWidth-20, 1020, 1);
		for (int i = 0; i <= yCounts; i++) {
			float X = i * cellWidth + 20;

			writerLine(writer, X, 35, X, screenHeight-200, 1);
			if (i == yCounts) {
				break;
			}
			for (int j = 1; j < 5; j++) {
				float H = X + j * (cellWidth / 5);
				writerLine(writer, H, 35, H, screenHeight-200, 2);
			}
		}
	}

	/**
	 * The single-lead layout queues only the selected lead's name, at slot 4; otherwise each name
	 * goes to the slot with its own index. A lead index outside 0 to 11 throws here, outside
	 * pdfAddTag's catch, and savePDF returns false.
	 */
	private void pdfDraWaveTag(String leaName[]) {
		if (this.displayStyle == 2) {
			pdfAddTag(leaName[waveDisplay_LeadSwitch], 4);
		} else {
			for (int i = 0; i < leaName.length; i++) {
				pdfAddTag(leaName[i], i);
			}
		}
	}

	/**
	 * Places the label 4 units right of the slot's baseX and 10 units above its baseline; both
	 * branches do the same. Exceptions are logged and swallowed, so a failed label does not stop
	 * the report.
	 */
	private void pdfAddTag(String tagContent, int i) {
		try {
			if (this.displayStyle == 0) {
				pm = new PrintModel(0, tagContent, 20, MARGIN + baseX[i], baseY[i]+10);
				pms.add(pm);
			} else {
				pm = new PrintModel(0, tagContent, 20, MARGIN + baseX[i], baseY[i]+10);
				pms.add(pm);
			}
		} catch (Exception e) {
			e.printStackTrace();
			StringUtil.writeException(e,"pdfAddTag");
		}
	}

	/**
	 * Style 2 draws only the selected lead, using resampler 12 on slot 5's baseline. Otherwise
	 * keys 0 to size - 1 are read in order, so pfwMap needs consecutive keys from 0 and at most 12
	 * entries. A 13th entry would index past the 12-element per-lead arrays.
	 */
	private void pdfDrawWaveLine(PdfWriter writer, Map<Integer, int[]> pfwMap){
		if(this.displayStyle == 2){
			int[] sampleTmpD2 = pfwMap.get(waveDisplay_LeadSwitch);
			List<Integer> sampleDraw2 = sampleDot[LEADNUM].SnapshotSample(sampleTmpD2);
			int[] realDraw2 = new int[sampleDraw2.size()];
			for (int i = 0; i < sampleDraw2.size(); i++) {
				realDraw2[i] = sampleDraw2.get(i);
			}
			pdfDrawLine(writer, realDraw2, 5);
		}else{
			for(int j=0;j<pfwMap.size();j++) {
				int[] sampleTmpD = pfwMap.get(j);
				List<Integer> sampleDraw = sampleDot[j].SnapshotSample(sampleTmpD);
				int[] realDraw = new int[sampleDraw.size()];
				for (int i = 0; i < sampleDraw.size(); i++) {
					realDraw[i] = sampleDraw.get(i);
				}
				Log.e("---","每导数据点数："+sampleDraw.size());
				pdfDrawLine(writer, realDraw, j);
			}
		}
	}

	/**
	 * Plots one sample per page unit: sample i lands at x = baseX + MARGIN + i and y = baseline +
	 * scaled value. At style 0 and speed 0 the cap is 690 samples, so the left column ends at x
	 * 738, before the right column starts at 774; every other case allows 1380 (x 59 to 1438 for
	 * baseX 55).
	 */
	private void pdfDrawLine(PdfWriter writer, int[] firstValue, int leadNum) {
		if (this.displayStyle == 0 && this.waveSpeed == 0) {
			int size = firstValue.length;
			if (size > 690) {
				size = 690;
			}
			float[] newValue = new float[size];
			int currentX = this.currentX;
			for (int i = 0; i < size; i++) {
				newValue[i] = changeToScreenPosition2(firstValue[i]);
				// The first sample only seeds oldY; drawing starts with the segment from sample 0
				// to sample 1.
				if (i != 0) {
					writerLine(writer, currentX + MARGIN + baseX[leadNum], (oldY[leadNum] + baseY[leadNum]), MARGIN + i + baseX[leadNum], (newValue[i] + baseY[leadNum]), 0);
				}
				oldY[leadNum] = newValue[i];
				currentX = i;
			}
		} else {
			int size = firstValue.length;
			if (size > 1380) {
				size = 1380;
			}
			float[] newValue = new float[size];
			int currentX = this.currentX;
			for (int i = 0; i < size; i++) {
				newValue[i] = changeToScreenPosition2(firstValue[i]);
				if (i != 0) { writerLine(writer, currentX + MARGIN + baseX[leadNum], (oldY[leadNum] + baseY[leadNum]), MARGIN + i + baseX[leadNum], (newValue[i] + baseY[leadNum]), 0);
				}
				oldY[leadNum] = newValue[i];
				currentX = i;
			}
		}
	}

	/**
	 * Each call strokes its own one-segment path. A type other than 0 to 3 keeps whatever colour
	 * and width the previous call set.
	 */
	private void writerLine(PdfWriter writer,
							float x1, float y1, float x2, float y2, int type) {
		PdfContentByte cb = writer.getDirectContent();

		if(type == 0){//黑 波形
			cb.setColorStroke(new BaseColor(0, 0, 0));
			cb.setLineWidth(1);
		}else if(type == 1){//网格测量单位
			cb.setColorStroke(new BaseColor(251,173,191));
			cb.setLineWidth(0.8f);
		}else if(type == 2){//细网格线
			cb.setColorStroke(new BaseColor(251,214,222));
			cb.setLineWidth(0.2f);
		}else if(type == 3){//红 波形
			cb.setColorStroke(new BaseColor(255, 0, 0));
			cb.setLineWidth(1);
		}

		cb.moveTo(x2,y2);
		cb.lineTo(x1,y1);
		cb.stroke();
		cb.sanityCheck();
	}

	/**
	 * Returns an offset added to a lead's baseline; positive samples move the trace upward, since
	 * PDF y grows upward.
	 */
	private float changeToScreenPosition2(final int y) {
		final double baseRate = 1.069767441860465;
		// The division is done in floating point before baseRate is applied: gain 2 and
		// y = 500 give 500 / 206 ≈ 2.43, then 2.43 × 1.0698 ≈ 2.60. A gain of 0 gives an
		// infinite value (NaN for y = 0).
		double yTemp = (double) y / (this.waveGain * 103) * baseRate;
		return (float) yTemp;
	}

}
