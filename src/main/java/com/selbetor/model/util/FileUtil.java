/*
 * Writes one record as XML and reads it back into an ECGData. saveToXMLFile takes sections of
 * key-value maps plus twelve wave buffers named Ch0 to Ch11, writes each section as an element
 * with one child per key, and returns the file path. read walks that structure back into maps.
 * parse2Data turns the patient section, the analysis section and the twelve leads into an ECGData,
 * or returns null on any failure.
 */
package com.selbetor.model.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Xml;

import com.selbetor.model.domain.model.ECGData;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The 10 s record file:
 * <pre>
 * &lt;ECGDATA&gt;
 *   &lt;ECG_PATIENT_INFO&gt;&lt;Name&gt;..&lt;/Name&gt;...&lt;/ECG_PATIENT_INFO&gt;   one element a key
 *   &lt;ECG_ANALYSE_PARAM&gt;...&lt;/ECG_ANALYSE_PARAM&gt;
 *   &lt;ECG_WAVE&gt;&lt;Ch0&gt;v v v ...&lt;/Ch0&gt;...&lt;Ch11&gt;..&lt;/Ch11&gt;&lt;/ECG_WAVE&gt;   leads I..V6
 * &lt;/ECGDATA&gt;
 * </pre>
 * named after its checkTime (yyyyMMddHHmmss.xml) in the app's XML folder (ECGDATA/XML before
 * Android 10), where the record screens look for it.
 */
public class FileUtil {

    private static final String WAVE = "ECG_WAVE";

    public static String saveToXMLFile(Context context, Map<String, Map<String, String>> sections,
                                       Map<String, StringBuffer> waves) throws Exception {
        // checkTime must be a millisecond epoch number held as text. A missing ECG_PATIENT_INFO
        // section throws NullPointerException and a non-numeric value throws
        // NumberFormatException, both before any folder or file is created.
        String checkTime = sections.get("ECG_PATIENT_INFO").get("checkTime");
        File dir = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? context.getExternalFilesDir(Constant.Version_XML)
                : new File(Environment.getExternalStorageDirectory(), "ECGDATA/XML");
        // The boolean result is not checked; if the folder cannot be made, opening the file below
        // throws instead.
        dir.mkdirs();
        // Records from the same second get the same name, and FileOutputStream truncates, so a
        // later save replaces the earlier file. The shared date format must not be used from two
        // threads at once.
        File file = new File(dir, DateUtils.sdf_yyyyMMddHHmmss.format(new Date(Long.parseLong(checkTime))) + ".xml");
        try (OutputStream out = new FileOutputStream(file)) {
            XmlSerializer xml = Xml.newSerializer();
            xml.setOutput(out, "UTF-8");
            xml.startDocument("UTF-8", true);
            xml.startTag(null, "ECGDATA");
            // Sections are written in the map's iteration order; read keys them by name, so this
            // order does not affect reading them back.
            for (Map.Entry<String, Map<String, String>> section : sections.entrySet()) {
                writeSection(xml, section.getKey(), section.getValue());
            }
            // A HashMap, so the Ch elements may be written in any order, which is harmless because
            // readers look them up by name. Every buffer from Ch0 to Ch11 must be present, or get
            // returns null and toString throws.
            Map<String, String> leads = new HashMap<>();
            for (int i = 0; i < 12; i++) {
                leads.put("Ch" + i, waves.get("Ch" + i).toString().trim());
            }
            writeSection(xml, WAVE, leads);
            xml.endTag(null, "ECGDATA");
            xml.endDocument();
        }
        return file.getAbsolutePath();
    }

    private static void writeSection(XmlSerializer xml, String name, Map<String, String> values) throws Exception {
        xml.startTag(null, name);
        for (Map.Entry<String, String> e : values.entrySet()) {
            xml.startTag(null, e.getKey());
            // A null value is written as empty text, so it reads back as an empty string rather
            // than null.
            xml.text(e.getValue() == null ? "" : e.getValue());
            xml.endTag(null, e.getKey());
        }
        xml.endTag(null, name);
    }

