/*
 * Checks the home-screen widget: adding emergency contacts through
 * ContactDetailsFetchWidgetActivity, listing them with WidgetService's RemoteViewsFactory, calling
 * from a row through CallWidgetActivity, and opening the app from the widget's title. Each row's
 * click carries a fill-in intent with the number under "Call". fillInIntent reads that intent out
 * of the RemoteViews by reflection, and the test then hands it to CallWidgetActivity the way a tap
 * would.
 */
package com.quatatec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.ice.QuataTec.gen.R;
import com.quatatec.Host;
import com.quatatec.PhoneContacts;
import com.quatatec.database.EmergencyCallDao;
import com.quatatec.main.MainActivity;
import com.quatatec.model.EmergencyContact;
import com.quatatec.widget.CallWidgetActivity;
import com.quatatec.widget.ContactDetailsFetchWidgetActivity;
import com.quatatec.widget.WidgetProviderMain;
import com.quatatec.widget.WidgetService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WidgetJobTest {

	@Before
	public void setUp() {
		Host.reset();
	}

	/**
	 * Answers the activity's pick request with a contact URI from PhoneContacts.install. The
	 * activity must finish both when the contact is new and when it is a duplicate.
	 */
	private static void addFromWidget(String number, String name, int id) {
		ActivityController<ContactDetailsFetchWidgetActivity> controller = Robolectric.buildActivity(ContactDetailsFetchWidgetActivity.class).setup();
		Intent pick = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
		shadowOf(controller.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PhoneContacts.install(number, name, id, 1)));
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void widgetListsContactsCallsThemAndAddsNewOnes() throws Exception {
		addFromWidget("555-0101", "Ann Lee", 1);
		// The same number a second time stores nothing new and shows the contact_exist toast.
		addFromWidget("555-0101", "Ann again", 1);
		assertEquals(Host.app().getString(R.string.contact_exist), ShadowToast.getTextOfLatestToast());
		EmergencyContact ann = new EmergencyCallDao(Host.app()).getDefaultCalls().get(0);
		// The stored contact's image field reads Home.
		assertEquals("Home", ann.getImage());

		// The rows: the same contacts, each tap filling its number into "Call".
		RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(WidgetService.class).create().get()
				.onGetViewFactory(new Intent().putExtra("appWidgetId", 1));
		// onDataSetChanged loads the contacts, and the factory reports one row because the
		// duplicate was refused.
		rows.onDataSetChanged();
		assertEquals(1, rows.getCount());
		RemoteViews rowViews = rows.getViewAt(0);
		// Applying the RemoteViews to a throwaway parent inflates the row so that its text can be
		// read.
		View row = rowViews.apply(Host.app(), new FrameLayout(Host.app()));
		assertEquals("Ann Lee", ((TextView) row.findViewById(R.id.uWidgetName)).getText().toString());
		Intent fillIn = fillInIntent(rowViews);
		assertEquals("555-0101", fillIn.getStringExtra("Call"));

		// A tap asks for the call permission, then calls.
		Intent tap = new Intent(Host.app(), CallWidgetActivity.class).putExtras(fillIn);
		CallWidgetActivity call = Robolectric.buildActivity(CallWidgetActivity.class, tap).setup().get();
		// The positive button of the explanation dialog requests CALL_PHONE with request code 88.
		Host.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(88, shadowOf(call).getLastRequestedPermission().requestCode);
		Host.grant(Manifest.permission.CALL_PHONE);
		// The result callback is called directly with the grant, and it starts ACTION_CALL with a
		// tel: URI for the row's number.
		call.onRequestPermissionsResult(88, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
		Intent dial = shadowOf(call).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:555-0101", dial.getDataString());

		// The widget's title opens the app.
		AppWidgetManager manager = AppWidgetManager.getInstance(Host.app());
		// createWidget runs the provider for a new widget id, and getViewFor returns that widget's
		// inflated view.
		int widgetId = shadowOf(manager).createWidget(WidgetProviderMain.class, R.layout.widget_layout);
		View widget = shadowOf(manager).getViewFor(widgetId);
		widget.findViewById(R.id.uHomeTextView).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
	}

	/** The intent a collection row fills into the widget's click template. */
	private static Intent fillInIntent(RemoteViews views) throws Exception {
		// Reads private framework fields in turn: the RemoteViews action list, the click action
		// found by its class's simple name, that action's response, and the response's fill-in
		// intent. The field names are those of the Android classes on the test classpath.
		java.lang.reflect.Field actions = RemoteViews.class.getDeclaredField("mActions");
		actions.setAccessible(true);
		for (Object action : (java.util.List<?>) actions.get(views)) {
			if (!action.getClass().getSimpleName().equals("SetOnClickResponse")) continue;
			java.lang.reflect.Field response = action.getClass().getDeclaredField("mResponse");
			response.setAccessible(true);
			Object clickResponse = response.get(action);
			java.lang.reflect.Field intent = clickResponse.getClass().getDeclaredField("mFillIntent");
			intent.setAccessible(true);
			return (Intent) intent.get(clickResponse);
		}
		// When the list has no click action the result is null, and the caller's getStringExtra
		// then throws NullPointerException.
		return null;
	}
}
