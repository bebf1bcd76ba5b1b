/*
 * Builds a one-page landscape PDF report of a 12-lead ECG with iText, holding patient details,
 * measured values, the automatic result, a pink grid, two calibration pulses and twelve traces in
 * two columns of six. saveECGWavePDF drives everything. It queues text as PrintModel entries in
 * pms and computes each lead's origin in baseX/baseY. It then writes the queued text in one pass
 * and draws the grid and traces straight onto the writer's direct content. The helpers share this
 * instance state, so baseX/baseY must be filled before tags and pulses, every tag must be queued
 * before prinText, and calls on one instance must not overlap.
 */
package com.selbetor.ecgvideo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.TextField;
import com.selbetor.ecgvideo.R;
import com.selbetor.model.domain.model.PrintModel;
import com.selbetor.model.util.Constant;
import com.selbetor.model.util.DateUtils;
import com.selbetor.model.util.ECGDataUtil;
import com.selbetor.model.util.SampleDot;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * pdf生成 类
 */
public class PDFUtils {

    /**
     * Number of leads; it sizes baseX, baseY and sampleDot and sets the half (6) that splits leads
     * between the left and right columns.
     */
    private int LEADNUM = 12;
    private String[] leadName = {"I", "II", "III", "avR", "avL", "avF", "V1", "V2", "V3", "V4", "V5", "V6"};
    private SampleDot[] sampleDot = null;                //ECG抽点器
    /**
     * Last plotted y offset per lead; each new point draws a segment from this value, so it
     * carries state from one point to the next.
     */
    float[] oldY = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * x offset of the first point of every trace; pdfDrawLine starts each lead's oldX here.
     */
    int currentX = 0;
    int scrSize;
    int baseLine;
    int MARGIN = 4;
    private BaseFont btChina;
    /**
     * Page size in PDF units; the page is built from these two values and rotated, so x runs 0 to
     * 1500 and y runs 0 to 1100 from the bottom-left corner.
     */
    int screenWidth = 1500;
    int screenHeight = 1100;
    private PrintModel pm;
    private List<PrintModel> pms;

    private final int ECG_SAMPLE_RATE = 500;           //原采样率
    /**
     * Each lead gets its own SampleDot built from these two rates, so filter state is never shared
     * between leads.
     */
    private final int DESTINATION_SAMPlE_RATE = 150;   //目的采样率
    private int[] baseX;
    private int[] baseY;
    /**
     * Title baseline, y=1040.
     */
    private int titleHeight_1 = 1040;//标题高度
    private int titleHeight_2 = 1015;//导联模式+基本信息 高度
    /**
     * Patient and measurement rows sit at this value plus 0, 15, 30 and 45, i.e. y 945, 960, 975
     * and 990, with the first label (name, HR, PR) on the top row.
     */
    private int titleHeight_3 = 945;//患者信息基准行高度

