/*
 * Records long-duration ECG sessions in their own SQLite table, one row per session, using the
 * database from DbOpenHelper. saveECGDataByPid creates a session stamped with the current time in
 * milliseconds. That time is returned to the caller and is later the key used by updateECGDataLong
 * and deleteECGDataL. Queries select rows by patient, by linked short-record id or by a time
 * range, and the private constructECGData maps each row.
 */
package com.selbetor.ecgvideo.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.selbetor.ecgvideo.utils.PreferUtils;

import java.util.ArrayList;
import java.util.List;

public class ECGDataLongDao {

    private DbOpenHelper dbHelper;
    /**
     * Shared instance behind getECGIntance; the constructor is public as well, so callers can also
     * create separate instances directly.
     */
    private static ECGDataLongDao ecgInstance;

    /**
     * Creates the instance only on the first call; ids passed on later calls are ignored.
     */
    public static ECGDataLongDao getECGIntance(String id){
        if(ecgInstance == null){
            ecgInstance = new ECGDataLongDao(id);
        }
        return ecgInstance;
    }

    /**
     * Starts a session: the current time in ms becomes both the time key and the 24h path string,
     * so a time of 5000 gives the path "5000". The patient is the one PreferUtils holds as
     * selected for the logged-in id card, and that id card also becomes the registered user id. It
     * returns whatever saveData returns.
     */
    public long saveECGDataByPid(int savefileType){
        long pid = System.currentTimeMillis();
        ECGDataLong ecgDataLong = new ECGDataLong();
        ecgDataLong.setPatientId(PreferUtils.getIntance().getSelectedPatid(PreferUtils.getIntance().getIdCardNo()));
        ecgDataLong.setTime(pid);
        ecgDataLong.setH24_path(String.valueOf(pid));
        ecgDataLong.setSaveFileType(savefileType);
        ecgDataLong.setRegisteredUserId(PreferUtils.getIntance().getIdCardNo());
        long saveid = saveData(ecgDataLong);
        return saveid;
    }

    /**
     * 数据表名
     */
    public static final String TABLE_NAME = "ecgdata_longdetail";



    public static final String COLUMN_NAME_TIME = "ECGDATALONGDETAIL_TIME";
    public static final String COLUMN_NAME_ECGDATA_ID = "ECGDATALONGDETAIL_ECGDATA_ID";
    public static final String COLUMN_NAME_PATIENT_ID_CARD = "ECGDATAL_PATIENT_ID_CARD";
    public static final String COLUMN_NAME_REG_USR_ID = "ECGDATAL_REG_USR_ID";
    public static final String COLUMN_NAME_ANALYSE_RESULT = "ECGDATAL_MANUL_DIAGNOSIS_RESULT";
    public static final String COLUMN_NAME_HEART_RATE = "ECGDATAL_PATIENT_HEART";
    public static final String COLUMN_NAME_TOTAL_TIME = "ECGDATAL_TOTAL_TIME";
    public static final String COLUMN_NAME_SAVEFILETYPE = "ECGDATAL_SAVEFILETYPE";
    public static final String COLUMN_NAME_24H_LEADNAME = "ECGDATAL_24H_LEADNAME";
    public static final String COLUMN_NAME_24H_PATH = "ECGDATAL_24H_PATH";

    public ECGDataLongDao(String id){
        dbHelper = DbOpenHelper.getInstance(id);
    }

    /**
     *
     * @param ecgds
     * @return  插入成功返回这条数据的时间，插入失败返回0
     */
    public synchronized long saveData(ECGDataLong ecgds){
        // Stays -1 only when the database is not open, because the insert then never runs.
        long savedid = -1L;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if(db.isOpen()){
            ContentValues values = new ContentValues();
            values.put(COLUMN_NAME_ANALYSE_RESULT, ecgds.getAutoDiagnosisResult());
            values.put(COLUMN_NAME_PATIENT_ID_CARD, ecgds.getPatientId());
            values.put(COLUMN_NAME_ECGDATA_ID, ecgds.getEcgdata_id());
            values.put(COLUMN_NAME_REG_USR_ID, ecgds.getRegisteredUserId());
            values.put(COLUMN_NAME_TIME, ecgds.getTime());
            values.put(COLUMN_NAME_HEART_RATE, ecgds.getHeartRate());
            values.put(COLUMN_NAME_TOTAL_TIME, ecgds.getTotalTime());
            values.put(COLUMN_NAME_SAVEFILETYPE, ecgds.getSaveFileType());
            values.put(COLUMN_NAME_24H_LEADNAME, ecgds.getH24_leadName());
            values.put(COLUMN_NAME_24H_PATH, ecgds.getH24_path());
            savedid = db.insert(TABLE_NAME, null, values);
            // SQLiteDatabase.insert gives -1 on failure, which becomes 0. On success the session
            // time is returned rather than the row id, because the update and delete methods look
            // rows up by time.
            savedid = (savedid == -1 ? 0 : ecgds.getTime());
        }
        return savedid;
    }


