/*
 * Keeps one shared SQLite helper for the on-device "browse_ev.db" database and creates its single
 * ecgdata table when the file is first created. Callers reach it through getInstance, which builds
 * it lazily from the application object.
 */
package com.selbetor.ecgvideo.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selbetor.ecgvideo.ECGVideoApplication;

public class ScanDB extends SQLiteOpenHelper {
    private static ScanDB instance = null;

    /**
     * Builds the helper on the first call and returns that same object afterwards, so the
     * application instance must already exist.
     */
    public static ScanDB getInstance() {
        if (instance == null) {
            instance = new ScanDB(ECGVideoApplication.getInstance());
        }
        return instance;
    }

    private static String getUserDatabaseName() {
        return "browse_ev.db";
    }

    private static final int DATABASE_VERSION = 3;
    /**
     * ECGDATA_ID is the auto-incrementing row key; every other column is an unconstrained TEXT or
     * INTEGER field.
     */
    private static final String ECG_TABLE_CREATE = "CREATE TABLE ecgdata (ECGDATA_ID INTEGER PRIMARY KEY AUTOINCREMENT," +
            " ECGDATA_SERVER_ID TEXT, ECGDATA_AUTO_DIAGNOSIS_RESULT TEXT," +
            " ECGDATA_DIAGNOSIS_TYPE INTEGER, ECGDATA_DOCTOR_ID TEXT," +
            " ECGDATA_EQUIPMENT_SERIAL_NO TEXT, ECGDATA_MANUL_DIAGNOSIS_RESULT TEXT," +
            " ECGDATA_PATIENT_ID_CARD TEXT, ECGDATA_REG_USR_ID TEXT," +
            " ECGDATA_SYMPTOMS TEXT, ECGDATA_USER_PHONE TEXT," +
            " ECGDATA_USER_NAME TEXT, ECGDATA_TIME INTEGER," +
            " ECGDATA_HEART INTEGER, ECGDATA_VERSION INTEGER," +
            " ECGDATA_LEVEL INTEGER);";

    public ScanDB(Context context) {
        // Passing null uses the default cursor factory.
        super(context, getUserDatabaseName(), null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(ECG_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
