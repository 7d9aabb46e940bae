package com.quatatec.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.quatatec.model.LocationRecord;

import java.util.ArrayList;

/*
 * This class handles insert,select,delete of suggestion data.
 */
public class SuggestionMessageDao {

	/**
	 * Static, so each new DAO replaces the context for every instance of this class.
	 */
	private static Context appContext;
	private SQLiteStatement statement;

	public SuggestionMessageDao(Context context) {
		appContext = context;
		DatabaseHelper.getInstance(context);
	}

	/**
	 * This method inserts the record into suggestion table
	 * 
	 * @param addedLocationRecord the suggestion to insert
	 * @return the row id of the inserted record
	 */
	public long insertSuggestion(LocationRecord addedLocationRecord) {
		long id = 0;
		// open the transaction
		DatabaseHelper.database.beginTransaction();
		try {
			statement = DatabaseHelper.database
							.compileStatement("INSERT OR IGNORE into Suggestion_Message (title,group_type,status) values (?,?,?)");
			// bindString throws on null, so note, image path and title must all be non-null or the
			// transaction rolls back.
			statement.bindString(1, addedLocationRecord.getNote());
			statement.bindString(2, addedLocationRecord.getImagePath());
			statement.bindString(3, addedLocationRecord.getTitle());
			// Returns -1 when INSERT OR IGNORE skips a conflicting row.
			id = statement.executeInsert();
			DatabaseHelper.database.setTransactionSuccessful();
		} finally {
			// end the transaction
			DatabaseHelper.database.endTransaction();
		}
		return id;
	}

	/**
	 * This method selects the messages related to track me and updates into the list
	 * 
	 * @return LocationRecord's list
	 */
	public ArrayList<LocationRecord> getTrackMeTemplates() 
	{
		ArrayList<LocationRecord> SuggestionsList = new ArrayList<LocationRecord>();
		Cursor cursor = DatabaseHelper.database
						.rawQuery("select * from Suggestion_Message where group_type='TrackMeTempleteMessage' ", null);
		if (cursor.moveToFirst())
		{
			do {
				LocationRecord suggestionRecord = new LocationRecord();;
				suggestionRecord.setId(cursor.getInt(0));
				suggestionRecord.setNote(cursor.getString(1));
				suggestionRecord.setImagePath(cursor.getString(2));
				suggestionRecord.setTitle(cursor.getString(3));
				SuggestionsList.add(suggestionRecord);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return SuggestionsList;
	}

	public void deleteSuggestion(int suggestionId) {
		// suggestionId is an int, so the concatenated where clause only ever receives digits and
		// an optional minus sign.
		DatabaseHelper.database.delete("Suggestion_Message", "id='"
						+ suggestionId + "'", null);
	}

	/**
	 * This method selects the template messages and updates
	 * into the list
	 * 
	 * @return LocationRecord's list
	 */
	public ArrayList<LocationRecord> getTemplateMessages() {
		ArrayList<LocationRecord> SuggestionsList = new ArrayList<LocationRecord>();
		// Same column mapping as getTrackMeTemplates. Only the group_type filter differs.
		Cursor cursor = DatabaseHelper.database
						.rawQuery(
										"select * from Suggestion_Message where group_type='TempleteMessage' ",
										null);
		if (cursor.moveToFirst()) {
			do {
				LocationRecord suggestionRecord = new LocationRecord();
				suggestionRecord.setId(cursor.getInt(0));
				suggestionRecord.setNote(cursor.getString(1));
				suggestionRecord.setImagePath(cursor.getString(2));
				suggestionRecord.setTitle(cursor.getString(3));
				SuggestionsList.add(suggestionRecord);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return SuggestionsList;
	}


	/**
	 * Does nothing; the shared database stays open.
	 */
	public void close() {

	}
}