    /**
     * 获取某个范围内的长时心电  时间  id
     * @param begtime
     * @param endtime
     * @return
     */
    public List<ECGDataLong> getECGDataLsByTimeId(long begtime, long endtime, String patid){
        List<ECGDataLong> ecgdatals = new ArrayList<ECGDataLong>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if(db.isOpen()){
            // The patient id is bound, while the two times go into the SQL as numbers. BETWEEN
            // includes both ends, so begtime 1000 and endtime 2000 match rows stamped exactly 1000
            // or 2000.
            String sql = "select * from "+TABLE_NAME+" where "+COLUMN_NAME_PATIENT_ID_CARD+" = ?"
                    +" and "+COLUMN_NAME_TIME+" BETWEEN "+begtime+" AND "+endtime;
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(patid)});
            while(cursor.moveToNext()){
                ecgdatals.add(constructECGData(cursor));
            }
            cursor.close();
        }
        return ecgdatals;
    }

    /**
     * 获取某条短时心电所关联的长时心电
     * @param ecgdata_id
     * @return
     */
    public List<ECGDataLong> getECGDataLsByECGData_ID(int ecgdata_id){
        List<ECGDataLong> ecgdatals = new ArrayList<ECGDataLong>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if(db.isOpen()){
            // Exact match on the linked short-record id, written into the SQL as a number; returns
            // an empty list when nothing is linked or the database is not open.
            String sql = "select * from "+TABLE_NAME+" where "+COLUMN_NAME_ECGDATA_ID+" = "+ecgdata_id;
            Cursor cursor = db.rawQuery(sql, null);
            while(cursor.moveToNext()){
                ecgdatals.add(constructECGData(cursor));
            }
            cursor.close();
        }
        return ecgdatals;
    }

    /**
     * 查询某个用户下的所有长时心电
     * @param patientid
     * @return
     */
    public List<ECGDataLong> getECGDataLsByPatient_ID(String patientid){
        List<ECGDataLong> ecgdatals = new ArrayList<ECGDataLong>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if(db.isOpen()){
            // Exact, bound match on the patient id card; returns an empty list when nothing
            // matches or the database is not open.
            String sql = "select * from "+TABLE_NAME+" where "+COLUMN_NAME_PATIENT_ID_CARD+" = ?";
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(patientid)});
            while(cursor.moveToNext()){
                ecgdatals.add(constructECGData(cursor));
            }
            cursor.close();
        }
        return ecgdatals;
    }

    /**
     * 删除一个长时心电
     * @param id
     */
    public void deleteECGDataL(long id){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if(db.isOpen()){
            // The id here is the session time returned by saveData, not a row id; every row with
            // that time is deleted.
            db.delete(TABLE_NAME, COLUMN_NAME_TIME+" = "+id, null);
        }
    }

    /**
     * 更新一条longecg记录
     * @param id
     * @param totalTime
     */
    public void updateECGDataLong(long id,int totalTime,String heartRate){
        // A negative id, such as the -1 from a save attempted while the database was closed, means
        // no update is made.
        if(id<0)
            return;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if(db.isOpen()){
            ContentValues values = new ContentValues();
            values.put(COLUMN_NAME_TOTAL_TIME, totalTime);
            // The heart rate is written only when it is non-empty and not "---", so an empty value
            // or that placeholder keeps the stored value.
            if(!TextUtils.isEmpty(heartRate)&&!"---".equals(heartRate))
            values.put(COLUMN_NAME_HEART_RATE, heartRate);

            // Matches on the session time, and the number of updated rows goes only to standard
            // output.
            int a = db.update(TABLE_NAME, values, COLUMN_NAME_TIME + " = ?", new String[]{String.valueOf(id)});
            System.out.println("update totaltime = "+a);
        }
    }


    /**
     * The cursor must be on a row that has all ten columns; heart rate and lead name are read as
     * ints, and time as a long.
     */
    private ECGDataLong constructECGData(Cursor cursor){
        ECGDataLong ecgdl = new ECGDataLong();
        ecgdl.setAutoDiagnosisResult(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ANALYSE_RESULT)));
        ecgdl.setEcgdata_id(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ECGDATA_ID)));
        ecgdl.setPatientId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PATIENT_ID_CARD)));
        ecgdl.setRegisteredUserId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_REG_USR_ID)));
        ecgdl.setTime(cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_TIME)));
        ecgdl.setHeartRate(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_HEART_RATE)));
        ecgdl.setTotalTime(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_TOTAL_TIME)));
        ecgdl.setSaveFileType(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SAVEFILETYPE)));
        ecgdl.setH24_leadName(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_24H_LEADNAME)));
        ecgdl.setH24_path(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_24H_PATH)));
        return ecgdl;
    }

}
