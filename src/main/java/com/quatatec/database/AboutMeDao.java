/*
 * Stores and reads personal profile rows in the About_me table through the connection that
 * DatabaseHelper keeps open in its static database field. The constructor must run first so that
 * field is set. insert binds all eighteen profile columns in one transaction, update rewrites a
 * row chosen by id, and getAll maps every row back into AboutMe objects by column position. insert
 * also shows a Toast, so it must run on a thread with a Looper, normally the UI thread.
 */
package com.quatatec.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.widget.Toast;

import com.quatatec.model.AboutMe;
import com.ice.QuataTec.gen.R;

import java.util.ArrayList;

public class AboutMeDao  {

	/**
	 * Holds the statement compiled by the latest insert; each call replaces it.
	 */
	private SQLiteStatement statement;
	/**
	 * Static, so each new DAO replaces the context that every instance uses for Toast text.
	 */
	private static Context appContext;

	public AboutMeDao(Context context) {
		
		this.appContext = context;
		// Called for its side effect: it creates the singleton and opens its writable database.
		// The return value is not needed because the methods below use the static field directly.
		DatabaseHelper.getInstance(context);
	}


	/**
	 * The body is empty, so the shared database stays open for other callers.
	 */
	public void close() {
	}

	/**
	 * Returns the new row id from executeInsert, or -1 when INSERT OR IGNORE skips the row on a
	 * conflict. bindString rejects null, so every AboutMe getter must return a non-null string;
	 * the empty-string defaults in AboutMe cover fields that were never set.
	 */
	public long insert(AboutMe aboutMe) {
		long value = 0;
		DatabaseHelper.database.beginTransaction();
		try {
			String sql = "INSERT OR IGNORE into About_me (name,age,height,weight,blood_group,date_of_birth,address,diabetic,medication,allergies,blood_pressure,bleeder,organ_donor,emergency_doctor,insurance_info,insurance_id,user_image,status) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			statement = DatabaseHelper.database.compileStatement(sql);

			statement.bindString(1, aboutMe.getName());
			statement.bindString(2, aboutMe.getAge());
			statement.bindString(3, aboutMe.getHeight());
			statement.bindString(4, aboutMe.getWeight());
			statement.bindString(5, aboutMe.getBloodGroup());
			statement.bindString(6, aboutMe.getDateOfBirth());
			statement.bindString(7, aboutMe.getAddress());
			statement.bindString(8, aboutMe.getDiabetic());
			statement.bindString(9, aboutMe.getMedication());
			statement.bindString(10, aboutMe.getAllergies());
			statement.bindString(11, aboutMe.getBloodPressure());
			statement.bindString(12, aboutMe.getOrganDonor());
			statement.bindString(13, aboutMe.getBleeder());
			statement.bindString(14, aboutMe.getEmergencyDoctor());
			statement.bindString(15, aboutMe.getInsuranceInfo());
			statement.bindString(16, aboutMe.getInsuranceId());
			statement.bindString(17, aboutMe.getUserImage());
			statement.bindString(18, aboutMe.getStatus());

			value = statement.executeInsert();
			statement.close();
			
			// The Toast comes before setTransactionSuccessful. If any bind or the insert throws,
			// neither line runs, endTransaction rolls back, and the exception reaches the caller.
			Toast.makeText(appContext, appContext.getResources().getString(R.string.infosavedsuccessfully),Toast.LENGTH_LONG).show();
			DatabaseHelper.database.setTransactionSuccessful();
		} finally {
			// Placed in finally so the transaction is released whether or not it was marked
			// successful.
			DatabaseHelper.database.endTransaction();
		}
		return value;
	}

	/**
	 * Only the columns put into values change; any About_me column not listed keeps its stored
	 * value. The row is chosen by a quoted id literal: an AboutMe with id 7 gives the clause
	 * id='7', which SQLite compares against the integer key. An id that matches no row changes
	 * nothing, and the returned row count is discarded.
	 */
	public void update(AboutMe aboutMe) {
		ContentValues values = new ContentValues();
		values.put("name", aboutMe.getName());
		values.put("blood_group", aboutMe.getBloodGroup());
		values.put("date_of_birth", aboutMe.getDateOfBirth());
		values.put("address", aboutMe.getAddress());
		values.put("diabetic", aboutMe.getDiabetic());
		values.put("medication", aboutMe.getMedication());
		values.put("allergies", aboutMe.getAllergies());
		values.put("blood_pressure", aboutMe.getBloodPressure());
		values.put("bleeder", aboutMe.getOrganDonor());
		values.put("organ_donor", aboutMe.getBleeder());
		values.put("emergency_doctor", aboutMe.getEmergencyDoctor());
		values.put("insurance_info", aboutMe.getInsuranceInfo());
		values.put("insurance_id", aboutMe.getInsuranceId());
		values.put("user_image", aboutMe.getUserImage());
		values.put("status", aboutMe.getStatus());
		DatabaseHelper.database.update("About_me", values, "id='" + aboutMe.getId() + "'", null);
	}

	
	
	/**
	 * Returns an empty list when the table has no rows. The indexes follow the About_me creation
	 * order, with id at 0 and the eighteen bound columns at 1 to 18. Adding or reordering columns
	 * therefore means changing these indexes as well.
	 */
	public ArrayList<AboutMe> getAll() {

		String sql = "";
		ArrayList<AboutMe> aboutMeList = new ArrayList<AboutMe>();

		sql = "select * from About_me";

		Cursor cursor = DatabaseHelper.database.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			AboutMe aboutMe;
			do {
				aboutMe = new AboutMe();
				aboutMe.setId(cursor.getInt(0));
				aboutMe.setName(cursor.getString(1));
				aboutMe.setAge(cursor.getString(2));
				aboutMe.setHeight(cursor.getString(3));
				aboutMe.setWeight(cursor.getString(4));
				aboutMe.setBloodGroup(cursor.getString(5));
				aboutMe.setDateOfBirth(cursor.getString(6));
				aboutMe.setAddress(cursor.getString(7));
				aboutMe.setDiabetic(cursor.getString(8));
				aboutMe.setMedication(cursor.getString(9));
				aboutMe.setAllergies(cursor.getString(10));
				aboutMe.setBloodPressure(cursor.getString(11));
				aboutMe.setOrganDonor(cursor.getString(12));
				aboutMe.setBleeder(cursor.getString(13));
				aboutMe.setEmergencyDoctor(cursor.getString(14));
				aboutMe.setInsuranceInfo(cursor.getString(15));
				aboutMe.setInsuranceId(cursor.getString(16));
				aboutMe.setUserImage(cursor.getString(17));
				aboutMe.setStatus(cursor.getString(18));
				aboutMeList.add(aboutMe);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return aboutMeList;
	}
}
