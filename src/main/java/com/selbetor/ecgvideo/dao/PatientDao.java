/*
 * Converts Patient objects to rows of one SQLite table and back, using a database handle from
 * DbOpenHelper. Writes go through model2Values, which flattens a patient into columns: enums as
 * ordinals, dates as millisecond longs, and each of the two emergency contacts as three text
 * columns. Reads rebuild the same shape from a cursor, column by column. Lookups, updates and
 * deletes find rows by the ID card number column, and a separate query lists patients by the
 * registering user's card number. One shared instance lives in a static field; the first
 * getInstance call creates it and reset drops it.
 */
package com.selbetor.ecgvideo.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selbetor.model.domain.enumutil.BloodType;
import com.selbetor.model.domain.enumutil.Gender;
import com.selbetor.model.domain.model.ContactPerson;
import com.selbetor.model.domain.model.Patient;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PatientDao {
	/**
	 * Each column constant is used both as the ContentValues key on write and as the name passed
	 * to getColumnIndex on read, so its value must equal the real column name in the patient
	 * table.
	 */
	public static final String TABLE_NAME = "patient";
	public static final String COLUMN_NAME_NAME = "PATIENT_NAME";
	public static final String COLUMN_NAME_NICKNAME = "PATIENT_NICKNAME";
	public static final String COLUMN_NAME_IDCARDNO = "PATIENT_IDCARDNO";
	public static final String COLUMN_NAME_DATEBRITH = "PATIENT_DATEBRITH";
	public static final String COLUMN_NAME_CREATETIME = "PATIENT_CREATETIME";
	public static final String COLUMN_NAME_UPDATATIME = "PATIENT_UPDATATIME";
	public static final String COLUMN_NAME_HEIGHT = "PATIENT_HEIGHT";
	public static final String COLUMN_NAME_WEIGHT = "PATIENT_WEIGHT";
	public static final String COLUMN_NAME_GENDER="PATIENT_GENDER";
	public static final String COLUMN_NAME_HEARTBEATRATE = "PATIENT_HEARTBEATRATE";
	public static final String COLUMN_NAME_PHONE = "PATIENT_PHONE";
	public static final String COLUMN_NAME_ID = "PATIENT_ID";
	public static final String COLUMN_NAME_BLOODTYPE = "PATIENT_BLOODTYPE";
	public static final String COLUMN_NAME_MEDICALHISTORY = "PATIENT_MEDICALHISTORY";
	public static final String COLUMN_NAME_REGISTERUSERIDCARDNO = "PATIENT_REGISTERUSERIDCARDNO";
	public static final String COLUMN_NAME_EC1NAME = "PATIENT_EMERGENCYCONTACT1_NAME";
	public static final String COLUMN_NAME_EC1RELA = "PATIENT_EMERGENCYCONTACT1_RELA";
	public static final String COLUMN_NAME_EC1PHONE = "PATIENT_EMERGENCYCONTACT1_PHONE";
	public static final String COLUMN_NAME_EC2NAME = "PATIENT_EMERGENCYCONTACT2_NAME";
	public static final String COLUMN_NAME_EC2RELA = "PATIENT_EMERGENCYCONTACT2_RELA";
	public static final String COLUMN_NAME_EC2PHONE = "PATIENT_EMERGENCYCONTACT2_PHONE";
	/**
	 * The helper is looked up once per DAO by the name given to the constructor, and every method
	 * asks it for a writable database on each call.
	 */
	private DbOpenHelper dbHelper;
	/**
	 * Holds the one shared DAO returned by getInstance until reset clears it.
	 */
	private static PatientDao appIntance;

	public PatientDao(String myName) {
		dbHelper = DbOpenHelper.getInstance(myName);
	}
	
	/**
	 * The name argument only matters on the first call (or the first after reset); later calls
	 * return the existing instance even if they pass a different name.
	 */
	public static PatientDao getInstance(String myName){
		if(appIntance == null){
			appIntance = new PatientDao(myName);
		}
		return appIntance;
	}

	/**
	 * Uses replace rather than insert, so a row that conflicts on a unique constraint of the table
	 * is replaced instead of failing. This is the only method here marked synchronized.
	 */
	public synchronized void savePatient(Patient model) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// The values come from model2Values, so a missing date or contact leaves its columns
			// out of the new row.
			db.replace(TABLE_NAME, null, model2Values(model));
		}
	}
	
	
	/**
	 * Returns every stored patient, each rebuilt the same way as getPatientByPatid does. The
	 * result is an empty list when the table is empty or the database is not open.
	 */
	public List<Patient> getAllPatients() {
		List<Patient> users = new ArrayList<Patient>();
		SQLiteDatabase db = dbHelper.getWritableDatabase(); 
		if(db.isOpen()){
			// Selecting all columns lets every later getColumnIndex call find its column by name,
			// whatever their order in the table.
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME, null);
			while (cursor.moveToNext()) {
				Patient patient = new Patient();
				long id = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_ID));
				String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
				String nick = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_IDCARDNO));     
				String idCardnNo = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_IDCARDNO));
	
				int height = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_HEIGHT));
				int weight = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_WEIGHT));
				int gender = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_GENDER));
				int heartRate = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_HEARTBEATRATE));
				String nickName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICKNAME));
				int bloodtype = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_BLOODTYPE));
	
				long dateBrith = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_DATEBRITH));
				long createTime = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_CREATETIME));
				long updateTime = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_UPDATATIME));
				String phone = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PHONE));
	
				String medicalHistory = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MEDICALHISTORY));
				String registerUserIdCardNO = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_REGISTERUSERIDCARDNO));
	
				String ec1name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_EC1NAME));
				String ec1phone = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_EC1PHONE));
				String ec1rela = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_EC1RELA));
				
				String ec2name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_EC2NAME));
				String ec2phone = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_EC2PHONE));
				String ec2rela = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_EC2RELA));
	
	
				patient.setId(id);
				patient.setName(name);
				patient.setUsername(nick);
				patient.setIdCardNo(idCardnNo);
				patient.setDateOfBirth(new Date(dateBrith));
				patient.setCreateTime(new Date(createTime));
				patient.setUpdateTime(new Date(updateTime));
				patient.setCellPhone(phone);
				patient.setHeight(height);
				patient.setWeight(weight);
	
				// Gender is stored as its enum ordinal. A stored number matching neither female
				// nor male leaves the patient's gender unset, not null-assigned.
				if (gender == Gender.female.ordinal()) {
					patient.setGender(Gender.female);
				} else if (gender == Gender.male.ordinal()) {
					patient.setGender(Gender.male);
				}
	
				patient.setHeartBeatRate(heartRate);
				patient.setRegisteredUserIdCardNo(registerUserIdCardNO);
				patient.setNickName(nickName);
				patient.setMedicalHistory(medicalHistory);
	
				// The stored ordinal is compared with each blood type in turn. The -1 that
				// model2Values writes for a missing blood type matches none of them, so it comes
				// back as null, which makes the round trip of "no blood type" lossless.
				if (bloodtype == BloodType.A.ordinal()) {
					patient.setBloodType(BloodType.A);
				} else if (bloodtype == BloodType.AB.ordinal()) {
					patient.setBloodType(BloodType.AB);
				} else if (bloodtype == BloodType.B.ordinal()) {
					patient.setBloodType(BloodType.B);
				} else if (bloodtype == BloodType.O.ordinal()) {
					patient.setBloodType(BloodType.O);
				} else {
					patient.setBloodType(null);
				}
	
				// Both contacts are always created on read, even when their columns hold nothing,
				// so a loaded patient never has a null emergency contact.
				ContactPerson contactPerson = new ContactPerson();
				contactPerson.setName(ec1name);
				contactPerson.setPhoneNumber(ec1phone);
				contactPerson.setRelationship(ec1rela);
				patient.setEmergencyContact(contactPerson);
	
				ContactPerson contactPerson1 = new ContactPerson();
				contactPerson1.setName(ec2name);
				contactPerson1.setRelationship(ec2rela);
				contactPerson1.setPhoneNumber(ec2phone);
				patient.setEmergencyContact1(contactPerson1);
	
	
				users.add(patient);
			}
			// The cursor is only closed after the loop has read every row. An exception inside the
			// loop would skip this close.
			cursor.close();
		}
		return users;
	}

	/**
	 * Returns null for a null register ID, but an empty list when nothing matches or the database
	 * is not open. Callers must handle both.
	 */
	public List<String> getPatiIDbyRegiID(String RegisterID) {
		if(RegisterID == null){
			return null;
		}
		List<String> users = new ArrayList<String>();
		SQLiteDatabase db = dbHelper.getWritableDatabase(); 
		if(db.isOpen()){
			// The register ID is bound as a query argument rather than concatenated, so any
			// characters in it are treated as data.
			Cursor cursor = db.rawQuery("select " + COLUMN_NAME_IDCARDNO + " from " + TABLE_NAME + " where " +
										COLUMN_NAME_REGISTERUSERIDCARDNO + " = ?",
										new String[] { RegisterID });
			// Returning here leaves the result list unused, so a null cursor reads the same to the
			// caller as a null input.
			if (cursor == null){
				return null;
			}			
			while (cursor.moveToNext()) {	
				users.add(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_IDCARDNO)));
			}
			cursor.close();
		}
		return users;
	}
	
	/**
	 * Looks up a patient by ID card number and returns null for a null ID, an unopened database or
	 * no match.
	 */
	public  Patient getPatientByPatid(String patID) {
		if (patID == null) {
			return null;
		}
		Patient patient = null;
		SQLiteDatabase db = dbHelper.getWritableDatabase(); 
		if(db.isOpen()){
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where " +
										COLUMN_NAME_IDCARDNO + " = ?",
										new String[] { patID });
	
			// Each matching row creates a new Patient and overwrites the variable, so with several
			// matches the last row read is returned. Example: two rows with the same card number
			// give back the second.
			while (cursor.moveToNext()) {
				patient = new Patient();
				long id = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_ID));
				String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
				String nick = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_IDCARDNO));     
				String idCardnNo = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_IDCARDNO));
	
				int height = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_HEIGHT));
				int weight = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_WEIGHT));
				int gender = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_GENDER));
				int heartRate = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_HEARTBEATRATE));
				String nickName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICKNAME));
				int bloodtype = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_BLOODTYPE));
	
				long dateBrith = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_DATEBRITH));
				long createTime = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_CREATETIME));
				long updateTime = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_UPDATATIME));
				String phone = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PHONE));
	
				String medicalHistory = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MEDICALHISTORY));
				String registerUserIdCardNO = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_REGISTERUSERIDCARDNO));
	
				String ec1name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_EC1NAME));
				String ec1phone = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_EC1PHONE));
				String ec1rela = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_EC1RELA));
				
				String ec2name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_EC2NAME));
				String ec2phone = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_EC2PHONE));
				String ec2rela = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_EC2RELA));
	
				patient.setId(id);
				patient.setName(name);
				patient.setUsername(nick);
				patient.setIdCardNo(idCardnNo);
				patient.setDateOfBirth(new Date(dateBrith));
				patient.setCreateTime(new Date(createTime));
				patient.setUpdateTime(new Date(updateTime));
				patient.setCellPhone(phone);
				patient.setHeight(height);
				patient.setWeight(weight);
	
				if (gender == Gender.female.ordinal()) {
					patient.setGender(Gender.female);
				} else if (gender == Gender.male.ordinal()) {
					patient.setGender(Gender.male);
				}
	
				patient.setHeartBeatRate(heartRate);
				patient.setRegisteredUserIdCardNo(registerUserIdCardNO);
				patient.setNickName(nickName);
				patient.setMedicalHistory(medicalHistory);
	
				if (bloodtype == BloodType.A.ordinal()) {
					patient.setBloodType(BloodType.A);
				} else if (bloodtype == BloodType.AB.ordinal()) {
					patient.setBloodType(BloodType.AB);
				} else if (bloodtype == BloodType.B.ordinal()) {
					patient.setBloodType(BloodType.B);
				} else if (bloodtype == BloodType.O.ordinal()) {
					patient.setBloodType(BloodType.O);
				} else {
					patient.setBloodType(null);
				}
	
				ContactPerson contactPerson = new ContactPerson();
				contactPerson.setName(ec1name);
				contactPerson.setPhoneNumber(ec1phone);
				contactPerson.setRelationship(ec1rela);
				patient.setEmergencyContact(contactPerson);
	
				ContactPerson contactPerson1 = new ContactPerson();
				contactPerson1.setName(ec2name);
				contactPerson1.setRelationship(ec2rela);
				contactPerson1.setPhoneNumber(ec2phone);
				patient.setEmergencyContact1(contactPerson1);
			}
			cursor.close();
		}
		return patient;
	}
	
	/**
	 * Removes every row whose ID card number equals the argument. No row matching is not an error.
	 */
	public void deletePatient(String patID){
		SQLiteDatabase db = dbHelper.getWritableDatabase(); 
		if(db.isOpen()){
			db.delete(TABLE_NAME, COLUMN_NAME_IDCARDNO + " = ?",new String[] { patID });
		}
	}

    /**
     * With a null where clause, delete removes all rows of the table.
     */
    public void deletePatient(){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if(db.isOpen()){
            db.delete(TABLE_NAME, null,null);
        }
    }

	/**
	 * Updates by the patient's ID card number, so the row must already exist. Unlike savePatient,
	 * update inserts nothing when zero rows match. The values written include the ID column, so
	 * the stored ID is overwritten with the model's.
	 */
	public void updataPatient(Patient pat){
		ContentValues values = model2Values(pat);
		updataPatient(pat.getIdCardNo(), values);
	}

	/**
	 * Every column present in values is written to all rows matching the card number. Columns
	 * absent from values, such as a missing date, keep their stored contents.
	 */
	private void updataPatient(String idCardNo, ContentValues values){
		SQLiteDatabase db = dbHelper.getWritableDatabase(); 
		if(db.isOpen()){
			db.update(TABLE_NAME, values, COLUMN_NAME_IDCARDNO + " = ?",new String[] { idCardNo });
		}
	}

	/**
	 * Builds the column map shared by savePatient and updataPatient, so a column added here
	 * reaches both insert and update.
	 */
	private ContentValues model2Values(Patient model) {
		ContentValues values = new ContentValues();

		values.put(COLUMN_NAME_ID, model.getId());
		values.put(COLUMN_NAME_NAME, model.getName());
		values.put(COLUMN_NAME_IDCARDNO, model.getIdCardNo());
		values.put(COLUMN_NAME_HEIGHT, model.getHeight());
		values.put(COLUMN_NAME_WEIGHT, model.getWeight());
		// Gender must be non-null here because its ordinal is taken directly. A patient without a
		// gender cannot be converted.
		values.put(COLUMN_NAME_GENDER, model.getGender().ordinal());
		values.put(COLUMN_NAME_HEARTBEATRATE, model.getHeartBeatRate());
		values.put(COLUMN_NAME_NICKNAME, model.getNickName());
		// Dates are stored as milliseconds since the epoch, and a null date is left out of the map
		// instead of being written as null.
		if(model.getCreateTime() != null){
			values.put(COLUMN_NAME_CREATETIME, model.getCreateTime().getTime());
		}
		if(model.getUpdateTime() != null){
			values.put(COLUMN_NAME_UPDATATIME, model.getUpdateTime().getTime());
		}
		if (model.getBloodType() != null) {
			values.put(COLUMN_NAME_BLOODTYPE, model.getBloodType().ordinal());
		} else {
			// Blood type is the only field with an explicit sentinel. Writing -1 rather than
			// omitting the column lets an update clear a previously stored type.
			values.put(COLUMN_NAME_BLOODTYPE, -1);
		}
		if(model.getDateOfBirth() != null){
			values.put(COLUMN_NAME_DATEBRITH, model.getDateOfBirth().getTime());
		}
		values.put(COLUMN_NAME_PHONE, model.getCellPhone());
		values.put(COLUMN_NAME_MEDICALHISTORY, model.getMedicalHistory());
		values.put(COLUMN_NAME_REGISTERUSERIDCARDNO, model.getRegisteredUserIdCardNo());
		// A contact's three columns are written together or not at all, so a null contact leaves
		// any stored contact columns unchanged on update.
		if (model.getEmergencyContact() != null) {
			values.put(COLUMN_NAME_EC1NAME, model.getEmergencyContact().getName());
			values.put(COLUMN_NAME_EC1RELA, model.getEmergencyContact().getRelationship());
			values.put(COLUMN_NAME_EC1PHONE, model.getEmergencyContact().getPhoneNumber());
		}
		if (model.getEmergencyContact1() != null) {
			values.put(COLUMN_NAME_EC2NAME, model.getEmergencyContact1().getName());
			values.put(COLUMN_NAME_EC2RELA, model.getEmergencyContact1().getRelationship());
			values.put(COLUMN_NAME_EC2PHONE, model.getEmergencyContact1().getPhoneNumber()); 
		}
		return values;
	}

	/**
	 * Clears the shared static instance, not this object's state. The next getInstance call builds
	 * a new DAO and looks up its helper again with the name passed then.
	 */
	public void reset() {
	    if(appIntance != null){
	    	appIntance = null;
	    }
	}

}
