/*
 * Static helpers used across the app: a GPS-enabled check, a one-second click throttle, file
 * helpers (PDF existence, PNG or raw files to byte arrays, ECG sample text, daily logs), network
 * and app-version checks, and token lookup and refresh through the application singleton. The
 * largest routine builds a 12-lead .anb file. It fills an ANBData header from the patient and ECG
 * record and serialises it with Gson. It writes the header's length and JSON, then unzips each
 * lead and interleaves the samples. The click throttle keeps its last accepted time in one static
 * field, so every caller shares the same window.
 */
package com.selbetor.ecgvideo.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.selbetor.ecgvideo.ECGVideoApplication;
import com.selbetor.interfaces.NetWorkUtil;
import com.selbetor.model.domain.model.AuthToken;
import com.selbetor.model.domain.model.ECGData;
import com.selbetor.model.domain.model.Patient;
import com.selbetor.model.domain.nalon.ANBData;
import com.selbetor.model.domain.nalon.MeasurementValue;
import com.selbetor.model.util.Constant;
import com.selbetor.model.util.DataUtil;
import com.selbetor.model.util.DateUtils;
import com.selbetor.model.util.StringUtil;
import com.selbetor.model.util.UnicodeStringtoByte;
import com.selbetor.model.util.ZipUtil;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommUtils {
    /**
     * Minimum gap in milliseconds between two calls that isNotFastClick accepts.
     */
    public static final int DELAY = 1000;
    /**
     * Time of the last accepted call; it starts at 0, so the first call after the process starts
     * always passes.
     */
    private static long lastClickTime;

    /** 微信的APPID */
    public static String WXapp_id = "YOUR_WX_APP_ID";
    public static String crash_log = "crash_info.log";
    public static String by_h5_store = "https://h5.store.example/";
    /** Host of the help and agreement pages that HTMLActivity shows. */
    public static String html_url = "http://api.service.example:9090/";

    public static String nalon_url = "http://api.cloud.aecg.com.cn/ai/";

    public static String nalon_client = "YOUR_NALON_CLIENT_ID";

    public static String nalon_secret = "YOUR_NALON_CLIENT_SECRET";

    public static String ecg_send_hhhost = "http://api.ecg-host.example:9088";
    public static String ecg_send_hhurl = "/thirdPartyView/";

    public static String hh_url = "https://sec.hh-medic.com/familyapp/api/user/health/";

    /** Where the video-doctor sync reads the current time (a response's Date header). */
    public static String time_url = "https://www.baidu.com";

    public static String hh_appSecret = "YOUR_HH_APP_SECRET";
    public static String hh_sdkProductId = "YOUR_HH_SDK_PRODUCT_ID";

    //判断定位开关是否打开
    public static final boolean isOPen(final Context context) {
        // Only the GPS provider is checked, so a device with network location on but GPS off gives
        // false.
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER); //判断GPS是否正常启动

        return gps;
    }


    /**
     * 这个方法用一个时间差限定了执行某行代码的最小时间间隔
     */
    public static boolean isNotFastClick() {
        long currentTime = System.currentTimeMillis();
        // Only accepted calls move lastClickTime. Calls at 5000 and 5800 ms: the second gives 800,
        // which is not over 1000, so it returns false and 5000 stays. A call at 6001 gives 1001
        // and returns true.
        if ((currentTime - lastClickTime) > DELAY) {
            lastClickTime = currentTime;
            return true;
        } else {
            return false;
        }
    }//防止重复触发按钮事件

    /**
     * 判断文件是否存在
     */
    public static boolean fileisExist(String name, String prefix) {
        // With prefix "A" and name "B" this checks ECGDATA/PDF/A_B.pdf under the external storage
        // root.
        String path = Environment.getExternalStorageDirectory() + "/ECGDATA/PDF/" + prefix + "_" + name + ".pdf";
        File file = new File(path);
        return file.exists();
    }

    /**
     * 获取 File 的Uri
     */
    public static String getFileUri(Context context, File file) {
        // A null or missing file gives null rather than a URI that cannot be opened.
        if (file == null || !file.exists()) {
            return null;
        }
        // The authority must match a provider declared in the manifest, or getUriForFile throws
        // IllegalArgumentException, which is not caught here.
        Uri uri = FileProvider.getUriForFile(context, "com.selbetor.ecgvideo.fileprovider",
                file);
        //授权给微信访问路径
        context.grantUriPermission("com.tencent.mm",   //这里填微信包名
                uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return uri.toString();
    }


    /**
     * 将Bitmap转换成byte数组
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 20 does not change the output.
        bmp.compress(Bitmap.CompressFormat.PNG, 20, output);
        // Recycling comes after compression, so the bytes are already in the stream; with
        // needRecycle true the caller must not draw the bitmap again.
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取data 图片
     */
    public static byte[] inputStreamToByte(Context ctx, String name, String prefix) {
        File png = new File(Constant.ECGDATA_IMG + prefix + "_" + name + ".png");
        File png2 = new File(Constant.ECGDATA_IMG + prefix + "_" + name + ".png");
        File png4 = new File(ctx.getExternalFilesDir(Constant.Version_IMG) + "/" + prefix + "_" + name + ".png");
        InputStream input = null;
        try {

            // Candidates are tried in order; if none exists, opening png4 throws
            // FileNotFoundException, which the catch turns into null.
            if (png.exists()) {
                input = new FileInputStream(png);
            } else if (png2.exists()) {
                input = new FileInputStream(png2);

            } else {
                input = new FileInputStream(png4);
            }
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            int n = 0;
            // Reads one byte per call until read returns -1 at end of file.
            while (-1 != (n = input.read())) {
                output.write(n);
            }
            byte[] b = output.toByteArray();
            output.close();
            return b;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Returns the whole file's bytes, or null if it is missing or unreadable; the input stream is
     * closed in finally either way.
     */
    public static byte[] file2Byte(String filePath) {
        InputStream input = null;
        File file = new File(filePath);
        try {
            input = new FileInputStream(file);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            int n = 0;
            while (-1 != (n = input.read())) {
                output.write(n);
            }
            byte[] b = output.toByteArray();
            output.close();
            return b;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //判断网络是否可用
    public static boolean isNetWorkConnected(Context context) {
        // A null context counts as no network.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                // The active network must be both available and connected; either one false gives
                // false.
                return mNetworkInfo.isAvailable() && mNetworkInfo.isConnected();
            }
        }
        return false;
    }

    //判断token目前是否能用 (默认返回可以用的token)
    public static AuthToken usableToken() {
        AuthToken token = ECGVideoApplication.getInstance().getToken();
        if (token == null) {
            return null;
        }
        // The value from getExpires_in is compared directly with current epoch milliseconds. If it
        // is 1000 ms ahead of now the token is returned; if it is equal or earlier, null is
        // returned.
        long timeout = token.getExpires_in();
        if ((System.currentTimeMillis() - timeout) > 0) {
            return null;
        }
        return token;
    }

    //刷新token 如果返回不为空 就存入 ECGVideoApplication 中  (默认返回可以用的token)
    public static AuthToken refreshToken() {
        AuthToken token = ECGVideoApplication.getInstance().getToken();
        // The refresh sends the current token, possibly expired or null, to the server URL held in
        // preferences.
        AuthToken tokens = NetWorkUtil.refreshAuthToken(token, PreferUtils.getIntance().getServerUrl());
        // When the refresh gives null, the old token is returned and the application keeps it, so
        // callers may still get null or an expired token.
        if (tokens != null) {
            ECGVideoApplication.getInstance().setToken(tokens);
            token = tokens;
        }
        return token;
    }


    /**
     * 获取当前本地apk的版本
     */
    public static String getLocalVersionName(Context mContext) {
        // Stays empty when the package info cannot be read.
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = mContext.getApplicationContext().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "";
        }
        return versionName;
    }

    //保存心电数据到txt
    public static void saveEcgDatatoTxt(List<int[]> ecgValueAll, String fileName) {
        File file = null;
        String resultFile = "";
        try {
            // The collect directory is created on first use.
            String path = StringUtil.getSDPath() + "/ECGDATA/collect/";
            File destDir = new File(path);
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
            file = new File(path + fileName + ".txt");
            resultFile = file.getAbsolutePath();
            // Exceptions are only logged, so the caller gets no sign that the save failed.
            saveByteContent(resultFile, ecgValueAll);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    //保存整型数组
    private static void saveByteContent(String fileName, List<int[]> value) {
        BufferedWriter writer = null;
        try {
            // Opened in append mode, so repeated calls with the same fileName add lines to the
            // existing file instead of replacing it.
            writer = new BufferedWriter(
                    new OutputStreamWriter(
                            new FileOutputStream(fileName, true)));
            IntArrayWriteStream stream = new IntArrayWriteStream(writer);
            // Each int array becomes one line, with its values written with a space separator.
            for (int[] it : value) {
                stream.write(it," ");
                stream.write("\n");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    //记录日志
    public static void saveLog(Context context, String log) {
        try {
            String date = DateUtils.sdf_yyyyMMdd.format(new Date());
            // The file name carries only the day and the stream does not append, so each call
            // replaces that day's log with the new text.
            FileOutputStream fos = new FileOutputStream(context.getExternalCacheDir() + File.separator + "log_" + date + ".txt");
            fos.write(log.getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes the record as an .anb file made of a 4-byte little-endian JSON length, the JSON
     * header, then the 12 leads' samples interleaved. Returns null if something throws before
     * the path is built or if writing the file fails with an IOException. Once the path exists,
     * other failures still return it.
     */
    public static String saveANB(Context context,ECGData ecgData,Patient patient,String ANB_File_name){
        String path=null;
        try {
            // These defaults apply on the registered branch, where the record's time also names
            // the file and ANB_File_name is ignored.
            int age = 30;
            int gender = 0;
            String fileName =ANB_File_name;
            if (!PreferUtils.getIntance().getIsRegister()) {
                // Only this branch reads the patient, so patient must be non-null when the
                // registered flag is false.
                age = StringUtil.getAge(patient.getIdCardNo());
                gender = StringUtil.getIntGender(patient.getIdCardNo());
                fileName = ANB_File_name;
            } else {
                String dataTime = DateUtils.sdf_yyyyMMddHHmmss.format(ecgData.getTime());
                fileName = dataTime;
            }

            // From Android 10 the file goes to the app-specific directory; older versions use the
            // shared ECGDATA/ANB folder, created if missing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                path=context.getExternalFilesDir(Constant.Version_ANB) + File.separator + fileName + ".anb";
            } else {
                File destDir = new File(Environment.getExternalStorageDirectory() + "/ECGDATA/ANB");
                if (!destDir.exists()) {
                    destDir.mkdirs();
                }
                path=destDir.getAbsolutePath() + File.separator + fileName + ".anb";
            }



            new File(path).delete();
            FileOutputStream fos;
            ANBData anbData = new ANBData();
            anbData.setAge(age);
            anbData.setGender(gender);
            // Fixed header values: avm 1.0, sample type 7, time-ordered, 500 samples per second.
            // They describe the interleaved block written below.
            anbData.setAvm((float) 1.0);
            anbData.setAcquisitionTime(DateUtils.sdf_yyyy_MM_dd_HH_mm_ss.format(ecgData.getTime()));
            anbData.setDataTypeOfSample(7); //采样数据类型 固定为7
            anbData.setIsBigEndian(true);
            anbData.setIsTimeOrder(true);
            anbData.setSamplePerSecond(500);//数据采样频率 500hz
            List<String> LeadNameList = new ArrayList<>();
            LeadNameList.add("I");
            LeadNameList.add("II");
            LeadNameList.add("III");
            LeadNameList.add("aVR");
            LeadNameList.add("aVL");
            LeadNameList.add("aVF");
            LeadNameList.add("V1");
            LeadNameList.add("V2");
            LeadNameList.add("V3");
            LeadNameList.add("V4");
            LeadNameList.add("V5");
            LeadNameList.add("V6");
            anbData.setLeadNameList(LeadNameList);
            // Empty lists make Gson write empty arrays; a null list would be left out of the JSON.
            anbData.setAutoDiagnosisCode(new ArrayList<String>());
            anbData.setAutoDiagnosisDescription(new ArrayList<String>());
            anbData.setAutoDiagnosisResult(new ArrayList<String>());
            //测量值
            MeasurementValue value = new MeasurementValue();
            value.setHR(ecgData.getHeartRate());
            value.setPaxis(ecgData.getPaxis());
            value.setPR(ecgData.getPr());
            value.setQRS(ecgData.getQrs());
            value.setQRSaxis(ecgData.getQrsaxis());
            value.setQT(ecgData.getQt());
            value.setQTc(ecgData.getQtc());
            // RV5 and SV1 pass through their string form to become floats.
            value.setRV5(Float.parseFloat(String.valueOf(ecgData.getRv5())));
            value.setSV1(Float.parseFloat(String.valueOf(ecgData.getSv1())));
            value.setTaxis(ecgData.getTaxis());

            anbData.setMeasurementValue(value);
            Gson gson = new Gson();
            String jsonString = gson.toJson(anbData);
            // buff.length counts bytes in the platform default charset. The JSON is encoded the
            // same way when written below, so the length prefix matches the bytes that follow.
            byte[] buff = jsonString.getBytes();
            // The file is opened in append mode; any earlier file at this path was deleted above,
            // so this record starts a new file.
            fos = new FileOutputStream(path, true);
            try {
                // 头部：JSON长度(小端4字节) + JSON，随后为12导联交错的采样数据
                fos.write(int2Bytes(buff.length, ByteOrder.LITTLE_ENDIAN));
                fos.flush();
                fos.write(jsonString.getBytes());
                fos.flush();

                // Each lead is gunzipped, parsed to ints and narrowed to shorts before
                // interleaving.
                short[] v1 = UnicodeStringtoByte.ints2Shorts(DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getvI())));
                short[] v2 = UnicodeStringtoByte.ints2Shorts(DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getvII())));
                short[] v3 = UnicodeStringtoByte.ints2Shorts(DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getvIII())));
                short[] av_r = UnicodeStringtoByte.ints2Shorts(DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getaVr())));
                short[] av_l = UnicodeStringtoByte.ints2Shorts(DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getaVl())));
                short[] av_f = UnicodeStringtoByte.ints2Shorts(DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getaVf())));
                short[] v11 = UnicodeStringtoByte.ints2Shorts(DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getV1())));
                short[] v22 = UnicodeStringtoByte.ints2Shorts(DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getV2())));
                short[] v33 = UnicodeStringtoByte.ints2Shorts(DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getV3())));
                short[] v44 = UnicodeStringtoByte.ints2Shorts(DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getV4())));
                short[] v55 = UnicodeStringtoByte.ints2Shorts(DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getV5())));
                short[] v66 = UnicodeStringtoByte.ints2Shorts(DataUtil.toIntArray(ZipUtil.unGZip(ecgData.getV6())));
                // One frame holds 12 shorts, one per lead in list order. For example, sample 2 of
                // V1 lands at 12*2+6 = 30. Lead I's length sets the frame count, so every other
                // lead must have at least as many samples.
                short[] data = new short[v1.length * 12];
                for (int i = 0; i < v1.length; i++) {
                    data[12 * i + 0] = v1[i];
                    data[12 * i + 1] = v2[i];
                    data[12 * i + 2] = v3[i];
                    data[12 * i + 3] = av_r[i];
                    data[12 * i + 4] = av_l[i];
                    data[12 * i + 5] = av_f[i];
                    data[12 * i + 6] = v11[i];
                    data[12 * i + 7] = v22[i];
                    data[12 * i + 8] = v33[i];
                    data[12 * i + 9] = v44[i];
                    data[12 * i + 10] = v55[i];
                    data[12 * i + 11] = v66[i];
                }
                fos.write(DataUtil.toByteArray(data));
                fos.flush();
            } catch (IOException ie) {
                ie.printStackTrace();
                // A write failure returns null; the stream is still closed in finally.
                path = null;
            } finally {
                try {
                    fos.close();
                } catch (IOException ee) {
                    ee.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            path = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

         return path;
    }

    /**
     * Packs num into 4 bytes in the given order: 300 (0x12C) gives 2C 01 00 00 little-endian and
     * 00 00 01 2C big-endian.
     */
    public static byte[] int2Bytes(int num, ByteOrder order) {
        ByteBuffer buf = ByteBuffer.allocate(4);
        buf.order(order);
        buf.putInt(num);
        return buf.array();
    }

}