    /** The sections of a record file, the waves under ECG_WAVE. */
    static Map<String, Map<String, String>> read(String path) throws Exception {
        Map<String, Map<String, String>> sections = new HashMap<>();
        try (InputStream in = new FileInputStream(path)) {
            XmlPullParser p = Xml.newPullParser();
            p.setInput(in, "UTF-8");
            Map<String, String> section = null;
            for (int ev = p.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
                if (ev != XmlPullParser.START_TAG) continue;
                // Depth 1 is ECGDATA, depth 2 a section and depth 3 one key. A repeated section or
                // key replaces the earlier one.
                if (p.getDepth() == 2) {
                    section = new HashMap<>();
                    sections.put(p.getName(), section);
                } else if (p.getDepth() == 3 && section != null) {
                    section.put(p.getName(), p.nextText());
                }
            }
        }
        return sections;
    }

    /** The record as an ECGData of version 1 (leads as gzip of big-endian ints); null when unreadable. */
    public static ECGData parse2Data(String xmlPath) {
        try {
            Map<String, Map<String, String>> sections = read(xmlPath);
            Map<String, String> info = sections.get("ECG_PATIENT_INFO");
            Map<String, String> param = sections.get("ECG_ANALYSE_PARAM");
            Map<String, String> wave = sections.get(WAVE);
            ECGData data = new ECGData();
            data.setVersion(1);
            // Each parse below throws on a missing or empty value, and an empty string is what a
            // null written by writeSection becomes; the catch then turns the failure into null.
            data.setTime(new Date(Long.parseLong(info.get("checkTime"))));
            data.setHeartRate(Integer.parseInt(param.get("HeartRate")));
            data.setPr(Integer.parseInt(param.get("PRInterval")));
            data.setQrs(Integer.parseInt(param.get("QRSDuration")));
            data.setQt(Integer.parseInt(param.get("QTD")));
            data.setQtc(Integer.parseInt(param.get("QTC")));
            data.setPaxis(Integer.parseInt(param.get("PAxis")));
            data.setQrsaxis(Integer.parseInt(param.get("QRSAxis")));
            data.setTaxis(Integer.parseInt(param.get("TAxis")));
            float rv5 = Float.parseFloat(param.get("RV5"));
            float sv1 = Float.parseFloat(param.get("SV1"));
            data.setRv5(rv5);
            data.setSv1(sv1);
            // The sum of magnitudes: RV5 1.2 and SV1 -0.8 give 2.0.
            data.setRv5sv1(Math.abs(rv5) + Math.abs(sv1));
            data.setAutoDiagnosisResult(param.get("Auto_Result"));
            data.setFhp(param.get("FilterBase"));
            data.setFlp(param.get("FilterLP"));
            data.setFnotch(param.get("FilterAC"));
            byte[][] leads = new byte[12][];
            for (int i = 0; i < 12; i++) {
                String text = wave.get("Ch" + i).trim();
                // Values are split on any run of whitespace, and an empty lead gives a zero-length
                // array instead of a parse error. For example, "12 -5 30" becomes three ints, then
                // 12 big-endian bytes, then their gzip.
                String[] parts = text.isEmpty() ? new String[0] : text.split("\\s+");
                int[] values = new int[parts.length];
                for (int k = 0; k < parts.length; k++) {
                    values[k] = Integer.parseInt(parts[k]);
                }
                leads[i] = ZipUtil.gZip(DataUtil.toByteArray(values));
            }
            // Ch0 to Ch11 map in turn to I, II, III, aVR, aVL, aVF and V1 to V6.
            data.setvI(leads[0]);
            data.setvII(leads[1]);
            data.setvIII(leads[2]);
            data.setaVr(leads[3]);
            data.setaVl(leads[4]);
            data.setaVf(leads[5]);
            data.setV1(leads[6]);
            data.setV2(leads[7]);
            data.setV3(leads[8]);
            data.setV4(leads[9]);
            data.setV5(leads[10]);
            data.setV6(leads[11]);
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
