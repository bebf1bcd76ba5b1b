/*
 * Fixed storage paths and folder-name strings shared by the file code; FileUtil passes Version_XML
 * to getExternalFilesDir.
 */
package com.selbetor.model.util;

import android.os.Environment;

/** Where the app keeps its files: shared folders before Android 10, app folder names after. */
public class Constant {
    /**
     * Computed once when the class loads; this path has no trailing slash, while the four paths
     * built from it each end in one.
     */
    public static final String ECGDATA = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ECGDATA";
    public static final String ECGDATA_IMG = ECGDATA + "/IMG/";
    public static final String ECGDATA_LONG = ECGDATA + "/LONG/";
    public static final String ECGDATA_PDF = ECGDATA + "/PDF/";
    public static final String ECGDATA_Report = ECGDATA + "/Report/";

    public static final String Version_ANB = "ANB";
    public static final String Version_ECG = "ECG";
    public static final String Version_IMG = "IMG";
    public static final String Version_LONG = "LONG";
    public static final String Version_PDF = "PDF";
    public static final String Version_Report = "Report";
    public static final String Version_XML = "XML";
}
