/*
 * Covers app-wide paths of MainActivity and its services: drawer entries, Back and the toolbar
 * arrow, the full version purchase and ads, push notices and token registration, Google sign-in,
 * and analytics hits. Each test starts from Host.reset. A StandInServer is started in setUp and
 * stopped in tearDown, and the token checks read what was posted to it through
 * server.getPushRegistrations.
 */
package com.quatatec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.firebase.messaging.RemoteMessage;
import com.ice.QuataTec.gen.FirebaseMessagingService;
import com.ice.QuataTec.gen.MyGcmListenerService;
import com.ice.QuataTec.gen.MyInstanceIDListenerService;
import com.ice.QuataTec.gen.NotificationReciever;
import com.ice.QuataTec.gen.R;
import com.ice.QuataTec.gen.RegistrationIntentService;
import com.quatatec.Googleplus.GooglePlusSingInActivity;
import com.quatatec.Host;
import com.quatatec.StandIn;
import com.quatatec.fragments.FaqFragment;
import com.quatatec.fragments.MainFragment;
import com.quatatec.fragments.SafetyTipsFragment;
import com.quatatec.fragments.SettingsFragment;
import com.quatatec.main.AnalyticsApplication;
import com.quatatec.main.MainActivity;
import com.quatatec.utils.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NavigationJobTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		Host.reset();
		server = StandIn.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Opens the drawer with no animation; false is the animate argument.
	 */
	private static void openDrawer(MainActivity activity) {
		((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
	}

	/** Whether the drawer is open once its slide has run (the slide advances as the layout draws). */
	private static boolean drawerOpen(MainActivity activity) {
		DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
		// Sixty frames of 16 ms each, just under a second, with computeScroll after each frame so
		// the drawer's slide moves on as it would during drawing.
		for (int frame = 0; frame < 60; frame++) {
			ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
			drawer.computeScroll();
		}
		return drawer.isDrawerOpen(Gravity.START);
	}

	@Test
	public void drawerEntriesBackAndTheToolbarArrow() {
		// setup creates, starts and resumes the activity. Each drawer entry below must both switch
		// the screen and close the drawer.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		openDrawer(activity);
		Host.click(activity, R.id.uSafetyTips);
		assertTrue(Host.screen(activity) instanceof SafetyTipsFragment);
		assertFalse(drawerOpen(activity));
		openDrawer(activity);
		Host.click(activity, R.id.uFaq);
		assertTrue(Host.screen(activity) instanceof FaqFragment);
		assertFalse(drawerOpen(activity));

		// Opening a link needs no handler until checkActivities(true); after that, starting an
		// intent that nothing handles fails. A handler for the Twitter URL is installed first so
		// that tap can start, and checking is turned off again before the next link.
		Host.click(activity, R.id.uFbJoinUs);
		assertEquals("https://www.facebook.com/examplepage", shadowOf(activity).getNextStartedActivity().getDataString());
		Host.installAppFor(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/ExampleHandle")));
		shadowOf(Host.app()).checkActivities(true);
		Host.click(activity, R.id.uTwitterFollow);
		assertEquals("https://twitter.com/ExampleHandle", shadowOf(activity).getNextStartedActivity().getDataString());
		shadowOf(Host.app()).checkActivities(false);
		Host.click(activity, R.id.uGooglePlusButton);
		assertEquals("https://plus.google.com/+ExamplePage", shadowOf(activity).getNextStartedActivity().getDataString());

		// Back elsewhere opens home; the arrow returns from 41 and 42 to Settings and from 4 home.
		activity.onBackPressed();
		assertTrue(Host.screen(activity) instanceof MainFragment);
		// Each pair holds the screen to open and the AppState.currentScreen expected after tapping
		// the toolbar arrow. The last pair leaves home showing for the Back that follows.
		int[][] arrows = {{41, 29}, {42, 29}, {4, 34}};
		for (int[] arrow : arrows) {
			Bundle args = new Bundle();
			args.putString(com.app.network.ExtraKeys.APP_LIST_URL_KEY, com.quatatec.utils.AppConstants.moreAppsUrl);
			activity.openScreen(arrow[0], args);
			Host.screen(activity);
			androidx.appcompat.widget.Toolbar toolbar = activity.findViewById(R.id.toolbar);
			// The arrow is found as an ImageButton child of the toolbar, and every such child is
			// clicked.
			for (int i = 0; i < toolbar.getChildCount(); i++) {
				if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) Host.click(toolbar.getChildAt(i));
			}
			assertEquals(arrow[1], AppState.currentScreen);
		}
		assertTrue(Host.screen(activity) instanceof MainFragment);
		// Back on home finishes the activity instead of opening another screen.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void fullVersionOnlyThroughTheStoreAndAds() throws Exception {
		// Ads show as an AdView in mAdsLinearLayout with the custom banner hidden. The test waits
		// until AppState.dataClient is ready before the first purchase tap.
		MainActivity activity = Host.startMain();
		LinearLayout ads = activity.findViewById(R.id.mAdsLinearLayout);
		StandIn.waitFor(() -> ads.getVisibility() == View.VISIBLE);
		assertTrue(ads.getChildAt(0) instanceof AdView);
		assertEquals(View.GONE, activity.findViewById(R.id.uCustomAds).getVisibility());
		StandIn.waitFor(() -> AppState.dataClient != null && AppState.dataClient.isReady());

		// Without approved purchases, the tap leaves FullVersionStatus at OFF and the purchase
		// button on screen.
		Host.click(activity, R.id.uGetFullVersion);
		ShadowLooper.idleMainLooper();
		assertEquals("OFF", activity.getSharedPreferences("pref", 0).getString("FullVersionStatus", "OFF"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.uGetFullVersion).getVisibility());

		// Once purchases are approved, the tap on the reopened screen must turn FullVersionStatus
		// to ON and hide both the purchase button and the ads frame that were visible.
		BillingClient.approvePurchasesForTest(true);
		AppState.dataClient = null; // no store connection, as after a launch offline: one tap still buys
		activity.openScreen(11, null);
		Host.screen(activity);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.uAdsFrame).getVisibility());
		Host.click(activity, R.id.uGetFullVersion);
		ShadowLooper.idleMainLooper();
		assertEquals("ON", activity.getSharedPreferences("pref", 0).getString("FullVersionStatus", "OFF"));
		assertEquals(View.GONE, activity.findViewById(R.id.uGetFullVersion).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.uAdsFrame).getVisibility());
	}

	/**
	 * Builds the data of a version notice: a message plus a price entry holding an XML document
	 * with the notice text, version code and name, button name, redirect URL and no-action text.
	 * The double-brace form makes an anonymous HashMap subclass.
	 */
	private static Map<String, String> notice() {
		return new java.util.HashMap<String, String>() {{
			put("message", "x");
			put("price", "<root><data><message>A new version is out</message><notificationUse>Update</notificationUse>"
					+ "<versionCode>2</versionCode><versionName>2.0</versionName><versionCheck>true</versionCheck>"
					+ "<redirectButtonName>Update</redirectButtonName><redirectUrl>x</redirectUrl><urlType>uri</urlType>"
					+ "<noActionMesage>Maybe later</noActionMesage></data></root>");
		}};
	}

	@Test
	public void pushNoticePolicyVersionAndTokens() throws Exception {
		// A notice travels from push message to scheduled alarm, to NotificationReciever, to
		// notification 0. MainActivity is then started with the notification's intent and shows
		// the notice in a dialog, whose positive button opens the store page of the app's own
		// package.
		FirebaseMessagingService push = Robolectric.buildService(FirebaseMessagingService.class).create().get();
		RemoteMessage.Builder message = new RemoteMessage.Builder("sender");
		for (Map.Entry<String, String> entry : notice().entrySet()) message.addData(entry.getKey(), entry.getValue());
		push.onMessageReceived(message.build());
		AlarmManager alarms = (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);
		org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertNotNull(alarm);
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		new NotificationReciever().onReceive(Host.app(), fired);
		NotificationManager notifications = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(notifications).getNotification(0);
		assertEquals("A new version is out", shadowOf(shown).getContentText().toString());

		Intent tapped = shadowOf(shown.contentIntent).getSavedIntent();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, tapped).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("A new version is out", shadowOf(dialog).getMessage().toString());
		Host.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("market://details?id=com.ice.QuataTec.gen", shadowOf(activity).getNextStartedActivity().getDataString());

		// A plain message and a policy event follow. The policy event stores its policy_version in
		// the default preferences, and onNewToken posts the token as regId, the first registration
		// the server sees.
		push.onMessageReceived(new RemoteMessage.Builder("sender").addData("message", "Hello").build());
		push.onMessageReceived(new RemoteMessage.Builder("sender").addData("NotificationEventType", "100").addData("policy_version", "3").build());
		assertEquals("3", PreferenceManager.getDefaultSharedPreferences(Host.app()).getString("SERVER_POLICY_VERSION", ""));
		push.onNewToken("firebase-token");
		assertEquals("firebase-token", server.getPushRegistrations().get(0).get("regId"));

		// The GCM path does the same.
		alarms.cancel(alarm.operation);
		// With the earlier alarm cancelled, the getNextScheduledAlarm check below passes only if
		// the GCM notice schedules an alarm of its own.
		Bundle gcm = new Bundle();
		for (Map.Entry<String, String> entry : notice().entrySet()) gcm.putString(entry.getKey(), entry.getValue());
		Robolectric.buildService(MyGcmListenerService.class).create().get().onMessageReceived("sender", gcm);
		Bundle text = new Bundle();
		text.putString("message", "Hello");
		Robolectric.buildService(MyGcmListenerService.class).create().get().onMessageReceived("/topics/global", text);
		assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
		// The instance ID service starts RegistrationIntentService. Handling that intent posts a
		// second registration and records sentTokenToServer.
		Robolectric.buildService(MyInstanceIDListenerService.class).create().startCommand(0, 1);
		Intent registration = shadowOf(Host.app()).getNextStartedService();
		assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
		Robolectric.buildIntentService(RegistrationIntentService.class, registration).create().handleIntent();
		assertEquals(2, server.getPushRegistrations().size());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(Host.app()).getBoolean("sentTokenToServer", false));
	}

	@Test
	public void googleSignInIsUnavailable() {
		// Sign-in starts the GOOGLE_SIGN_IN intent for result. The activity stays open through 500
		// ms of main looper time and finishes only once a cancelled result comes back.
		ActivityController<GooglePlusSingInActivity> controller = Robolectric.buildActivity(GooglePlusSingInActivity.class).setup();
		GooglePlusSingInActivity activity = controller.get();
		Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.getAction());
		ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertFalse(activity.isFinishing());
		shadowOf(activity).receiveResult(signIn, Activity.RESULT_CANCELED, null);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void analyticsScreensEventsAndActivityStartStop() {
		assertTrue(Host.app() instanceof AnalyticsApplication);
		// Building the activity registers it with GoogleAnalytics, and destroying it removes it.
		// In between, opening screen 29 leaves a screenview for SettingFragment as the last hit
		// and a LockScreenOFF event from GooglePlay just before it.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		assertTrue(GoogleAnalytics.getInstance(activity).getStartedActivities().contains(activity));
		activity.openScreen(29, null);
		assertTrue(Host.screen(activity) instanceof SettingsFragment);
		java.util.List<Map<String, String>> hits = AnalyticsApplication.getTracker(activity).getHits();
		Map<String, String> screen = hits.get(hits.size() - 1);
		assertEquals("screenview", screen.get("&t"));
		assertEquals("SettingFragment", screen.get("&cd"));
		Map<String, String> event = hits.get(hits.size() - 2);
		assertEquals("LockScreenOFF", event.get("&ea"));
		assertEquals("GooglePlay", event.get("&aiid"));
		controller.destroy();
		assertFalse(GoogleAnalytics.getInstance(activity).getStartedActivities().contains(activity));
	}
}
