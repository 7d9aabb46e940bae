/*
 * Writes share sessions to the TrackLocation table through the static DatabaseHelper.database and
 * later updates their status by share_id. The constructor calls DatabaseHelper.getInstance before
 * either method reads that field.
 */
package com.quatatec.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteStatement;

import com.quatatec.model.NotifyContact;

public class TrackLocationDao 
{
	private static Context appContext;
	private SQLiteStatement statement;
	public TrackLocationDao(Context context)
	{
		appContext = context;
		DatabaseHelper.getInstance(context);
	}
	
	/**
	 * Inserts inside a transaction and returns the row id, or -1 when INSERT OR IGNORE skips the
	 * row; a bind that throws leaves the transaction unmarked, so finally rolls it back.
	 */
	public long insertTrackLocation(NotifyContact addedNotifyContact)
	{
		long id =0;
		DatabaseHelper.database.beginTransaction();
		try
		{
				statement = DatabaseHelper.database.compileStatement("INSERT OR IGNORE into TrackLocation (share_id,title,start_time,end_time,session_status,status) values (?,?,?,?,?,?)");
				statement.bindString(1, addedNotifyContact.getNotifyLocationId());
				statement.bindString(2, addedNotifyContact.getName());
				statement.bindString(3, addedNotifyContact.getContactId());
				statement.bindString(4, addedNotifyContact.getGroupType());	
				statement.bindString(5, addedNotifyContact.getStatus());
				statement.bindString(6, addedNotifyContact.getExtra());
				
				id = statement.executeInsert();
				DatabaseHelper.database.setTransactionSuccessful();
		}
		finally
		{
			DatabaseHelper.database.endTransaction();
		}	
		return id;
	}
	
	/**
	 * Only the status column changes, on every row whose share_id matches; if no row matches,
	 * nothing changes.
	 */
	public void updateTrackLocationStatus(NotifyContact addedNotifyContact) 
	{
    ContentValues values = new ContentValues();
    values.put("status", addedNotifyContact.getExtra());
    DatabaseHelper.database.update("TrackLocation", values, "share_id=?", new String[]{String.valueOf(addedNotifyContact.getNotifyLocationId())});
	
	}
}
