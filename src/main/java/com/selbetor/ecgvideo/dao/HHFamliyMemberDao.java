/*
 * Keeps the family members linked to an account in their own SQLite table and maps its rows to
 * HHFamilyMember objects. Like the account store, it is a lazily created singleton over a static
 * DbOpenHelper picked by the first id card number. reset drops the instance, so the next
 * getInstance call builds one for a new number. The bulk save writes the account through
 * HHAccountDao, wipes the member table and refills it from the account's member set plus an entry
 * built for the account holder. The remaining methods read, add, delete or rename rows keyed by
 * the id card column.
 */
package com.selbetor.ecgvideo.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selbetor.ecgvideo.utils.PreferUtils;
import com.selbetor.model.domain.model.HHAccount;
import com.selbetor.model.domain.model.HHFamilyMember;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class HHFamliyMemberDao {

    public static final String TABLE_NAME = "hhfamliymember";

    public static final String COLUMN_NAME_ID = "hhfamliymember_id";

    public static final String COLUMN_NAME_IDCARDNO = "hhfamliymember_patient_idcardno";

    public static final String COLUMN_NAME_HH_PRIMARYID = "hhfamliymember_primaryid";

    public static final String COLUMN_NAME_HH_UUID = "hhfamliymember_uuid";

    public static final String COLUMN_NAME_HH_USERTOKEN = "hhfamliymember_usertoken";

    /**
     * Reassigned whenever a new instance is constructed, so after reset it can point at a
     * different helper.
     */
    private static DbOpenHelper dbHelper;

    /**
     * Not synchronized; idCardNo only matters when no instance exists, that is on the first call
     * or the first call after reset.
     */
    public static HHFamliyMemberDao getInstance(String idCardNo) {
        if (ourInstance == null) {
            ourInstance = new HHFamliyMemberDao(idCardNo);
        }
        return ourInstance;
    }

    private HHFamliyMemberDao(String idCardNo) {
        dbHelper = DbOpenHelper.getInstance(idCardNo);
    }

    private static HHFamliyMemberDao ourInstance;

    /**
     * Returns early when the account or its member set is null, so the account is then neither
     * saved nor are old members cleared. The account is saved through HHAccountDao.getInstance
     * with the id card number from PreferUtils, which that store uses only if it has no instance
     * yet.
     */
    public synchronized void saveHHFamliyMember(HHAccount hhAccount) {
        if (hhAccount == null || hhAccount.getFamilyMembers() == null)
            return;
        // 首先保存HH账户
        HHAccountDao.getInstance(PreferUtils.getIntance().getIdCardNo()).saveHHAccount(hhAccount);
        // 再保存HH账户关联的家庭成员
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Delete with a null where clause removes every row, so members missing from the new set
        // are gone from the table afterwards.
        if (db.isOpen()) {
            //清除之前保存的家庭成员
            db.delete(TABLE_NAME, null, null);
            // Builds an entry for the account holder from the account fields, using the account's
            // HH id as both its uuid and its primary id.
            HHFamilyMember self = new HHFamilyMember();
            self.setHhUuid(hhAccount.getHhId());
            self.setId(hhAccount.getId());
            self.setHhUserToken(hhAccount.getUserToken());
            self.setIdCardNo(hhAccount.getRegisteredUserId());
            self.setHhPrimaryId(hhAccount.getHhId());
            Set<HHFamilyMember> members = hhAccount.getFamilyMembers();
            //add self
            members.add(self);
            for (HHFamilyMember member : members) {
                ContentValues values = new ContentValues();
                values.put(COLUMN_NAME_IDCARDNO, member.getIdCardNo());
                values.put(COLUMN_NAME_ID, member.getId());
                values.put(COLUMN_NAME_HH_PRIMARYID, member.getHhPrimaryId());
                values.put(COLUMN_NAME_HH_USERTOKEN, member.getHhUserToken());
                values.put(COLUMN_NAME_HH_UUID, member.getHhUuid());
                // replace returns the new row id, or -1 on failure; the result is only printed,
                // and a failed row does not stop the loop.
                long i = db.replace(TABLE_NAME, null, values);
                System.out.println("aaaaaaaaaaaaaaaaaaaaaaaaaaaa" + i);
            }
        }

    }

    /**
     * Adds or replaces a single member without clearing the table, unlike saveHHFamliyMember; a
     * null argument is ignored.
     */
    public synchronized void saveHHFamilyMember(HHFamilyMember hhFamilyMember) {
        if (hhFamilyMember == null)
            return;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_NAME_IDCARDNO, hhFamilyMember.getIdCardNo());
            values.put(COLUMN_NAME_ID, hhFamilyMember.getId());
            values.put(COLUMN_NAME_HH_PRIMARYID, hhFamilyMember.getHhPrimaryId());
            values.put(COLUMN_NAME_HH_USERTOKEN, hhFamilyMember.getHhUserToken());
            values.put(COLUMN_NAME_HH_UUID, hhFamilyMember.getHhUuid());
            long i = db.replace(TABLE_NAME, null, values);
            System.out.println("aaaaaaaaaaaaaaaaaaaaaaaaaaaa" + i);

        }
    }

    /**
     * Returns null when the database is not open; otherwise it returns every row in the order the
     * query yields them, as a list that may be empty.
     */
    public List<HHFamilyMember> getHHFamilyMembers() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<HHFamilyMember> members = null;
        if (db.isOpen()) {
            members = new ArrayList<>();
            Cursor cursor = db.rawQuery("select * from " + TABLE_NAME, null);
            while (cursor.moveToNext()) {
                HHFamilyMember familyMember = new HHFamilyMember();
                String primaryId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_HH_PRIMARYID));
                String idCardNo = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_IDCARDNO));
                String token = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_HH_USERTOKEN));
                String uuid = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_HH_UUID));
                long id = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_ID));
                familyMember.setIdCardNo(idCardNo);
                familyMember.setHhPrimaryId(primaryId);
                familyMember.setHhUserToken(token);
                familyMember.setId(id);
                familyMember.setHhUuid(uuid);
                members.add(familyMember);
            }
            cursor.close();

        }
        return members;
    }

    /**
     * Looks patId up in the id card column and returns the first match. It returns null when
     * nothing matches or any exception is thrown, and that exception is printed and swallowed.
     */
    public HHFamilyMember getHHFamilyMemberById(String patId) {
        HHFamilyMember familyMember = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (db.isOpen()) {
                Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + COLUMN_NAME_IDCARDNO + " =? ", new String[]{patId});
                if (cursor.moveToFirst()) {
                    familyMember = new HHFamilyMember();
                    String primaryId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_HH_PRIMARYID));
                    String idCardNo = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_IDCARDNO));
                    String token = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_HH_USERTOKEN));
                    String uuid = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_HH_UUID));
                    long id = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_ID));
                    familyMember.setIdCardNo(idCardNo);
                    familyMember.setHhPrimaryId(primaryId);
                    familyMember.setHhUserToken(token);
                    familyMember.setId(id);
                    familyMember.setHhUuid(uuid);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return familyMember;
    }

    /**
     * Removes every row whose id card column equals patId; does nothing when the database is not
     * open.
     */
    public void delHHFamilyMember(String patId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            db.delete(TABLE_NAME, COLUMN_NAME_IDCARDNO + " = ?", new String[]{patId});
        }
    }


    /**
     * Rewrites the id card column from oldIdCardNo to newIdCardNo in every matching row; the count
     * of changed rows is only printed.
     */
    public void updateHHFamilyMember(String oldIdCardNo, String newIdCardNo) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_IDCARDNO, newIdCardNo);

        if (db.isOpen()) {
            int result = db.update(TABLE_NAME, values, COLUMN_NAME_IDCARDNO + " = ?", new String[]{oldIdCardNo});
            System.out.println("HHFamliyMember 更新结果" + result);
        }
    }

    /**
     * Only clears the singleton; the static dbHelper keeps its helper until the next getInstance
     * call constructs a new instance.
     */
    public void reset() {
        if (ourInstance != null) {
            ourInstance = null;
        }
    }
}
