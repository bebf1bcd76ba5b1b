/*
 * Draws the ECG report straight onto an iText content stream, and pdf2Img can render a page back
 * to PNG with PDFBox. savePDF reads the patient and analysis maps and writes the header text, the
 * grid and each lead's polyline in page points, then returns the file's path. Gain and speed
 * become two scale factors, so each trace is placed only by its row and column. The text and line
 * helpers each open and close their own text block or path.
 */
package com.selbetor.ecgvideo.utils;

import android.content.Context;
import android.os.Build;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfWriter;
import com.selbetor.model.util.Constant;
import com.selbetor.model.util.DateUtils;
import com.selbetor.model.util.ECGDataUtil;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The 12-lead report PDF of a version-1 record (ints at 10485.76 counts/mV, 500 Hz): one
 * landscape page 1500 x 1100 (5 points a millimetre) with the patient line, the measured values,
 * the result, a 5 mm grid and the leads: waveDisplay 0 = 6 rows x 2 columns, 1 = 12 rows,
 * 2 = lead II alone. waveGain 1/2/4 = 20/10/5 mm/mV, waveSpeed 0/1/2 = 25/12.5/50 mm/s.
 */
public class PDFUtils2Device {

    private static final float MM = 5f;
    private static final float COUNTS_PER_MV = 10485.76f;
    private static final String[] LEADS = {"I", "II", "III", "aVR", "aVL", "aVF", "V1", "V2", "V3", "V4", "V5", "V6"};
    private static final float[] SPEEDS = {25f, 12.5f, 50f};
    /**
     * Edges of the wave area in points: the header lines sit above TOP and the footer line sits
     * below BOTTOM.
     */
    private static final float LEFT = 30, RIGHT = 1470, BOTTOM = 60, TOP = 880;

