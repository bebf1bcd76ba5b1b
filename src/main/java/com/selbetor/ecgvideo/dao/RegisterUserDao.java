/*
 * Saves and loads the signed-in account, with its optional ECG device, as a row of a SQLite table
 * reached through DbOpenHelper, keyed by ID card number. saveRegisterUser flattens the user and
 * device into one set of column values and swaps them in with a delete and an insert inside a
 * single transaction. getIdCardNo reads the first matching row back and rebuilds the device only
 * when a serial number was stored. getInstance keeps one shared instance, whatever id later calls
 * pass, until reset clears it.
 */
package com.selbetor.ecgvideo.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selbetor.model.domain.model.ECGDevice;
import com.selbetor.model.domain.model.RegisteredUser;

import java.util.Date;

/** The signed-in account (and its device) in the registeruser table. */
public class RegisterUserDao {
    public static final String TABLE_NAME = "registeruser";
    public static final String COLUMN_NAME_ID = "REGISTERUSER_ID";
    public static final String COLUMN_NAME_NAME = "REGISTERUSER_NAME";
    public static final String COLUMN_NAME_USERNAME = "REGISTERUSER_USERNAME";
    public static final String COLUMN_NAME_IDCARDNO = "REGISTERUSER_IDCARDNO";
    public static final String COLUMN_NAME_ADDRESS = "REGISTERUSER_ADDRESS";
    public static final String COLUMN_NAME_PHONE = "REGISTERUSER_PHONE";
    /**
     * The birth date is stored as the decimal text of its epoch milliseconds: for example, new
     * Date(86400000) is stored as "86400000".
     */
    public static final String COLUMN_NAME_DATEBRITH = "REGISTERUSER_DATEBRITH";
    public static final String COLUMN_NAME_DEVICE_ID = "PATIENT_ECGDEVICE_ID";
    public static final String COLUMN_NAME_DEVICE_IMEI = "PATIENT_ECGDEVICE_IMEI";
    public static final String COLUMN_NAME_DEVICE_MODEL = "PATIENT_ECGDEVICE_MODEL";
    /**
     * When reading, a non-null serial number is what marks a device as present.
     */
    public static final String COLUMN_NAME_DEVICE_SERIALNO = "PATIENT_ECGDEVICE_SERIALNO";
    public static final String COLUMN_NAME_DEVICE_SIMCARDNO = "PATIENT_ECGDEVICE_SIMCARDNO";
    public static final String COLUMN_NAME_DEVICE_PROVIDER = "PATIENT_ECGDEVICE_WIRESERVICEPROVIDER";

    private static RegisterUserDao instance;
    private final DbOpenHelper dbHelper;

    private RegisterUserDao(String idCardNo) {
        dbHelper = DbOpenHelper.getInstance(idCardNo);
    }

    public static RegisterUserDao getInstance(String idCardNo) {
        if (instance == null) {
            instance = new RegisterUserDao(idCardNo);
        }
        return instance;
    }

