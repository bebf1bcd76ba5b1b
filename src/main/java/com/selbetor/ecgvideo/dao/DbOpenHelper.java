/*
 * Builds and opens a per-user SQLite database holding notification messages, OAuth tokens, ECG
 * records and their long-recording details, registered users, patients, and two
 * account/family-member tables. One shared helper instance is kept in a static field: getInstance
 * creates it on first use from the application context, and closeDB closes the database and clears
 * the field so the next getInstance builds a fresh helper. onCreate creates every table in a new
 * file, while onUpgrade adds the long-detail table and the ECGDATA_SERVER_ID column to files
 * created by version 1 or 2.
 */
package com.selbetor.ecgvideo.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.selbetor.ecgvideo.ECGVideoApplication;

public class DbOpenHelper extends SQLiteOpenHelper {
    /**
     * messageID is the primary key, so a second row with the same messageID violates the key
     * constraint instead of adding a duplicate.
     */
    private final static String NOTIFICATION_MESSAGE_TABLE_CREATE =
            "CREATE TABLE app_notification_msgs (" +
                    "message TEXT, " +
                    "messageID TEXT PRIMARY KEY, " +
                    "status INTEGER, " +
                    "ask_status INTEGER, " +
                    "subject TEXT, " +
                    "doctor_idcardno TEXT, " +
                    "register_idcardno TEXT, " +
                    "patient_idcardno TEXT, " +
                    "easemob_string TEXT, " +
                    "msg_level TEXT, " +
                    "msg_other TEXT, " +
                    "comment TEXT, " +
                    "doctor_name TEXT, " +
                    "msg_hospital TEXT, " +
                    "test_time TEXT, " +
                    "time TEXT" +
                    "); ";

    private final static String OAUTHTOKEN_TABLE_CREATE =
            "CREATE TABLE oauth_token(" +
                    "user_id TEXT PRIMARY KEY, " +
                    "access_token TEXT, " +
                    "expires_in TEXT, " +
                    "refresh_token TEXT" +
                    ");";
    /**
     * ECGDATA_ID is assigned by SQLite with AUTOINCREMENT, so ids grow and are not reused after
     * deletes; ECGDATA_SERVER_ID is part of the fresh schema here and is added by onUpgrade for
     * older files.
     */
    private final static String ECG_TABLE_CREATE =
            "CREATE TABLE ecgdata (" +
                    "ECGDATA_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "ECGDATA_SERVER_ID TEXT, " +
                    "ECGDATA_AUTO_DIAGNOSIS_RESULT TEXT, " +
                    "ECGDATA_DIAGNOSIS_TYPE INTEGER, " +
                    "ECGDATA_DOCTOR_ID TEXT, " +
                    "ECGDATA_EQUIPMENT_SERIAL_NO TEXT, " +
                    "ECGDATA_MANUL_DIAGNOSIS_RESULT TEXT, " +
                    "ECGDATA_PATIENT_ID_CARD TEXT, " +
                    "ECGDATA_REG_USR_ID TEXT, " +
                    "ECGDATA_SYMPTOMS TEXT, " +
                    "ECGDATA_USER_PHONE TEXT, " +
                    "ECGDATA_USER_NAME TEXT, " +
                    "ECGDATA_TIME INTEGER, " +
                    "ECGDATA_HEART INTEGER, " +
                    "ECGDATA_VERSION INTEGER, " +
                    "ECGDATA_LEVEL INTEGER" +
                    ");";
    /**
     * This table declares no primary key, so identical rows can be inserted repeatedly; it is
     * created here for new files and by onUpgrade for version-1 files.
     */
    private final static String ECGDATALONG_2_DEVICE_TABLE_CREATE =
            "CREATE TABLE ecgdata_longdetail (" +
                    "ECGDATAL_PATIENT_HEART INTEGER , " +
                    "ECGDATAL_PATIENT_ID_CARD TEXT, " +
                    "ECGDATAL_REG_USR_ID TEXT, " +
                    "ECGDATAL_MANUL_DIAGNOSIS_RESULT TEXT, " +
                    "ECGDATALONGDETAIL_ECGDATA_ID INTEGER, " +
                    "ECGDATAL_24H_PATH TEXT, " +
                    "ECGDATAL_TOTAL_TIME INTEGER, " +
                    "ECGDATAL_24H_LEADNAME INTEGER, " +
                    "ECGDATAL_SAVEFILETYPE INTEGER, " +
                    "ECGDATALONGDETAIL_TIME TEXT" +
                    ");";

    private final static String REGISTERUSER_TABLE_CREATE =
            "CREATE TABLE registeruser (" +
                    "REGISTERUSER_ID INTEGER PRIMARY KEY, " +
                    "REGISTERUSER_NAME TEXT, " +
                    "REGISTERUSER_USERNAME TEXT, " +
                    "REGISTERUSER_IDCARDNO TEXT, " +
                    "REGISTERUSER_ADDRESS TEXT, " +
                    "REGISTERUSER_BALANCE TEXT, " +
                    "REGISTERUSER_PHONE TEXT, " +
                    "REGISTERUSER_DATEBRITH TEXT, " +
                    "PATIENT_ECGDEVICE_ID INTEGER, " +
                    "PATIENT_ECGDEVICE_IMEI TEXT, " +
                    "PATIENT_ECGDEVICE_MODEL TEXT, " +
                    "PATIENT_ECGDEVICE_SERIALNO TEXT, " +
                    "PATIENT_ECGDEVICE_SIMCARDNO TEXT, " +
                    "PATIENT_ECGDEVICE_WIRESERVICEPROVIDER TEXT" +
                    ");";