    /**
     * 导出心电PDF文件，LEADNUM=12
     * @param context 上下文
     * @param ecgdataMap ecg info {ID,Name,Gender,AGE,checkTime}
     * @param ecgdata hashMap wave 数据  key数 LEADNUM
     *
     */
    public String saveECGWavePDF(Context context, Map<String, Map<String, String>> ecgdataMap, Map<Integer, short[]> ecgdata) {

        String saveFile = null;
        // A missing "ECG_PATIENT_INFO" or "ECG_ANALYSE_PARAM" entry makes the get calls below
        // throw NullPointerException, which the catch clause does not handle.
        Map<String, String> info=ecgdataMap.get("ECG_PATIENT_INFO");//患者信息
        Map<String, String> AnalyseParam=ecgdataMap.get("ECG_ANALYSE_PARAM");//测量参数
        String patientID=info.get("ID");
        String dataTime=info.get("checkTime");

        // checkTime is read as epoch milliseconds; a non-numeric value throws
        // NumberFormatException, which escapes this method.
        Date checktimeDate = new Date(Long.valueOf(dataTime));
        String sfileTime = DateUtils.sdf_yyyyMMddHHmmss.format(checktimeDate);
        String checkTime=DateUtils.sdf_yyyy_MM_dd_HH_mm_ss.format(checktimeDate);

        // Rectangle(1100, 1500) is portrait; rotate() swaps it to a 1500-wide, 1100-high landscape
        // page.
        Document document = new Document(new Rectangle(screenHeight, screenWidth).rotate());
        FileOutputStream fileOutputStream = null;
        try {
            // From Android Q on, the file goes to the app-specific external directory named by
            // Constant.Version_PDF; older versions write under ECGDATA/PDF on shared external
            // storage. Either way the name is patientID_yyyyMMddHHmmss.pdf.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q){
                saveFile = context.getExternalFilesDir(Constant.Version_PDF)
                        + File.separator
                        + patientID
                        + "_"
                        +sfileTime
                        + ".pdf";
            }else {
                saveFile = Environment.getExternalStorageDirectory()
                        + File.separator
                        + "ECGDATA"
                        + File.separator
                        + "PDF"
                        + File.separator
                        + patientID
                        + "_"
                        +sfileTime
                        + ".pdf";
            }

            // One CJK font, not embedded, used for every text entry and the result field; it must
            // exist before prinText and the TextField use it.
            btChina = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", false);

            fileOutputStream = new FileOutputStream(saveFile);
            PdfWriter writer = PdfWriter.getInstance(document, fileOutputStream);
            document.open();
            document.setPageCount(1);

            pms = new ArrayList<PrintModel>();
            // PrintModel arguments are alignment, text, font size, x and y; entries are only
            // queued here and appear when prinText runs.
            pm = new PrintModel(PdfContentByte.ALIGN_CENTER, "12导同步心电图报告单", 30, 730, titleHeight_1);
            pms.add(pm);
            pm = new PrintModel(PdfContentByte.ALIGN_LEFT, "6ch × 2", 20, 30, titleHeight_2);
            pms.add(pm);
            pm = new PrintModel(PdfContentByte.ALIGN_LEFT, "姓名：", 13, 30, titleHeight_3+45);
            pms.add(pm);
            pm = new PrintModel(PdfContentByte.ALIGN_LEFT, "ID：", 13, 30, titleHeight_3+30);
            pms.add(pm);
            pm = new PrintModel(PdfContentByte.ALIGN_LEFT, "性别：", 13, 30, titleHeight_3+15);
            pms.add(pm);
            pm = new PrintModel(PdfContentByte.ALIGN_LEFT, "生日：", 13, 30, titleHeight_3);
            pms.add(pm);
            String patienName=info.get("Name");
            String patienGender=info.get("Gender");
            String patienAge=info.get("AGE");
            pm = new PrintModel(PdfContentByte.ALIGN_LEFT, patienName, 13, 80, titleHeight_3+45);
            pms.add(pm);
            pm = new PrintModel(PdfContentByte.ALIGN_LEFT, patientID, 13, 80, titleHeight_3+30);
            pms.add(pm);
            pm = new PrintModel(PdfContentByte.ALIGN_LEFT, patienGender, 13, 80, titleHeight_3+15);
            pms.add(pm);
            pm = new PrintModel(PdfContentByte.ALIGN_LEFT, patienAge+"岁", 13, 80, titleHeight_3);
            pms.add(pm);

            pm = new PrintModel(PdfContentByte.ALIGN_LEFT, "【心电图指标】", 20, 250, titleHeight_2);
            pms.add(pm);
            pm = new PrintModel(PdfContentByte.ALIGN_LEFT, "SV1：", 13, 250, titleHeight_3);
            pms.add(pm);
            pm = new PrintModel(PdfContentByte.ALIGN_LEFT, "RV5：", 13, 250, titleHeight_3+15);
            pms.add(pm);
            pm = new PrintModel(PdfContentByte.ALIGN_LEFT, "P/QRS/T：", 13, 250, titleHeight_3+30);
            pms.add(pm);
            pm = new PrintModel(PdfContentByte.ALIGN_LEFT, "HR：", 13, 250, titleHeight_3+45);
            pms.add(pm);
            // Missing axis values are concatenated as the text "null", e.g. "60/null/45 °".
            String pqrst=AnalyseParam.get("PAxis")+"/"+AnalyseParam.get("QRSAxis")+"/"+AnalyseParam.get("TAxis")+" °";
            String Rv5=AnalyseParam.get("RV5");
            String Sv1=AnalyseParam.get("SV1");
            String Hr=AnalyseParam.get("HeartRate");
            pm = new PrintModel(PdfContentByte.ALIGN_LEFT, Hr+" bpm", 13, 310, titleHeight_3+45);
            pms.add(pm);
            pm = new PrintModel(PdfContentByte.ALIGN_LEFT, pqrst, 13, 310, titleHeight_3+30);
            pms.add(pm);
            pm = new PrintModel(PdfContentByte.ALIGN_LEFT, Rv5+" mV", 13, 310, titleHeight_3+15);
            pms.add(pm);
            pm = new PrintModel(PdfContentByte.ALIGN_LEFT, Sv1+" mV", 13, 310, titleHeight_3);
            pms.add(pm);
            pm = new PrintModel(PdfContentByte.ALIGN_LEFT, "PR间期：", 13, 400, titleHeight_3+45);
            pms.add(pm);
            pm = new PrintModel(PdfContentByte.ALIGN_LEFT, "QRS时限：", 13, 400, titleHeight_3+30);
            pms.add(pm);
            pm = new PrintModel(PdfContentByte.ALIGN_LEFT, "QT/QTc间期：", 13, 400, titleHeight_3+15);
            pms.add(pm);
            pm = new PrintModel(PdfContentByte.ALIGN_LEFT, "RV5 + SV1：", 13, 400, titleHeight_3);
            pms.add(pm);
            String PR_I=AnalyseParam.get("PRInterval");
            String QRS=AnalyseParam.get("QRSDuration");
            String QT=AnalyseParam.get("QTD")+"/"+AnalyseParam.get("QTC");
            String RV5_SV1=AnalyseParam.get("RV5SV1");
            pm = new PrintModel(PdfContentByte.ALIGN_LEFT, PR_I+" ms", 13, 490, titleHeight_3+45);
            pms.add(pm);
            pm = new PrintModel(PdfContentByte.ALIGN_LEFT, QRS+" ms", 13, 490, titleHeight_3+30);
            pms.add(pm);
            pm = new PrintModel(PdfContentByte.ALIGN_LEFT, QT+" ms", 13, 490, titleHeight_3+15);
            pms.add(pm);
            pm = new PrintModel(PdfContentByte.ALIGN_LEFT, RV5_SV1+" mV", 13, 490, titleHeight_3);
            pms.add(pm);

            //Ecg result get
            pm = new PrintModel(PdfContentByte.ALIGN_LEFT, "【心电图提示】  ", 20, 600, titleHeight_2);
            pms.add(pm);
            String resultInfo = AnalyseParam.get("Auto_Result");
            // The result class goes on the section heading line, two units lower at y=1013.
            pm = new PrintModel(PdfContentByte.ALIGN_LEFT, ECGDataUtil.getClassByJson(resultInfo), 15, 750, titleHeight_2-2);
            pms.add(pm);
            // The multi-line result text goes into a form field spanning x 590 to 990 and y 945 to
            // 1005, added as an annotation rather than drawn text so it can wrap inside that box.
            TextField filed = new TextField(writer, new Rectangle(590,titleHeight_3,990,titleHeight_3+60),"Dickens");
            filed.setTextColor(BaseColor.BLACK);
            filed.setFontSize(13f);//设置字体大小
            filed.setFont(btChina);//设置字体样式
            filed.setText(ECGDataUtil.getResuByJson(resultInfo));
            filed.setAlignment(Element.ALIGN_LEFT);//设置文本左对齐
            filed.setOptions(TextField.MULTILINE | TextField.REQUIRED);//设置换行
            filed.setRotation(90);//直线横版-倾斜90度
            writer.addAnnotation(filed.getTextField());

            //doctorName
            String doctorNameStr=AnalyseParam.get("DoctorName");

            pm = new PrintModel(PdfContentByte.ALIGN_LEFT, "诊断医生:____________________", 15, 1250, titleHeight_3);
            pms.add(pm);
            // The name is printed only when present; x 1410 places it on the underline after the
            // label at 1250, raised 4 units.
            if(!TextUtils.isEmpty(doctorNameStr)){
                pm = new PrintModel(PdfContentByte.ALIGN_LEFT, doctorNameStr, 15, 1410, titleHeight_3+4);//姓名默认错位 偏移4像素
                pms.add(pm);
            }
            pm = new PrintModel(PdfContentByte.ALIGN_LEFT, "检查日期："+checkTime, 15, 1250, titleHeight_3+30);
            pms.add(pm);
            pm = new PrintModel(PdfContentByte.ALIGN_LEFT, "打印日期："+DateUtils.sdf_yyyy_MM_dd_HH_mm_ss.format(new Date()), 15, 1250, titleHeight_3+50);
            pms.add(pm);

            String FilterMC = AnalyseParam.get("FilterMC");
            String FilterBase =  AnalyseParam.get("FilterBase");
            String FilterAC =  AnalyseParam.get("FilterAC");
            // Filter settings, AC value and fixed speed/gain labels sit just above the grid at
            // y=917.
            pm = new PrintModel(PdfContentByte.ALIGN_LEFT, FilterBase+" — "+FilterMC+"      AC "+FilterAC+"      25 mm/s      10 mm/mV", 15, 1090, titleHeight_3-28);
            pms.add(pm);

            // Footer rule at y=30 across the same x span (20 to 1480) as the grid; footer text
            // sits below it at y=13.
            writerLine(writer, 20, 30, screenWidth - 20, 30, 0);
            pm = new PrintModel(PdfContentByte.ALIGN_RIGHT, "注：所有心电信息需经医生最终确认", 13, 1400, 13);
            pms.add(pm);
            pm = new PrintModel(PdfContentByte.ALIGN_LEFT, "ECG v"+CommUtils.getLocalVersionName(context), 13, 160, 13);
            pms.add(pm);

            baseY = new int[LEADNUM];
            baseX = new int[LEADNUM];

            for (int i = 0; i < LEADNUM; i++) {
                // With 905/12 = 75 in integer division, this reduces to 1010 - 150*(i%6 + 1), so
                // leads 0 and 6 get y=860 and leads 5 and 11 get y=110, 150 units apart.
                baseY[i] = (screenHeight - ((screenHeight - 195) / LEADNUM) * 2 * (i % (LEADNUM / 2) + 1))-400+310;
            }
            for (int i = 0; i < LEADNUM; i++) {
                if (i < LEADNUM / 2) {
                    baseX[i] = 45;
                } else {
                    // Right-column leads start at 750 + 4 + 20 = 774; left-column leads start at
                    // 45.
                    baseX[i] = (screenWidth / 2) + MARGIN + 20;
                }
            }
            baseLine = screenHeight / 8;
            scrSize = screenHeight / 3 - 30;
            // Tags must be queued before prinText, which writes pms only once.
            pdfDraWaveTag(leadName);
            prinText(writer);
            //根据不同设备资源获取到Bitmap
            ByteArrayOutputStream logoStream = new ByteArrayOutputStream();
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.wuweikang);
            // The drawable is re-encoded to PNG bytes because iText's Image is built from a byte
            // array here; PNG is lossless, so the quality value does not change the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 60, logoStream);
            Image image = Image.getInstance(logoStream.toByteArray());
            image.scalePercent(30);
            image.setAbsolutePosition(30, 6);
            document.add(image);

