/*
 * Renders a 12-lead ECG report into a 1500×1050 bitmap, saves it to a file and returns its path.
 * createECGDataImageByByte sets the order: lead positions and paints first, then the grid, the
 * lead labels and the text block, which is built as a list of PrintModel entries and then drawn.
 * The waveforms come last: each lead is gunzipped, converted and downsampled from 500 to 125
 * samples per second by its own SampleDot. The Canvas, the paints and the per-lead baseline arrays
 * are instance fields shared by all drawing methods, so the helpers only work after the entry
 * method has created them.
 */
package com.selbetor.ecgvideo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.selbetor.ecgvideo.R;
import com.selbetor.model.domain.model.PrintModel;
import com.selbetor.model.util.Constant;
import com.selbetor.model.util.DataUtil;
import com.selbetor.model.util.DateUtils;
import com.selbetor.model.util.ECGDataUtil;
import com.selbetor.model.util.SampleDot;
import com.selbetor.model.util.ZipUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class HealthECGIMGUtil {

    /**
     * Canvas over the output bitmap; created in createECGDataImageByByte and used by every draw
     * method.
     */
    private Canvas mCanvas;
    private Paint topGridPaint;//方格复杂线画笔
    private Paint subGridPaint;//方格简单线画笔
    private Paint titlePaint;
    private Paint infoPaint;
    private Paint subTitlePaint;

    private String version;
    private String checkTime;
    /**
     * pm is the entry being built; pms keeps all text entries in add order, and the render loop in
     * drawText relies on that order.
     */
    private PrintModel pm;
    private List<PrintModel> pms;
    private int title1Size;
    private int title2Size;
    private int title3Size;

    private final int LEADNUM = 12;
    /**
     * Width and grid bottom; the bitmap is made 50 px taller than screenHeight to leave room for
     * the footer drawn at y 1040.
     */
    private int screenWidth = 1500;
    private int screenHeight = 1000;
    /**
     * 750, the x centre of the centered report title.
     */
    private int half_screenWidth = screenWidth / 2;
    private int divisionLineStart = 20;
    private int divisionLineEnd = 1480;
    private int oneColumnTitleMargin = 40;
    private int oneColumnMargin = 50;
    private int oneColumnInfoMargin = 120;

    private int twoColumnTitleMargin = 280;
    /**
     * The column x positions work out to labels at 50, 300 and 520, values at 120, 360 and 620,
     * and the findings heading at 780 with findings text at 800.
     */
    private int twoColumnMargin = 250 + oneColumnMargin;
    private int threeColumnMargin = 220 + twoColumnMargin;
    private int fourColumnMargin = 780;
    private int twoColumnInfoMargin = 240 + oneColumnInfoMargin;
    private int threeColumnInfoMargin = 260 + twoColumnInfoMargin;
    private int fourColumnInfoMargin = 180 + threeColumnInfoMargin;
    /**
     * Left x of the grid; the right edge is screenWidth - startPosition = 1476.
     */
    int startPosition = 24;

    /**
     * Top of the grid area; everything above it is the text header.
     */
    private int initHeight = 250;
    private int titleHeight_1 = 60;
    private int titleHeight_2 = 118;
    private int titleHeight_3 = 150;

    /**
     * After resampling to 125 Hz one sample is 8 ms. At one pixel per sample on a 5-pixel grid, a
     * small box is 40 ms, which matches the 25 mm/s label.
     */
    private final int ECG_SAMPLE_RATE = 500;//ECG原始采样率
    private final int DESTINATION_SAMPlE_RATE = 125;
    private SampleDot[] sampleDot;
    /**
     * Resampled leads used when version is not "0" (32-bit samples).
     */
    private int[] leadIInts;
    private int[] leadIIInts;
    private int[] leadIIIInts;
    private int[] leadAVRInts;
    private int[] leadAVLInts;
    private int[] leadAVFInts;
    private int[] leadV1Ints;
    private int[] leadV2Ints;
    private int[] leadV3Ints;
    private int[] leadV4Ints;
    private int[] leadV5Ints;
    private int[] leadV6Ints;

    /**
     * Resampled leads used when version is "0" (16-bit samples).
     */
    private short[] leadIShorts;
    private short[] leadIIShorts;
    private short[] leadIIIShorts;
    private short[] leadAVRShorts;
    private short[] leadAVLShorts;
    private short[] leadAVFShorts;
    private short[] leadV1Shorts;
    private short[] leadV2Shorts;
    private short[] leadV3Shorts;
    private short[] leadV4Shorts;
    private short[] leadV5Shorts;
    private short[] leadV6Shorts;


    /**
     * Small grid box size in pixels; MARGIN * 5 = 25 is also the left offset of each trace.
     */
    private int MARGIN = 5;
    /**
     * Last y drawn for each lead, so each new sample can be joined to the previous one.
     */
    private int[] oldY = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private String[] leadName = {"I", "II", "III", "avR", "avL", "avF", "V1", "V2", "V3", "V4", "V5", "V6"};
    /**
     * Baseline y and left x of each lead's trace, filled by initLeadLocation.
     */
    private int[] baseY = new int[LEADNUM];
    private int[] baseX = new int[LEADNUM];

    public HealthECGIMGUtil() {
        pms = new ArrayList<>();
        title1Size = 38;
        title2Size = 24;
        title3Size = 18;
    }

    /**
     * Builds the whole report image and writes it to storage. checkTime must be an
     * epoch-millisecond string, since it goes through Long.valueOf into Date. The file is named
     * "<ID>_<yyyyMMddHHmmss>.png".
     */
    public String createECGDataImageByByte(
            Context context,
            Map<String, Map<String, String>> infoMaps,
            Map<Integer, byte[]> waveData,
            byte[] picByte) {
        Map<String, String> ecgAnalyseParamMap = infoMaps.get("ECG_ANALYSE_PARAM");
        Map<String, String> ecgPatientInfoMap = infoMaps.get("ECG_PATIENT_INFO");
        // Lead positions must exist before DrawWaveTag and the wave drawing read baseX/baseY.
        initLeadLocation();
        Bitmap bitMap = Bitmap.createBitmap(screenWidth, screenHeight + 50, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(bitMap);
        mCanvas.drawColor(context.getResources().getColor(R.color.white));

        //**************初始化画笔*******************
        initPaint(context);
        //**************结束画笔初始化****************

        sampleDot = new SampleDot[12];
        for (int i = 0; i < 12; i++) {
            sampleDot[i] = new SampleDot(ECG_SAMPLE_RATE, DESTINATION_SAMPlE_RATE);
        }

        String doctorName = ecgAnalyseParamMap.get("DoctorName");

        String id = ecgPatientInfoMap.get("ID");//病人id
        checkTime = ecgPatientInfoMap.get("checkTime");
        version = ecgPatientInfoMap.get("version");
        Date checkDate = new Date(Long.valueOf(checkTime));
        String reportTime = DateUtils.sdf_yyyyMMddHHmmss.format(checkDate);
        // Grid goes first so that labels, text and waves are painted over it.
        DrawVerticalLine(MARGIN);
        DrawHorizontalLine(MARGIN);
        // DrawWaveTag also sets infoPaint to black with stroke width 2, which drawText and
        // drawWaveLine reuse, so it must run before them.
        DrawWaveTag();
        // The signature image is passed only when no doctor name is set. With a name, the name is
        // printed as text and the generic title and software footer are used.
        if (TextUtils.isEmpty(doctorName)) {
            drawText(context, infoMaps, picByte);
        } else {
            drawText(context, infoMaps, null);
        }
        DrawECGWaveLine(waveData);
        mCanvas.save();
        mCanvas.restore();

        FileOutputStream fos = null;
        String fileName = Constant.ECGDATA_IMG;
        File targetFile = new File(fileName);
        if (!targetFile.exists()) {
            targetFile.mkdirs();
        }
        String filePath;
        // On Android Q and later, or on HarmonyOS, the app-specific external files directory under
        // Constant.Version_IMG is used; otherwise the Constant.ECGDATA_IMG directory created
        // above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || PlatformUtilsKt.isHarmonyOs(context)) {
            filePath = context.getExternalFilesDir(Constant.Version_IMG) +
                File.separator + id + "_" + reportTime + ".png";
        } else {
            filePath = targetFile.getAbsolutePath() + File.separator + id + "_" + reportTime + ".png";
        }
        // On FileNotFoundException the error is logged and null is returned.
        try {
            fos = new FileOutputStream(filePath);
            // The bitmap is encoded as JPEG at quality 100.
            bitMap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e("TAG", "IMGUtil e=" + e.getMessage());
            return null;
        }
        // Close failures are only printed; the path is still returned.
        try {
            if (fos != null) {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filePath;
    }

    /**
     * Lays the leads out in two columns of six. 750/12 truncates to 62, so the row step is 124 px
     * and row k (1..6) sits at 124k + 200: 324, 448, 572, 696, 820, 944. Leads I..aVF take x 0 and
     * V1..V6 take 1500/2 - 15 = 735.
     */
    private void initLeadLocation() {
        for (int i = 0; i < LEADNUM; i++) {
            baseY[i] = (screenHeight - initHeight) / LEADNUM * 2 * (i % 6 + 1) - 50 + initHeight;
        }
        for (int i = 0; i < LEADNUM; i++) {
            if (i < 6) {
                baseX[i] = 0;
            } else {
                baseX[i] = screenWidth / 2 - MARGIN * 3;
            }
        }
    }

    /**
     * Only the grid paints get colors here. topGridPaint's 1.5 stroke makes every fifth grid line
     * heavier than subGridPaint's default hairline. The other paints keep default settings until
     * DrawWaveTag and the render loop set size, alignment, color and stroke.
     */
    private void initPaint(Context context) {
        titlePaint = new Paint();
        subTitlePaint = new Paint();
        infoPaint = new Paint();
        subGridPaint = new Paint();
        topGridPaint = new Paint();
        topGridPaint.setColor(context.getResources().getColor(R.color.ecg_line_cu1));
        topGridPaint.setStrokeWidth(1.5f);
        subGridPaint.setColor(context.getResources().getColor(R.color.ecg_line_xi1));
    }

    /**
     * 把标题、患者信息，测量结果等信息填充到相应的位置
     *
     * @param infoMaps map集合
     * @param picByte  签名图片
     */
    private void drawText(Context context, Map<String, Map<String, String>> infoMaps, byte[] picByte) {
        Map<String, String> ecgPatientInfoMap = infoMaps.get("ECG_PATIENT_INFO");
        Map<String, String> ecgAnalyseParamMap = infoMaps.get("ECG_ANALYSE_PARAM");
        String doctorName = ecgAnalyseParamMap.get("DoctorName");//医生名字
        String name = ecgPatientInfoMap.get("Name");//病人名字
        String gender = ecgPatientInfoMap.get("Gender");//性别
        // Codes "0" and "1" become the Chinese words for male and female; any other value is
        // printed as given.
        if (gender.equals("0")) {
            gender = "男";
        } else if (gender.equals("1")) {
            gender = "女";
        }
        String id = ecgPatientInfoMap.get("ID");//病人id
        String age = ecgPatientInfoMap.get("AGE");//年龄
        String heartRate = ecgAnalyseParamMap.get("HeartRate");
        String pr = ecgAnalyseParamMap.get("PRInterval");
        String edu = ecgAnalyseParamMap.get("QRSDuration");
        String qtStr = ecgAnalyseParamMap.get("QTD");
        String qtcStr = ecgAnalyseParamMap.get("QTC");
        // QT and QTc are joined as "QT/QTc", and the axes as "P/QRS/T °".
        qtStr = qtStr + "/" + qtcStr;
        String axis = ecgAnalyseParamMap.get("PAxis") + "/" + ecgAnalyseParamMap.get("QRSAxis");
        axis = axis + "/" + ecgAnalyseParamMap.get("TAxis") + " °";
        String v5 = ecgAnalyseParamMap.get("RV5");
        String v1 = ecgAnalyseParamMap.get("SV1");

        // The render loop below treats entry 0 as the doctor line and entry 1 as the report title,
        // so these two must be added first.
        if (TextUtils.isEmpty(doctorName)) {//医生名字为空
            // With no name, a blank line for a handwritten name is placed at y 220; a named doctor
            // is printed at y 250.
            pm = new PrintModel(0, "诊断医生:__________________", title3Size, 1150, titleHeight_3 + 70);
            pms.add(pm);
        } else {
            pm = new PrintModel(0, "诊断医生:" + doctorName, title3Size, 1150, titleHeight_3 + 100);
            pms.add(pm);
        }
        if (picByte == null) {//无签名图片
            pm = new PrintModel(0, " 12导联心电报告", title1Size, half_screenWidth, titleHeight_1);
            pms.add(pm);
        } else {
            // With a signature, the title is DoctorComment minus its last four characters,
            // followed by "心电图报告"; DoctorComment must then hold at least four characters.
            String docName = ecgAnalyseParamMap.get("DoctorComment");
            docName = docName.substring(0, ecgAnalyseParamMap.get("DoctorComment").length() - 4);
            pm = new PrintModel(0, docName + "心电图报告", title1Size, half_screenWidth, titleHeight_1);
            pms.add(pm);
        }
        pm = new PrintModel(0, "【心电图指标】", title2Size, twoColumnTitleMargin, titleHeight_2);
        pms.add(pm);
        pm = new PrintModel(0, "【心电图提示】", title2Size, fourColumnMargin, titleHeight_2);
        pms.add(pm);
        pm = new PrintModel(0, "6ch × 2", title2Size, oneColumnTitleMargin, titleHeight_2);
        pms.add(pm);
        // Marker entry, not text: the render loop turns it into a line at y 80, reading its x
        // field (20) and y field (1480) as the line's start and end x.
        pm = new PrintModel(0, "下划线", title1Size, divisionLineStart, divisionLineEnd);
        pms.add(pm);
        pm = new PrintModel(0, "姓名：", title3Size, oneColumnMargin, titleHeight_3);
        pms.add(pm);

        pm = new PrintModel(0, "ID：", title3Size, oneColumnMargin, titleHeight_3 + 30);
        pms.add(pm);
        pm = new PrintModel(0, "性别：", title3Size, oneColumnMargin, titleHeight_3 + 60);
        pms.add(pm);
        pm = new PrintModel(0, "年龄：", title3Size, oneColumnMargin, titleHeight_3 + 90);
        pms.add(pm);

        pm = new PrintModel(0, name, title3Size, oneColumnInfoMargin, titleHeight_3);
        pms.add(pm);
        pm = new PrintModel(0, id, title3Size, oneColumnInfoMargin, titleHeight_3 + 30);
        pms.add(pm);
        pm = new PrintModel(0, gender, title3Size, oneColumnInfoMargin, titleHeight_3 + 60);
        pms.add(pm);
        // Registered users get the age as stored; otherwise the "岁" suffix is appended.
        if (PreferUtils.getIntance().getIsRegister()) {
            pm = new PrintModel(0, age, title3Size, oneColumnInfoMargin, titleHeight_3 + 90);
        } else {
            pm = new PrintModel(0, age + "岁", title3Size, oneColumnInfoMargin, titleHeight_3 + 90);
        }
        pms.add(pm);

        pm = new PrintModel(0, "HR：", title3Size, twoColumnMargin, titleHeight_3);
        pms.add(pm);
        pm = new PrintModel(0, heartRate + " bpm", title3Size, twoColumnInfoMargin, titleHeight_3);
        pms.add(pm);
        pm = new PrintModel(0, "PR：", title3Size, twoColumnMargin, titleHeight_3 + 30);
        pms.add(pm);
        pm = new PrintModel(0, pr + " ms", title3Size, twoColumnInfoMargin, titleHeight_3 + 30);
        pms.add(pm);
        pm = new PrintModel(0, "QRS：", title3Size, twoColumnMargin, titleHeight_3 + 60);
        pms.add(pm);
        pm = new PrintModel(0, edu + " ms", title3Size, twoColumnInfoMargin, titleHeight_3 + 60);
        pms.add(pm);
        pm = new PrintModel(0, "RV5/SV1：", title3Size, threeColumnMargin, titleHeight_3 + 60);
        pms.add(pm);
        pm = new PrintModel(0, "P/QRS/T：", title3Size, threeColumnMargin, titleHeight_3 + 30);
        pms.add(pm);
        pm = new PrintModel(0, "QT/QTc：", title3Size, threeColumnMargin, titleHeight_3);
        pms.add(pm);

        pm = new PrintModel(0, axis, title3Size, threeColumnInfoMargin, titleHeight_3 + 30);
        pms.add(pm);
        pm = new PrintModel(0, v5 + "/" + v1 + " mV", title3Size, threeColumnInfoMargin, titleHeight_3 + 60);
        pms.add(pm);
        pm = new PrintModel(0, qtStr + " ms", title3Size, threeColumnInfoMargin, titleHeight_3);
        pms.add(pm);

        // When getClassByJson yields text, it is printed as the first findings line at y 150, and
        // autoResult is replaced by getResuByJson's output for the lines below.
        String autoResult = ecgAnalyseParamMap.get("Auto_Result");
        String stringByJson = ECGDataUtil.getClassByJson(autoResult);
        if (!TextUtils.isEmpty(stringByJson)) {
            pm = new PrintModel(0, stringByJson, title3Size, fourColumnInfoMargin, titleHeight_3);
            pms.add(pm);
            autoResult = ECGDataUtil.getResuByJson(autoResult);
        }
        // Wraps findings by length. Up to 23 characters fit one line at x 800; longer text is cut
        // into lines at x 600, 30 px apart: 22 characters, then 23, then the remainder. For
        // example, 50 characters give [0,22), [22,45), [45,50). Text over 92 characters matches no
        // branch and is not drawn.
        if (autoResult.length() <= 23) {
            pm = new PrintModel(0, autoResult, title3Size, fourColumnInfoMargin, titleHeight_3 + 30);
            pms.add(pm);
        } else if (autoResult.length() > 23 && autoResult.length() <= 46) {
            pm = new PrintModel(0, autoResult.substring(0, 22), title3Size, 600, titleHeight_3 + 30);
            pms.add(pm);
            pm = new PrintModel(0, autoResult.substring(22, autoResult.length()), title3Size, 600, titleHeight_3 + 60);
            pms.add(pm);
        } else if (autoResult.length() > 46 && autoResult.length() <= 69) {
            pm = new PrintModel(0, autoResult.substring(0, 22), title3Size, 600, titleHeight_3 + 30);
            pms.add(pm);
            pm = new PrintModel(0, autoResult.substring(22, 45), title3Size, 600, titleHeight_3 + 60);
            pms.add(pm);
            pm = new PrintModel(0, autoResult.substring(45, autoResult.length()), title3Size, 600, titleHeight_3 + 90);
            pms.add(pm);
        } else if (autoResult.length() > 69 && autoResult.length() <= 92) {
            pm = new PrintModel(0, autoResult.substring(0, 22), title3Size, 600, titleHeight_3 + 30);
            pms.add(pm);
            pm = new PrintModel(0, autoResult.substring(22, 45), title3Size, 600, titleHeight_3 + 60);
            pms.add(pm);
            pm = new PrintModel(0, autoResult.substring(45, 68), title3Size, 600, titleHeight_3 + 90);
            pms.add(pm);
            pm = new PrintModel(0, autoResult.substring(68, autoResult.length()), title3Size, 600, titleHeight_3 + 120);
            pms.add(pm);
        }

        String an_version = ecgAnalyseParamMap.get("AnalysesVersion");
        String lp = ecgAnalyseParamMap.get("FilterLP");
        String filterBase = ecgAnalyseParamMap.get("FilterBase");
        String ac = ecgAnalyseParamMap.get("FilterAC");
        // Filter and recording-scale line below the header, in smaller 15 px text.
        pm = new PrintModel(0, filterBase + " — " + lp + "      AC " + ac + "      25 mm/s      10 mm/mV",
            15, 1090, titleHeight_3 + 116);
        pms.add(pm);
        // The footer note at y 1040 differs depending on whether a signature image is drawn.
        if (picByte == null) {
            pm = new PrintModel(0, "*本数据结果由纳龙Cardio AI心电分析软件提供", 18, 1050, 1040);
        } else {
            pm = new PrintModel(0, "*本报告仅供临床参考", 18, 1150, 1040);
        }
        pms.add(pm);
        // The check date is formatted from the same millisecond string as the file name; the
        // review date is the current time.
        Date checkDate = new Date(Long.valueOf(checkTime));
        String chackTime = DateUtils.sdf_yyyy_MM_dd_HH_mm_ss.format(checkDate);
        pm = new PrintModel(0, "检查日期：" + chackTime, title3Size, 1150, titleHeight_3);
        pms.add(pm);
        String reviewTime = DateUtils.sdf_yyyy_MM_dd_HH_mm_ss.format(new Date());
        pm = new PrintModel(0, "审核日期：" + reviewTime, title3Size, 1150, titleHeight_3 + 30);
        pms.add(pm);
        String version_value = CommUtils.getLocalVersionName(context) + an_version;

        pm = new PrintModel(0, version_value, title3Size, 60, 1040);
        pms.add(pm);

        // Index 0 with a signature draws a label and the signature scaled to 60% instead of its
        // text; without one it uses subTitlePaint. Index 1 uses titlePaint centered at x 750, and
        // every later index uses infoPaint with the text size reset per entry.
        for (int i = 0; i < pms.size(); i++) {
            PrintModel pm = pms.get(i);
            // The marker entry is also passed to drawText further down, at y 1480, which is below
            // the 1050-pixel bitmap, so only its line shows.
            if (pm.getContent().equals("下划线")) {
                mCanvas.drawLine(pm.getX(), 80, pm.getY(), 80, subTitlePaint);
            }
            if (i == 0 && picByte != null) {
                Bitmap bmp = BitmapFactory.decodeByteArray(picByte, 0, picByte.length);
                int bmpWidth = bmp.getWidth();
                int bmpHeight = bmp.getHeight();
                Matrix matrix = new Matrix();
                matrix.postScale(0.6f, 0.6f); //长和宽放大缩小的比例
                Bitmap resizeBmp = Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight, matrix, true);
                titlePaint.setTextSize(pm.getTextSize());
                mCanvas.drawText("诊断医生:", 1150, titleHeight_3 + 60, titlePaint);
                mCanvas.drawBitmap(resizeBmp, 1250, titleHeight_3 + 40, titlePaint);
            } else if (i == 1) {
                titlePaint.setTextAlign(Paint.Align.CENTER);
                titlePaint.setTextSize(pm.getTextSize());
                mCanvas.drawText(pm.getContent(), pm.getX(), pm.getY(), titlePaint);

            } else if (i >= 1 || i >= 5) {
                infoPaint.setTextSize(pm.getTextSize());
                mCanvas.drawText(pm.getContent(), pm.getX(), pm.getY(), infoPaint);
            } else {
                subTitlePaint.setTextSize(pm.getTextSize());
                mCanvas.drawText(pm.getContent(), pm.getX(), pm.getY(), subTitlePaint);
            }
        }
    }

    /**
     * Version "0" means 16-bit sample buffers, any other version 32-bit; both paths gunzip,
     * convert, resample and draw. Map key k is drawn at position k (leadName[k]). The SampleDot
     * index differs from the key, but each lead gets its own resampler.
     */
    private void DrawECGWaveLine(Map<Integer, byte[]> waveData) {
        if (version.equals("0")) {
            leadAVFShorts = sampleReadEcgData(DataUtil.toShortArray(ZipUtil.unGZip(waveData.get(5))), 0);
            leadAVLShorts = sampleReadEcgData(DataUtil.toShortArray(ZipUtil.unGZip(waveData.get(4))), 1);
            leadAVRShorts = sampleReadEcgData(DataUtil.toShortArray(ZipUtil.unGZip(waveData.get(3))), 2);
            leadV1Shorts = sampleReadEcgData(DataUtil.toShortArray(ZipUtil.unGZip(waveData.get(6))), 3);
            leadV2Shorts = sampleReadEcgData(DataUtil.toShortArray(ZipUtil.unGZip(waveData.get(7))), 4);
            leadV3Shorts = sampleReadEcgData(DataUtil.toShortArray(ZipUtil.unGZip(waveData.get(8))), 5);
            leadV4Shorts = sampleReadEcgData(DataUtil.toShortArray(ZipUtil.unGZip(waveData.get(9))), 6);
            leadV5Shorts = sampleReadEcgData(DataUtil.toShortArray(ZipUtil.unGZip(waveData.get(10))), 7);
            leadV6Shorts = sampleReadEcgData(DataUtil.toShortArray(ZipUtil.unGZip(waveData.get(11))), 8);
            leadIShorts = sampleReadEcgData(DataUtil.toShortArray(ZipUtil.unGZip(waveData.get(0))), 9);
            leadIIShorts = sampleReadEcgData(DataUtil.toShortArray(ZipUtil.unGZip(waveData.get(1))), 10);
            leadIIIShorts = sampleReadEcgData(DataUtil.toShortArray(ZipUtil.unGZip(waveData.get(2))), 11);

            //***************** 画线 **********************
            drawWaveLine(leadIShorts, 0);
            drawWaveLine(leadIIShorts, 1);
            drawWaveLine(leadIIIShorts, 2);
            drawWaveLine(leadAVRShorts, 3);
            drawWaveLine(leadAVLShorts, 4);
            drawWaveLine(leadAVFShorts, 5);
            drawWaveLine(leadV1Shorts, 6);
            drawWaveLine(leadV2Shorts, 7);
            drawWaveLine(leadV3Shorts, 8);
            drawWaveLine(leadV4Shorts, 9);
            drawWaveLine(leadV5Shorts, 10);
            drawWaveLine(leadV6Shorts, 11);
        } else {
            leadAVFInts = sampleReadEcgData(DataUtil.toIntArray(ZipUtil.unGZip(waveData.get(5))), 0);
            leadAVLInts = sampleReadEcgData(DataUtil.toIntArray(ZipUtil.unGZip(waveData.get(4))), 1);
            leadAVRInts = sampleReadEcgData(DataUtil.toIntArray(ZipUtil.unGZip(waveData.get(3))), 2);
            leadV1Ints = sampleReadEcgData(DataUtil.toIntArray(ZipUtil.unGZip(waveData.get(6))), 3);
            leadV2Ints = sampleReadEcgData(DataUtil.toIntArray(ZipUtil.unGZip(waveData.get(7))), 4);
            leadV3Ints = sampleReadEcgData(DataUtil.toIntArray(ZipUtil.unGZip(waveData.get(8))), 5);
            leadV4Ints = sampleReadEcgData(DataUtil.toIntArray(ZipUtil.unGZip(waveData.get(9))), 6);
            leadV5Ints = sampleReadEcgData(DataUtil.toIntArray(ZipUtil.unGZip(waveData.get(10))), 7);
            leadV6Ints = sampleReadEcgData(DataUtil.toIntArray(ZipUtil.unGZip(waveData.get(11))), 8);
            leadIInts = sampleReadEcgData(DataUtil.toIntArray(ZipUtil.unGZip(waveData.get(0))), 9);
            leadIIInts = sampleReadEcgData(DataUtil.toIntArray(ZipUtil.unGZip(waveData.get(1))), 10);
            leadIIIInts = sampleReadEcgData(DataUtil.toIntArray(ZipUtil.unGZip(waveData.get(2))), 11);

            //***************** 画线 **********************
            drawWaveLine(leadIInts, 0);
            drawWaveLine(leadIIInts, 1);
            drawWaveLine(leadIIIInts, 2);
            drawWaveLine(leadAVRInts, 3);
            drawWaveLine(leadAVLInts, 4);
            drawWaveLine(leadAVFInts, 5);
            drawWaveLine(leadV1Ints, 6);
            drawWaveLine(leadV2Ints, 7);
            drawWaveLine(leadV3Ints, 8);
            drawWaveLine(leadV4Ints, 9);
            drawWaveLine(leadV5Ints, 10);
            drawWaveLine(leadV6Ints, 11);
        }
    }


    //画波形线
    private void drawWaveLine(int[] ecgData, int whichLead) {

        // Draws at most 716 samples, about 5.7 s at 125 Hz, one pixel per sample from x = 25 +
        // baseX. The left column spans 25–740 and the right 760–1475, just inside the grid edge at
        // 1476.
        int loopNum = 716;

        if (ecgData.length <= 716) {
            loopNum = ecgData.length;
        }

        int xos = 0;
        int mGain = 210;
        for (int n = 0; n < loopNum; n++) {
            // Negated because canvas y grows downward, so positive samples rise above the
            // baseline. With gain 210, a sample of 2100 lands 10 px above baseY; integer division
            // truncates, so magnitudes below 210 stay on the baseline.
            int y = (int) -ecgData[n];

            int ypos = (int) (baseY[whichLead] + (y / mGain));
            // The first sample only seeds oldY; each later one is joined by a segment from the
            // previous x and y.
            if (n != 0) {
                mCanvas.drawLine(MARGIN * 5 + xos + baseX[whichLead], oldY[whichLead],
                    MARGIN * 5 + n + baseX[whichLead], ypos, infoPaint);
            }
            oldY[whichLead] = ypos;
            xos = n;
        }
    }

    /**
     * Same as the int version but for 16-bit data with gain 20, so a sample of 200 rises 10 px.
     */
    private void drawWaveLine(short[] ecgData, int whichLead) {

        int loopNum = 716;

        if (ecgData.length <= 716) {
            loopNum = ecgData.length;
        }

        int xos = 0;
        int mGain = 20;
        for (int n = 0; n < loopNum; n++) {
            int y = (int) -ecgData[n];

            int ypos = (int) (baseY[whichLead] + (y / mGain));
            if (n != 0)
                mCanvas.drawLine(MARGIN * 5 + xos + baseX[whichLead], oldY[whichLead],
                    MARGIN * 5 + n + baseX[whichLead], ypos, infoPaint);
            oldY[whichLead] = ypos;
            xos = n;
        }
    }

    /*******************
     *  画动态,横线
     *******************/
    private void DrawHorizontalLine(int margin) {
        int one = 0;
        for (int n = initHeight; n <= screenHeight; n += margin) {// 横线
            if (one == 0) {
                mCanvas.drawLine(startPosition, n + MARGIN, screenWidth - startPosition, n + MARGIN, topGridPaint);
            } else {
                mCanvas.drawLine(startPosition, n + MARGIN, screenWidth - startPosition, n + MARGIN, subGridPaint);
            }
            one++;
            if (one >= 5) {
                one = 0;
            }
        }
    }

    /*******************
     *  画动态网格,竖线
     *******************/
    private void DrawVerticalLine(int margin) {
        int one = 0;
        for (int n = startPosition - MARGIN; n <= screenWidth - startPosition; n += margin) {
            if (n + MARGIN >= screenWidth - startPosition)
                break;
            mCanvas.drawLine(n + MARGIN, initHeight + MARGIN, MARGIN + n, screenHeight + margin, subGridPaint);
            if (one == 0) {
                mCanvas.drawLine(n + MARGIN, initHeight + MARGIN, MARGIN + n, screenHeight + margin, topGridPaint);
            }
            one++;
            if (one >= 5) {
                one = 0;
            }
        }
    }

    /*******************
     * 画波形标题
     *******************/
    private void DrawWaveTag() {
        infoPaint.setColor(Color.BLACK);
        infoPaint.setTextSize(30);//字号
        infoPaint.setStrokeWidth(2);
        for (int n = 0; n < LEADNUM; n++) {
            mCanvas.drawText(leadName[n], 35 + baseX[n], baseY[n] - 42, infoPaint);
        }
    }


    /**
     * 按目标采样率重采样导联数据
     *
     * @return 重采样后的数据
     */
    private int[] sampleReadEcgData(int[] ecgData, int which) {
        int dataLen = ecgData.length;
        int[] originDate = new int[dataLen];
        int[] outDate = new int[1250];
        int outLen;

        for (int i = 0; i < dataLen; i++) { //原始数据赋值
            originDate[i] = ecgData[i];
        }

        outLen = sampleDot[which].SnapshotSample(originDate, dataLen, outDate, 1250);

        int[] dates = new int[outLen];
        for (int i = 0; i < outLen; i++) {
            dates[i] = outDate[i];
        }
        return dates;
    }

    /**
     * Same as the int version, except the results are cast back to short, keeping the low 16 bits
     * of each value.
     */
    private short[] sampleReadEcgData(short[] ecgData, int which) {
        int dataLen = ecgData.length;
        int[] originDate = new int[dataLen];
        int[] outDate = new int[1250];
        int outLen;

        for (int i = 0; i < dataLen; i++) { //原始数据赋值
            originDate[i] = ecgData[i];
        }

        outLen = sampleDot[which].SnapshotSample(originDate, dataLen, outDate, 1250);

        short[] dates = new short[outLen];
        for (int i = 0; i < outLen; i++) {
            dates[i] = (short) outDate[i];
        }
        return dates;
    }

}
