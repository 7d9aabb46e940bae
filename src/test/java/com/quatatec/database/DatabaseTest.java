/*
 * Exercises the DAOs against the real SQLite helper under Robolectric: schema creation, the
 * upgrade from version 1 that moves emergency contacts out of preferences, and round trips through
 * each table. Several tests read rows straight from DatabaseHelper.database to check which column
 * a model field lands in, because some fields are stored under other columns' names. The helper is
 * a singleton, so it is closed after every test.
 */
package com.quatatec.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.quatatec.model.AboutMe;
import com.quatatec.model.Contact;
import com.quatatec.model.EmailSelectionRequest;
import com.quatatec.model.EmergencyContact;
import com.quatatec.model.LocationRecord;
import com.quatatec.model.NotifyContact;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void closeDatabase() {
		DatabaseHelper.getInstance(context).close();
	}

	private List<String> tables(SQLiteDatabase db) {
		List<String> names = new ArrayList<>();
		// Lists user tables only, leaving out SQLite's own tables and the android_metadata table
		// Android adds, so the count matches the app's schema.
		Cursor cursor = db.rawQuery("select name from sqlite_master where type='table' and name not like 'sqlite_%' and name != 'android_metadata'", null);
		while (cursor.moveToNext()) names.add(cursor.getString(0));
		cursor.close();
		return names;
	}

	@Test
	public void createsTheNineTables() {
		DatabaseHelper.getInstance(context);
		List<String> names = tables(DatabaseHelper.database);
		assertEquals(9, names.size());
		assertTrue(names.containsAll(java.util.Arrays.asList("LocationData", "ContactData", "Emergency_Call",
				"Suggestion_Message", "TrackLocation", "TrackLocationContacts", "Notifyfier", "NotifyContacts", "About_me")));
	}

	@Test
	public void upgradeFromVersionOneMovesPreferenceContacts() {
		// The file is made at version 1 before the helper opens it in this test, so opening it
		// runs the upgrade path instead of creation.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("GetDirection.db"), null);
		old.setVersion(1);
		old.close();
		// Slots 1 and 3 are filled and slot 2 is left out; slot 3 has a number but no name.
		context.getSharedPreferences("pref", 0).edit()
				.putString("Emergency_ContactName_1", "Ann").putString("Emergency_ContactNumber_1", "111")
				.putString("Emergency_ContactNumber_3", "333").apply();

		List<EmergencyContact> calls = new EmergencyCallDao(context).getDefaultCalls();

		// Two contacts come back from three slots: the missing slot is skipped, and the nameless
		// one keeps an empty name.
		assertEquals(2, calls.size());
		assertEquals("Ann", calls.get(0).getName());
		assertEquals("111", calls.get(0).getPhoneNumber());
		assertEquals("", calls.get(1).getName());
		assertEquals("333", calls.get(1).getPhoneNumber());
		assertEquals(9, tables(DatabaseHelper.database).size());
	}

	@Test
	public void aboutMeRoundTripsAndUpdatesAllButAgeHeightWeight() {
		AboutMeDao dao = new AboutMeDao(context);
		AboutMe me = new AboutMe();
		me.setName("Ann");
		me.setAge("30");
		me.setBleeder("Yes");
		me.setOrganDonor("No");
		me.setDiabetic("No");
		assertTrue(dao.insert(me) > 0);

		AboutMe saved = dao.getAll().get(0);
		assertEquals("Ann", saved.getName());
		assertEquals("Yes", saved.getBleeder());
		assertEquals("No", saved.getOrganDonor());

		saved.setName("Bea");
		saved.setAge("99");
		dao.update(saved);
		AboutMe updated = dao.getAll().get(0);
		assertEquals("Bea", updated.getName());
		// Age was set to 99 but still reads 30, so update leaves that column alone; the count
		// stays at one, so update added no row.
		assertEquals("30", updated.getAge());
		assertEquals(1, dao.getAll().size());
	}

	@Test
	public void contactDaoRefusesSameNumberInGroupAndUpdatesDeletes() {
		ContactDao dao = new ContactDao(context);
		Contact doctor = new Contact();
		doctor.setName("Dr A");
		doctor.setPhone("555");
		doctor.setGroupName("Doctors");
		doctor.setStatus("ACTIVE");
		assertTrue(dao.insert(doctor) > 0);
		// The same number in the same group is refused with 0; the same contact in another group
		// is accepted.
		assertEquals(0, dao.insert(doctor));
		doctor.setGroupName("Other");
		assertTrue(dao.insert(doctor) > 0);

		// Only the Doctors group is read back, so the Other row added above does not count here.
		Contact saved = dao.getByGroup("Doctors").get(0);
		assertEquals(1, dao.getByGroup("Doctors").size());
		saved.setName("Dr B");
		dao.update(saved);
		assertEquals("Dr B", dao.getByGroup("Doctors").get(0).getName());
		dao.delete(saved.getId());
		assertEquals(0, dao.getByGroup("Doctors").size());
	}

	@Test
	public void emergencyCallsRoundTripThroughTheirCrossedColumns() {
		EmergencyCallDao dao = new EmergencyCallDao(context);
		EmergencyContact contact = new EmergencyContact();
		contact.setName("Ann");
		contact.setPhoneNumber("111");
		// Each field gets a distinct value so the column it lands in can be told apart.
		contact.setGroupName("photo");
		contact.setImage("Mobile");
		contact.setType("default");
		contact.setStatus("ACTIVE");
		dao.insertEmergencyCall(contact);

		// The raw row shows the crossing: groupName is stored in image, image in type, and type in
		// group_name.
		Cursor row = DatabaseHelper.database.rawQuery("select image, type, group_name from Emergency_Call", null);
		row.moveToFirst();
		assertEquals("photo", row.getString(0));
		assertEquals("Mobile", row.getString(1));
		assertEquals("default", row.getString(2));
		row.close();

		EmergencyContact saved = dao.getDefaultCalls().get(0);
		// Reading back undoes the crossing, so the model gets each value in the field it was set
		// in.
		assertEquals("photo", saved.getGroupName());
		assertEquals("Mobile", saved.getImage());
		assertEquals("default", saved.getType());
		saved.setName("Bea");
		dao.updateEmergencyCall(saved);
		assertEquals("Bea", dao.loadDefaultCalls().get(0).getName());
		// After an update the picture is still in groupName, so the update writes through the same
		// crossed columns.
		assertEquals("photo", dao.loadDefaultCalls().get(0).getGroupName());

		dao.deleteEmergencyCall("" + saved.getId());
		assertEquals(0, dao.getDefaultCalls().size());
	}

	@Test
	public void suggestionsAreFilteredByGroup() {
		SuggestionMessageDao dao = new SuggestionMessageDao(context);
		LocationRecord record = new LocationRecord();
		record.setNote("I am safe");
		// For this DAO, imagePath carries the message group and title carries the status.
		record.setImagePath("TempleteMessage");
		record.setTitle("ACTIVE");
		long id = dao.insertSuggestion(record);
		record.setImagePath("TrackMeTempleteMessage");
		dao.insertSuggestion(record);

		assertEquals("I am safe", dao.getTemplateMessages().get(0).getNote());
		assertEquals(1, dao.getTemplateMessages().size());
		assertEquals(1, dao.getTrackMeTemplates().size());
		dao.deleteSuggestion((int) id);
		assertEquals(0, dao.getTemplateMessages().size());
	}

	@Test
	public void trackingRowsTakeTheirStatusUpdates() {
		NotifyContact session = new NotifyContact();
		session.setNotifyLocationId("42");
		session.setName("Walk");
		// contactId goes to start_time and extra goes to status, as the query at the end checks.
		session.setContactId("10:00");
		session.setGroupType("11:00");
		session.setStatus("Active");
		session.setExtra("1");
		TrackLocationDao dao = new TrackLocationDao(context);
		dao.insertTrackLocation(session);
		session.setExtra("0");
		dao.updateTrackLocationStatus(session);

		ContentValues values = new ContentValues();
		values.put("share_id", "42");
		values.put("group_type", "SelectedEmails");
		values.put("status", "1");
		// The contact row is inserted directly with status 1, so updateContactStatus has a row
		// matching share_id 42 and group SelectedEmails to change.
		DatabaseHelper.database.insert("TrackLocationContacts", null, values);
		EmailSelectionRequest request = new EmailSelectionRequest();
		request.setNotifyLocationId("42");
		request.setGroupType("SelectedEmails");
		request.setStatus("0");
		new TrackLocationContactDao(context).updateContactStatus(request);

		// Each table holds one row, so the unjoined select yields exactly one row that combines
		// them.
		Cursor cursor = DatabaseHelper.database.rawQuery("select t.status, t.start_time, c.status from TrackLocation t, TrackLocationContacts c", null);
		cursor.moveToFirst();
		assertEquals("0", cursor.getString(0));
		assertEquals("10:00", cursor.getString(1));
		assertEquals("0", cursor.getString(2));
		cursor.close();
	}
}
