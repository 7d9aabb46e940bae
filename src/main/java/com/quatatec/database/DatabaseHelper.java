/*
 * Owns the app's single SQLite connection. getInstance creates the helper for the
 * "GetDirection.db" file at schema version 4 and publishes its writable database in a public
 * static field that the DAOs use directly. Opening the database runs onCreate for a new file or
 * onUpgrade for an older one; both build every table with "if not exists", so they can run on a
 * database that already has some tables. The upgrade path then either copies up to three emergency
 * contacts from shared preferences into Emergency_Call or rewrites the default contacts' stored
 * pictures as square thumbnails.
 */
package com.quatatec.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import com.quatatec.model.EmergencyContact;
import com.quatatec.utils.AppHelper;
import com.quatatec.utils.AppState;
import com.ice.QuataTec.gen.R;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Static and set by the constructor; the upgrade helpers read it while the database is being
	 * opened.
	 */
	private static Context appContext;
	/**
	 * Assigned by getInstance only after getWritableDatabase returns. It is therefore not yet
	 * assigned while onCreate or onUpgrade runs during that open, which is why the helpers below
	 * take the database as a parameter.
	 */
	public static SQLiteDatabase database;
	private static DatabaseHelper instance;
	SharedPreferences preferences;

	private DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.appContext = context;
	}

	/**
	 * Closes the shared database and clears instance, so the next getInstance builds a new helper
	 * and reopens. Until then the static database field still points at the closed connection. A
	 * NullPointerException raised here is printed and swallowed.
	 */
	@Override
	public synchronized void close() {

		try {

			if (instance != null) {
				
				database.close();
				instance = null;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized so two first callers cannot create two helpers. The second null check reopens
	 * the database when the helper exists but the field is empty.
	 */
	synchronized static public DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseHelper(context, "GetDirection.db", null, 4);
			database = instance.getWritableDatabase();
		}
		if (database == null) {
			database = instance.getWritableDatabase();
		}
		return instance;
	}

	/**
	 * Runs in one transaction. If any statement throws SQLException, the error is logged, the
	 * transaction is not marked successful, and endTransaction rolls back every table created
	 * here, yet the method still returns normally.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.beginTransaction();
		try {
			db.execSQL("CREATE TABLE if not exists LocationData (id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "address INTEGER, latitude TEXT, longitude TEXT," + "imagePath TEXT ,"
					+ "note TEXT," + "status TEXT)");
			db.execSQL("CREATE TABLE if not exists ContactData (id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "contactid INTEGER, name TEXT, phone_number TEXT,"
					+ "group_name Text,status TEXT)");
			db.execSQL("CREATE TABLE if not exists Emergency_Call (id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "contactid INTEGER, name TEXT, phone_number TEXT,"
					+ "image TEXT,type TEXT,group_name TEXT,status TEXT)");
			db.execSQL("CREATE TABLE if not exists Suggestion_Message (id INTEGER PRIMARY KEY AUTOINCREMENT,"
								+ " title TEXT, group_type TEXT,status TEXT)");
			db.execSQL("CREATE TABLE if not exists TrackLocation (id INTEGER PRIMARY KEY AUTOINCREMENT, "
								+ "share_id TEXT, title TEXT,"
								+ "start_time TEXT,"
								+ "end_time TEXT,"
								+ " session_status TEXT ,"
								+ "status TEXT)");

			db.execSQL("CREATE TABLE if not exists TrackLocationContacts (id INTEGER PRIMARY KEY AUTOINCREMENT, "
									+ "share_id TEXT, name TEXT,email TEXT,group_type TEXT,"
									+ "status TEXT)");

			db.execSQL("CREATE TABLE if not exists Notifyfier (id INTEGER PRIMARY KEY AUTOINCREMENT, "
									+ "title TEXT, message TEXT, "
									+ "current_address TEXT, destination_address TEXT ,"
									+ "current_lattitude TEXT," + "current_longitude TEXT,"
									+ "destination_lattitude TEXT,"
									+ "destination_longitude TEXT , " + "radius TEXT , "
									+ "status TEXT)");

			db.execSQL("CREATE TABLE if not exists NotifyContacts (id INTEGER PRIMARY KEY AUTOINCREMENT, "
										+ "notify_location_Id TEXT, name TEXT,phone_no TEXT,contact_id TEXT , "
										+ "group_type TEXT , status TEXT)");

			db.execSQL("CREATE TABLE if not exists About_me (id INTEGER PRIMARY KEY AUTOINCREMENT, "
					          + "name TEXT, age TEXT, height TEXT, "
					          + "weight TEXT, blood_group TEXT, "
					          + "date_of_birth TEXT, address TEXT,"
					          + " diabetic TEXT, medication TEXT, allergies TEXT "
					          + ",blood_pressure TEXT, bleeder TEXT, organ_donor TEXT, "
					          + "emergency_doctor TEXT, insurance_info TEXT, "
					          + "insurance_id TEXT,  user_image TEXT ,"
					          + "status TEXT )");
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
			AppHelper.logError("Error",e.getMessage());
		} finally {
			db.endTransaction();
		}

	}

	/**
	 * Example: opening a version 1 file runs onCreate and then insertPreferenceContacts, while a
	 * version 2 or 3 file runs onCreate and then updateThumbnails. onCreate's "if not exists" adds
	 * only the missing tables and leaves existing data in place.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion == 1) {
			onCreate(db);
			insertPreferenceContacts(db);

		} else {
			onCreate(db);
			updateThumbnails(db,appContext);
		}
	}
	
	// Replaces each default contact's stored picture with a square thumbnail
public void updateThumbnails(SQLiteDatabase oldDb, Context context) {
		
		// The rows come from getEmergencyContacts, where the groupName field carries the image
		// column. The new Base64 thumbnail is put back into groupName, and updateImage writes it
		// to the image column. Any failure leaves that row unchanged and the loop moves on to the
		// next one.
		ArrayList<EmergencyContact> list;
		list = getEmergencyContacts(oldDb);
		Bitmap bitmap = null;
	    // Example with integer division: AppState.screenWidth 200 gives margin 20 and thumbSize
	    // (200 - 20) / 2 = 90, the square thumbnail edge.
	    int margin = AppState.screenWidth / 10;
	    int thumbSize = (AppState.screenWidth - margin) / 2;
		for (EmergencyContact emergencyContact : list) 
		{
			try {

				// Picture text that is null or empty falls through to the default drawable branch.
				if (emergencyContact.getGroupName() != null
						&& !emergencyContact.getGroupName().equalsIgnoreCase("")) 
				{
					
					bitmap = AppHelper.base64ToBitmap(emergencyContact.getGroupName());
					
					bitmap = ThumbnailUtils.extractThumbnail(bitmap, thumbSize, thumbSize);
				} else {
					bitmap = BitmapFactory.decodeResource(
							context.getResources(),
							R.drawable.no_photo_male);
					
					bitmap = ThumbnailUtils.extractThumbnail(bitmap, thumbSize, thumbSize);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Clearing bitmap here keeps a failed row from reusing the previous row's
				// thumbnail.
				bitmap = null;
			}
			// Only rows with a decoded thumbnail are written back.
			if (bitmap != null) {
				emergencyContact.setGroupName(AppHelper.bitmapToBase64(bitmap));
				updateImage(oldDb, emergencyContact);
			}
		}
	}

	/**
	 * Writes the groupName field into the image column of the row with this id, using a quoted id
	 * literal such as id='3'.
	 */
	public void updateImage(SQLiteDatabase oldDb, EmergencyContact emCall) {
		ContentValues values = new ContentValues();
		values.put("image", emCall.getGroupName());
		oldDb.update("Emergency_Call", values,"id='" + emCall.getId() + "'", null);
	}

	// Copies the emergency contacts kept in preferences into the Emergency_Call table
	public void insertPreferenceContacts(SQLiteDatabase oldDb ) 
	{
		// Reads the three numbered name and phone pairs with empty-string defaults, so a missing
		// key behaves like an empty entry.
		preferences=appContext.getSharedPreferences("pref", Context.MODE_PRIVATE);
		String name1 = preferences.getString("Emergency_ContactName_1", "");
		String name2 = preferences.getString("Emergency_ContactName_2", "");
		String name3 = preferences.getString("Emergency_ContactName_3", "");

		String phoneNo1 = preferences.getString("Emergency_ContactNumber_1","");
		String phoneNo2 = preferences.getString("Emergency_ContactNumber_2","");
		String phoneNo3 = preferences.getString("Emergency_ContactNumber_3","");
		// All three inserts share one transaction. Each has its own catch, so a failed insert is
		// printed and skipped while the others still commit.
		oldDb.beginTransaction();
		try 
		{
			// A pair is skipped when its phone number is empty, even if a name is stored.
			if (!phoneNo1.equalsIgnoreCase("")) {
			  try {
				insertEmergencyContact(oldDb,name1, phoneNo1);
				} catch (Exception e) { e.printStackTrace(); }
			}
			if (!phoneNo2.equalsIgnoreCase("")) {
				try {
			insertEmergencyContact(oldDb,name2, phoneNo2);
			} catch (Exception e) {e.printStackTrace();}} if (!phoneNo3.equalsIgnoreCase("")) {
                try {
			insertEmergencyContact(oldDb,name3, phoneNo3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
		}
			oldDb.setTransactionSuccessful();
		} catch (SQLException e) {
			AppHelper.logError("Error",e.getMessage());
		}finally{
			oldDb.endTransaction();
		}
	}	
	
	/**
	 * Adds one row with contactid 0, empty image and type, group_name "default" and status
	 * "ACTIVE". The "default" group is what getEmergencyContacts, and through it updateThumbnails,
	 * later selects. name must be non-null because equalsIgnoreCase is called on it.
	 */
	public void insertEmergencyContact(SQLiteDatabase oldDb,String name,String phoneNo) 
	{
		String sql = "INSERT OR IGNORE into Emergency_Call (contactid,name,phone_number,image,type,group_name,status) values "
				+ "(?,?,?,?,?,?,?)";
		SQLiteStatement statement = oldDb.compileStatement(sql);
		statement.bindDouble(1, 0);
		if(name.equalsIgnoreCase("")){
			statement.bindString(2, "");
		}else{
			statement.bindString(2, name);
		}
		statement.bindString(3, phoneNo);
		statement.bindString(4, "");
		statement.bindString(5, "");
		statement.bindString(6, "default");
		statement.bindString(7, "ACTIVE");
		statement.executeInsert();
	}

	/**
	 * Reads every row whose group_name is "default" and maps each by position: index 4 (image)
	 * into groupName, 5 (type) into image, 6 (group_name) into type, and 7 into status. Returns an
	 * empty list when no row matches.
	 */
	public ArrayList<EmergencyContact> getEmergencyContacts(SQLiteDatabase oldDb) 
	{
		String sql = "";
		ArrayList<EmergencyContact> contacts = new ArrayList<EmergencyContact>();
		sql = "select * from Emergency_Call where group_name='"+"default"+"'";
		Cursor cursor = oldDb.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			EmergencyContact emCall;
			do {
				emCall = new EmergencyContact();
				emCall.setId(cursor.getInt(0));
				emCall.setContactId(cursor.getInt(1));
				emCall.setName(cursor.getString(2));
				emCall.setPhoneNumber(cursor.getString(3));
				emCall.setGroupName(cursor.getString(4));
				emCall.setImage(cursor.getString(5));
				emCall.setType(cursor.getString(6));
				emCall.setStatus(cursor.getString(7));
				
				contacts.add(emCall);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return contacts;
	}

}
