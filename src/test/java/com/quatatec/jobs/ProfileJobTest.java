/*
 * Runs the profile screens of MainActivity under Robolectric: creating and editing the single
 * profile, and adding, editing and deleting doctor contacts by hand or from the phone's contacts.
 * Save checks the required fields in order and reports the first empty one in a toast. Results are
 * read back through AboutMeDao and ContactDao, and through the rows shown on screen.
 */
package com.quatatec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.ice.QuataTec.gen.R;
import com.quatatec.Host;
import com.quatatec.database.AboutMeDao;
import com.quatatec.fragments.AboutMeEditFragment;
import com.quatatec.fragments.AboutMeFragment;
import com.quatatec.main.MainActivity;
import com.quatatec.model.AboutMe;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;

import com.quatatec.PhoneContacts;
import com.quatatec.database.ContactDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest {

	@Before
	public void setUp() {
		Host.reset();
	}

	/**
	 * The text is set directly on the view found by id, with no key events. Every screen used with
	 * it has TextView-based fields.
	 */
	private static void type(MainActivity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	@Test
	public void createThenEditTheProfile() throws Exception {
		MainActivity activity = Host.startMain();
		Host.click(activity, R.id.uAboutMe);
		AboutMeEditFragment edit = (AboutMeEditFragment) Host.screen(activity);

		// Saving with every field empty shows the name toast and stores nothing. With name, birth
		// date and address filled, the diabetic field is the next one reported.
		edit.onOptionsItemSelected(new RoboMenuItem(R.id.uDone));
		assertEquals(activity.getString(R.string.plz_enter_Name), ShadowToast.getTextOfLatestToast());
		assertEquals(0, new AboutMeDao(activity).getAll().size());

		type(activity, R.id.uUserName, "Ann Lee");
		type(activity, R.id.uDateofBirth, "Jan-02-1990");
		type(activity, R.id.uUserAddress, "1 Main Street");
		edit.onOptionsItemSelected(new RoboMenuItem(R.id.uDone));
		assertEquals(activity.getString(R.string.plz_enter_diabetic), ShadowToast.getTextOfLatestToast());

		type(activity, R.id.uEditDibetices, "No");
		((android.widget.Spinner) activity.findViewById(R.id.uBloodGroup)).setSelection(8);
		ShadowLooper.idleMainLooper();
		Host.click(activity, R.id.uBleederYes);
		Host.click(activity, R.id.uOrganDonorNo);
		// A three-byte file in the cache directory is given to setPhoto. On save it is copied
		// under data/ICE/images in external storage, and the stored path must point to a file that
		// exists there.
		File photo = new File(activity.getCacheDir(), "picked.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(new byte[]{1, 2, 3});
		}
		edit.setPhoto(photo.getPath());
		edit.onOptionsItemSelected(new RoboMenuItem(R.id.uDone));

		AboutMe saved = new AboutMeDao(activity).getAll().get(0);
		assertEquals("Ann Lee", saved.getName());
		assertTrue(saved.getUserImage().startsWith(new File(Environment.getExternalStorageDirectory(), "data/ICE/images").getPath()));
		assertTrue(new File(saved.getUserImage()).exists());
		assertTrue(Host.screen(activity) instanceof AboutMeFragment);
		assertEquals("Ann Lee", ((TextView) activity.findViewById(R.id.uName)).getText().toString());
		assertEquals("Yes", ((TextView) activity.findViewById(R.id.uBleeder)).getText().toString());
		assertEquals("No", ((TextView) activity.findViewById(R.id.uOrganDonor)).getText().toString());

		// Edit reopens the form with the stored values. Saving again updates the single row
		// instead of adding a second one.
		Host.click(activity, R.id.uEdit);
		edit = (AboutMeEditFragment) Host.screen(activity);
		assertEquals("Ann Lee", ((EditText) activity.findViewById(R.id.uUserName)).getText().toString());
		type(activity, R.id.uUserName, "Ann Smith");
		edit.onOptionsItemSelected(new RoboMenuItem(R.id.uDone));
		assertEquals(1, new AboutMeDao(activity).getAll().size());
		assertEquals("Ann Smith", new AboutMeDao(activity).getAll().get(0).getName());
		assertEquals("Doesn't know", new AboutMeDao(activity).getAll().get(0).getBloodGroup());
	}

	/**
	 * A null argument leaves that field as it is, so a dialog filled by a contact pick or by an
	 * edit can be submitted unchanged or partly changed.
	 */
	private static void addDoctor(Dialog dialog, String name, String number) {
		if (name != null) ((TextView) dialog.findViewById(R.id.uDocName)).setText(name);
		if (number != null) ((TextView) dialog.findViewById(R.id.uDocPhoneNumber)).setText(number);
		Host.click(dialog.findViewById(R.id.uAddContactBtn));
	}

	/**
	 * Builds a fresh row view from the adapter at the given position, without a recycled view.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void doctorsAreAddedByHandOrFromContactsEditedAndDeleted() throws Exception {
		MainActivity activity = Host.startMain();
		// Screen 22 holds both the doctor list and the profile fields, as the later cast to
		// AboutMeEditFragment shows.
		activity.openScreen(22, (android.os.Bundle) null);
		Host.screen(activity);
		ListView list = activity.findViewById(R.id.uListViewDoctorContact);

		Host.click(activity, R.id.uDoctorDetail);
		addDoctor(ShadowDialog.getLatestDialog(), "Dr Ray", "555-0101");
		assertEquals(1, list.getAdapter().getCount());
		Host.click(activity, R.id.uDoctorDetail);
		// A second doctor with the same number is refused even under another name, and the group
		// still holds one contact.
		addDoctor(ShadowDialog.getLatestDialog(), "Dr Ray again", "555-0101");
		assertEquals(activity.getString(R.string.Contactalreadysaved), ShadowToast.getTextOfLatestToast());
		assertEquals(1, new ContactDao(activity).getByGroup("DoctorContacts").size());

		// From the phone's contacts: the permission first, then the picker (result 12) fills the dialog.
		Intent pick = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI).setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
		Host.installAppFor(pick);
		Uri picked = PhoneContacts.install("555-0202", "Dr Kim", 7, 2);
		Host.click(activity, R.id.uDoctorDetail);
		Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.uPicContact));
		Host.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(234, shadowOf(activity).getLastRequestedPermission().requestCode);
		Host.grant(Manifest.permission.READ_CONTACTS);
		activity.onRequestPermissionsResult(234, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
		ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, started.getAction());
		shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().setData(picked));
		ShadowLooper.idleMainLooper();
		Dialog filled = ShadowDialog.getLatestDialog();
		assertEquals("Dr Kim", ((TextView) filled.findViewById(R.id.uDocName)).getText().toString());
		addDoctor(filled, null, null);
		assertEquals(2, list.getAdapter().getCount());

		// Tapping a row edits it; its delete icon removes it.
		Host.click(row(list, 0).findViewById(R.id.uParentLayout));
		Dialog update = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.update), ((TextView) update.findViewById(R.id.uAddContactBtn)).getText().toString());
		addDoctor(update, "Dr Ray Senior", null);
		assertEquals("Dr Ray Senior", new ContactDao(activity).getByGroup("DoctorContacts").get(0).getName());
		Host.click(row(list, 1).findViewById(R.id.uDeleteIcon));
		assertEquals(1, list.getAdapter().getCount());

		// The profile screen lists the doctors.
		type(activity, R.id.uUserName, "Ann");
		type(activity, R.id.uDateofBirth, "Jan-02-1990");
		type(activity, R.id.uUserAddress, "1 Main Street");
		type(activity, R.id.uEditDibetices, "No");
		((AboutMeEditFragment) Host.screen(activity)).onOptionsItemSelected(new RoboMenuItem(R.id.uDone));
		assertTrue(Host.screen(activity) instanceof AboutMeFragment);
		ListView shown = activity.findViewById(R.id.uListViewDr);
		assertEquals(1, shown.getAdapter().getCount());
		assertEquals("    Dr Ray Senior", ((TextView) row(shown, 0).findViewById(R.id.uName)).getText().toString());
	}
}
