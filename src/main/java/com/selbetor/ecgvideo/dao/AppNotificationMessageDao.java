/*
 * Stores and reads the account's pushed messages in one SQLite table reached through DbOpenHelper.
 * One shared instance is created on the first getAppInstance call and returned to every later
 * call, whatever id card number they pass, until reset clears it. Writes go through toValues,
 * which maps every message field to a column, storing both status enums as ordinals and both
 * timestamps as decimal text. Reads go through query and fromCursor, which reverse that mapping.
 * Every list comes back sorted by the time column read as an integer, newest first.
 */
package com.selbetor.ecgvideo.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selbetor.model.domain.enumutil.NotificationMesageStatus;
import com.selbetor.model.domain.enumutil.NotifyDoctorAskStatus;
import com.selbetor.model.domain.model.AppNotificationMessage;

import java.util.ArrayList;
import java.util.List;

/** The pushed messages of the account (table app_notification_msgs); statuses as ordinals. */
public class AppNotificationMessageDao {
    public static final String TABLE_NAME = "app_notification_msgs";
    /**
     * updateMessage matches rows on this value. saveMessage's replace overwrites an existing row
     * only when a unique constraint in the schema matches; otherwise it inserts a new row.
     */
    public static final String COLUMN_NAME_ID = "messageID";
    public static final String COLUMN_NAME_MESSAGE = "message";
    /**
     * This column holds NotificationMesageStatus ordinals, and the next column holds
     * NotifyDoctorAskStatus ordinals, so reordering either enum changes what stored rows mean.
     */
    public static final String COLUMN_NAME_STATUS = "status";
    public static final String COLUMN_NAME_ASK_STATUS = "ask_status";
    public static final String COLUMN_NAME_SUBJECT = "subject";
    public static final String COLUMN_NAME_DOCTOR_IDCARDNO = "doctor_idcardno";
    public static final String COLUMN_NAME_REGISTER_IDCARDNO = "register_idcardno";
    public static final String COLUMN_NAME_PATIENT_IDCARDNO = "patient_idcardno";
    public static final String COLUMN_NAME_EASEMOB_STRING = "easemob_string";
    public static final String COLUMN_NAME_LEVEL = "msg_level";
    public static final String COLUMN_NAME_OTHER = "msg_other";
    public static final String COLUMN_NAME_COMMENT = "comment";
    public static final String COLUMN_NAME_DOCTOR_NAME = "doctor_name";
    public static final String COLUMN_NAME_HOSPITAL = "msg_hospital";
    public static final String COLUMN_NAME_TEST_TIME = "test_time";
    /**
     * Holds the decimal text of a long. query casts it to INTEGER for sorting because text order
     * is wrong: as text, "9" sorts after "10".
     */
    public static final String COLUMN_NAME_TIME = "time";

    /**
     * All callers share this instance, so the id card number given to the first getAppInstance
     * call picks the database for all later calls until reset.
     */
    private static AppNotificationMessageDao instance;
    private final DbOpenHelper dbHelper;

    private AppNotificationMessageDao(String idCardNo) {
        dbHelper = DbOpenHelper.getInstance(idCardNo);
    }

    public static AppNotificationMessageDao getAppInstance(String idCardNo) {
        if (instance == null) {
            instance = new AppNotificationMessageDao(idCardNo);
        }
        return instance;
    }

    /** Stores a new message (or replaces one of the same id). */
    public synchronized void saveMessage(AppNotificationMessage msg) {
        // SQLite INSERT OR REPLACE: when a unique constraint matches, the old row is deleted and
        // the new one is inserted in its place.
        dbHelper.getWritableDatabase().replace(TABLE_NAME, null, toValues(msg));
    }

    /** Writes the message's read and ask statuses. */
    public synchronized void updateMessage(AppNotificationMessage msg) {
        ContentValues values = new ContentValues();
        // Only the two status columns change and every other column keeps its stored value; if no
        // row has this id, nothing is written.
        values.put(COLUMN_NAME_STATUS, ordinal(msg.getStatus()));
        values.put(COLUMN_NAME_ASK_STATUS, ordinal(msg.getAskStatus()));
        dbHelper.getWritableDatabase().update(TABLE_NAME, values, COLUMN_NAME_ID + " = ?", new String[]{msg.getMessageID()});
    }

    /** All messages, newest first. */
    public List<AppNotificationMessage> getAllMessageList() {
        // A null selection and null arguments mean that no rows are filtered out.
        return query(null, null);
    }

    public List<AppNotificationMessage> getUnreadMsgs() {
        // Compares against the ordinal because toValues stores the status that way; rows whose
        // status is null never match.
        return query(COLUMN_NAME_STATUS + " = ?", new String[]{String.valueOf(NotificationMesageStatus.UNREAD.ordinal())});
    }

    public int getUnreadMsgCount() {
        // Loads and converts every unread row just to count them, so the cost grows with the
        // number of unread messages.
        return getUnreadMsgs().size();
    }

