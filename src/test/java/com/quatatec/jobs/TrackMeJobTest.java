/*
 * Exercises Track Me end to end against the StandIn server: choosing a duration, starting a shared
 * session, the TimeCounterService countdown and its notification, and pausing and resuming from
 * the screen and from notification actions. It also covers signing in again after a rejected
 * token, message templates with speech input, and the location, network and boot services and
 * receivers. setUp registers an account and requests a token with ApiClient, then stores the token
 * and the credentials in the "pref" file, so each test starts signed in. A session is known by the
 * Sharingid preference the app stores, and the test uses that id to ask the server for the
 * session's status and locations.
 */
package com.quatatec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.speech.RecognizerIntent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.ice.QuataTec.gen.R;
import com.quatatec.Host;
import com.quatatec.StandIn;
import com.quatatec.database.DatabaseHelper;
import com.quatatec.database.SuggestionMessageDao;
import com.quatatec.fragments.TrackMeEditFragment;
import com.quatatec.fragments.TrackMeFragment;
import com.quatatec.main.MainActivity;
import com.quatatec.main.TrackLocationMain;
import com.quatatec.services.DetectedActivitiesIntentService;
import com.quatatec.services.DeviceBootReceiver;
import com.quatatec.services.LocationUpdateService;
import com.quatatec.services.NetworkChangeReceiver;
import com.quatatec.services.NotificationActionReciever;
import com.quatatec.services.TimeCounterService;
import com.quatatec.services.TrackShowLocationService;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TrackMeJobTest {

	private StandInServer server;
	/**
	 * The app's "pref" file; the tests read what the app stored there, such as Sharingid,
	 * SessionStatus and ScheduleTime, and write values that shorten the countdowns.
	 */
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		Host.reset();
		server = StandIn.start();
		// A last known location is put in AppState before any screen starts; Host.locateAt returns
		// that Location.
		AppState.lastLocation = Host.locateAt(40.7128, -74.006);
		ApiClient client = new ApiClient();
		// Registration goes through the same ApiClient and AppConstants URLs the app uses, so the
		// server knows the account before the token request.
		client.postBasicAuth(AppConstants.registerUrl, "{\"Email\":\"ann@mail.example\",\"Name\":\"Ann\",\"Password\":\"secret1\",\"ConfirmPassword\":\"secret1\"}");
		// The token request is a form-encoded password grant, with the @ of the user name
		// percent-encoded as %40. Its JSON answer supplies access_token and token_type.
		JSONObject token = new JSONObject(client.postForm(AppConstants.tokenUrl, "grant_type=password&username=ann%40mail.example&password=secret1"));
		prefs = Host.app().getSharedPreferences("pref", 0);
		// The password is stored as well: the 401 test relies on it to sign in again, and the
		// failing sign-in test checks that it survives.
		prefs.edit().putString("access_token", token.getString("access_token")).putString("token_type", token.getString("token_type"))
				.putString("UserName", "ann@mail.example").putString("Password", "secret1").apply();
	}

	@After
	public void tearDown() {
		server.stop();
		// Runs even after a failed test, so no test inherits an offline state.
		Host.setOnline(true);
	}

	/**
	 * Throws ClassCastException when the activity's current screen is not TrackMeFragment.
	 */
	private static TrackMeFragment trackMe(TrackLocationMain main) {
		return (TrackMeFragment) Host.screen(main);
	}

	/**
	 * Returns the posted notification with id 1, the Tracking ON one. It is null once that
	 * notification is cancelled, which the end-of-countdown checks rely on.
	 */
	private static Notification tracking() {
		NotificationManager manager = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(1);
	}

	/**
	 * Asks the server for the status of the session whose id the app stored under Sharingid.
	 */
	private String status() {
		return server.statusOf(prefs.getString("Sharingid", ""));
	}

	@Test
	public void homeTileOpensTrackMeWhenSignedIn() {
		MainActivity activity = Host.startMain();
		Host.click(activity, R.id.uTrackMe);
		// The Track Me tile starts TrackLocationMain as its own activity rather than a screen
		// inside MainActivity.
		assertEquals(TrackLocationMain.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void durationStartPauseResumeAndTheCountdownsEnd() throws Exception {
		// setup() drives create, start and resume. The controller is kept so the lifecycle can be
		// cycled later in the test.
		org.robolectric.android.controller.ActivityController<TrackLocationMain> shown = Robolectric.buildActivity(TrackLocationMain.class).setup();
		TrackLocationMain main = shown.get();
		TrackMeFragment screen = trackMe(main);

		// Duration: the schedule switch opens 18; the arc sets the minutes; home returns to 32.
		Host.click(main, R.id.uTextOn);
		TrackMeEditFragment duration = (TrackMeEditFragment) Host.screen(main);
		// Opening the duration screen stores a default of 30 minutes in milliseconds: 30 × 60000 =
		// 1800000.
		assertEquals("1800000", prefs.getString("ScheduleTime", ""));
		((com.triggertrap.seekarc.SeekArc) main.findViewById(R.id.seekArc)).setProgress(45);
		// Moving the arc to 45 stores 45 × 60000 = 2700000 at once, and the expiry line starts
		// with the Expires_at text.
		assertEquals("2700000", prefs.getString("ScheduleTime", ""));
		assertTrue(((TextView) main.findViewById(R.id.uExpireTimeText)).getText().toString().startsWith(main.getString(R.string.Expires_at)));
		// Calendar months are zero-based. formatDateTime and formatTime are given the Date's
		// toString text, not a timestamp.
		java.util.Date noon = new java.util.GregorianCalendar(2026, 11, 16, 12, 30).getTime();
		assertEquals("16-Dec-2026 12:30 PM", duration.formatDateTime(noon + ""));
		assertEquals("12:30 PM", duration.formatTime(noon + ""));
		// The home menu item leaves the duration screen, and Track Me then shows the chosen
		// minutes.
		duration.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		screen = trackMe(main);
		assertEquals(": 45 Minutes", ((TextView) main.findViewById(R.id.uTimeDurationText)).getText().toString());
		// The duration screen's Start button submits it as well.
		main.openScreen(18, null);
		Host.screen(main);
		assertTrue(main.findViewById(R.id.uStart).isShown());
		((com.triggertrap.seekarc.SeekArc) main.findViewById(R.id.seekArc)).setProgress(50);
		// Start on the duration screen returns to Track Me with 50 minutes and turns timed
		// tracking on through TrackingTimeStatus.
		Host.click(main, R.id.uStart);
		screen = trackMe(main);
		assertEquals(": 50 Minutes", ((TextView) main.findViewById(R.id.uTimeDurationText)).getText().toString());
		assertEquals("true", prefs.getString("TrackingTimeStatus", ""));

		// Start: the server's session is stored and shared; the countdown starts after sharing.
		Host.click(main, R.id.uStartButton);
		// The session is created over the network, so the test waits until the app has stored a
		// non-empty Sharingid.
		StandIn.waitFor(() -> prefs.getString("Sharingid", "").length() > 0);
		assertEquals("Active", prefs.getString("SessionStatus", ""));
		TextView pause = main.findViewById(R.id.uPauseTextview);
		assertEquals(main.getString(R.string.Pause), pause.getText().toString());
		// While the session is active, the pause control reads Pause in white.
		assertEquals(android.graphics.Color.WHITE, pause.getCurrentTextColor());
		// The share link ends with the SharedLocation path and the session's id as its SharingId
		// parameter.
		assertTrue(prefs.getString("SharingURL", "").endsWith("/SharedLocation?SharingId=" + prefs.getString("Sharingid", "")));
		// The share is started for a result as a chooser, so the link is found inside the wrapped
		// EXTRA_INTENT.
		Intent shared = shadowOf(main).getNextStartedActivityForResult().intent;
		assertTrue(((Intent) shared.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains(prefs.getString("SharingURL", "")));
		// The session is also kept locally, so a TrackLocation row with this share_id must exist.
		android.database.Cursor row = DatabaseHelper.database.rawQuery("select session_status from TrackLocation where share_id=?", new String[]{prefs.getString("Sharingid", "")});
		assertTrue(row.moveToFirst());
		row.close();
		// The chooser's result, here a cancelled one, is what starts TimeCounterService.
		shadowOf(main).receiveResult(shared, Activity.RESULT_CANCELED, null);
		assertEquals(TimeCounterService.class.getName(), shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());

		// The service counts down with the "Tracking ON" notification, and the screen follows it.
		prefs.edit().putString("ScheduleTime", "3500").apply();
		// startCommand(0, 1) passes no flags and start id 1.
		org.robolectric.android.controller.ServiceController<TimeCounterService> counter =
				Robolectric.buildService(TimeCounterService.class).create().startCommand(0, 1);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("Tracking ON", shadowOf(tracking()).getContentTitle().toString());
		// The notification carries two actions; after a pause the first of them reads unPause, as
		// the 401 test checks.
		assertEquals(2, tracking().actions.length);
		assertEquals("00:00:02", ((TextView) main.findViewById(R.id.uTimeDurationText)).getText().toString());
		// The remaining time is laid out to the right of the uLeftTime label.
		assertTrue(main.findViewById(R.id.uTimeDurationText).getLeft() > main.findViewById(R.id.uLeftTime).getRight());

		// Pause and resume from the screen.
		Host.click(main, R.id.uPauseButtonLayout);
		StandIn.waitFor(() -> "Paused".equals(prefs.getString("SessionStatus", "")));
		// status() confirms that the pause reached the server, not only the stored SessionStatus.
		assertEquals("Paused", status());
		Host.click(main, R.id.uPauseButtonLayout);
		StandIn.waitFor(() -> "Active".equals(prefs.getString("SessionStatus", "")));
		assertEquals("Active", status());

		// The end of the countdown clears the session here and cancels it on the server, also when
		// the app went to the background and back meanwhile.
		shown.pause().stop().start().resume();
		String sharingId = prefs.getString("Sharingid", "");
		shadowOf(Host.app()).clearStartedServices();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The service asks to be stopped and Robolectric records that, but onDestroy runs only
		// when the controller's destroy is called.
		assertEquals(TimeCounterService.class.getName(), shadowOf(Host.app()).getNextStoppedService().getComponent().getClassName());
		counter.destroy();
		// The server cancels the session asynchronously. Locally, Sharingid and ScheduleTime are
		// emptied and the Tracking ON notification is gone.
		StandIn.waitFor(() -> "Stopped".equals(server.statusOf(sharingId)));
		assertEquals("", prefs.getString("Sharingid", ""));
		assertEquals("", prefs.getString("ScheduleTime", ""));
		assertEquals(null, tracking());
		row = DatabaseHelper.database.rawQuery("select status from TrackLocation where share_id=?", new String[]{sharingId});
		row.moveToFirst();
		// The local row's status column reads 0 once the session has ended.
		assertEquals("0", row.getString(0));
		row.close();
	}

	@Test
	public void theCountdownEndsTheSessionWhileTheAppIsInTheBackground() throws Exception {
		org.robolectric.android.controller.ActivityController<TrackLocationMain> shown = Robolectric.buildActivity(TrackLocationMain.class).setup();
		TrackLocationMain main = shown.get();
		trackMe(main);
		Host.click(main, R.id.uStartButton);
		StandIn.waitFor(() -> prefs.getString("Sharingid", "").length() > 0);
		String sharingId = prefs.getString("Sharingid", "");
		// The share chooser is answered with a cancel, which starts the countdown as in the
		// duration test.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// A short 2500 ms schedule with timed tracking on is written after the share result,
		// before the service is created and reads it.
		prefs.edit().putString("ScheduleTime", "2500").putString("TrackingTimeStatus", "true").apply();
		org.robolectric.android.controller.ServiceController<TimeCounterService> counter =
				Robolectric.buildService(TimeCounterService.class).create().startCommand(0, 1);

		// Home: the last tick comes while TrackLocationMain is stopped.
		shown.pause().stop();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		counter.destroy();
		StandIn.waitFor(() -> "Stopped".equals(server.statusOf(sharingId)));
		assertEquals("", prefs.getString("Sharingid", ""));

		// Back in the app, Track Me shows the ended session.
		shown.start().resume();
		// Once resumed, the screen shows Start again and hides the pause control without any
		// further click.
		assertEquals(main.getString(R.string.start), ((TextView) main.findViewById(R.id.uStartStopText)).getText().toString());
		assertEquals(android.view.View.GONE, main.findViewById(R.id.uPauseButtonLayout).getVisibility());
	}

	@Test
	public void notificationActionsAndSignInAgainOn401() throws Exception {
		TrackLocationMain main = Robolectric.buildActivity(TrackLocationMain.class).setup().get();
		trackMe(main);
		Host.click(main, R.id.uStartButton);
		StandIn.waitFor(() -> prefs.getString("Sharingid", "").length() > 0);
		String sharingId = prefs.getString("Sharingid", "");

		// With an expired token the server rejects the action. The receiver signs in again with
		// the stored user name and password and resends the action, so the session pauses and a
		// new token replaces the expired one.
		prefs.edit().putString("access_token", "expired").apply();
		// TrackingActionType picks the action; the values used here are Paused, UnPaused and Stop.
		new NotificationActionReciever().onReceive(Host.app(), new Intent().putExtra("TrackingActionType", "Paused"));
		StandIn.waitFor(() -> "Paused".equals(prefs.getString("SessionStatus", "")));
		assertEquals("Paused", server.statusOf(sharingId));
		assertTrue(!prefs.getString("access_token", "").equals("expired"));
		assertNotNull(tracking());
		assertEquals(Host.app().getString(R.string.unPause), tracking().actions[0].title.toString());

		new NotificationActionReciever().onReceive(Host.app(), new Intent().putExtra("TrackingActionType", "UnPaused"));
		StandIn.waitFor(() -> "Active".equals(prefs.getString("SessionStatus", "")));

		// When signing in again fails, the action is resent with the stored token up to the limit,
		// and then the server's answer is shown.
		String tokenUrl = AppConstants.tokenUrl;
		// Port 1 on the loopback address refuses connections, so signing in again always fails.
		// The original URL is put back once the server's refusal text appears as a toast.
		AppConstants.tokenUrl = "http://127.0.0.1:1/token";
		prefs.edit().putString("access_token", "expired").apply();
		new NotificationActionReciever().onReceive(Host.app(), new Intent().putExtra("TrackingActionType", "Paused"));
		StandIn.waitFor(() -> "Authorization has been denied for this request.".equals(ShadowToast.getTextOfLatestToast()));
		AppConstants.tokenUrl = tokenUrl;
		// With the network down, the user is asked to try again.
		String shareUrl = AppConstants.shareLocationUrl;
		// With the share URL unreachable, Stop fails at the network level and shows
		// please_try_again. With the URL restored, the second Stop reaches the server, and the app
		// then empties Sharingid and SessionStatus.
		AppConstants.shareLocationUrl = "http://127.0.0.1:1/api/ShareLocation/";
		new NotificationActionReciever().onReceive(Host.app(), new Intent().putExtra("TrackingActionType", "Stop"));
		StandIn.waitFor(() -> Host.app().getString(R.string.please_try_again).equals(ShadowToast.getTextOfLatestToast()));
		AppConstants.shareLocationUrl = shareUrl;
		new NotificationActionReciever().onReceive(Host.app(), new Intent().putExtra("TrackingActionType", "Stop"));
		StandIn.waitFor(() -> "Stopped".equals(server.statusOf(sharingId)));
		StandIn.waitFor(() -> prefs.getString("Sharingid", "").isEmpty());
		assertEquals("", prefs.getString("SessionStatus", ""));
	}

	@Test
	public void failingStartStopsRetryingAndAFailedSignInKeepsTheCredentials() throws Exception {
		TrackLocationMain main = Robolectric.buildActivity(TrackLocationMain.class).setup().get();
		trackMe(main);
		String shareUrl = AppConstants.shareLocationUrl;
		// An unreachable share URL makes Start fail, and the please_try_again toast appears once
		// the app gives up retrying.
		AppConstants.shareLocationUrl = "http://127.0.0.1:1/api/ShareLocation/";
		Host.click(main, R.id.uStartButton);
		StandIn.waitFor(() -> main.getString(R.string.please_try_again).equals(ShadowToast.getTextOfLatestToast()));
		AppConstants.shareLocationUrl = shareUrl;

		prefs.edit().putString("access_token", "expired").apply();
		// With an expired token and an unreachable token URL, Start cannot sign in again. It shows
		// sessionExpired and leaves the stored user name and password in place.
		AppConstants.tokenUrl = "http://127.0.0.1:1/token";
		// A fresh TrackLocationMain instance makes the second attempt.
		TrackLocationMain again = Robolectric.buildActivity(TrackLocationMain.class).setup().get();
		trackMe(again);
		Host.click(again, R.id.uStartButton);
		StandIn.waitFor(() -> again.getString(R.string.sessionExpired).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("ann@mail.example", prefs.getString("UserName", ""));
		assertEquals("secret1", prefs.getString("Password", ""));
	}

	@Test
	public void withoutLocationAccessTrackMeSetsNothingUp() {
		// Both location permissions are denied, so Track Me is created without a view.
		shadowOf(Host.app()).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
		TrackLocationMain main = Robolectric.buildActivity(TrackLocationMain.class).setup().get();
		assertEquals(null, trackMe(main).getView());
		// onLowMemory runs on the activity in that state; the test passes as long as it does not
		// throw.
		main.onLowMemory();
	}

	@Test
	public void messagesSpeechAndDeletingOwnMessages() {
		TrackLocationMain main = Robolectric.buildActivity(TrackLocationMain.class).setup().get();
		trackMe(main);
		Host.click(main, R.id.uAddMessageLayout);
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		ListView templates = dialog.findViewById(R.id.uListview);
		// The dialog lists four built-in messages, and clicking position 1 copies templeteMsg[1]
		// into the input.
		assertEquals(4, templates.getAdapter().getCount());
		templates.performItemClick(null, 1, 1);
		EditText input = dialog.findViewById(R.id.uEmergencyMsgEText);
		assertEquals(main.getResources().getStringArray(R.array.templeteMsg)[1], input.getText().toString());

		Intent speech = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		// A resolvable recognizer activity lets the speak button start speech input for a result.
		Host.installAppFor(speech);
		Host.click(dialog.findViewById(R.id.uSpeakText));
		Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).receiveResult(asked, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new java.util.ArrayList<>(Arrays.asList("pick me up"))));
		// The first recognised phrase is used with its first letter capitalised. A cancelled
		// result on the second try leaves the text unchanged.
		assertEquals("Pick me up", input.getText().toString());
		Host.click(dialog.findViewById(R.id.uSpeakText));
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, new Intent());
		assertEquals("Pick me up", input.getText().toString());
		// Saving stores the note in prefs under Note and also as a Track Me template in the
		// database.
		Host.click(dialog.findViewById(R.id.uSaveMsgBtn));
		assertEquals("Pick me up", prefs.getString("Note", ""));
		assertEquals("Pick me up", new SuggestionMessageDao(main).getTrackMeTemplates().get(0).getNote());

		Host.click(main, R.id.uAddMessageLayout);
		ListView mine = ShadowDialog.getLatestDialog().findViewById(R.id.uListview);
		// The saved message is listed first, ahead of the four built-in ones, giving five rows.
		assertEquals(5, mine.getAdapter().getCount());
		// The row's delete icon removes the saved message from the database, and the latest dialog
		// then shows templeteMsg[0] in its input.
		Host.click(mine.getAdapter().getView(0, null, mine).findViewById(R.id.udeleteIcon));
		assertEquals(0, new SuggestionMessageDao(main).getTrackMeTemplates().size());
		EditText reopened = ShadowDialog.getLatestDialog().findViewById(R.id.uEmergencyMsgEText);
		assertEquals(main.getResources().getStringArray(R.array.templeteMsg)[0], reopened.getText().toString());
	}

	@Test
	public void servicesSendFixesPauseOfflineResumeOnlineAndRestartOnBoot() throws Exception {
		TrackLocationMain main = Robolectric.buildActivity(TrackLocationMain.class).setup().get();
		trackMe(main);
		Host.click(main, R.id.uStartButton);
		StandIn.waitFor(() -> prefs.getString("Sharingid", "").length() > 0);
		String sharingId = prefs.getString("Sharingid", "");

		// Driving: location updates every 10 s go to LocationUpdateService, which sends each fix.
		ActivityRecognitionResult driving = new ActivityRecognitionResult(Arrays.asList(new DetectedActivity(DetectedActivity.IN_VEHICLE, 90)), 0, 0);
		Robolectric.buildIntentService(DetectedActivitiesIntentService.class,
				new Intent().putExtra(ActivityRecognitionResult.EXTRA_RESULT, driving)).create().handleIntent();
		// Handling the driving result leaves a static PendingIntent for location updates.
		PendingIntent updates = DetectedActivitiesIntentService.locationPendingIntent;
		assertNotNull(updates);
		// A new fix with latitude 40.73 is delivered through that PendingIntent when the main
		// looper idles.
		Location fix = Host.locateAt(40.73, -74.0);
		ShadowLooper.idleMainLooper();
		Intent delivered = shadowOf(Host.app()).getNextStartedService();
		// Other services may have been started first, so the queue is read until
		// LocationUpdateService appears. getNextStartedService returns null once the queue is
		// empty.
		while (delivered != null && !LocationUpdateService.class.getName().equals(delivered.getComponent().getClassName())) {
			delivered = shadowOf(Host.app()).getNextStartedService();
		}
		assertEquals(40.73, ((Location) delivered.getParcelableExtra(FusedLocationProviderClient.KEY_LOCATION_CHANGED)).getLatitude(), 1e-9);
		// The delivered intent is handled by hand. The server then holds two locations for the
		// session, with this fix at index 1 and its latitude at [0].
		Robolectric.buildIntentService(LocationUpdateService.class, delivered).create().handleIntent();
		StandIn.waitFor(() -> server.locationsOf(sharingId).size() == 2);
		assertEquals(40.73, server.locationsOf(sharingId).get(1)[0], 1e-9);

		// Offline pauses here; back online resumes through the server.
		Host.setOnline(false);
		// Offline, the receiver pauses only the stored status, and the server keeps reporting
		// Active. Once back online, the receiver sends the resume to the server.
		new NetworkChangeReceiver().onReceive(Host.app(), new Intent());
		assertEquals("Paused", prefs.getString("SessionStatus", ""));
		assertEquals("Active", server.statusOf(sharingId));
		Host.setOnline(true);
		new NetworkChangeReceiver().onReceive(Host.app(), new Intent());
		StandIn.waitFor(() -> "Active".equals(prefs.getString("SessionStatus", "")));

		shadowOf(Host.app()).clearStartedServices();
		// On boot completion, the receiver starts TimeCounterService again.
		new DeviceBootReceiver().onReceive(Host.app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(TimeCounterService.class.getName(), shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());

		// A countdown that starts under two seconds still ends the session when it runs out.
		prefs.edit().putString("ScheduleTime", "800").putString("TrackingTimeStatus", "true").apply();
		Robolectric.buildService(TimeCounterService.class).create().startCommand(0, 1);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		StandIn.waitFor(() -> "Stopped".equals(server.statusOf(sharingId)));
		assertEquals("", prefs.getString("Sharingid", ""));

		// Started twice, the viewer's refresh service broadcasts once a second after start and
		// stops with the service.
		org.robolectric.android.controller.ServiceController<TrackShowLocationService> refresh =
				Robolectric.buildService(TrackShowLocationService.class).create().startCommand(0, 1).startCommand(0, 2);
		// Start ids 1 and 2 go to the same instance. Exactly one broadcast over 61 idled seconds
		// shows that the second start does not double the broadcasts and that none come after
		// destroy.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		refresh.destroy();
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		assertEquals(1, shadowOf(Host.app()).getBroadcastIntents().stream()
				.filter(i -> "com.ice.QuataTec.TrackShowLocationService".equals(i.getAction())).count());

		// Each service and receiver is registered, so the system can reach it.
		android.content.pm.PackageManager packages = Host.app().getPackageManager();
		// getServiceInfo and getReceiverInfo throw NameNotFoundException for a component missing
		// from the manifest, which fails the test.
		for (Class<?> service : new Class<?>[]{TimeCounterService.class, DetectedActivitiesIntentService.class, LocationUpdateService.class}) {
			packages.getServiceInfo(new android.content.ComponentName(Host.app(), service), 0);
		}
		for (Class<?> receiver : new Class<?>[]{NotificationActionReciever.class, NetworkChangeReceiver.class, DeviceBootReceiver.class}) {
			packages.getReceiverInfo(new android.content.ComponentName(Host.app(), receiver), 0);
		}
		// Within the app's package, the boot broadcast resolves to DeviceBootReceiver exactly
		// once.
		assertEquals(1, packages.queryBroadcastReceivers(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(Host.app().getPackageName()), 0).stream()
				.filter(r -> r.activityInfo.name.equals(DeviceBootReceiver.class.getName())).count());
	}
}
