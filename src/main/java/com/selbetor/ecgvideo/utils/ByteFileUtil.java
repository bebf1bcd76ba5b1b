package com.selbetor.ecgvideo.utils;

import android.os.Build;

import com.selbetor.ecgvideo.ECGVideoApplication;
import com.selbetor.model.util.Constant;
import com.selbetor.model.util.DateUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Map;

/** Writes byte files: long recordings (one file a lead) and downloaded reports. */
public class ByteFileUtil {
    /** File suffixes of leads 0 to 11, as the long-recording readers name them. */
    private static final String[] LEADS = {"i", "ii", "iii", "avr", "avl", "avf", "v1", "v2", "v3", "v4", "v5", "v6"};

    /**
     * Appends one stretch of a long recording: each lead's samples as 4-byte big-endian ints
     * (the order {@code DataUtil.toIntArray} reads) to {@code <dir>/<yyyyMMddHHmmss>/<time><lead>.txt}.
     */
    public static void saveIntegers(Long time, Map<Integer, Integer[]> leads) {
        String dir;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            dir = ECGVideoApplication.getInstance().getExternalFilesDir(Constant.Version_LONG).getPath() + File.separator;
        } else {
            dir = Constant.ECGDATA_LONG;
        }
        File folder = new File(dir + DateUtils.sdf_yyyyMMddHHmmss.format(new Date(time)));
        folder.mkdirs();
        for (int lead = 0; lead < LEADS.length; lead++) {
            Integer[] samples = leads.get(lead);
            if (samples == null) {
                continue;
            }
            File file = new File(folder, time + LEADS[lead] + ".txt");
            try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file, true)))) {
                for (Integer sample : samples) {
                    out.writeInt(sample);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Writes the bytes to the path, making its folder; failures are only printed. */
    public static void saveByteContent(String path, byte[] bytes) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
