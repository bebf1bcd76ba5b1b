/*
 * Stores one account record per id card number in the SQLite table named here and reads it back as
 * an HHAccount. A lazily created singleton holds a static DbOpenHelper, chosen by the id card
 * number passed to the first getInstance call. saveHHAccount flattens the model into
 * ContentValues, storing dates as epoch milliseconds and the account type as its enum ordinal.
 * getHHAccount reverses that mapping and treats a non-positive timestamp as no date.
 */
package com.selbetor.ecgvideo.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selbetor.model.domain.enumutil.HHAccountType;
import com.selbetor.model.domain.model.HHAccount;

import java.util.Date;

public class HHAccountDao {

    public static final String TABLE_NAME = "hhaccount";

    public static final String COLUMN_NAME_ID = "hhaccount_id";

    public static final String COLUMN_NAME_IDCARDNO = "hhaccount_idcardno";

    public static final String COLUMN_NAME_HH_UUID = "hhaccount_uuid";

    public static final String COLUMN_NAME_HH_USERTOKEN = "hhaccount_usertoken";

    public static final String COLUMN_NAME_HH_TYPE = "hhaccount_type";

    public static final String COLUMN_NAME_HH_EXPIREDATE = "hhaccount_hhexpiredate";

    public static final String COLUMN_NAME_HH_START = "hhaccount_start";

    public static final String COLUMN_NAME_EXPIREDATE = "hhaccount_expiredate";

    public static final String COLUMN_NAME_HH_PACKAGEID = "hhaccount_packageid";

    /**
     * Static and shared by every call; it is set in the constructor, which runs only once because
     * this class never clears ourInstance.
     */
    private static DbOpenHelper dbHelper;

    /**
     * Not synchronized; idCardNo is used only when no instance exists yet, so later calls get the
     * first instance whatever number they pass.
     */
    public static HHAccountDao getInstance(String idCardNo) {
        if (ourInstance == null) {
            ourInstance = new HHAccountDao(idCardNo);
        }
        return ourInstance;
    }

    private HHAccountDao(String idCardNo){
        dbHelper=DbOpenHelper.getInstance(idCardNo);
    }
    private static HHAccountDao ourInstance;

    /**
     * Writes with replace, so a row that conflicts with an existing key or unique column takes its
     * place instead of failing; the returned row id, or -1 on error, is only printed.
     */
    public synchronized void saveHHAccount(HHAccount hhAccount){
        if(hhAccount==null)
            return;
        SQLiteDatabase db= dbHelper.getWritableDatabase();
        if(db.isOpen()){
            ContentValues values=new ContentValues();
            values.put(COLUMN_NAME_IDCARDNO,hhAccount.getRegisteredUserId());
            values.put(COLUMN_NAME_ID,hhAccount.getId());
            values.put(COLUMN_NAME_HH_UUID,hhAccount.getHhId());
            values.put(COLUMN_NAME_HH_USERTOKEN,hhAccount.getUserToken());
            values.put(COLUMN_NAME_HH_PACKAGEID,hhAccount.getPackageId());

            // A null date or type is left out of the values rather than written, leaving that
            // column to whatever the table gives a missing value.
            if(hhAccount.getExpiredDate()!=null)
                values.put(COLUMN_NAME_EXPIREDATE,hhAccount.getExpiredDate().getTime());

            if(hhAccount.getHhExpiredDate()!=null)
                values.put(COLUMN_NAME_HH_EXPIREDATE,hhAccount.getHhExpiredDate().getTime());

            if (hhAccount.getStart()!=null)
                values.put(COLUMN_NAME_HH_START,hhAccount.getStart().getTime());

            // Stored as the ordinal, so reordering the HHAccountType constants would change how
            // existing rows are read back.
            if(hhAccount.getAccountType()!=null)
                values.put(COLUMN_NAME_HH_TYPE,hhAccount.getAccountType().ordinal());

            long i= db.replace(TABLE_NAME,null,values);
            System.out.println("aaaaaaaaaaaaaaaaaaaaaaaaaaaa"+i);

        }

    }

    /**
     * Returns null when the database or cursor is null or no row matches; with several matching
     * rows only the first one is used.
     */
    public HHAccount getHHAccount(String idCardNo){
        SQLiteDatabase db= dbHelper.getReadableDatabase();
        if(db==null){
            return null;
        }
        Cursor cursor = db.rawQuery("select * from "
                + TABLE_NAME + " where "+ COLUMN_NAME_IDCARDNO +" = ?", new String[]{idCardNo});
        if(cursor==null)
            return null;

        HHAccount hhAccount=null;
        if(cursor.moveToFirst()){
            long id=cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_ID));
            String cardNo=cursor.getString(cursor.getColumnIndex(COLUMN_NAME_IDCARDNO));
            String uuid=cursor.getString(cursor.getColumnIndex(COLUMN_NAME_HH_UUID));
            String userToken=cursor.getString(cursor.getColumnIndex(COLUMN_NAME_HH_USERTOKEN));
            int packageId=cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_HH_PACKAGEID));
            int type=cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_HH_TYPE));
            long start=cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_HH_START));
            long expireDate=cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_EXPIREDATE));
            long hhExpireDate=cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_HH_EXPIREDATE));
            hhAccount=new HHAccount();
            hhAccount.setId(id);
            hhAccount.setHhId(uuid);
            hhAccount.setPackageId(packageId);
            hhAccount.setRegisteredUserId(cardNo);
            hhAccount.setUserToken(userToken);
            // Only the dtp and yuanyuan ordinals are mapped back; any other stored number leaves
            // the account type unset.
            if(type==HHAccountType.dtp.ordinal()){
                hhAccount.setAccountType(HHAccountType.dtp);
            }else  if(type==HHAccountType.yuanyuan.ordinal()){
                hhAccount.setAccountType(HHAccountType.yuanyuan);
            }
            // Only positive values become Dates, so a stored 0 leaves the field null just as a
            // null date did when it was saved.
            if(start>0){
                hhAccount.setStart(new Date(start));
            }
            if(expireDate>0){
                hhAccount.setExpiredDate(new Date(expireDate));
            }
            if(hhExpireDate>0){
                hhAccount.setHhExpiredDate(new Date(hhExpireDate));
            }

        }
        cursor.close();
        return hhAccount;
    }
}
