/*
 * Static helpers for an ECG app, grouped into four jobs. Dates are formatted and parsed through
 * shared static SimpleDateFormat fields, and timestamps become fractional x positions for day,
 * week and month charts. Birth date, age, gender and a six-character suffix are read from fixed
 * positions of an identity number. Twelve-lead sample data is reshaped between per-sample rows,
 * per-lead arrays, flat arrays and space-separated strings, with input maps keyed "ecgDataBuffer0"
 * to "ecgDataBuffer11" and string output keyed "Ch0" to "Ch11". The write helpers all append text
 * through writException2File, and getWeekLabel builds the seven-day map that the three
 * getXxxByDate lookups search.
 */
package com.selbetor.ecgvideo.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.selbetor.model.domain.enumutil.BloodSugarType;
import com.selbetor.model.util.DataUtil;
import com.selbetor.model.util.ZipUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class StringUtils {
    //缓存key
    public final static String ECG_PATIENT_INFO ="ECG_PATIENT_INFO";
    public final static String ECG_ANALYSE_PARAM ="ECG_ANALYSE_PARAM";
    /**
     * Each format is one shared instance built with the device's default locale, so EEE gives
     * localized weekday names. Some pairs share a pattern and format identically, such as sdfH and
     * sdf_H, sdfYMD and sdf_yyyy_MM_dd, and sdfYMDHm and sdf_yyyy_MM_dd_HHmm.
     */
    public static SimpleDateFormat sdfm = new SimpleDateFormat("mm");
    public static SimpleDateFormat sdfH = new SimpleDateFormat("HH");
    public static SimpleDateFormat sdfD = new SimpleDateFormat("dd");
    public static SimpleDateFormat sdfYMDE = new SimpleDateFormat("yyyy-MM-dd EEE");
    public static SimpleDateFormat sdfYMDHm = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm");
    public static SimpleDateFormat sdfY = new SimpleDateFormat("yyyy");
    public static SimpleDateFormat sdfM = new SimpleDateFormat("MM");
    public static SimpleDateFormat sdfYM = new SimpleDateFormat("yyyy-MM");

    public static SimpleDateFormat sdfE = new SimpleDateFormat("EEE");
    public static SimpleDateFormat sdfYMD = new SimpleDateFormat("yyyy-MM-dd");

    public static SimpleDateFormat sdfYMDHM = new SimpleDateFormat("yyyyMMddHHmm");
    public static SimpleDateFormat sdfYMDHMSS = new SimpleDateFormat("yyyyMMddHHmmss");

    public static SimpleDateFormat sdf_yyyy_MM_dd_EEE = new SimpleDateFormat("yyyy-MM-dd EEE");
    public static SimpleDateFormat sdf_m = new SimpleDateFormat("mm");
    public static SimpleDateFormat sdf_yyyy_MM_dd = new SimpleDateFormat("yyyy-MM-dd");
    public static SimpleDateFormat sdf_yyyyMMdd = new SimpleDateFormat("yyyyMMdd");
    public static SimpleDateFormat sdf_yyyy = new SimpleDateFormat("yyyy");
    public static SimpleDateFormat sdf_MM = new SimpleDateFormat("MM");
    public static SimpleDateFormat sdf_yyyyMMddHHmmss = new SimpleDateFormat("yyyyMMddHHmmss");
    public static SimpleDateFormat sdf_HHmmss = new SimpleDateFormat("HHmmss");
    public static SimpleDateFormat sdf_yyyy_MM_dd_HHmm = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public static SimpleDateFormat sdf_yyyy_MM_dd_HHmm_EEE = new SimpleDateFormat("yyyy-MM-dd HH:mm EEE");
    public static SimpleDateFormat sdf_yyyy_MM_dd_HH_mm_ss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static SimpleDateFormat sdf_yyyy_MM_dd_HH_mm_ss_S = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    public static SimpleDateFormat sdf_s = new SimpleDateFormat("ss");
    public static SimpleDateFormat sdf_H = new SimpleDateFormat("HH");
    public static SimpleDateFormat sdf_D = new SimpleDateFormat("dd");
    public static SimpleDateFormat sdf_EEE = new SimpleDateFormat("EEE");
    public static SimpleDateFormat sdf_HHmm = new SimpleDateFormat("HHmm");
    public static SimpleDateFormat sdf_HH_mm = new SimpleDateFormat("HH:mm");
    public static SimpleDateFormat sdf_MM_dd_HH_mm_ss = new SimpleDateFormat("MM-dd HH:mm:ss");

    /**
     * Resolved once, when the class loads, from the external storage root. It ends in a slash so
     * callers can append a file name directly.
     */
    public static String ECGDATA_PDF_LB =Environment.getExternalStorageDirectory().getAbsolutePath()+"/ECGDATA/LB_PDF/";

    /**
     * Milliseconds since the epoch are rendered as twelve digits yyyyMMddHHmm in the default time
     * zone, so seconds are dropped.
     */
    public static String date2String(long time){
        Date date=new Date(time);
        return sdfYMDHM.format(date);
    }

    /**
     * Each value is followed by one space, including the last: {1, 2} gives "1 2 " and an empty
     * array gives "".
     */
    public static String data2String(int[] data){
        StringBuffer sb=new StringBuffer();
        for (int i=0;i<data.length;i++){
            sb.append(data[i]+" ");
        }
        return  sb.toString();
    }
    /**
     * The cast to int makes each short append as its decimal value, with the same trailing-space
     * layout as the int overload.
     */
    public static String data2String(short[] data){
        StringBuffer sb=new StringBuffer();
        for (int i=0;i<data.length;i++){
            sb.append((int)data[i]+" ");
        }
        return  sb.toString();
    }
    // 读取 /proc/cpuinfo 的第一行
    public static String getCpuID(){
        // Runs cat as a child process and reads only the first output line, trimmed. Null is
        // returned when there is no output or when an IOException occurs, since the exception is
        // only printed. The finally block closes the reader and destroys the process even if
        // readLine throws.
        String str, cpuID=null;
        try {
            Process pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            try {
                str = input.readLine();
                if (str != null){
                    cpuID = str.trim();
                }
            } finally {
                input.close();
                pp.destroy();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return cpuID;
    }
    /**
     * Number of values taken from each row by lists2Datas; entries past this index in a row are
     * ignored.
     */
    static final int LEADNUM = 12;

    /**
     * Flattens rows sample-major: row i fills indices i*12 through i*12+11, so row 2, lead 3 lands
     * at 27. A row with fewer than 12 entries throws ArrayIndexOutOfBoundsException, and an empty
     * list gives an empty array.
     */
    public static int[] lists2Datas(List<int[]> list) {

        int[] datas = new int[list.size() * LEADNUM];
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < LEADNUM; ++j) {
                datas[i * LEADNUM + j] = list.get(i)[j];
            }
        }
        return datas;
    }

    /**
     * The exception's trace is printed first. Then, following getCause until it returns null, each
     * cause's own trace is printed into the same writer, so the whole chain ends up in one string.
     */
    public static void writeException(Context context, Exception e, String localTime) {
        StringBuffer stringBuffer = new StringBuffer();
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        // 导致原因
        Throwable cause = e.getCause();
        // 循环打印
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        // Closing the PrintWriter flushes everything into the StringWriter before its text is read
        // on the next line.
        pw.close();
        String result = sw.toString();
        stringBuffer.append(result);
        // The text is appended to auto_manual.txt in the external cache directory. It is framed by
        // blank lines, the caller's localTime and the current Date.toString(), so entries
        // accumulate across calls.
        writException2File(context.getExternalCacheDir() + "/auto_manual.txt",
                "\n \n" + localTime + "\n\n+++++" + stringBuffer + " 时间：" + new Date().toString() + "\n \n");
    }

    public static void writeLog(Context context, String msg) {
        // Each call adds one framed entry to the same usb_new.txt, after the entries already
        // there.
        writException2File(context.getExternalCacheDir() + "/usb_new.txt","\n \n" + msg + "  +++++ 时间：" + new Date().toString() + "\n \n");
    }

    public static void writeBytes(Context context, String msg) {
        // The file name embeds currentTimeMillis, so calls in different milliseconds create
        // separate files, and two calls in the same millisecond append to one file.
        writException2File(context.getExternalCacheDir() + "/usb_init_" + System.currentTimeMillis() + ".txt",msg);
    }

    public static void writeBytes_1(Context context, String msg) {
        // Same per-call file naming as writeBytes, with a different prefix.
        writException2File(context.getExternalCacheDir() + "/usb_20_" + System.currentTimeMillis() + ".txt",msg);
    }

    public static void writeBytes_2(Context context, String msg) {
        // Same per-call file naming as writeBytes, with a different prefix.
        writException2File(context.getExternalCacheDir() + "/usb_huanhang_" + System.currentTimeMillis() + ".txt",msg);
    }

    public static void writeBytes_Ble(Context context, String msg) {
        // A fixed file name, so successive calls keep appending raw msg text with no separator
        // added.
        writException2File(context.getExternalCacheDir() + "/byte_ble.txt",msg);
    }
    public static void writeInts_Ble(Context context, String msg) {
        writException2File(context.getExternalCacheDir() + "/int_ble.txt",msg);
    }

    /**
     * Like writeBytes_Ble, this appends to a fixed file; writeBytes_Usb1 and writeBytes_Usb2 do
     * the same with their own names.
     */
    public static void writeBytes_Usb(Context context, String msg) {
        writException2File(context.getExternalCacheDir() + "/byte_usb.txt",msg);
    }
    public static void writeBytes_Usb1(Context context, String msg) {
        writException2File(context.getExternalCacheDir() + "/byte_usb1.txt",msg);
    }
    public static void writeBytes_Usb2(Context context, String msg) {
        writException2File(context.getExternalCacheDir() + "/byte_usb2.txt",msg);
    }

    /**
     * The true argument opens the file in append mode: an existing file keeps its content and a
     * missing file is created, as long as its directory exists. Text is encoded with the platform
     * default charset. Any exception, such as a missing directory, is printed and swallowed, so
     * callers never see a failure. Closing in finally flushes the buffered text.
     */
    public static void writException2File(String fullPath,String msg) {
        BufferedWriter bufferedWriter = null;
        try {
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fullPath,
                    true)));
            bufferedWriter.write(msg);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Matches one character in the CJK Unified Ideographs range U+4E00 to U+9FA5; verifyName tests
     * characters against it one at a time.
     */
    private static String regEx = "[\\u4e00-\\u9fa5]";

    /**
     * Returns true only if every character is an ideograph in that range or an ASCII letter, so
     * digits, spaces and punctuation make it false. An empty string returns true, and null throws
     * NullPointerException at toCharArray.
     */
    public static boolean verifyName(String name) {
        char[] ch = name.toCharArray();
        for (int i = 0; i < ch.length; i++) {
            char c = ch[i];
            if (!Pattern.matches(regEx, String.valueOf(c)) && !(c >= 'a' && c <= 'z') && !(c >= 'A' && c <= 'Z')) {
                return false;
            }
        }
        return true;
    }

    // 获取SD卡根目录路径
    public static String getSDPath() {
        // The storage root is used only when its state is MEDIA_MOUNTED. Otherwise sdDir stays
        // null and toString throws NullPointerException, so callers depend on mounted storage.
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();
        }
        return sdDir.toString();
    }

    /**
     * Characters 6 to 13, eight digits in yyyyMMdd order, are reparsed and printed as yyyy-MM-dd.
     * An id shorter than 14 characters throws StringIndexOutOfBoundsException, and unparseable
     * digits return "". The parser is lenient by default, so an out-of-range month or day rolls
     * over into a valid date instead of failing.
     */
    public static String getBirthDay(String IdNo) {
        SimpleDateFormat sdfIn = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat sdfOut = new SimpleDateFormat("yyyy-MM-dd");

        String birthDate = IdNo.substring(6, 14);
        try {
            return sdfOut.format(sdfIn.parse(birthDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    //根据身份证号中的出生日期获取周岁
    public static int getAgeByBirthDay(String IdNo){
        Date nowTime=new Date();
        try {
            SimpleDateFormat sdfIn = new SimpleDateFormat("yyyy");
            String birthDate = IdNo.substring(6, 10);
            String nowDate = sdfIn.format(nowTime);
            int birtYear=Integer.valueOf(birthDate);
            int nowYear=Integer.valueOf(nowDate);
            // The age is the year difference, minus one when today's MMdd sorts before the id's
            // MMdd at characters 10 to 13. Both are four zero-padded digits, so string order
            // equals calendar order. Example: years differ by 30 and today's MMdd is smaller, so
            // compareTo is negative and the result is 29.
            return nowYear-birtYear - (new SimpleDateFormat("MMdd").format(nowTime).compareTo(IdNo.substring(10, 14)) < 0 ? 1 : 0);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Reached only when a year substring is not numeric; a short id throws
        // StringIndexOutOfBoundsException instead, which is not caught.
        return 60;
    }
    // 根据身份证号判断男女
    public static String getGender(String id) {
        // The digit used is character 14 of a 15-character id or character 16 of an 18-character
        // id. An even digit gives "女" and an odd digit gives "男". Null and any other length return
        // null, and a non-digit at that position throws an uncaught NumberFormatException.
        String sex = null;
        if (id == null) {
            return null;
        }
        if ((id.length() == 15 || id.length() == 18)) {
            if (id.length() == 15 || id.length() == 18) {
                int sexInt = Integer.valueOf(id.length() == 15 ? id.substring(14, 15) : id.substring(16, 17)) % 2;
                sex = sexInt == 0 ? "女" : "男";
            } else {
                return null;
            }


        }
        return sex;
    }

    // 根据身份证号判断男女，1女0男
    public static int getIntGender(String id){
        // Reads the same digit position as getGender. Null and lengths other than 15 or 18 also
        // return 0, so they cannot be told apart from an odd digit.
        int sex = 0;
        if (id == null) {
            return 0;
        }
        if ((id.length() == 15 ||id.length() == 18)) {
            if (id.length() == 15 || id.length()==18) {
                int sexInt = Integer.valueOf(id.length() == 15 ? id.substring(14, 15) : id.substring(16, 17)) % 2;
                if ( sexInt== 0){
                    sex=1;
                }else if ( sexInt==1){
                    sex =0;
                }else{
                    sex = sexInt;
                }
            } else {
                return 0;
            }

        }
        return sex;
    }
    // 从身份证获取密码
    public static String getIdCardPsd(String id) {
        // Takes the last six characters, so an 18-character id yields characters 12 to 17. A
        // string shorter than six throws StringIndexOutOfBoundsException.
        String sub = id.substring(id.length() - 6, id.length());
        return sub;
    }


    /**
     * 通过生日计算年龄
     */
    public static int getAge(Date birthday) {
        // Both dates are printed as yyyy-MM-dd, and the four-digit years are subtracted. One is
        // taken off when today's "MM-dd" sorts before the birthday's, so years differing by 40
        // with today's MM-dd earlier gives 39. A birthday in the future gives a negative result,
        // null gives 0, and any exception leaves the partial age.
        int age = 0;
        if (birthday == null) {
            return 0;
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // 表示生日的年、月、日
            String birthString = sdf.format(birthday);
            // 表示当前的年、月、日
            String nowString = sdf.format(new Date());

            String bdYear = birthString.substring(0, 4);
            String nowYear = nowString.substring(0, 4);

            // 计算整岁数
            age = Integer.parseInt(nowYear) - Integer.parseInt(bdYear);
            if (nowString.substring(5).compareTo(birthString.substring(5)) < 0) {
                age--;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return age;
    }

    /**
     * Returns the hour, 0 to 23, in the default time zone. The value 8 is returned only if parsing
     * the formatted hour fails, and a null date throws at format, which is not caught.
     */
    public static int getHourIntByDate(Date date) {
        int time=8;
        try {
            time=Integer.valueOf(sdfH.format(date));
        } catch (NumberFormatException e) {
            e.printStackTrace();

        }
        return time;
    }


    /**
     * Appending " 23:59" turns a yyyy-MM-dd string into the last minute of that day, returned as
     * epoch milliseconds in a double. Input that cannot be parsed returns 0.
     */
    public static double weekDay2Double(String date){
        double time=0;
        try {
            Date d= sdfYMDHm.parse(date+" 23:59");
            time=d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }


    public static long[] getMonthStartEndByMonth(String month){
        long[] start_end=new long[2];
        Date start=null;
        Date end=null;
        String[] ym=month.split("-");
        // The month must be "yyyy-MM". One is subtracted because Calendar months run from 0, and
        // missing or non-numeric parts throw before the try block.
        int day=getDayOfMonth(Integer.valueOf(ym[0]), Integer.valueOf(ym[1])-1);
        try {
            start= sdfYMDHm.parse(month+"-01 00:00");
            // The end is 23:59 on the month's last day, so February of a leap year ends at day 29.
            // On a parse failure both ends fall back to the current time.
            end= sdfYMDHm.parse(month+"-"+day+" 23:59");
        } catch (ParseException e) {
            e.printStackTrace();
            start=new Date();
            end=new Date();
        }
        start_end[0]=start.getTime();
        start_end[1]=end.getTime();
        return start_end;
    }

    /**
     * 返回7.25小时
     */
    public static double strToDouble(Date date) {
        // Hours plus minutes/60, rounded half-up to two decimals: 7:15 gives 7 + 0.25 = 7.25 and
        // 7:20 gives 7.33.
        String ss = sdfH.format(date);
        String mm =sdfm.format(date);
        double dd=Double.valueOf(ss);
        double dm=Double.valueOf(mm);
        return dd+new BigDecimal(dm/60.0).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Day of month plus the fraction of the day elapsed, rounded twice. At 18:30 on day 10 the
     * hour value is 18.5, and 18.5/24 = 0.7708 rounds to 0.77, giving 10.77. At 23:59 the hour
     * value is 23.98, and 23.98/24 rounds to 1.00, giving 11.0, the same value as midnight of day
     * 11.
     */
    public static double dayOfMonthToDouble(Date date) {
        String sd = sdfD.format(date);
        String ss = sdfH.format(date);
        String mm =sdfm.format(date);
        double dm=Double.valueOf(mm);
        double dd=Double.valueOf(sd);
        double hour=Double.valueOf(ss);
        double day=hour+new BigDecimal(dm/60.0).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        return dd+new BigDecimal(day/24.0).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

    }
    /**
     * The reading's type ordinal sets the offset within the day, as ordinal/12 rounded to three
     * decimals. Ordinal 3 on day 5 gives 5.25, and an ordinal of 12 or more reaches the next day's
     * whole number.
     */
    public static double dayOfMonthToDoublePress(Date date, BloodSugarType type) {
        String sd = sdfD.format(date);
        double dd=Double.valueOf(sd);
        int st=type.ordinal();
        return dd+new BigDecimal(st/12.0).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();

    }
    /**
     * Only the day of month, 1 to 31; the time of day is dropped.
     */
    public static double dayOfMonthToDouble2(Date date) {
        String sd = sdfD.format(date);
        return Double.valueOf(sd);
    }
    /**
     * The fraction of the day elapsed, from 0 up to just under 1, to three decimals: 12:00 gives
     * 0.5, and at 18:20 the minutes give 0.333, so 18.333/24 = 0.76387 rounds to 0.764.
     */
    public static double dayOfWeekToDouble(Date date) {
        String ss = sdfH.format(date);
        String mm =sdfm.format(date);
        double dm=Double.valueOf(mm);
        double hour=Double.valueOf(ss);
        double m_1=new BigDecimal(dm/60.0).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
        return new BigDecimal((hour+m_1)/24.0).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Calendar.MONTH starts at 0, so one is added to return 1 to 12.
     */
    public static int getMonthOfYear(){
        Calendar calstr = Calendar.getInstance(Locale.CHINA);
        return calstr.get(Calendar.MONTH)+1;
    }
    /**
     * The result matches the sdfYMDHm pattern, so it can be parsed back to midnight on the first
     * of the date's month.
     */
    public static String getMonthByCurrent(Date date) {
        return sdfYM.format(date)+"-01 00:00";
    }
    /**
     * Like getMonthStartEndByMonth, this expects "yyyy-MM" and converts the month to Calendar's
     * 0-based index before delegating.
     */
    public static int getMaxDayOfMonth(String month){
        String yearst[] = month.split("-");
        return getDayOfMonth(Integer.valueOf(yearst[0]), Integer.valueOf(yearst[1])-1);
    }

    /**
     * The month argument is 0-based. DATE is set to 1 after year and month so that a current day
     * such as 31 cannot overflow into the next month when fields are recomputed.
     */
    public static int getDayOfMonth(int year, int month) {
        Calendar cal = Calendar.getInstance(Locale.CHINA);
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DATE, 1);// 先把当前月的时间变为第一天的时间,然后滚动一天，让当前月的最后一天的数值与上一个月第一天的数值一样是一样的
        // Roll changes only DATE and wraps within the month, so rolling back from day 1 lands on
        // the month's last day without touching the month, which add would change.
        cal.roll(Calendar.DATE, -1);
        return cal.get(Calendar.DATE);
    }

    /**
     * Returns midnight at the start of the day six days ago, so the range through now covers seven
     * calendar days. If the reparse fails, it falls back to exactly six days before now.
     */
    public static long getLastWeek(){
        Date dateLast = null;   // 六天前的日子
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -6);
        dateLast = calendar.getTime();
        String str = sdfYMD.format(dateLast);

        String timeStart = str + " 00:00";
        try {
            dateLast = sdfYMDHm.parse(timeStart);
        } catch (ParseException e) {
            dateLast = calendar.getTime();
            e.printStackTrace();
        }
        return dateLast.getTime();
    }

    /**
     * Keys 0 to 6 hold "yyyy-MM-dd EEE" labels, from six days ago at key 0 to today at key 6. A
     * fresh Calendar each pass applies the offset to the current time.
     */
    public static Map<Integer, String> getWeekLabel(){
        Map<Integer, String> map = new HashMap<Integer, String>();
        for (int i = 0; i < 7; i++) {
            Calendar calstr = Calendar.getInstance(Locale.CHINA);
            calstr.add(Calendar.DAY_OF_MONTH, (i-6));
            Date da2 = new Date(calstr.getTimeInMillis());
            String format = sdfYMDE.format(da2);
            map.put(i, format);
        }
        return map;
    }
    /**
     * Same seven days and order as getWeekLabel, but holding only the weekday names, with index 6
     * for today.
     */
    public static List<String> getListWeekLabel(){
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < 7; i++) {
            Calendar calstr = Calendar.getInstance(Locale.CHINA);
            calstr.add(Calendar.DAY_OF_MONTH, (i-6));
            Date da2 = new Date(calstr.getTimeInMillis());
            list.add(i, sdfE.format(da2));
        }
        return list;
    }




    /*
	 * 获取血压，血糖轴标记的控制数据
	 */
    public static Map<Integer, String> getSugarType() {
        // Eleven axis slots, 0 to 10. Labels for breakfast, lunch, dinner and bedtime sit at 0, 3,
        // 6 and 9 with two blanks between them, and slot 10 is "自定义".
        Map<Integer, String> map = new HashMap<Integer, String>();
        map.put(0, "早餐");
        map.put(1, "");
        map.put(2, "");
        map.put(3, "午餐");
        map.put(4, "");
        map.put(5, "");
        map.put(6, "晚餐");
        map.put(7, "");
        map.put(8, "");
        map.put(9, "睡前");
        map.put(10, "自定义");
        return map;
    }
    /*
     * 获取血压，血糖轴标记的控制数据
     */
    public static List<String> getListSugarType() {
        // Twelve slots shifted by one from getSugarType: slot 0 is blank, meals fall on 1, 4, 7
        // and 10, and slot 11 holds "其它".
        List<String> list = new ArrayList<String>();
        list.add(0,"");
        list.add(1,"早餐");
        list.add(2,"");
        list.add(3,"");
        list.add(4,"午餐");
        list.add(5,"");
        list.add(6,"");
        list.add(7,"晚餐");
        list.add(8,"");
        list.add(9,"");
        list.add(10,"睡前");
        list.add(11,"其它");
        return list;
    }

    /**
     * 0-6
     */
    public static double getDoubleByDate2(Map<Integer, String> map, Date date) {
        // Finds the week-map entry whose label contains the date printed as "yyyy-MM-dd EEE" and
        // returns its key, 0 to 6. Labels are distinct, so HashMap iteration order does not change
        // the result. A date outside the map returns 0, the same value as the oldest day.
        double i = 0;
        Set<Map.Entry<Integer, String>> entrySet = map.entrySet();
        for (Map.Entry<Integer, String> integerStringEntry : entrySet) {
            String week = integerStringEntry.getValue();
            if (week.contains(sdfYMDE.format(date))) {
                return i = Integer.valueOf(integerStringEntry.getKey());
            }
        }
        return i;
    }

    public static double getPressDoubleByDate(Map<Integer, String> map, Date date) {
        double i = 0;
        Set<Map.Entry<Integer, String>> entrySet = map.entrySet();
        for (Map.Entry<Integer, String> integerStringEntry : entrySet) {
            String week = integerStringEntry.getValue();
            if (week.contains(sdfYMDE.format(date))) {
                // Adds the time-of-day fraction to the day key, so day key 4 at 12:00 gives 4.5. A
                // date with no matching label returns plain 0 with no fraction.
                return i = Integer.valueOf(integerStringEntry.getKey())+dayOfWeekToDouble(date);
            }
        }
        return i;
    }

    public static double getSugarDoubleByDate(Map<Integer, String> map, Date date, BloodSugarType type) {
        double i = 0;
        Set<Map.Entry<Integer, String>> entrySet = map.entrySet();
        for (Map.Entry<Integer, String> integerStringEntry : entrySet) {
            String week = integerStringEntry.getValue();
            if (week.contains(sdfYMDE.format(date))) {
                i = Integer.valueOf(integerStringEntry.getKey());
                break;
            }
        }
        // Unlike the other two lookups, the ordinal offset is added even when no label matches, so
        // a date outside the week gives the offset alone, for example 0.25 for ordinal 3.
        int st=type.ordinal();
        return i+new BigDecimal(st/12.0).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
    public static void deleteECGFile(Long lastTest) {
        // The file name is the timestamp as yyyyMMddHHmmss plus ".xml" under ECGDATA/XML. A null
        // lastTest throws on unboxing and is caught, and the delete result is ignored, so a
        // missing file is silent.
        try {
            SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
            String rootAbsolutePath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/ECGDATA/XML/";
            String fileName=rootAbsolutePath+sdf.format(new Date(lastTest))+".xml";
            new File(fileName).delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 在Data2Device保存了数据文件，这里删除
     */
    public static void deleteECGLongFile(long time) {
        // Built on getSDPath, so it needs mounted storage. It deletes "<time>_h24.txt" and the
        // twelve per-lead files with suffixes v1 to v6, avf, avl, avr, i, ii and iii, each only if
        // it exists.
        String filePath =getSDPath()+"/ECGDATA/Data2Device/";
        File fileh24=new File(filePath+time+"_h24.txt");
        if (fileh24.exists()){
            fileh24.delete();
        }

        File[] files=new File[12];
        File file1=new File(filePath+time+"_v1.txt");
        files[0]=file1;

        File file2=new File(filePath+time+"_v2.txt");
        files[1]=file2;

        File file3=new File(filePath+time+"_v3.txt");
        files[2]=file3;

        File file4=new File(filePath+time+"_v4.txt");
        files[3]=file4;

        File file5=new File(filePath+time+"_v5.txt");
        files[4]=file5;

        File file6=new File(filePath+time+"_v6.txt");
        files[5]=file6;

        File file7=new File(filePath+time+"_avf.txt");
        files[6]=file7;

        File file8=new File(filePath+time+"_avl.txt");
        files[7]=file8;
        File file9=new File(filePath+time+"_avr.txt");
        files[8]=file9;

        File file10=new File(filePath+time+"_i.txt");
        files[9]=file10;
        File file11=new File(filePath+time+"_ii.txt");
        files[10]=file11;
        File file12=new File(filePath+time+"_iii.txt");
        files[11]=file12;

        for (int i=0;i<files.length;i++){
            if (files[i].exists()){
                files[i].delete();
            }
        }
    }
    /**
     * Makes maxDay+1 labels for slots 0 to maxDay. Numbers appear on slots with the same parity as
     * maxDay, so the last day is always labelled, and single digits get a leading space. For
     * example, 30 gives " 0", " ", " 2", … "30", and 31 gives " ", " 1", … "31". A negative odd
     * maxDay makes i equal -1 and returns null.
     */
    public static List<String> getListMonthSugarType(int maxDay) {
        List<String> list = new ArrayList<String>();
        int i = maxDay % 2;
        if(i==0) {
            for (int j=0;j<=maxDay;j++) {
                if((j%2)==0) {
                    if (j<10) {
                        list.add(" "+j);
                    }else {
                        list.add(j+"");
                    }
                }else {
                    list.add(" ");
                }
            }
            return list;
        }else if(i==1){
            for (int j=0;j<=maxDay;j++) {
                if ((j % 2) == 0) {
                    list.add(" ");
                } else {
                    if (j < 10) {
                        list.add(" " + j);
                    } else {
                        list.add(j + "");
                    }
                }
            }
            return list;
        }
        return null;
    }

    /**
     * Transposes rows into 12 per-lead arrays keyed 0 to 11: row i's value j goes to array j at
     * index i. Each array is as long as the list, and a row shorter than 12 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static Map<Integer, int[]> praseIntData(List<int[]> ints) {
        Map<Integer, int[]> maps =new HashMap<>();
        int[] ecgDataBuffer0=new int[ints.size()];
        int[] ecgDataBuffer1=new int[ints.size()];
        int[] ecgDataBuffer2=new int[ints.size()];
        int[] ecgDataBuffer3=new int[ints.size()];
        int[] ecgDataBuffer4=new int[ints.size()];
        int[] ecgDataBuffer5=new int[ints.size()];
        int[] ecgDataBuffer6=new int[ints.size()];
        int[] ecgDataBuffer7=new int[ints.size()];
        int[] ecgDataBuffer8=new int[ints.size()];
        int[] ecgDataBuffer9=new int[ints.size()];
        int[] ecgDataBuffer10=new int[ints.size()];
        int[] ecgDataBuffer11=new int[ints.size()];

        for (int i=0;i<ints.size();i++){
            for (int j=0;j<12;j++){
                if (j==0){
                    ecgDataBuffer0[i]=ints.get(i)[j];
                }
                if(j==1){
                    ecgDataBuffer1[i]=ints.get(i)[j];
                }
                if(j==2){
                    ecgDataBuffer2[i]=ints.get(i)[j];
                }
                if (j==3){
                    ecgDataBuffer3[i]=ints.get(i)[j];
                }
                if(j==4){
                    ecgDataBuffer4[i]=ints.get(i)[j];
                }
                if(j==5){
                    ecgDataBuffer5[i]=ints.get(i)[j];
                }
                if (j==6){
                    ecgDataBuffer6[i]=ints.get(i)[j];
                }
                if(j==7){
                    ecgDataBuffer7[i]=ints.get(i)[j];
                }
                if(j==8){
                    ecgDataBuffer8[i]=ints.get(i)[j];
                }
                if (j==9){
                    ecgDataBuffer9[i]=ints.get(i)[j];
                }
                if(j==10){
                    ecgDataBuffer10[i]=ints.get(i)[j];
                }
                if(j==11){
                    ecgDataBuffer11[i]=ints.get(i)[j];
                }
            }
        }
        maps.put(0,ecgDataBuffer0);
        maps.put(1,ecgDataBuffer1);
        maps.put(2,ecgDataBuffer2);
        maps.put(3,ecgDataBuffer3);
        maps.put(4,ecgDataBuffer4);
        maps.put(5,ecgDataBuffer5);
        maps.put(6,ecgDataBuffer6);
        maps.put(7,ecgDataBuffer7);
        maps.put(8,ecgDataBuffer8);
        maps.put(9,ecgDataBuffer9);
        maps.put(10,ecgDataBuffer10);
        maps.put(11,ecgDataBuffer11);
        return maps;
    }
    /**
     * The blob is gunzipped and decoded by DataUtil as shorts when adjust_hight is 0, or as ints
     * otherwise. The values are then joined with a space after each, so the byte layout is
     * whatever DataUtil defines.
     */
    public static String datas2String(byte[] zip,int adjust_hight){
        StringBuffer stringBuffer=new StringBuffer();
        if (adjust_hight==0) {
            byte[] unzip = ZipUtil.unGZip(zip);
            short[] data = DataUtil.toShortArray(unzip);
            for (int i = 0; i < data.length; i++) {
                stringBuffer.append(data[i] + " ");
            }
        }else {
            byte[] unzip = ZipUtil.unGZip(zip);
            int[] data = DataUtil.toIntArray(unzip);
            for (int i = 0; i < data.length; i++) {
                stringBuffer.append(data[i]+" ");
            }
        }
        return stringBuffer.toString();


    }

    /**
     * All twelve keys must be present as Integer[]: a missing one throws NullPointerException at
     * its length, and another type throws ClassCastException. A null element is appended as
     * "null". Each channel string has one value plus a space per sample.
     */
    public static Map<String, String> parseMapDataToString(Map<String, Object> data) {
        Map<String, String>dataStr=new HashMap<>();
        Integer[]d0=(Integer[])data.get("ecgDataBuffer0");
        Integer[]d1=(Integer[])data.get("ecgDataBuffer1");
        Integer[]d2=(Integer[])data.get("ecgDataBuffer2");
        Integer[]d3=(Integer[])data.get("ecgDataBuffer3");
        Integer[]d4=(Integer[])data.get("ecgDataBuffer4");
        Integer[]d5=(Integer[])data.get("ecgDataBuffer5");
        Integer[]d6=(Integer[])data.get("ecgDataBuffer6");
        Integer[]d7=(Integer[])data.get("ecgDataBuffer7");
        Integer[]d8=(Integer[])data.get("ecgDataBuffer8");
        Integer[]d9=(Integer[])data.get("ecgDataBuffer9");
        Integer[]d10=(Integer[])data.get("ecgDataBuffer10");
        Integer[]d11=(Integer[])data.get("ecgDataBuffer11");

        StringBuffer sb0=new StringBuffer();
        StringBuffer sb1=new StringBuffer();
        StringBuffer sb2=new StringBuffer();
        StringBuffer sb3=new StringBuffer();
        StringBuffer sb4=new StringBuffer();
        StringBuffer sb5=new StringBuffer();
        StringBuffer sb6=new StringBuffer();
        StringBuffer sb7=new StringBuffer();
        StringBuffer sb8=new StringBuffer();
        StringBuffer sb9=new StringBuffer();
        StringBuffer sb10=new StringBuffer();
        StringBuffer sb11=new StringBuffer();
        // Logs the lengths of the first and last leads at error level; there is no check that they
        // match.
        Log.e("TAG","switch:d0.length="+d0.length);
        Log.e("TAG","switch:d11.length="+d11.length);
        for (int i = 0; i < d0.length; i++) {
            sb0.append(d0[i]).append(" ");
        }
        for (int i = 0; i < d1.length; i++) {
            sb1.append(d1[i]).append(" ");
        }
        for (int i = 0; i < d2.length; i++) {
            sb2.append(d2[i]).append(" ");
        }
        for (int i = 0; i < d3.length; i++) {
            sb3.append(d3[i]).append(" ");
        }
        for (int i = 0; i < d4.length; i++) {
            sb4.append(d4[i]).append(" ");
        }
        for (int i = 0; i < d5.length; i++) {
            sb5.append(d5[i]).append(" ");
        }
        for (int i = 0; i < d6.length; i++) {
            sb6.append(d6[i]).append(" ");
        }
        for (int i = 0; i < d7.length; i++) {
            sb7.append(d7[i]).append(" ");
        }
        for (int i = 0; i < d8.length; i++) {
            sb8.append(d8[i]).append(" ");
        }
        for (int i = 0; i < d9.length; i++) {
            sb9.append(d9[i]).append(" ");
        }
        for (int i = 0; i < d10.length; i++) {
            sb10.append(d10[i]).append(" ");
        }
        for (int i = 0; i < d11.length; i++) {
            sb11.append(d11[i]).append(" ");
        }

        dataStr.put("Ch0", sb0.toString());
        dataStr.put("Ch1", sb1.toString());
        dataStr.put("Ch2", sb2.toString());
        dataStr.put("Ch3", sb3.toString());
        dataStr.put("Ch4", sb4.toString());
        dataStr.put("Ch5", sb5.toString());
        dataStr.put("Ch6", sb6.toString());
        dataStr.put("Ch7", sb7.toString());
        dataStr.put("Ch8", sb8.toString());
        dataStr.put("Ch9", sb9.toString());
        dataStr.put("Ch10", sb10.toString());
        dataStr.put("Ch11", sb11.toString());
        return dataStr;
    }

    /**
     * Builds the same "Ch0" to "Ch11" strings as parseMapDataToString, but from per-sample rows,
     * so row i contributes one value to each channel. Rows shorter than 12 throw.
     */
    public static Map<String,String> praseIntDataToString(List<int[]> list) {
        Map<String, String> map=new HashMap<>();
        StringBuffer sb0=new StringBuffer();
        StringBuffer sb1=new StringBuffer();
        StringBuffer sb2=new StringBuffer();
        StringBuffer sb3=new StringBuffer();
        StringBuffer sb4=new StringBuffer();
        StringBuffer sb5=new StringBuffer();
        StringBuffer sb6=new StringBuffer();
        StringBuffer sb7=new StringBuffer();
        StringBuffer sb8=new StringBuffer();
        StringBuffer sb9=new StringBuffer();
        StringBuffer sb10=new StringBuffer();
        StringBuffer sb11=new StringBuffer();
        for (int i=0;i<list.size();i++){
            for (int j=0;j<12;j++){
                if (j==0){
                    sb0.append(list.get(i)[j]+" ");
                }
                if(j==1){
                    sb1.append(list.get(i)[j]+" ");
                }
                if(j==2){
                    sb2.append(list.get(i)[j]+" ");
                }
                if (j==3){
                    sb3.append(list.get(i)[j]+" ");
                }
                if(j==4){
                    sb4.append(list.get(i)[j]+" ");
                }
                if(j==5){
                    sb5.append(list.get(i)[j]+" ");
                }
                if (j==6){
                    sb6.append(list.get(i)[j]+" ");
                }
                if(j==7){
                    sb7.append(list.get(i)[j]+" ");
                }
                if(j==8){
                    sb8.append(list.get(i)[j]+" ");
                }
                if (j==9){
                    sb9.append(list.get(i)[j]+" ");
                }
                if(j==10){
                    sb10.append(list.get(i)[j]+" ");
                }
                if(j==11){
                    sb11.append(list.get(i)[j]+" ");
                }
            }
        }
        map.put("Ch0", sb0.toString());
        map.put("Ch1", sb1.toString());
        map.put("Ch2", sb2.toString());
        map.put("Ch3", sb3.toString());
        map.put("Ch4", sb4.toString());
        map.put("Ch5", sb5.toString());
        map.put("Ch6", sb6.toString());
        map.put("Ch7", sb7.toString());
        map.put("Ch8", sb8.toString());
        map.put("Ch9", sb9.toString());
        map.put("Ch10", sb10.toString());
        map.put("Ch11", sb11.toString());
        return map;
    }

    /**
     * Gives the same sample-major layout as lists2Datas, while appending the array length and the
     * elapsed milliseconds to /sdcard/manual.txt.
     */
    public static int[] getEcgDataINTs(List<int[]> datas){
        long l=System.currentTimeMillis();
        int[] ints=new int[datas.size()*12];
        int length=datas.size()*12;
        writException2File("/sdcard/manual.txt","\n 新数组的length："+length);

        int num=0;
        try {
            for (int i = 0; i < datas.size(); i++) {
                for (int j = 0; j < 12; j++) {
                    num=i * 12 + j;
                    ints[num] = datas.get(i)[j];
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            writException2File("/sdcard/manual.txt","\n 赋值下标："+num);
        }
        writException2File("/sdcard/manual.txt","\n 重新赋值时间："+(System.currentTimeMillis()-l));
        return ints;

    }

    /**
     * The same transposition as praseIntData, but the 12 lead arrays are returned as a list in
     * lead order, not as a map.
     */
    public static List<int[]> getEcgData(List<int[]> datas) {
        List<int[]> list=new ArrayList<>();
        int[] ecgDataBuffer0=new int[datas.size()];
        int[] ecgDataBuffer1=new int[datas.size()];
        int[] ecgDataBuffer2=new int[datas.size()];
        int[] ecgDataBuffer3=new int[datas.size()];
        int[] ecgDataBuffer4=new int[datas.size()];
        int[] ecgDataBuffer5=new int[datas.size()];
        int[] ecgDataBuffer6=new int[datas.size()];
        int[] ecgDataBuffer7=new int[datas.size()];
        int[] ecgDataBuffer8=new int[datas.size()];
        int[] ecgDataBuffer9=new int[datas.size()];
        int[] ecgDataBuffer10=new int[datas.size()];
        int[] ecgDataBuffer11=new int[datas.size()];

        for (int i=0;i<datas.size();i++){
            for (int j=0;j<12;j++){
                if (j==0){
                    ecgDataBuffer0[i]=datas.get(i)[j];
                }
                if(j==1){
                    ecgDataBuffer1[i]=datas.get(i)[j];
                }
                if(j==2){
                    ecgDataBuffer2[i]=datas.get(i)[j];
                }
                if (j==3){
                    ecgDataBuffer3[i]=datas.get(i)[j];
                }
                if(j==4){
                    ecgDataBuffer4[i]=datas.get(i)[j];
                }
                if(j==5){
                    ecgDataBuffer5[i]=datas.get(i)[j];
                }
                if (j==6){
                    ecgDataBuffer6[i]=datas.get(i)[j];
                }
                if(j==7){
                    ecgDataBuffer7[i]=datas.get(i)[j];
                }
                if(j==8){
                    ecgDataBuffer8[i]=datas.get(i)[j];
                }
                if (j==9){
                    ecgDataBuffer9[i]=datas.get(i)[j];
                }
                if(j==10){
                    ecgDataBuffer10[i]=datas.get(i)[j];
                }
                if(j==11){
                    ecgDataBuffer11[i]=datas.get(i)[j];
                }
            }
        }
        list.add(ecgDataBuffer0);
        list.add(ecgDataBuffer1);
        list.add(ecgDataBuffer2);
        list.add(ecgDataBuffer3);
        list.add(ecgDataBuffer4);
        list.add(ecgDataBuffer5);
        list.add(ecgDataBuffer6);
        list.add(ecgDataBuffer7);
        list.add(ecgDataBuffer8);
        list.add(ecgDataBuffer9);
        list.add(ecgDataBuffer10);
        list.add(ecgDataBuffer11);
        return list;
    }

    /**
     * Only re-keys the twelve arrays by lead index, without copying or checking lengths. A missing
     * key becomes a null value, and a value of another type throws ClassCastException.
     */
    public static Map<Integer,Integer[]> praseIntegerData(Map<String,Object> dataBuffer){
        Integer[]ecgDataBuffer0= (Integer[]) dataBuffer.get("ecgDataBuffer0");
        Integer[]ecgDataBuffer1= (Integer[]) dataBuffer.get("ecgDataBuffer1");
        Integer[]ecgDataBuffer2= (Integer[]) dataBuffer.get("ecgDataBuffer2");
        Integer[]ecgDataBuffer3= (Integer[]) dataBuffer.get("ecgDataBuffer3");
        Integer[]ecgDataBuffer4= (Integer[]) dataBuffer.get("ecgDataBuffer4");
        Integer[]ecgDataBuffer5= (Integer[]) dataBuffer.get("ecgDataBuffer5");
        Integer[]ecgDataBuffer6= (Integer[]) dataBuffer.get("ecgDataBuffer6");
        Integer[]ecgDataBuffer7= (Integer[]) dataBuffer.get("ecgDataBuffer7");
        Integer[]ecgDataBuffer8= (Integer[]) dataBuffer.get("ecgDataBuffer8");
        Integer[]ecgDataBuffer9= (Integer[]) dataBuffer.get("ecgDataBuffer9");
        Integer[]ecgDataBuffer10= (Integer[]) dataBuffer.get("ecgDataBuffer10");
        Integer[]ecgDataBuffer11= (Integer[]) dataBuffer.get("ecgDataBuffer11");
        Map<Integer,Integer[]> map=new HashMap<Integer,Integer[]>();
        map.put(0,ecgDataBuffer0);
        map.put(1,ecgDataBuffer1);
        map.put(2,ecgDataBuffer2);
        map.put(3,ecgDataBuffer3);
        map.put(4,ecgDataBuffer4);
        map.put(5,ecgDataBuffer5);
        map.put(6,ecgDataBuffer6);
        map.put(7,ecgDataBuffer7);
        map.put(8,ecgDataBuffer8);
        map.put(9,ecgDataBuffer9);
        map.put(10,ecgDataBuffer10);
        map.put(11,ecgDataBuffer11);
        return map;
    }

    /**
     * Flattens lead-major, the reverse of lists2Datas' layout: with n = d0.length, lead k fills
     * k*n through k*n+n-1, so for n = 500, lead 2, sample 7 lands at 1007. A lead shorter than d0
     * throws, a longer one is cut to n, and a null element throws on unboxing.
     */
    public static int[] getMapEcgDataINTs(Map<String, Object> data){
        Integer[]d0=(Integer[])data.get("ecgDataBuffer0");
        Integer[]d1=(Integer[])data.get("ecgDataBuffer1");
        Integer[]d2=(Integer[])data.get("ecgDataBuffer2");
        Integer[]d3=(Integer[])data.get("ecgDataBuffer3");
        Integer[]d4=(Integer[])data.get("ecgDataBuffer4");
        Integer[]d5=(Integer[])data.get("ecgDataBuffer5");
        Integer[]d6=(Integer[])data.get("ecgDataBuffer6");
        Integer[]d7=(Integer[])data.get("ecgDataBuffer7");
        Integer[]d8=(Integer[])data.get("ecgDataBuffer8");
        Integer[]d9=(Integer[])data.get("ecgDataBuffer9");
        Integer[]d10=(Integer[])data.get("ecgDataBuffer10");
        Integer[]d11=(Integer[])data.get("ecgDataBuffer11");
        int[] result=new int[d0.length*12];
        for (int i=0;i<d0.length;i++){
            result[i]=d0[i];
        }
        for (int i=0;i<d0.length;i++){
            result[d0.length+i]=d1[i];
        }
        for (int i=0;i<d0.length;i++){
            result[d0.length*2+i]=d2[i];
        }
        for (int i=0;i<d0.length;i++){
            result[d0.length*3+i]=d3[i];
        }
        for (int i=0;i<d0.length;i++){
            result[d0.length*4+i]=d4[i];
        }
        for (int i=0;i<d0.length;i++){
            result[d0.length*5+i]=d5[i];
        }

        for (int i=0;i<d0.length;i++){
            result[d0.length*6+i]=d6[i];
        }
        for (int i=0;i<d0.length;i++){
            result[d0.length*7+i]=d7[i];
        }
        for (int i=0;i<d0.length;i++){
            result[d0.length*8+i]=d8[i];
        }
        for (int i=0;i<d0.length;i++){
            result[d0.length*9+i]=d9[i];
        }
        for (int i=0;i<d0.length;i++){
            result[d0.length*10+i]=d10[i];
        }
        for (int i=0;i<d0.length;i++){
            result[d0.length*11+i]=d11[i];
        }
        return result;
    }

    /**
     * Rebuilds one 12-value row per sample, the inverse of getEcgData. The row count comes from
     * lead 11's length, so every other lead must be at least that long.
     */
    public static List<int[]> praseDatas(Map<String,Object> dataBuffer){
        Integer[] ecgDataBuffer0 = (Integer[]) dataBuffer.get("ecgDataBuffer0");
        Integer[] ecgDataBuffer1 = (Integer[]) dataBuffer.get("ecgDataBuffer1");
        Integer[] ecgDataBuffer2 = (Integer[]) dataBuffer.get("ecgDataBuffer2");
        Integer[] ecgDataBuffer3 = (Integer[]) dataBuffer.get("ecgDataBuffer3");
        Integer[] ecgDataBuffer4 = (Integer[]) dataBuffer.get("ecgDataBuffer4");
        Integer[] ecgDataBuffer5= (Integer[]) dataBuffer.get("ecgDataBuffer5");
        Integer[] ecgDataBuffer6 = (Integer[]) dataBuffer.get("ecgDataBuffer6");
        Integer[] ecgDataBuffer7 = (Integer[]) dataBuffer.get("ecgDataBuffer7");
        Integer[] ecgDataBuffer8 = (Integer[]) dataBuffer.get("ecgDataBuffer8");
        Integer[] ecgDataBuffer9 = (Integer[]) dataBuffer.get("ecgDataBuffer9");
        Integer[] ecgDataBuffer10= (Integer[]) dataBuffer.get("ecgDataBuffer10");
        Integer[] ecgDataBuffer11 = (Integer[]) dataBuffer.get("ecgDataBuffer11");
        List<int[]> datas =new ArrayList<>();
        for (int i=0;i<ecgDataBuffer11.length;i++){
            int[] data =new int[]{ecgDataBuffer0[i],ecgDataBuffer1[i],ecgDataBuffer2[i],ecgDataBuffer3[i],ecgDataBuffer4[i],
                            ecgDataBuffer5[i],ecgDataBuffer6[i],ecgDataBuffer7[i],ecgDataBuffer8[i],ecgDataBuffer9[i],
                            ecgDataBuffer10[i],ecgDataBuffer11[i]};
            datas.add(data);
        }
        return datas;
    }
}