    /** @return the path of the file, &lt;pdf folder&gt;/&lt;ID&gt;_&lt;yyyyMMddHHmmss of checkTime&gt;.pdf */
    public String savePDF(Context context, Map<String, Map<String, String>> sections, Map<Integer, int[]> leads,
                          int waveGain, int waveSpeed, int waveDisplay) throws IOException {
        Map<String, String> info = sections.get("ECG_PATIENT_INFO");
        Map<String, String> param = sections.get("ECG_ANALYSE_PARAM");
        // checkTime must be epoch milliseconds as text, or this throws NumberFormatException; both
        // section maps must be present.
        Date checkTime = new Date(Long.parseLong(info.get("checkTime")));
        // From Android 10 the app's own external folder is used; earlier versions write to the
        // fixed path in Constant.
        File dir = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? context.getExternalFilesDir(Constant.Version_PDF) : new File(Constant.ECGDATA_PDF);
        dir.mkdirs();
        File file = new File(dir, info.get("ID") + "_" + DateUtils.sdf_yyyyMMddHHmmss.format(checkTime) + ".pdf");
        // Rotating the portrait 1100 x 1500 rectangle gives the landscape page, 1500 wide and 1100
        // high.
        Document document = new Document(new Rectangle(1100, 1500).rotate());
        try (FileOutputStream out = new FileOutputStream(file)) {
            PdfWriter writer = PdfWriter.getInstance(document, out);
            document.open();
            PdfContentByte cb = writer.getDirectContent();
            // A non-embedded CJK font from iText's Asian font set, so the Chinese labels can be
            // drawn.
            BaseFont font = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", false);
            // Gender code 0 or 1 picks one of two labels; any other value, null included, prints a
            // dash.
            String gender = "0".equals(info.get("Gender")) ? "男" : "1".equals(info.get("Gender")) ? "女" : "-";
            String auto = param.get("Auto_Result");
            text(cb, font, 28, 750, 1050, PdfContentByte.ALIGN_CENTER, "心电图报告");
            text(cb, font, 16, LEFT, 1005, PdfContentByte.ALIGN_LEFT, "姓名：" + info.get("Name") + "    性别：" + gender
                    + "    年龄：" + info.get("AGE") + "    ID：" + info.get("ID")
                    + "    时间：" + DateUtils.sdf_yyyy_MM_dd_HH_mm_ss.format(checkTime));
            text(cb, font, 16, LEFT, 975, PdfContentByte.ALIGN_LEFT, "心率：" + param.get("HeartRate") + " bpm    PR："
                    + param.get("PRInterval") + " ms    QRS：" + param.get("QRSDuration") + " ms    QT/QTc："
                    + param.get("QTD") + "/" + param.get("QTC") + " ms    P/QRS/T：" + param.get("PAxis") + "/"
                    + param.get("QRSAxis") + "/" + param.get("TAxis") + "°    RV5/SV1：" + param.get("RV5") + "/"
                    + param.get("SV1") + " mV");
            text(cb, font, 16, LEFT, 945, PdfContentByte.ALIGN_LEFT, "分析结果：" + ECGDataUtil.getClassByJson(auto)
                    + "  " + ECGDataUtil.getResuByJson(auto));
            float mmPerMv = 20f / waveGain;
            // A waveSpeed outside 0 to 2 throws ArrayIndexOutOfBoundsException.
            float speed = SPEEDS[waveSpeed];
            text(cb, font, 12, LEFT, 30, PdfContentByte.ALIGN_LEFT, speed + " mm/s  " + mmPerMv + " mm/mV  滤波："
                    + param.get("FilterBase") + " " + param.get("FilterAC") + " " + param.get("FilterLP")
                    + "    分析版本：" + param.get("AnalysesVersion"));
            cb.setLineWidth(0.5f);
            cb.setColorStroke(new BaseColor(240, 150, 150));
            // Lines fall every 25 points, which is 5 mm, counted from the left and bottom edges of
            // the wave area.
            for (float x = LEFT; x <= RIGHT; x += 5 * MM) line(cb, x, BOTTOM, x, TOP);
            for (float y = BOTTOM; y <= TOP; y += 5 * MM) line(cb, LEFT, y, RIGHT, y);
            cb.setLineWidth(1f);
            cb.setColorStroke(BaseColor.BLACK);
            int rows = waveDisplay == 0 ? 6 : waveDisplay == 1 ? 12 : 1;
            int columns = waveDisplay == 0 ? 2 : 1;
            float rowHeight = (TOP - BOTTOM) / rows;
            float columnWidth = (RIGHT - LEFT) / columns;
            // At 25 mm/s each sample advances 25 * 5 / 500 = 0.25 points. At gain 1 each count
            // rises 100 / 10485.76, about 0.0095 points, so 1 mV is 100 points, or 20 mm.
            float xPerSample = speed * MM / 500f;
            float yPerCount = mmPerMv * MM / COUNTS_PER_MV;
            for (int c = 0; c < columns; c++) {
                for (int r = 0; r < rows; r++) {
                    // In the 6 x 2 layout the left column holds indexes 0 to 5 and the right one 6
                    // to 11. With 12 rows the index equals the row, and layout 2 draws index 1,
                    // lead II. Each index drawn must be in leads and have at least one sample.
                    int lead = waveDisplay == 2 ? 1 : c * 6 + r;
                    int[] wave = leads.get(lead);
                    float x0 = LEFT + c * columnWidth;
                    // Each trace's zero line runs through the middle of its row, e.g. row 0 of six
                    // lies at 880 - 0.5 * 136.67, about 811.7.
                    float base = TOP - (r + 0.5f) * rowHeight;
                    text(cb, font, 14, x0 + 4, base + rowHeight * 0.3f, PdfContentByte.ALIGN_LEFT, LEADS[lead]);
                    // The number of samples that fit the column inside a 5-point inset on each
                    // side: in the 6 x 2 layout at 25 mm/s, (720 - 10) / 0.25 = 2840, about 5.7 s.
                    int n = Math.min(wave.length, (int) ((columnWidth - 10) / xPerSample));
                    // The right column goes on in time where the left one stops.
                    int from = c * n < wave.length ? c * n : 0;
                    // For example, with 5000 samples the left column draws 0 to 2839 and the right
                    // one 2160 samples from 2840; a record no longer than n starts the right
                    // column again at 0.
                    int count = Math.min(n, wave.length - from);
                    cb.moveTo(x0 + 5, base + wave[from] * yPerCount);
                    for (int i = 1; i < count; i++) {
                        cb.lineTo(x0 + 5 + i * xPerSample, base + wave[from + i] * yPerCount);
                    }
                    cb.stroke();
                }
            }
            // Closing the document writes the rest of the PDF while the stream is still open; the
            // stream is closed after it.
            document.close();
        } catch (DocumentException e) {
            // Wrapped so that callers deal with IOException alone.
            throw new IOException(e);
        }
        return file.getAbsolutePath();
    }

    /**
     * Each call opens and closes its own text block, so text and path drawing can alternate
     * between calls.
     */
    private static void text(PdfContentByte cb, BaseFont font, float size, float x, float y, int align, String text) {
        cb.beginText();
        cb.setFontAndSize(font, size);
        cb.showTextAligned(align, text, x, y, 0);
        cb.endText();
    }

    private static void line(PdfContentByte cb, float x1, float y1, float x2, float y2) {
        // Each segment is stroked at once, with the width and colour current at the time of the
        // call.
        cb.moveTo(x1, y1);
        cb.lineTo(x2, y2);
        cb.stroke();
    }

    /** Renders the first page of the PDF into a PNG file (PDFBox: Android's PdfRenderer has no engine under Robolectric). */
    public static void pdf2Img(File pdf, String pngPath) throws IOException {
        // renderImage at its default scale gives one pixel per point, so a report page becomes a
        // 1500 x 1100 image; the try block closes the document.
        try (PDDocument document = Loader.loadPDF(pdf)) {
            ImageIO.write(new PDFRenderer(document).renderImage(0), "png", new File(pngPath));
        }
    }
}