            //红色网格线（y坐标35-940，分33格。x坐标20-1480，共1460，分52格）
            pdfDrawHorizontaLine(writer, 35, screenHeight - 160);
            pdfDrawVerticaLine(writer, 20, screenWidth - 20);

            // New samplers are made on every call so no filter history leaks from a previous
            // report.
            sampleDot = new SampleDot[LEADNUM];
            for (int i = 0; i < LEADNUM; i++) {
                sampleDot[i] = new SampleDot(ECG_SAMPLE_RATE, DESTINATION_SAMPlE_RATE);
            }

            // Traces are drawn last, so they lie on top of the grid.
            pdfDrawWaveLine(writer, ecgdata);
            document.close();
            fileOutputStream.flush();
            fileOutputStream.close();
            // The finally block still runs after this return; the document is already closed, and
            // closing the stream a second time has no effect.
            return saveFile;
        } catch (DocumentException | IOException e) {
            e.printStackTrace();
            // On failure the caller gets null instead of a path; a partially written file may
            // remain on disk.
            saveFile = null;
        } finally {
            if (document.isOpen()) {
                document.close();
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        return saveFile;
    }

    private void pdfDrawHorizontaLine(PdfWriter writer, float startY, float stopY) {
        // For 35 to 940, one major cell is 905/33 ≈ 27.42 units and a minor cell ≈ 5.48.
        float partHeight = (stopY - startY) / 33;
        float partHeightPart = partHeight / 5;
        for (int i = 0; i <= 33; i++) {
            // Lines are offset from the fixed value 35, which equals the startY the caller passes;
            // i=33 lands exactly on 940.
            float height = 35 + i * partHeight;
            writerLine(writer, 20, height, screenWidth - 20, height, 1);

            // The last major line gets no minor lines, so none are drawn past the grid edge.
            if (i == 33) {
                break;
            }
            for (int j = 1; j < 5; j++) {
                float heightPart = height + j * partHeightPart;
                writerLine(writer, 20, heightPart, screenWidth - 20, heightPart, 2);
            }
        }

        // 定标脉冲：高度为两个大格
        float top = partHeight * 2;
        // With baseX[2]=45 the pulse runs x 20 to 25 on the base, rises at 25, stays flat to 35,
        // falls, then runs on to 40; the second copy below repeats it at baseX[8]=774, i.e. x 749
        // to 769.
        writerLine(writer, baseX[2] + 50 - 75, 530, baseX[2] + 55 - 75, 530, 0);
        writerLine(writer, baseX[2] + 55 - 75, 530, baseX[2] + 55 - 75, top + 220 + 310, 0);
        writerLine(writer, baseX[2] + 55 - 75, top + 220 + 310, baseX[2] + 65 - 75, top + 220 + 310, 0);
        writerLine(writer, baseX[2] + 65 - 75, 530, baseX[2] + 65 - 75, top + 220 + 310, 0);
        writerLine(writer, baseX[2] + 65 - 75, 530, baseX[2] + 70 - 75, 530, 0);

        writerLine(writer, baseX[8] + 50 - 75, 530, baseX[8] + 55 - 75, 530, 0);
        writerLine(writer, baseX[8] + 55 - 75, 530, baseX[8] + 55 - 75, top + 220 + 310, 0);
        writerLine(writer, baseX[8] + 55 - 75, top + 220 + 310, baseX[8] + 65 - 75, top + 220 + 310, 0);
        writerLine(writer, baseX[8] + 65 - 75, 530, baseX[8] + 65 - 75, top + 220 + 310, 0);
        writerLine(writer, baseX[8] + 65 - 75, 530, baseX[8] + 70 - 75, 530, 0);
    }

    private void pdfDrawVerticaLine(PdfWriter writer, float startX, float StopX) {
        // For 20 to 1480, one major cell is 1460/52 ≈ 28.08 units and a minor cell ≈ 5.62, with 53
        // major lines in total.
        float partWidth = (StopX - startX) / 52;
        float partWidthPart = partWidth / 5;
        for (int i = 0; i <= 52; i++) {
            float width = 20 + i * partWidth;
            writerLine(writer, width, 35, width, screenHeight - 160, 1);
            if (i == 52) {
                break;
            }
            for (int j = 1; j < 5; j++) {
                float widthPart = width + j * partWidthPart;
                writerLine(writer, widthPart, 35, widthPart, screenHeight - 160, 2);
            }
        }
    }

    /**
     * Writes every queued entry in one text block, switching font size per entry; entries added to
     * pms after this call are never drawn.
     */
    private void prinText(PdfWriter writer) {
        PdfContentByte content = writer.getDirectContent();
        content.beginText();
        for (PrintModel pm : pms) {
            content.setFontAndSize(btChina, pm.getTextSize());
            content.showTextAligned(pm.getAlign(), pm.getContent(), pm.getX(), pm.getY(), 0);
        }
        content.endText();
        content.sanityCheck();
    }

    private void pdfDraWaveTag(String[] waveTags) {
        for (int i = 0; i < waveTags.length; i++) {
            pdfAddTag(waveTags[i], i);
        }
    }

    private void pdfAddTag(String content, int i) {
        try {
            // Tags start 21 units left of their trace (x 24 and 753) and 35 units above its
            // baseline.
            int x = MARGIN + baseX[i] - 25;
            pm = new PrintModel(PdfContentByte.ALIGN_LEFT, content, 20, x, baseY[i] + 35);
            pms.add(pm);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Keys are read as 0 to size-1, so the map must hold exactly those keys; a gap gives a null
     * array, and more than 12 entries would overrun the per-lead arrays.
     */
    private void pdfDrawWaveLine(PdfWriter writer, Map<Integer, short[]> ecgData) {
        for (int i = 0; i < ecgData.size(); i++) {
            short[] dataShort = ecgData.get(i);
            short[] sampleData = sampleReadEcgData(dataShort, i);
            pdfDrawLine(writer, sampleData, i);
        }
    }

    private void pdfDrawLine(PdfWriter writer, short[] data, int count) {
        int dotCount = data.length;
        // At most 690 points are drawn, one x unit each, so a left trace spans about x 49 to 739
        // and a right trace about 778 to 1468, inside the grid's 1480 edge.
        int length = Math.min(690, dotCount);
        float[] tmpY = new float[length];

        float newX = 0;
        int oldX = this.currentX;
        for (int j = 0; j < length; j++) {
            newX = j;
            tmpY[j] = changeToScreenPosition(data[j]);
            // The first point only seeds oldY, because a segment needs a previous point.
            if (j != 0) {
                writerLine(writer, oldX + MARGIN + baseX[count], oldY[count] + baseY[count],
                        newX + MARGIN + baseX[count], tmpY[j] + baseY[count], 0);
            }
            oldY[count] = tmpY[j];
            oldX = j;
        }
    }

    /**
     * Style 0 is a black 1-unit trace line, 1 a major grid line and 2 a fainter, thinner minor
     * grid line; any other value keeps the stroke settings left by the last call.
     */
    private void writerLine(PdfWriter writer, float x0, float y0, float x1, float y1, int kulu) {
        PdfContentByte content = writer.getDirectContent();
        if (kulu == 0) {
            content.setColorStroke(new BaseColor(0, 0, 0));
            content.setLineWidth(1f);
        } else if (kulu == 1) {
            content.setColorStroke(new BaseColor(251, 173, 191));
            content.setLineWidth(0.8f);
        } else if (kulu == 2) {
            content.setColorStroke(new BaseColor(251, 214, 222));
            content.setLineWidth(0.2f);
        }
        // The stroke is drawn from the end point back to the start; the result is the same segment
        // either way.
        content.moveTo(x1, y1);
        content.lineTo(x0, y0);
        content.stroke();
        content.beginText();
        content.endText();
        content.sanityCheck();
    }

    private short[] sampleReadEcgData(short[] ecgdataTmp, int iChannel) {

        int inLen = ecgdataTmp.length;
        // Output is capped at 1500 samples; that capacity is passed to SnapshotSample, and only
        // its returned count is copied out.
        int[] parOutput = new int[1500];
        int[] inPutInt = new int[inLen];
        for (int i = 0; i < inLen; i++) {
            inPutInt[i] = ecgdataTmp[i];//short2->int
        }
        int outLen = sampleDot[iChannel].SnapshotSample(inPutInt, inLen, parOutput, 1500);
        short[] sampleData = new short[outLen];
        for (int i = 0; i < outLen; i++) {
            // Samples are narrowed back to short, so any output outside the short range would
            // wrap.
            sampleData[i] = (short) parOutput[i];
        }
        return sampleData;
    }

    private float changeToScreenPosition(int y) {
        // y/20 is done in floating point before scaling. So y=400 gives 20*1.0698, about 21.4
        // units, and y=10 gives about 0.53.
        return (float) ((y / 20f) * 1.069767441860465);
    }


}