    private final static String PATIENT_TABLE_CREATE =
            "CREATE TABLE patient (" +
                    "PATIENT_ID INTEGER PRIMARY KEY, " +
                    "PATIENT_NAME TEXT, " +
                    "PATIENT_IDCARDNO TEXT, " +
                    "PATIENT_HEIGHT INTEGER, " +
                    "PATIENT_WEIGHT INTEGER, " +
                    "PATIENT_GENDER INTEGER, " +
                    "PATIENT_HEARTBEATRATE INTEGER, " +
                    "PATIENT_NICKNAME TEXT, " +
                    "PATIENT_BLOODTYPE INTEGER, " +
                    "PATIENT_DATEBRITH TEXT, " +
                    "PATIENT_CREATETIME TEXT, " +
                    "PATIENT_UPDATATIME TEXT, " +
                    "PATIENT_PHONE TEXT, " +
                    "PATIENT_MEDICALHISTORY TEXT, " +
                    "PATIENT_REGISTERUSERIDCARDNO TEXT, " +
                    "PATIENT_EMERGENCYCONTACT1_NAME TEXT, " +
                    "PATIENT_EMERGENCYCONTACT1_PHONE TEXT, " +
                    "PATIENT_EMERGENCYCONTACT1_RELA TEXT, " +
                    "PATIENT_EMERGENCYCONTACT2_NAME TEXT, " +
                    "PATIENT_EMERGENCYCONTACT2_RELA TEXT, " +
                    "PATIENT_EMERGENCYCONTACT2_PHONE TEXT" +
                    ");";


    private final static String HHFAMILYMEMBER_TABLE_CREATE =
            "CREATE TABLE hhfamliymember(" +
                    "hhfamliymember_patient_idcardno TEXT, " +
                    "hhfamliymember_primaryid TEXT, " +
                    "hhfamliymember_usertoken TEXT, " +
                    "hhfamliymember_id TEXT, " +
                    "hhfamliymember_uuid TEXT PRIMARY KEY" +
                    ");";


    private final static String HHACCOUNT_TABLE_CREATE =
            "CREATE TABLE hhaccount(" +
                    "hhaccount_idcardno TEXT, " +
                    "hhaccount_id TEXT, " +
                    "hhaccount_expiredate TEXT, " +
                    "hhaccount_hhexpiredate TEXT, " +
                    "hhaccount_packageid INTEGER, " +
                    "hhaccount_start TEXT, " +
                    "hhaccount_type INTEGER, " +
                    "hhaccount_usertoken TEXT, " +
                    "hhaccount_uuid TEXT PRIMARY KEY" +
                    ");";



    /**
     * Holds the single helper; only closeDB resets it to null.
     */
    private static DbOpenHelper instance;

    // One database file per user; without a user name the shared "browse" database is used.
    private static String getUserDatabaseName(String username) {
        // TextUtils.isEmpty treats both null and "" as empty, so either falls back to the browse
        // file.
        if (TextUtils.isEmpty(username)) {
            username = "browse";
        }
        // The suffix is appended with no separator: "user1" gives "user1ecg_video.db", and null
        // gives "browseecg_video.db".
        return username + "ecg_video.db";
    }

    /**
     * The username only matters when no instance exists: once created, later calls with a
     * different username return the helper for the first user's file until closeDB clears it. The
     * check-then-assign has no synchronization.
     */
    public static DbOpenHelper getInstance(String username) {
        if (instance == null) {
            instance = new DbOpenHelper(ECGVideoApplication.getInstance(), username);
        }
        return instance;
    }

    /**
     * When a file's stored version is lower than this value, SQLiteOpenHelper calls onUpgrade on
     * the next open; a brand-new file gets onCreate and is stamped with this version.
     */
    private static final int DATABASE_VERSION = 3;

    private DbOpenHelper(Context context, String username) {
        super(context, getUserDatabaseName(username), null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(NOTIFICATION_MESSAGE_TABLE_CREATE);
        db.execSQL(OAUTHTOKEN_TABLE_CREATE);
        db.execSQL(ECG_TABLE_CREATE);
        db.execSQL(REGISTERUSER_TABLE_CREATE);
        db.execSQL(PATIENT_TABLE_CREATE);
        db.execSQL(HHFAMILYMEMBER_TABLE_CREATE);
        db.execSQL(HHACCOUNT_TABLE_CREATE);
        db.execSQL(ECGDATALONG_2_DEVICE_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 1) {
            db.execSQL(ECGDATALONG_2_DEVICE_TABLE_CREATE);
            // ALTER TABLE ADD leaves existing ecgdata rows with NULL in the new column.
            db.execSQL("alter table ecgdata add ECGDATA_SERVER_ID TEXT");
        }
        if (oldVersion == 2) {
            db.execSQL("alter table ecgdata add ECGDATA_SERVER_ID TEXT");
        }
    }

    /**
     * getWritableDatabase returns the open database, or opens it first (running onCreate or
     * onUpgrade if needed), before close is called on it. The field is cleared even when an
     * exception is caught, so the next getInstance always constructs a new helper, possibly for
     * another user.
     */
    public void closeDB() {
        if (instance != null) {
            try {
                SQLiteDatabase db = instance.getWritableDatabase();
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            instance = null;
        }
    }
}