    /** Replaces the stored row of the user's ID card number. */
    public synchronized void saveRegisterUser(RegisteredUser user) {
        // A null user is ignored, so no row is deleted or written.
        if (user == null) {
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_ID, user.getId());
        values.put(COLUMN_NAME_NAME, user.getName());
        values.put(COLUMN_NAME_USERNAME, user.getUsername());
        values.put(COLUMN_NAME_IDCARDNO, user.getIdCardNo());
        values.put(COLUMN_NAME_ADDRESS, user.getAddress());
        values.put(COLUMN_NAME_PHONE, user.getCellPhone());
        // Without a birth date the column is left out; it reads back as null, and getIdCardNo then
        // leaves the date unset.
        if (user.getDateOfBirth() != null) {
            values.put(COLUMN_NAME_DATEBRITH, String.valueOf(user.getDateOfBirth().getTime()));
        }
        ECGDevice device = user.getDevice();
        // Without a device, the six device columns are left out of the insert and read back as
        // null.
        if (device != null) {
            values.put(COLUMN_NAME_DEVICE_ID, device.getId());
            values.put(COLUMN_NAME_DEVICE_IMEI, device.getImei());
            values.put(COLUMN_NAME_DEVICE_MODEL, device.getModel());
            values.put(COLUMN_NAME_DEVICE_SERIALNO, device.getSerialNo());
            values.put(COLUMN_NAME_DEVICE_SIMCARDNO, device.getSimCardNo());
            values.put(COLUMN_NAME_DEVICE_PROVIDER, device.getWireServiceProvider());
        }
        // The delete and the insert commit together: if anything throws before
        // setTransactionSuccessful, endTransaction rolls back the delete as well.
        db.beginTransaction();
        try {
            // Removes every row with this number, so repeated saves leave a single row.
            // String.valueOf turns a null number into the text "null".
            db.delete(TABLE_NAME, COLUMN_NAME_IDCARDNO + " = ?", new String[]{String.valueOf(user.getIdCardNo())});
            db.insert(TABLE_NAME, null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The stored user of this ID card number, or null. */
    public RegisteredUser getIdCardNo(String idCardNo) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // String.valueOf turns a null argument into the text "null", which then matches only rows
        // stored with that literal.
        try (Cursor c = db.query(TABLE_NAME, null, COLUMN_NAME_IDCARDNO + " = ?", new String[]{String.valueOf(idCardNo)},
                null, null, null)) {
            // With no matching row, the result is null.
            if (!c.moveToFirst()) {
                return null;
            }
            RegisteredUser user = new RegisteredUser();
            // setId is called only when the column holds a value; a stored NULL leaves the user's
            // id untouched.
            if (!c.isNull(c.getColumnIndex(COLUMN_NAME_ID))) {
                user.setId(c.getLong(c.getColumnIndex(COLUMN_NAME_ID)));
            }
            user.setName(c.getString(c.getColumnIndex(COLUMN_NAME_NAME)));
            user.setUsername(c.getString(c.getColumnIndex(COLUMN_NAME_USERNAME)));
            user.setIdCardNo(c.getString(c.getColumnIndex(COLUMN_NAME_IDCARDNO)));
            user.setAddress(c.getString(c.getColumnIndex(COLUMN_NAME_ADDRESS)));
            user.setCellPhone(c.getString(c.getColumnIndex(COLUMN_NAME_PHONE)));
            // Parsed with Long.parseLong, so the column must hold the numeric text that
            // saveRegisterUser writes.
            String birth = c.getString(c.getColumnIndex(COLUMN_NAME_DATEBRITH));
            if (birth != null) {
                user.setDateOfBirth(new Date(Long.parseLong(birth)));
            }
            String serialNo = c.getString(c.getColumnIndex(COLUMN_NAME_DEVICE_SERIALNO));
            // A device saved with a null serial number reads back as no device, even when its
            // other columns are filled.
            if (serialNo != null) {
                ECGDevice device = new ECGDevice();
                if (!c.isNull(c.getColumnIndex(COLUMN_NAME_DEVICE_ID))) {
                    device.setId(c.getLong(c.getColumnIndex(COLUMN_NAME_DEVICE_ID)));
                }
                device.setSerialNo(serialNo);
                device.setImei(c.getString(c.getColumnIndex(COLUMN_NAME_DEVICE_IMEI)));
                device.setModel(c.getString(c.getColumnIndex(COLUMN_NAME_DEVICE_MODEL)));
                device.setSimCardNo(c.getString(c.getColumnIndex(COLUMN_NAME_DEVICE_SIMCARDNO)));
                device.setWireServiceProvider(c.getString(c.getColumnIndex(COLUMN_NAME_DEVICE_PROVIDER)));
                user.setDevice(device);
            }
            return user;
        }
    }

    public void reset() {
        // Drops the shared instance so that the next getInstance call can open the database of
        // another ID card number.
        instance = null;
    }
}
