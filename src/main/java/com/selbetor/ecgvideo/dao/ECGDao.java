/*
 * Stores ECG records in a local SQLite table through one shared instance that gets its database
 * from DbOpenHelper, using the id passed when the instance is built. Rows are written from
 * ContentValues filled field by field from ECGData. They are read back through constructECGData or
 * constructECGDataPassHelper, which map each column to a setter. The recording time, stored as
 * epoch milliseconds, is the main lookup key: saveData skips a record whose time already exists,
 * and getDataByTime, updatECGDataByTime and deleteECGData all match on it. updatEcgData matches on
 * the row id instead.
 */
package com.selbetor.ecgvideo.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.selbetor.model.domain.model.ECGData;
import com.selbetor.model.domain.model.ECGDataPassHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ECGDao {

    /**
     * Table and column names used by every query here; they must match the table's real column
     * names, because reads look each one up with getColumnIndex.
     */
    static final String TABLE_NAME = "ecgdata";

	static final String COLUMN_NAME_ID = "ECGDATA_ID";
	static final String COLUMN_NAME_TIME = "ECGDATA_TIME";
    static final String COLUMN_NAME_HEART_RATE = "ECGDATA_HEART";
    static final String COLUMN_NAME_AUTO_DIAGNOSIS_RESULT =
            "ECGDATA_AUTO_DIAGNOSIS_RESULT";
    static final String COLUMN_NAME_MANUL_DIAGNOSIS_RESULT =
            "ECGDATA_MANUL_DIAGNOSIS_RESULT";
    static final String COLUMN_NAME_EQUIPMENT_SERIAL_NO = "ECGDATA_EQUIPMENT_SERIAL_NO";
    static final String COLUMN_NAME_VERSION = "ECGDATA_VERSION";
    static final String COLUMN_NAME_DOCTOR_ID = "ECGDATA_DOCTOR_ID";
    static final String COLUMN_NAME_REG_USR_ID = "ECGDATA_REG_USR_ID";
    static final String COLUMN_NAME_DIAGNOSIS_TYPE =
            "ECGDATA_DIAGNOSIS_TYPE";

    static final String COLUMN_NAME_SERVER_ID =
            "ECGDATA_SERVER_ID";

    static final String COLUMN_NAME_SYMPTOMS =
            "ECGDATA_SYMPTOMS";
    static final String COLUMN_NAME_LEVEL =
            "ECGDATA_LEVEL";

    static final String COLUMN_NAME_PATIENT_ID_CARD =
            "ECGDATA_PATIENT_ID_CARD";


    static final String COLUMN_NAME_USER_PHONE =
            "ECGDATA_USER_PHONE";

    static final String COLUMN_NAME_USER_NAME =
            "ECGDATA_USER_NAME";

	/**
	 * Source of readable and writable database handles; each method asks it for a handle on every
	 * call instead of keeping one.
	 */
	private DbOpenHelper dbHelper;

    /**
     * Shared instance returned by getECGIntance until reset clears it.
     */
    private static ECGDao ecgInstance;

    /**
     * Builds the instance only when none exists, so the id matters only on the first call or the
     * first call after reset; later ids are ignored.
     */
    public static ECGDao getECGIntance(String id) {

        if (ecgInstance == null) {
            ecgInstance = new ECGDao(id);
        }

        return ecgInstance;

    }

	private ECGDao(String id) {

		dbHelper = DbOpenHelper.getInstance(id);

	}

	/**
	 * Returns 1 without writing when a row with the same time already exists. Otherwise it returns
	 * the row id from SQLiteDatabase.insert, or -1 when the insert fails, and -1 as well when the
	 * database is not open. Because of synchronized, concurrent saveData calls on this instance do
	 * their check and insert one after the other, so two saves of the same time cannot both pass
	 * the check.
	 */
	public synchronized long saveData(ECGData ecgdata) {

        //first to check whether the data has saved to the database
        if (getDataByTime(ecgdata.getTime().getTime()) != null) {
            return 1;
        }

		long savedId = -1L;

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {

			// Fills the same columns as constructValues, and ecgdata.getTime() must be non-null
			// both here and in the check above; the row id column is not set.
			ContentValues values = new ContentValues();
            values.put(COLUMN_NAME_AUTO_DIAGNOSIS_RESULT,
                    ecgdata.getAutoDiagnosisResult());
            values.put(COLUMN_NAME_DIAGNOSIS_TYPE,
                    ecgdata.getRequestedDiagnosisType());
            values.put(COLUMN_NAME_DOCTOR_ID,
                    ecgdata.getDoctorId());
            values.put(COLUMN_NAME_EQUIPMENT_SERIAL_NO,
                    ecgdata.getEquipmentSerialNo());
            values.put(COLUMN_NAME_MANUL_DIAGNOSIS_RESULT,
                    ecgdata.getManulDiagnosisResult());
            values.put(COLUMN_NAME_PATIENT_ID_CARD,
                    ecgdata.getPatientId());
            values.put(COLUMN_NAME_REG_USR_ID,
                    ecgdata.getRegisteredUserId());
			values.put(COLUMN_NAME_HEART_RATE, ecgdata.getHeartRate());
			values.put(COLUMN_NAME_TIME, ecgdata.getTime().getTime());
            values.put(COLUMN_NAME_VERSION, ecgdata.getVersion());

            values.put(COLUMN_NAME_SYMPTOMS, ecgdata.getSymptoms());

            values.put(COLUMN_NAME_LEVEL, ecgdata.getScore());

            values.put(COLUMN_NAME_USER_PHONE,ecgdata.getCellphone());

            values.put(COLUMN_NAME_USER_NAME,ecgdata.getPatiName());
            savedId = db.insert(TABLE_NAME, null, values);

		}
        /**return ecg data local saved id*/
		return savedId;
	}

    //根据病人身份证号查询相应的数据
    public List<ECGData> getECGDataByPatId(String patientIdCard){

        // Returns every row whose id-card column equals the argument exactly, each built by
        // constructECGData, or an empty list when nothing matches or the database is not open; the
        // query has no ORDER BY.
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        List<ECGData> ecgds = new ArrayList<ECGData>();

        if (db.isOpen()) {
            Cursor cursor = db
                    .rawQuery("select * from "+TABLE_NAME+" desc where "+COLUMN_NAME_PATIENT_ID_CARD+"=?",
                            new String[]{String.valueOf(patientIdCard)});
            while (cursor.moveToNext()) {

                ecgds.add(constructECGData(cursor));

            }

            // The cursor is closed only after all rows are copied, because each mapping call reads
            // from the cursor's current row.
            if (cursor != null) {

                cursor.close();

            }

        }

        return ecgds;

    }

    //根据病人身份证号查询相应的数据
    public List<ECGDataPassHelper> getECGDataHelperByPatId(String patientIdCard){

        // Runs the same query as getECGDataByPatId but builds ECGDataPassHelper objects, which get
        // no row id and no phone number.
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        List<ECGDataPassHelper> ecgds = new ArrayList<ECGDataPassHelper>();

        if (db.isOpen()) {
            Cursor cursor = db
                    .rawQuery("select * from "+TABLE_NAME+" desc where "+COLUMN_NAME_PATIENT_ID_CARD+"=?",
                            new String[]{String.valueOf(patientIdCard)});
            while (cursor.moveToNext()) {

                ecgds.add(constructECGDataPassHelper(cursor));

            }

            if (cursor != null) {

                cursor.close();

            }

        }

        return ecgds;

    }


    /**
     * Substring search: the argument is wrapped in % and matched with LIKE against id card, phone
     * and name, and a row is returned if any one of the three matches. For example, "138" finds a
     * row whose phone is "13812345678" even if its name and id card lack it. The pattern is a
     * bound argument, so quotes in the input are not read as SQL, but % and _ inside it still act
     * as wildcards.
     */
    public List<ECGData> queryECGDataByPid(String userPid){

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        List<ECGData> ecgds = new ArrayList<ECGData>();

        if (db.isOpen()) {
            String likeArg = "%" + userPid + "%";
            Cursor cursor = db
                    .rawQuery("select * from "+TABLE_NAME+" where "+COLUMN_NAME_PATIENT_ID_CARD+" like ? or "
                            +COLUMN_NAME_USER_PHONE+" like ? or "
                            +COLUMN_NAME_USER_NAME+" like ? ", new String[]{likeArg, likeArg, likeArg});
            while (cursor.moveToNext()) {

                ecgds.add(constructECGData(cursor));

            }

            if (cursor != null) {

                cursor.close();

            }

        }

        return ecgds;
    }


	/**
	 * Reads every row, then sorts in memory with Collections.sort, so the order comes from
	 * ECGData's compareTo, not from the query.
	 */
	public List<ECGData> getAllECGData() {

		SQLiteDatabase db = dbHelper.getReadableDatabase();

		List<ECGData> ecgds = new ArrayList<ECGData>();

		if (db.isOpen()) {
			Cursor cursor = db
					.rawQuery("select * from "+TABLE_NAME, null);
			while (cursor.moveToNext()) {

                ecgds.add(constructECGData(cursor));

            }

			if (cursor != null) {

				cursor.close();

			}

		}

        Collections.sort(ecgds);

		return ecgds;

	}

    /**
     * Unlike getAllECGData, the ordering is done in SQL: the newest time comes first, and no
     * further sort follows.
     */
    public List<ECGDataPassHelper> getAllECGDataHelpers() {

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        List<ECGDataPassHelper> ecgds = new ArrayList<ECGDataPassHelper>();

        if (db.isOpen()) {
            Cursor cursor = db
                    .rawQuery("select * from "+TABLE_NAME+ " order by "+COLUMN_NAME_TIME+" desc ", null);
            while (cursor.moveToNext()) {

                ecgds.add(constructECGDataPassHelper(cursor));

            }

            if (cursor != null) {

                cursor.close();

            }

        }

        return ecgds;

    }

    public void updateServerIdById(){

    }


    /**
     * Overwrites every column that constructValues fills on the row whose time equals this
     * record's time; the time is part of those values, so the key stays unchanged. If no row has
     * that time, nothing is changed and no row is added.
     */
    public void updataECGDataByTime(ECGData ecDataDetails){
        long idTime= ecDataDetails.getTime().getTime();
        ContentValues values = constructValues(ecDataDetails);
        updatECGDataByTime(idTime, values);
    }

    /**
     * update data in system database
     * @param time
     * @param values
     */
    public void updatECGDataByTime(long time, ContentValues values) {
        // The count of changed rows from db.update is dropped, so callers cannot tell whether any
        // row matched.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        if (db.isOpen()) {
            db.update(TABLE_NAME, values,
                    COLUMN_NAME_TIME + " = ?",
                    new String[]{String.valueOf(time)});
        }
    }


    /**
     * Deletes every row whose time equals this exact millisecond value and logs the number of rows
     * removed.
     */
    public void deleteECGData(long time) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        if (db.isOpen()) {
            int a= db.delete(TABLE_NAME, COLUMN_NAME_TIME
                    + " = ?", new String[]{String.valueOf(time)});
            Log.e("TAG",""+ a);
        }
    }



    /**
     * Same as updatECGDataByTime except that rows are matched by row id, so this form can also
     * change a record's time.
     */
    public void updatEcgData(long id, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        if (db.isOpen()) {
            db.update(TABLE_NAME, values,
                    COLUMN_NAME_ID + " = ?",
                    new String[]{String.valueOf(id)});
        }
    }

    public void updatEcgData(long id, ECGData data) {
        updatEcgData(id, constructValues(data));
    }

    /**
     * Returns the first row with exactly this time, or null when none matches, the cursor is null
     * or the database is not open. saveData uses a null result to decide whether to insert. The
     * long is put into the SQL as a number, not bound.
     */
    public ECGData getDataByTime(long time) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ECGData ecgData = null;

        if (db.isOpen()) {
            Cursor cursor = db
                    .rawQuery("select * from "+TABLE_NAME+" where "
                            +COLUMN_NAME_TIME +" = "+time,
                            null);

            if (cursor == null)
                return null;

            if (cursor.moveToFirst()) {
                ecgData = constructECGData(cursor);
            }

            if (cursor != null) {
                cursor.close();
            }

        }

        return ecgData;
    }


    /**
     * Clears the shared instance so that the next getECGIntance call builds a new one, letting a
     * different id choose a different database; this object keeps its own helper.
     */
    public void reset(){
        if(ecgInstance!=null){
            ecgInstance=null;
        }
    }

    /**
     * Builds update values from the same fields saveData writes; the row id and server id columns
     * are not set, so updates never change them.
     */
    public  ContentValues constructValues(ECGData inputEcgData){
        ContentValues values=new ContentValues();

        values.put(COLUMN_NAME_AUTO_DIAGNOSIS_RESULT,
                inputEcgData.getAutoDiagnosisResult());

        values.put(COLUMN_NAME_DIAGNOSIS_TYPE,
                inputEcgData.getRequestedDiagnosisType());

        values.put(COLUMN_NAME_DOCTOR_ID,
                inputEcgData.getDoctorId());

        values.put(COLUMN_NAME_EQUIPMENT_SERIAL_NO,
                inputEcgData.getEquipmentSerialNo());

        values.put(COLUMN_NAME_MANUL_DIAGNOSIS_RESULT,
                inputEcgData.getManulDiagnosisResult());

        values.put(COLUMN_NAME_PATIENT_ID_CARD,
                inputEcgData.getPatientId());

        values.put(COLUMN_NAME_REG_USR_ID,
                inputEcgData.getRegisteredUserId());

        values.put(COLUMN_NAME_HEART_RATE, inputEcgData.getHeartRate());

        values.put(COLUMN_NAME_TIME, inputEcgData.getTime().getTime());

        values.put(COLUMN_NAME_VERSION, inputEcgData.getVersion());

        values.put(COLUMN_NAME_SYMPTOMS, inputEcgData.getSymptoms());

        values.put(COLUMN_NAME_LEVEL, inputEcgData.getScore());

        values.put(COLUMN_NAME_USER_PHONE,inputEcgData.getCellphone());

        values.put(COLUMN_NAME_USER_NAME,inputEcgData.getPatiName());

        return values;
    }

    /**
     * Maps the cursor's current row to ECGData; the cursor must be on a row and the query must
     * return all columns, since each getColumnIndex lookup needs its column. The time column holds
     * epoch milliseconds turned back into a Date, so a stored 5000 becomes 5 seconds after the
     * epoch.
     */
    public  ECGData constructECGData(Cursor cursor){
        ECGData ecgData=new ECGData();

        // The row id is read with getInt and then widened to long.
        ecgData.setId((long)cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ID)));

        ecgData.setAutoDiagnosisResult(cursor.getString(
                cursor.getColumnIndex(COLUMN_NAME_AUTO_DIAGNOSIS_RESULT)));

        ecgData.setRequestedDiagnosisType(cursor.getInt(
                cursor.getColumnIndex(COLUMN_NAME_DIAGNOSIS_TYPE)));

        ecgData.setDoctorId(cursor.getString(
                cursor.getColumnIndex(COLUMN_NAME_DOCTOR_ID)));

        ecgData.setEquipmentSerialNo(cursor.getString(
                cursor.getColumnIndex(COLUMN_NAME_EQUIPMENT_SERIAL_NO)));

        ecgData.setManulDiagnosisResult(cursor.getString(
                cursor.getColumnIndex(COLUMN_NAME_MANUL_DIAGNOSIS_RESULT)));

        ecgData.setHeartRate(cursor.getInt(
                cursor.getColumnIndex(COLUMN_NAME_HEART_RATE)));

        ecgData.setVersion(cursor.getInt(
                cursor.getColumnIndex(COLUMN_NAME_VERSION)));

        ecgData.setScore(cursor.getInt(
                cursor.getColumnIndex(COLUMN_NAME_LEVEL)));

        ecgData.setPatientId(cursor.getString(
                cursor.getColumnIndex(COLUMN_NAME_PATIENT_ID_CARD)));

        ecgData.setRegisteredUserId(cursor.getString(
                cursor.getColumnIndex(COLUMN_NAME_REG_USR_ID)));

        ecgData.setSymptoms(cursor.getString(
                cursor.getColumnIndex(COLUMN_NAME_SYMPTOMS)));

        ecgData.setCellphone(cursor.getString(
                cursor.getColumnIndex(COLUMN_NAME_USER_PHONE)));

        ecgData.setPatiName(cursor.getString(
                cursor.getColumnIndex(COLUMN_NAME_USER_NAME)));

        long temMs = cursor.getLong(cursor
                .getColumnIndex(COLUMN_NAME_TIME));
        Date savedTime = new Date(temMs);
        ecgData.setTime(savedTime);

        return ecgData;
    }

    /**
     * Same mapping as constructECGData but without the row id and phone columns; here the name
     * column goes to setPatientName, not setPatiName.
     */
    public  ECGDataPassHelper constructECGDataPassHelper(Cursor cursor){
        ECGDataPassHelper ecgData=new ECGDataPassHelper();

        ecgData.setAutoDiagnosisResult(cursor.getString(
                cursor.getColumnIndex(COLUMN_NAME_AUTO_DIAGNOSIS_RESULT)));

        ecgData.setRequestedDiagnosisType(cursor.getInt(
                cursor.getColumnIndex(COLUMN_NAME_DIAGNOSIS_TYPE)));

        ecgData.setDoctorId(cursor.getString(
                cursor.getColumnIndex(COLUMN_NAME_DOCTOR_ID)));

        ecgData.setEquipmentSerialNo(cursor.getString(
                cursor.getColumnIndex(COLUMN_NAME_EQUIPMENT_SERIAL_NO)));

        ecgData.setManulDiagnosisResult(cursor.getString(
                cursor.getColumnIndex(COLUMN_NAME_MANUL_DIAGNOSIS_RESULT)));

        ecgData.setHeartRate(cursor.getInt(
                cursor.getColumnIndex(COLUMN_NAME_HEART_RATE)));

        ecgData.setVersion(cursor.getInt(
                cursor.getColumnIndex(COLUMN_NAME_VERSION)));

        ecgData.setScore(cursor.getInt(
                cursor.getColumnIndex(COLUMN_NAME_LEVEL)));

        ecgData.setPatientId(cursor.getString(
                cursor.getColumnIndex(COLUMN_NAME_PATIENT_ID_CARD)));

        ecgData.setRegisteredUserId(cursor.getString(
                cursor.getColumnIndex(COLUMN_NAME_REG_USR_ID)));

        ecgData.setSymptoms(cursor.getString(
                cursor.getColumnIndex(COLUMN_NAME_SYMPTOMS)));

        ecgData.setPatientName(cursor.getString(
                cursor.getColumnIndex(COLUMN_NAME_USER_NAME)));

        long temMs = cursor.getLong(cursor
                .getColumnIndex(COLUMN_NAME_TIME));
        Date savedTime = new Date(temMs);
        ecgData.setTime(savedTime);

        return ecgData;
    }

}
