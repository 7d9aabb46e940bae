package com.quatatec.database;

import android.content.ContentValues;
import android.content.Context;

import com.quatatec.model.EmailSelectionRequest;

/*
 * This class handles the status update of track location contacts.
 */
public class TrackLocationContactDao {

	private static Context appContext;
	

	public TrackLocationContactDao(Context context) {
		appContext = context;
		DatabaseHelper.getInstance(context);
	}
	
	/**
	 * This method updates contact status
	 * in table
	 * 
	 * @param addedNotifyContact the contact whose status is stored
	 */
	public void updateContactStatus(EmailSelectionRequest addedNotifyContact) {
  	  // Only the status column changes. A row must match both share_id and group_type, and a null
  	  // value in either becomes the text "null".
  	  ContentValues values = new ContentValues();
		values.put("status", addedNotifyContact.getStatus());
		DatabaseHelper.database.update("TrackLocationContacts", values, "share_id=? AND group_type=?", new String[]{String.valueOf(addedNotifyContact.getShareId()), String.valueOf(addedNotifyContact.getGroupType())});
	}
}
