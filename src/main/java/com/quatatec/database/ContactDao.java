/*
 * Keeps ContactData rows unique per phone number and group pair. insert looks up an existing id
 * first and writes only when none is found, all inside one transaction on DatabaseHelper's shared
 * database. update and delete target rows by their id, and getByGroup maps a group's rows back
 * into Contact objects. The constructor opens the shared connection, so it must run before any
 * other call.
 */
package com.quatatec.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.widget.Toast;

import com.quatatec.model.Contact;
import com.ice.QuataTec.gen.R;

import java.util.ArrayList;

public class ContactDao {
	private SQLiteStatement statement;
	/**
	 * Static, so the context of the most recently constructed DAO is the one used for the
	 * duplicate-contact Toast.
	 */
	private static Context appContext;
	
public ContactDao(Context context){
	this.appContext=context;
	   DatabaseHelper.getInstance(context);
	}
	 

	 public void close(){
	 }
	 
	 /**
	  * Returns the new row id, or -1 if INSERT OR IGNORE skips the row. Returns 0 when a row with
	  * the same phone and group already exists; in that case only a Toast is shown.
	  */
	 public long insert(Contact contact){
	    	long value = 0;
	    	DatabaseHelper.database.beginTransaction();
	    	try {
				int contactId=findIdByPhoneAndGroup (contact.getPhone(),contact.getGroupName ());
				// AUTOINCREMENT row ids start at 1, so 0 from the lookup means no match was found.
				if(contactId==0)
				{
	    		String sql="INSERT OR IGNORE into ContactData (contactid,name,phone_number,group_name,status) values (?,?,?,?,?)";
	    		statement =DatabaseHelper. database.compileStatement(sql);
	    		// The contactid column receives the Contact's own id, bound as a double; a fresh
	    		// Contact gives 0.
	    		statement.bindDouble(1, contact.getId());
	    		statement.bindString(2, contact.getName());
	    		statement.bindString(3, contact.getPhone());
	    		statement.bindString(4, contact.getGroupName());
	    		statement.bindString(5, contact.getStatus());
	    	  	value = statement.executeInsert();
				}
				else
				{
					Toast.makeText(appContext,
							appContext.getResources().getString(R.string.Contactalreadysaved),Toast.LENGTH_LONG).show();
				
				}
				
	    		// Marked successful on both branches, so the duplicate case also commits, with
	    		// nothing written.
	    		DatabaseHelper.database.setTransactionSuccessful();
	    	}
	    	finally
	    	{
	    		DatabaseHelper.database.endTransaction();
	    	}
	    	
	    	return value;
	    }
	 
	 public void update(Contact contact )
	 {
		 ContentValues values = new ContentValues();
		values.put("name", contact.getName());
		 values.put("phone_number", contact.getPhone());
		 values.put("group_name", contact.getGroupName());
		 values.put("status", contact.getStatus());
		
				 
		 		DatabaseHelper.database.update("ContactData", values, "id='"+contact.getId()+"'", null);
	      }

	 public void delete(int contactId){
	    	DatabaseHelper. database.delete("ContactData", "id='"+contactId+"'", null);
	      }
	 
	 
	 /**
	  * Returns the id of the last matching row the cursor yields, or 0 when none match.
	  * String.valueOf turns a null argument into the text "null", so a null phone or group matches
	  * only rows that store that text.
	  */
	 public int findIdByPhoneAndGroup(String phoneNumber,String group)
		{
		 	int id=0;
		 	String selectQuery="select id from ContactData where phone_number=? and group_name=?";
		 	Cursor cursor=  DatabaseHelper.database.rawQuery(selectQuery,new String[]{String.valueOf(phoneNumber), String.valueOf(group)});
		 	if(cursor.moveToFirst()){
		         do{ 
		        	 id=Integer.parseInt(cursor.getString(0));
		           
		         }while(cursor.moveToNext()); 
		        }
		 	cursor.close();
		 	return id;
		}
	
	 /**
	  * The indexes follow the ContactData layout: 0 id, 1 contactid (not read), 2 name, 3
	  * phone_number, 4 group_name, 5 status. A group with no rows gives an empty list.
	  */
	 public ArrayList<Contact> getByGroup(String groupName) {

		    String sql = "";
		    ArrayList<Contact> contacts = new ArrayList<Contact>();

		    sql = "select * from ContactData where group_name=?";

		    Cursor cursor = DatabaseHelper.database.rawQuery(sql, new String[]{String.valueOf(groupName)});
		    if (cursor.moveToFirst()) {
		    Contact  contact;
		      do {
		        contact = new Contact();
		        contact.setId(cursor.getInt(0));
		        contact.setName(cursor.getString(2));
		        contact.setPhone(cursor.getString(3));
		        contact.setGroupName(cursor.getString(4));
		        contact.setStatus(cursor.getString(5)); 
		       
		        contacts.add(contact);
		      } while (cursor.moveToNext());
		    }
		    cursor.close();

		    return contacts;
		  }
	

	}
