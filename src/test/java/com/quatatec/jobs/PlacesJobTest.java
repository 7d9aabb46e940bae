/*
 * Runs the place screens of MainActivity and the TrackShowLocation link viewer end to end under
 * Robolectric, against a server that setUp starts fresh for each test. The tests drive the UI
 * through Host helpers and advance the main looper by hand, so that delayed work, polling and map
 * callbacks run when the test chooses. StandIn.waitFor is used for results that depend on the
 * server's replies. The tests cover the nearest hospital and police lists, sharing the device's
 * location with message templates and speech input, and shared, tracking and password-reset links
 * opened in the viewer. State carries between steps through AppState.lastLocation, the local
 * database and the server's request log.
 */
package com.quatatec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.ice.QuataTec.gen.R;
import com.quatatec.Host;
import com.quatatec.StandIn;
import com.quatatec.database.SuggestionMessageDao;
import com.quatatec.fragments.MainFragment;
import com.quatatec.fragments.NearestHospitalFragment;
import com.quatatec.fragments.NearestPoliceFragment;
import com.quatatec.fragments.ShareLocationFragment;
import com.quatatec.main.MainActivity;
import com.quatatec.model.LocationInfo;
import com.quatatec.main.TrackShowLocation;
import com.quatatec.utils.ApiClient;
import com.quatatec.utils.AppConstants;
import com.quatatec.utils.AppState;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PlacesJobTest {

	/**
	 * A new server is started in setUp for each test, so request counts read through requestsTo
	 * belong to the current test only.
	 */
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		// Host state is reset before the server is started, so each test begins from the same host
		// state.
		Host.reset();
		server = StandIn.start();
	}

	@After
	public void tearDown() {
		// Stopping the server after each test frees it before the next setUp starts another one.
		server.stop();
	}

	/**
	 * GoogleMap is only handed out through the getMapAsync callback, so a one-element array
	 * carries it out of the lambda. Idling the main looper lets the callback run before the read;
	 * if it has not run, the method returns null.
	 */
	private static GoogleMap mapOf(Activity activity) {
		final GoogleMap[] map = new GoogleMap[1];
		((MapView) activity.findViewById(R.id.uMap)).getMapAsync(m -> map[0] = m);
		ShadowLooper.idleMainLooper();
		return map[0];
	}

	@Test
	public void nearestHospitalsAndPoliceStations() throws Exception {
		// The hospital button first shows a rationale dialog. Confirming it requests location with
		// code 472, and the test then sets a fixed device location and reports the grant itself
		// through onRequestPermissionsResult. Idling for 500 ms lets the delayed switch to the
		// hospital screen run.
		MainActivity activity = Host.startMain();
		Host.click(activity, R.id.uNearHospital);
		Host.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(472, shadowOf(activity).getLastRequestedPermission().requestCode);
		Host.locateAt(40.7128, -74.006);
		activity.onRequestPermissionsResult(472, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertTrue(Host.screen(activity) instanceof NearestHospitalFragment);

		ListView list = activity.findViewById(R.id.uPlaceList2);
		// The list adapter is set only once the places reply arrives from the server, so the test
		// waits for it instead of asserting at once.
		StandIn.waitFor(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		View nearest = list.getAdapter().getView(0, null, list);
		assertEquals("Riverside General Hospital", ((TextView) nearest.findViewById(R.id.uPlaceName)).getText().toString());
		// The item's address field holds the place's icon URL on the server, not a street address,
		// which is why it is compared with the server URL.
		assertEquals(server.getUrl() + "/images/hospital.png", ((LocationInfo) list.getAdapter().getItem(0)).getAddress());
		// Distances are shown as whole kilometres followed by the km_away string. Row 0 is the
		// nearest of the three places and row 2 the farthest.
		assertEquals("1 " + activity.getString(R.string.km_away), ((TextView) nearest.findViewById(R.id.uDistanceTextView)).getText().toString());
		assertEquals("4 " + activity.getString(R.string.km_away),
				((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.uDistanceTextView)).getText().toString());
		// The marker added last is the nearest hospital, and its info window is already open.
		GoogleMap map = mapOf(activity);
		Marker named = map.getMarkers().get(map.getMarkers().size() - 1);
		assertEquals("Riverside General Hospital", named.getTitle());
		assertTrue(named.isInfoWindowShown());

		// The share button on a row starts a directions intent from the device's fix to that
		// place, with both points in the link.
		Host.click(nearest.findViewById(R.id.uSharePlace));
		Intent directions = shadowOf(activity).getNextStartedActivity();
		assertEquals("http://maps.google.com/maps?saddr=40.7128,-74.006&daddr=40.719,-74.002", directions.getDataString());
		View farthest = list.getAdapter().getView(2, null, list);
		// Tapping a row clears the map and shows only that place, so a single marker remains,
		// titled after the farthest row.
		Host.click(farthest.findViewById(R.id.uPlaceListlayout));
		assertEquals(1, map.getMarkers().size());
		assertEquals("St Anne Clinic", map.getMarkers().get(0).getTitle());

		AppState.lastLocation = null; // the police screen takes the system's known fix itself
		// Screen 12 is the police list, as the next assertion shows; its rows and icon URLs come
		// from the same server.
		activity.openScreen(12, null);
		assertTrue(Host.screen(activity) instanceof NearestPoliceFragment);
		ListView police = activity.findViewById(R.id.uPlaceList2);
		StandIn.waitFor(() -> police.getAdapter() != null);
		assertEquals("Central Police Station", ((TextView) police.getAdapter().getView(0, null, police).findViewById(R.id.uPlaceName)).getText().toString());
		assertEquals(server.getUrl() + "/images/police.png", ((LocationInfo) police.getAdapter().getItem(0)).getAddress());

		// With both location permissions denied, opening screen 13 falls back to MainFragment
		// instead of the hospital list.
		shadowOf(Host.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		activity.openScreen(13, null);
		assertTrue(Host.screen(activity) instanceof MainFragment);
	}

	@Test
	public void withNoFixTheMapIsNotSetUpAndLowMemoryPassesItBy() {
		// Granting both permissions up front opens screen 13 without the rationale dialog. No
		// location is set here, so the map is never set up.
		Host.grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		MainActivity activity = Host.startMain();
		activity.openScreen(13, null);
		assertTrue(Host.screen(activity) instanceof NearestHospitalFragment);
		// onLowMemory is called while each list screen is showing and must not throw. At the end
		// no map view is found in the activity.
		activity.onLowMemory();
		activity.openScreen(12, null);
		assertTrue(Host.screen(activity) instanceof NearestPoliceFragment);
		activity.onLowMemory();
		assertEquals(null, activity.findViewById(R.id.uMap));
	}

	@Test
	public void shareMyLocation() throws Exception {
		// lastLocation is set before the activity starts, so the share screen has a fix and waits
		// for the server to return its address.
		AppState.lastLocation = Host.locateAt(40.7128, -74.006);
		MainActivity activity = Host.startMain();
		Host.click(activity, R.id.uShareLocation);
		ShareLocationFragment share = (ShareLocationFragment) Host.screen(activity);
		TextView address = activity.findViewById(R.id.uLocationAddress);
		StandIn.waitFor(() -> address.getText().toString().equals("1 Market Square, Lower Town"));

		AutoCompleteTextView message = activity.findViewById(R.id.uEmergencyMsgEText);
		// Four suggestion messages are offered before any is added. Pressing Done stores the typed
		// text as a template, and it is the first entry read back from SuggestionMessageDao.
		assertEquals(4, message.getAdapter().getCount());
		message.setText("Meet me at the gate");
		message.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("Meet me at the gate", new SuggestionMessageDao(activity).getTemplateMessages().get(0).getNote());

		Host.click(activity, R.id.uChooseTempleteLayout);
		ListView templates = ShadowDialog.getLatestDialog().findViewById(R.id.uMsgListview);
		// The template dialog now lists five entries: the saved message first with a delete icon,
		// and the built-in ones after it without one. Deleting the saved message reopens the
		// dialog with four.
		assertEquals(5, templates.getAdapter().getCount());
		View own = templates.getAdapter().getView(0, null, templates);
		assertEquals(View.VISIBLE, own.findViewById(R.id.udeleteIcon).getVisibility());
		assertEquals(View.GONE, templates.getAdapter().getView(1, null, templates).findViewById(R.id.udeleteIcon).getVisibility());
		Host.click(own.findViewById(R.id.udeleteIcon));
		ListView reopened = ShadowDialog.getLatestDialog().findViewById(R.id.uMsgListview);
		assertEquals(4, reopened.getAdapter().getCount());

		// A speech recognizer is installed so that the speak button can start one, and its result
		// is faked with receiveResult. The heard phrase comes back with its first letter
		// capitalised, and a cancelled result leaves the text as it was.
		Intent speech = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		Host.installAppFor(speech);
		Host.click(activity, R.id.uSpeakbtn);
		Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
		java.util.ArrayList<String> heard = new java.util.ArrayList<>(java.util.Arrays.asList("help me now"));
		shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
		assertEquals("Help me now", message.getText().toString());
		Host.click(activity, R.id.uSpeakbtn);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, new Intent());
		assertEquals("Help me now", message.getText().toString());

		// Share sends a chooser, so the real send intent is read from EXTRA_INTENT. Its text joins
		// the message, the checkCurrentLocation string and a SharedLocation link carrying lat,
		// long and an empty name. Sharing also stores the message as the newest template.
		share.onOptionsItemSelected(new RoboMenuItem(R.id.uShare));
		Intent sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Help me now \n \n " + activity.getString(R.string.checkCurrentLocation) + "\n" + AppConstants.websiteUrl
				+ "/SharedLocation?lat=40.7128&long=-74.006&name=", sent.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Help me now", new SuggestionMessageDao(activity).getTemplateMessages().get(0).getNote());
	}

	@Test
	public void sharedLocationViewer() throws Exception {
		AppState.lastLocation = Host.locateAt(40.70, -74.01);
		// A SharedLocation link with lat, long and name makes the viewer place one marker titled
		// with the address returned by the server, and it shows the same address in uAddressShow.
		Uri point = Uri.parse(AppConstants.websiteUrl + "/SharedLocation?lat=40.7128&long=-74.006&name=Ann");
		TrackShowLocation viewer = Robolectric.buildActivity(TrackShowLocation.class, new Intent(Intent.ACTION_VIEW, point)).setup().get();
		ShadowLooper.idleMainLooper();
		GoogleMap map = mapOf(viewer);
		StandIn.waitFor(() -> map.getMarkers().size() == 1);
		assertEquals("1 Market Square, Lower Town", map.getMarkers().get(0).getTitle());
		assertEquals("1 Market Square, Lower Town", ((TextView) viewer.findViewById(R.id.uAddressShow)).getText().toString());
		// A maps app is installed so that the fab's directions intent resolves; its destination is
		// the point from the link.
		Host.installAppFor(new Intent(Intent.ACTION_VIEW).setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));
		Host.click(viewer, R.id.fab);
		assertTrue(shadowOf(viewer).getNextStartedActivity().getDataString().endsWith("&daddr=40.7128,-74.006"));

		// The map-type button: the chosen type is applied and kept for the next time.
		Host.click(viewer, R.id.uMapTypeLayout);
		// The map-type dialog is found by its fragment tag. Picking satellite applies it to the
		// map, and reopening the dialog shows it still checked.
		androidx.fragment.app.DialogFragment types = (androidx.fragment.app.DialogFragment) viewer.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
		Host.click(types.getDialog().findViewById(R.id.uCheckBoxSatellite));
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
		Host.click(viewer, R.id.uMapTypeLayout);
		types = (androidx.fragment.app.DialogFragment) viewer.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
		assertTrue(((android.widget.CheckBox) types.getDialog().findViewById(R.id.uCheckBoxSatellite)).isChecked());

		// A tracking link polls the server and draws the path, with the paused and stopped dialogs.
		ApiClient client = new ApiClient();
		// The test registers a user, takes a bearer token from the token endpoint and starts a
		// sharing session, as a sharing device would. The reply supplies the SharingUrl opened
		// below and the Sharingid used in later calls.
		client.postBasicAuth(AppConstants.registerUrl, "{\"Email\":\"ann@mail.example\",\"Name\":\"Ann\",\"Password\":\"secret1\",\"ConfirmPassword\":\"secret1\"}");
		String auth = "bearer " + new JSONObject(client.postForm(AppConstants.tokenUrl, "grant_type=password&username=ann%40mail.example&password=secret1")).getString("access_token");
		Bundle start = new Bundle();
		start.putString("Authorization", auth);
		start.putString("Url", AppConstants.shareLocationUrl + "Start");
		start.putString("UrlParameters", "{'Name':'Ann','Latitude':'40.7128','Longitude':'-74.006'}");
		JSONObject session = new JSONObject(client.postJsonBundleWithAuth(start));
		TrackShowLocation tracking = Robolectric.buildActivity(TrackShowLocation.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(session.getString("SharingUrl")))).setup().get();
		GoogleMap path = mapOf(tracking);
		// Idling for 5 seconds runs the first poll, which draws the path as one polyline.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		StandIn.waitFor(() -> path.getPolylines().size() == 1);
		assertEquals("Ann", ((TextView) tracking.findViewById(R.id.uNameTextView)).getText().toString());

		// The test posts a location update and then a pause. The next 30-second poll adds a second
		// polyline that ends at the updated latitude, and shows the paused dialog with the
		// sharer's name.
		start.putString("Url", AppConstants.updateLocationUrl);
		start.putString("UrlParameters", "{'Sharingid':'" + session.getString("Sharingid") + "','Latitude':'40.72','Longitude':'-74.0'}");
		client.postJsonBundleWithAuth(start);
		start.putString("Url", AppConstants.shareLocationUrl + "Pause");
		client.postJsonBundleWithAuth(start);
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		StandIn.waitFor(() -> path.getPolylines().size() == 2);
		List<com.google.android.gms.maps.model.LatLng> points = path.getPolylines().get(1).getPoints();
		assertEquals(40.72, points.get(points.size() - 1).latitude, 1e-9);
		assertTrue(((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).isShowing());
		assertEquals(tracking.getString(R.string.service_Paused_mesage) + " Ann",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Active again, it still polls once every 30 seconds.
		start.putString("Url", AppConstants.shareLocationUrl + "UnPause");
		client.postJsonBundleWithAuth(start);
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		StandIn.waitFor(() -> "Active".equals(((TextView) tracking.findViewById(R.id.uStatuTEXT)).getText().toString()));
		// Polls of the history endpoint are counted. After 60 seconds exactly two more must
		// arrive, and the 300 ms sleep checks that no extra poll follows.
		String history = "/api/ShareLocation/FindLocationWithHistory";
		int polls = server.requestsTo(history);
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		StandIn.waitFor(() -> server.requestsTo(history) >= polls + 2);
		Thread.sleep(300);
		assertEquals(polls + 2, server.requestsTo(history));

		// After a cancel, the next poll shows the stopped dialog and the main looper has nothing
		// left scheduled, so polling has ended.
		start.putString("Url", AppConstants.shareLocationUrl + "Cancel");
		client.postJsonBundleWithAuth(start);
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		StandIn.waitFor(() -> ("Ann " + tracking.getString(R.string.service_stopped_mesage))
				.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		assertEquals(java.time.Duration.ZERO, shadowOf(android.os.Looper.getMainLooper()).getNextScheduledTaskTime());

		// The button at the bottom opens directions from the current place.
		Host.installAppFor(new Intent(Intent.ACTION_VIEW).setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));
		Host.click(tracking, R.id.fab);
		Intent directions = shadowOf(tracking).getNextStartedActivity();
		// The fab now gives directions from the device's fix to the last tracked point.
		assertTrue(directions.getDataString().startsWith("http://maps.google.com/maps?saddr=40.7,-74.01&daddr=40.72,-74.0"));

		// A password-reset link hands over to the app's reset screen.
		TrackShowLocation reset = Robolectric.buildActivity(TrackShowLocation.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.websiteUrl + "/ResetPassword?Token=abc"))).setup().get();
		// A ResetPassword link makes the viewer start MainActivity with the Token extra and finish
		// itself.
		Intent opened = shadowOf(reset).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("abc", opened.getStringExtra("Token"));
		assertTrue(reset.isFinishing());
	}
}
