/*
 * Walks the emergency contacts screen through adding, refusing, calling, reordering and removing
 * contacts under Robolectric. pickContact answers the contact pick that the activity last started,
 * using a contact installed through PhoneContacts. saved reads back what EmergencyCallDao holds,
 * so most checks look at the stored list rather than only at the grid. Host.reset runs before each
 * test, and the steps must run in this order because each one works on the contacts the earlier
 * steps stored.
 */
package com.quatatec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ice.QuataTec.gen.R;
import com.quatatec.DragDrop.DynamicGridView;
import com.quatatec.Host;
import com.quatatec.PhoneContacts;
import com.quatatec.adapters.EmergencyContactAdapter;
import com.quatatec.database.EmergencyCallDao;
import com.quatatec.fragments.EmergencyContactsFragment;
import com.quatatec.main.MainActivity;
import com.quatatec.model.EmergencyContact;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ContactsJobTest {

	@Before
	public void setUp() {
		Host.reset();
	}

	/**
	 * A pick must already have been started for result: getNextStartedActivityForResult returns
	 * null otherwise, and reading intent then throws. The main looper is idled so the screen has
	 * handled the result before the caller asserts.
	 */
	private static void pickContact(MainActivity activity, String number, String name, int id) {
		Uri picked = PhoneContacts.install(number, name, id, 2);
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		ShadowLooper.idleMainLooper();
	}

	/**
	 * A fresh DAO on each call reads the stored contacts. The test takes entries 0 and 2 of this
	 * list as the first and third grid positions.
	 */
	private static List<EmergencyContact> saved(MainActivity activity) {
		return new EmergencyCallDao(activity).getDefaultCalls();
	}

	@Test
	public void contactsAreAddedCalledReorderedAndRemoved() throws Exception {
		MainActivity activity = Host.startMain();
		Host.click(activity, R.id.uEmergencyCall);
		EmergencyContactsFragment screen = (EmergencyContactsFragment) Host.screen(activity);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.uLinerLayoutAdd).getVisibility());

		Host.click(activity, R.id.uLinerLayoutAdd);
		pickContact(activity, "555-0101", "Ann Lee", 1);
		EmergencyContact ann = saved(activity).get(0);
		assertEquals("Ann Lee", ann.getName());
		assertEquals("Mobile", ann.getImage());
		assertTrue(ann.getGroupName().length() > 0);

		// The same number again is refused with the contact_exist toast, and a contact without a
		// number is refused with no_phoneNumber. Neither is stored, so the count stays 1.
		screen.pickContact();
		pickContact(activity, "555-0101", "Ann again", 1);
		assertEquals(activity.getString(R.string.contact_exist), ShadowToast.getTextOfLatestToast());
		screen.pickContact();
		pickContact(activity, null, "No Number", 2);
		assertEquals(activity.getString(R.string.no_phoneNumber), ShadowToast.getTextOfLatestToast());
		assertEquals(1, saved(activity).size());

		screen.pickContact();
		pickContact(activity, "555-0202", "Bob Ray", 3);
		// After the second contact is added, the TourGuide preference reads Visible; it changes to
		// Gone once Back leaves the screen below.
		assertEquals("Visible", activity.getSharedPreferences("pref", 0).getString("TourGuide", ""));
		screen = (EmergencyContactsFragment) Host.screen(activity);
		screen.pickContact();
		pickContact(activity, "555-0303", "Cat Day", 4);
		screen = (EmergencyContactsFragment) Host.screen(activity);
		DynamicGridView grid = activity.findViewById(R.id.uGridView);
		assertEquals(3, grid.getAdapter().getCount());

		// The long-press tooltip shows on the third contact once; Back on the screen stores "Gone".
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals(activity.getString(R.string.long_press), EmergencyContactAdapter.tourTarget.getContentText().toString());
		assertTrue(EmergencyContactAdapter.tourTarget.getParent() != null);
		activity.onBackPressed();
		assertNull(EmergencyContactAdapter.tourTarget.getParent());
		assertEquals("Gone", activity.getSharedPreferences("pref", 0).getString("TourGuide", ""));

		// The screen is reopened and the grid is measured and laid out at 900 by 900, so its
		// children have real bounds for the item click and for the touch coordinates used below.
		activity.openScreen(36, null);
		screen = (EmergencyContactsFragment) Host.screen(activity);
		grid = activity.findViewById(R.id.uGridView);
		grid.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 900, 900);

		// A tap calls the contact.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:555-0101", call.getDataString());

		// Long press the first contact and drag it onto the third cell: the new order is kept.
		View first = grid.getChildAt(0), third = grid.getChildAt(2);
		// Starting from Ann, Bob, Cat, dropping the first cell onto the third puts Bob first and
		// Ann last. ACTION_UP ends edit mode, and the new order must be stored, not only shown.
		grid.getOnItemLongClickListener().onItemLongClick(grid, first, 0, 0);
		assertTrue(grid.isEditMode());
		long t = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, third.getLeft() + 5, third.getTop() + 5, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, third.getLeft() + 5, third.getTop() + 5, 0));
		assertFalse(grid.isEditMode());
		assertEquals("Bob Ray", saved(activity).get(0).getName());
		assertEquals("Ann Lee", saved(activity).get(2).getName());

		// Remove mode shows the remove icon; removing asks first, then deletes and reloads.
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.uDeleteIcons));
		grid = activity.findViewById(R.id.uGridView);
		// getView with no recycled view builds a fresh row, so its remove icon reflects remove
		// mode. The first tap only opens the confirm dialog, which is why the count stays 3 until
		// the positive button is pressed.
		View row = grid.getAdapter().getView(0, null, grid);
		assertEquals(View.VISIBLE, row.findViewById(R.id.uRemoveContactIcon).getVisibility());
		Host.click(row.findViewById(R.id.uRemoveContactIcon));
		assertEquals(3, saved(activity).size());
		Host.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(2, saved(activity).size());
		assertEquals(2, ((DynamicGridView) activity.findViewById(R.id.uGridView)).getAdapter().getCount());
	}
}
