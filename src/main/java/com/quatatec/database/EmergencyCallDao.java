/*
 * Stores and reads emergency contacts in the Emergency_Call table through the shared static
 * DatabaseHelper.database connection. The constructor must run first, since it calls
 * DatabaseHelper.getInstance before any method uses that field; the Context goes into a static
 * field that each new instance overwrites. Inserts run a compiled statement inside a transaction,
 * reads walk a cursor by column position into EmergencyContact objects, and updates and deletes
 * match rows by id.
 */
package com.quatatec.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.quatatec.model.EmergencyContact;

import java.util.ArrayList;

public class EmergencyCallDao
{
	private static Context appContext;
	private SQLiteStatement statement;
	
	public EmergencyCallDao(Context context)
	{
		appContext = context;
		DatabaseHelper.getInstance(context);
	}
	
	/**
	 * Returns the row id from executeInsert; with INSERT OR IGNORE a row that would break a
	 * constraint is skipped and executeInsert returns -1. If a bind throws, for example bindString
	 * on a null value, setTransactionSuccessful is never reached, so endTransaction in finally
	 * rolls back and the exception propagates instead of an id being returned.
	 */
	public long insertEmergencyCall(EmergencyContact addedEmergencyCall)
	{
		long id =0;
		DatabaseHelper.database.beginTransaction();
		try{
		statement = DatabaseHelper.database.compileStatement("INSERT OR IGNORE into Emergency_Call (contactid,name,phone_number,image,type,group_name,status) values (?,?,?,?,?,?,?)");
		statement.bindDouble(1, addedEmergencyCall.getContactId());
		statement.bindString(2, addedEmergencyCall.getName());
		statement.bindString(3, addedEmergencyCall.getPhoneNumber());
		statement.bindString(4, addedEmergencyCall.getGroupName());	
		statement.bindString(5, addedEmergencyCall.getImage());
		statement.bindString(6, addedEmergencyCall.getType());
		statement.bindString(7, addedEmergencyCall.getStatus());
		id = statement.executeInsert();
		DatabaseHelper.database.setTransactionSuccessful();
		}
		finally{
			DatabaseHelper.database.endTransaction();
		}	
		return id;
	}

	public ArrayList<EmergencyContact> getDefaultCalls()
	{
		ArrayList<EmergencyContact> DefaultCallsList = new ArrayList<EmergencyContact>();
		// Columns are read by position 0 to 7 from select *, so each setter gets whatever the
		// table's column at that index holds; when no row has group_name 'default', moveToFirst
		// returns false and an empty list is returned.
		Cursor cursor = DatabaseHelper.database.rawQuery("select * from Emergency_Call where group_name='default'", null);
		if (cursor.moveToFirst()) {
			do {
				EmergencyContact emergencyCall = new EmergencyContact();
				emergencyCall.setId(cursor.getInt(0));
				emergencyCall.setContactId(cursor.getInt(1));
				emergencyCall.setName(cursor.getString(2));
				emergencyCall.setPhoneNumber(cursor.getString(3));
				emergencyCall.setGroupName(cursor.getString(4));
				emergencyCall.setImage(cursor.getString(5));
				emergencyCall.setType(cursor.getString(6));
				emergencyCall.setStatus(cursor.getString(7));
				
				DefaultCallsList.add(emergencyCall);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return DefaultCallsList;
	}
	
	public void deleteEmergencyCall(String emergencyCallId)
	{
		// Deletes rows whose id equals the given text, e.g. "7" removes row 7; an id with no row
		// deletes nothing, and a null id becomes the text "null".
		DatabaseHelper.database.delete("Emergency_Call","id=?", new String[]{String.valueOf(emergencyCallId)});		
	}
	
	public ArrayList<EmergencyContact> loadDefaultCalls()
	{
		ArrayList<EmergencyContact> defaultCallsList = new ArrayList<EmergencyContact>();
		Cursor cursor = DatabaseHelper.database.rawQuery("select * from Emergency_Call where group_name='default'", null);
		if (cursor.moveToFirst()) {
			do {
				EmergencyContact emergencyCall = new EmergencyContact();
				emergencyCall.setId(cursor.getInt(0));
				emergencyCall.setContactId(cursor.getInt(1));
				emergencyCall.setName(cursor.getString(2));
				emergencyCall.setPhoneNumber(cursor.getString(3));
				emergencyCall.setGroupName(cursor.getString(4));
				emergencyCall.setImage(cursor.getString(5));
				emergencyCall.setType(cursor.getString(6));
				emergencyCall.setStatus(cursor.getString(7));
				defaultCallsList.add(emergencyCall);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return defaultCallsList;
	}
	public void updateEmergencyCall(EmergencyContact emergencyCall) {
		
	    ContentValues values = new ContentValues();
	    values.put("contactid", emergencyCall.getContactId());
	    values.put("name", emergencyCall.getName());
	    values.put("phone_number", emergencyCall.getPhoneNumber());
	    values.put("image", emergencyCall.getGroupName());
	    values.put("type", emergencyCall.getImage());
	    values.put("group_name", emergencyCall.getType());
	    values.put("status", emergencyCall.getStatus());
	    DatabaseHelper.database.update("Emergency_Call", values, "id='" + emergencyCall.getId() + "'", null);
	}	public void close() {
		
	}}