    public void reset() {
        // Only drops the shared reference; the next getAppInstance builds a new DAO, which may use
        // a different id card number.
        instance = null;
    }

    private List<AppNotificationMessage> query(String where, String[] args) {
        List<AppNotificationMessage> list = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // try-with-resources closes the cursor, while the database obtained from dbHelper stays
        // open.
        try (Cursor c = db.query(TABLE_NAME, null, where, args, null, null, "CAST(" + COLUMN_NAME_TIME + " AS INTEGER) DESC")) {
            while (c.moveToNext()) {
                list.add(fromCursor(c));
            }
        }
        return list;
    }

    private static Integer ordinal(Enum<?> e) {
        // A null enum is stored as a SQL NULL, not as a number; fromCursor then leaves that status
        // unset.
        return e == null ? null : e.ordinal();
    }

    private static ContentValues toValues(AppNotificationMessage msg) {
        ContentValues v = new ContentValues();
        v.put(COLUMN_NAME_ID, msg.getMessageID());
        v.put(COLUMN_NAME_MESSAGE, msg.getMessage());
        v.put(COLUMN_NAME_STATUS, ordinal(msg.getStatus()));
        v.put(COLUMN_NAME_ASK_STATUS, ordinal(msg.getAskStatus()));
        v.put(COLUMN_NAME_SUBJECT, msg.getSubject());
        v.put(COLUMN_NAME_DOCTOR_IDCARDNO, msg.getDoctorIdCardNo());
        v.put(COLUMN_NAME_REGISTER_IDCARDNO, msg.getRegisterIdCardNo());
        v.put(COLUMN_NAME_PATIENT_IDCARDNO, msg.getMsgPatientIdCardNo());
        v.put(COLUMN_NAME_EASEMOB_STRING, msg.getMsgEaseMobString());
        v.put(COLUMN_NAME_LEVEL, msg.getMsgLevel());
        v.put(COLUMN_NAME_OTHER, msg.getMsgOther());
        v.put(COLUMN_NAME_COMMENT, msg.getMsgComment());
        v.put(COLUMN_NAME_DOCTOR_NAME, msg.getDoctorName());
        v.put(COLUMN_NAME_HOSPITAL, msg.getMsgHospital());
        // Both times are written as decimal text, and fromCursor parses them back with
        // Long.parseLong.
        v.put(COLUMN_NAME_TEST_TIME, String.valueOf(msg.getTestTime()));
        v.put(COLUMN_NAME_TIME, String.valueOf(msg.getTime()));
        return v;
    }

    private static AppNotificationMessage fromCursor(Cursor c) {
        AppNotificationMessage msg = new AppNotificationMessage();
        msg.setMessageID(c.getString(c.getColumnIndex(COLUMN_NAME_ID)));
        msg.setMessage(c.getString(c.getColumnIndex(COLUMN_NAME_MESSAGE)));
        // A stored ordinal indexes values() directly, so a number outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        if (!c.isNull(c.getColumnIndex(COLUMN_NAME_STATUS))) {
            msg.setStatus(NotificationMesageStatus.values()[c.getInt(c.getColumnIndex(COLUMN_NAME_STATUS))]);
        }
        if (!c.isNull(c.getColumnIndex(COLUMN_NAME_ASK_STATUS))) {
            msg.setAskStatus(NotifyDoctorAskStatus.values()[c.getInt(c.getColumnIndex(COLUMN_NAME_ASK_STATUS))]);
        }
        msg.setSubject(c.getString(c.getColumnIndex(COLUMN_NAME_SUBJECT)));
        msg.setDoctorIdCardNo(c.getString(c.getColumnIndex(COLUMN_NAME_DOCTOR_IDCARDNO)));
        msg.setRegisterIdCardNo(c.getString(c.getColumnIndex(COLUMN_NAME_REGISTER_IDCARDNO)));
        msg.setMsgPatientIdCardNo(c.getString(c.getColumnIndex(COLUMN_NAME_PATIENT_IDCARDNO)));
        msg.setMsgEaseMobString(c.getString(c.getColumnIndex(COLUMN_NAME_EASEMOB_STRING)));
        msg.setMsgLevel(c.getString(c.getColumnIndex(COLUMN_NAME_LEVEL)));
        msg.setMsgOther(c.getString(c.getColumnIndex(COLUMN_NAME_OTHER)));
        msg.setMsgComment(c.getString(c.getColumnIndex(COLUMN_NAME_COMMENT)));
        msg.setDoctorName(c.getString(c.getColumnIndex(COLUMN_NAME_DOCTOR_NAME)));
        msg.setMsgHospital(c.getString(c.getColumnIndex(COLUMN_NAME_HOSPITAL)));
        // Long.parseLong needs numeric text in both time columns; a null or non-numeric value
        // throws NumberFormatException.
        msg.setTestTime(Long.parseLong(c.getString(c.getColumnIndex(COLUMN_NAME_TEST_TIME))));
        msg.setTime(Long.parseLong(c.getString(c.getColumnIndex(COLUMN_NAME_TIME))));
        return msg;
    }
}
