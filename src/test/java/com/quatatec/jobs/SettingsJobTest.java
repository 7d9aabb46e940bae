/*
 * Drives MainActivity's settings screen and its More Apps, Report Bug and Tell Friends screens
 * through Robolectric, checking views, stored preferences, toasts and started intents. Each test
 * begins with Host.reset() and a StandIn server of its own, and network access is switched back on
 * after it. Screens are reached with the settings helper, with openScreen or by clicking views,
 * and the toolbar's home button is reached through pressHome. Each assertion about which fragment
 * is showing therefore depends on the clicks made before it in the same test.
 */
package com.quatatec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.fragments.MoreAppsFragment;
import com.app.fragments.ReportBugFragment;
import com.app.fragments.TellFriendsFragment;
import com.ice.QuataTec.gen.R;
import com.quatatec.Host;
import com.quatatec.StandIn;
import com.quatatec.fragments.SettingsFragment;
import com.quatatec.fragments.TermsFragment;
import com.quatatec.fragments.UserGuideFragment;
import com.quatatec.main.MainActivity;
import com.quatatec.model.AboutMe;
import com.quatatec.database.AboutMeDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * RobolectricTestRunner supplies the Android framework classes and the shadows behind shadowOf,
 * ShadowToast and ShadowAlertDialog.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

	/**
	 * Started in setUp and stopped in tearDown, so no two tests share one server.
	 */
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		Host.reset();
		server = StandIn.start();
	}

	@After
	public void tearDown() {
		server.stop();
		// @After runs even when a test fails, so a test that called Host.setOnline(false) cannot
		// leave the next test offline.
		Host.setOnline(true);
	}

	/**
	 * The cast throws ClassCastException unless screen 29 leaves a SettingsFragment showing, so
	 * callers know the settings screen is up. Calling it again reopens the screen, which the
	 * signed-in check relies on to read newly stored preferences.
	 */
	private static SettingsFragment settings(MainActivity activity) {
		activity.openScreen(29, null);
		return (SettingsFragment) Host.screen(activity);
	}

	/**
	 * The home button is found by type rather than by id: every ImageButton child of the toolbar
	 * is clicked, which is only the home button while the toolbar shows no other image button.
	 */
	private static void pressHome(MainActivity activity) {
		androidx.appcompat.widget.Toolbar toolbar = activity.findViewById(R.id.toolbar);
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) Host.click(toolbar.getChildAt(i));
		}
	}

	@Test
	public void settingsSignOutRowsAndLinks() throws Exception {
		MainActivity activity = Host.startMain();
		settings(activity);
		// Signed out, the screen shows the sign-in button and hides the sign-out and lock-screen
		// rows.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.uLoginBtn).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.uLogOut).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.uLockScreenLayout).getVisibility());
		// The version line is the currentVersion text, a space and the version name, here 1.0.
		assertEquals(activity.getString(R.string.currentVersion) + " 1.0", ((TextView) activity.findViewById(R.id.uCurrentVersion)).getText().toString());

		// Mode 0 is Context.MODE_PRIVATE; the session keys below go into the same "pref" file that
		// the sign-out assertions read back.
		SharedPreferences prefs = activity.getSharedPreferences("pref", 0);
		// Storing a token, user name, sharing id and an Active status, plus an AboutMe row, and
		// then reopening settings makes the screen render its signed-in state, where the
		// lock-screen row is visible.
		prefs.edit().putString("access_token", "t").putString("UserName", "ann@mail.example").putString("Sharingid", "7")
				.putString("SessionStatus", "Active").apply();
		new AboutMeDao(activity).insert(new AboutMe());
		settings(activity);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.uLockScreenLayout).getVisibility());
		Host.click(activity, R.id.uLogOut);
		// The latest alert dialog is the sign-out confirmation; its positive button must empty all
		// four session keys and bring the sign-in button back.
		Host.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("", prefs.getString("access_token", ""));
		assertEquals("", prefs.getString("UserName", ""));
		assertEquals("", prefs.getString("Sharingid", ""));
		assertEquals("", prefs.getString("SessionStatus", ""));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.uLoginBtn).getVisibility());

		Host.click(activity, R.id.uCheckUpdateLayout);
		// Online, the check-for-update row starts a market details intent for the app's own
		// package.
		assertEquals("market://details?id=com.ice.QuataTec.gen", shadowOf(activity).getNextStartedActivity().getDataString());
		// Offline, the same row shows the no-connection toast instead of starting an activity.
		Host.setOnline(false);
		Host.click(activity, R.id.uCheckUpdateLayout);
		assertEquals(activity.getString(R.string.noInternetConnection), ShadowToast.getTextOfLatestToast());
		Host.setOnline(true);

		Host.click(activity, R.id.uPrivacyPolicy);
		assertTrue(Host.screen(activity) instanceof TermsFragment);
		// Home from Terms returns to settings, and so does home from Tell Friends further down.
		pressHome(activity);
		assertTrue(Host.screen(activity) instanceof SettingsFragment);
		Host.click(activity, R.id.uShareWithFrds);
		TellFriendsFragment tell = (TellFriendsFragment) Host.screen(activity);
		// Tell Friends is handed the tellFriendMsg string as the text to share.
		assertEquals(activity.getString(R.string.tellFriendMsg), tell.shareText);
		pressHome(activity);
		assertTrue(Host.screen(activity) instanceof SettingsFragment);

		Host.click(activity, R.id.uReportBug);
		ReportBugFragment report = (ReportBugFragment) Host.screen(activity);
		assertEquals("feedback@mail.example", report.email);
		// The bug report subject is the reportBug string followed by the same version name shown
		// on the version line.
		assertEquals(activity.getString(R.string.reportBug) + " 1.0", report.subject);

		// Screen 6 opens the user guide directly, and the guide's own back icon rather than the
		// toolbar returns to settings.
		activity.openScreen(6, null);
		assertTrue(Host.screen(activity) instanceof UserGuideFragment);
		Host.click(activity, R.id.uBackIcon);
		assertTrue(Host.screen(activity) instanceof SettingsFragment);
	}

	@Test
	public void moreAppsReportBugAndTellFriends() throws Exception {
		MainActivity activity = Host.startMain();
		// More Apps is opened from a view on the home screen, and its list is filled
		// asynchronously, hence the wait for an adapter.
		Host.click(activity.findViewById(R.id.uMoreApps));
		MoreAppsFragment more = (MoreAppsFragment) Host.screen(activity);
		ListView apps = activity.findViewById(R.id.uAppListInfo);
		StandIn.waitFor(() -> apps.getAdapter() != null);
		// The list holds two apps. Row 1 is built straight from the adapter, and its icon also
		// loads asynchronously before the row is clicked.
		assertEquals(2, apps.getAdapter().getCount());
		View row = apps.getAdapter().getView(1, null, apps);
		assertEquals("First Aid Guide", ((TextView) row.findViewById(R.id.uAppTitle)).getText().toString());
		StandIn.waitFor(() -> ((ImageView) row.findViewById(R.id.uAppIcon)).getDrawable() != null);
		Host.click(row.findViewById(R.id.uParentLayout));
		// With Robolectric's activity checking off, the app's own scheme link is started even
		// though no activity handles it.
		assertEquals("firstaid://open", shadowOf(activity).getNextStartedActivity().getDataString());
		Host.installAppFor(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://play.google.com/store/apps/details?id=example.firstaid")));
		// checkActivities(true) makes startActivity throw ActivityNotFoundException for an intent
		// that no activity resolves. The scheme link now fails and the same row opens the store
		// page instead, which installAppFor made resolvable. Checking is switched off again so
		// that later unresolvable intents do not throw.
		shadowOf(Host.app()).checkActivities(true);
		Host.click(row.findViewById(R.id.uParentLayout));
		assertEquals("https://play.google.com/store/apps/details?id=example.firstaid", shadowOf(activity).getNextStartedActivity().getDataString());
		shadowOf(Host.app()).checkActivities(false);

		Host.setOnline(false);
		// After moving to another home item and back while offline, More Apps shows the
		// no-connection toast instead of loading.
		Host.click(activity.findViewById(R.id.uCallHelp));
		Host.click(activity.findViewById(R.id.uMoreApps));
		assertEquals(activity.getString(R.string.noInternetConnection), ShadowToast.getTextOfLatestToast());

		// Report bug: the e-mail when online, the message offline.
		settings(activity);
		Host.click(activity, R.id.uReportBug);
		// Offline, the report button only shows a toast. Online, it starts a chooser whose
		// EXTRA_INTENT carries the e-mail, with the feedback address as its first recipient.
		Host.click(activity, R.id.uReportBtn);
		assertEquals(activity.getString(R.string.noInternetConnection), ShadowToast.getTextOfLatestToast());
		Host.setOnline(true);
		Host.click(activity, R.id.uReportBtn);
		Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("feedback@mail.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		// Tell friends: Facebook and WhatsApp when installed, "More" through the chooser.
		settings(activity);
		Host.click(activity, R.id.uShareWithFrds);
		Host.click(activity, R.id.uFacebookTxt);
		// Nothing resolves the Facebook share here, so that row shows the appNotExist toast.
		assertEquals(activity.getString(R.string.appNotExist), ShadowToast.getTextOfLatestToast());
		Intent whatsapp = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.whatsapp");
		// Once an activity resolves the WhatsApp send intent, the row starts that intent directly,
		// with the package set and the tellFriendMsg text in EXTRA_TEXT.
		Host.installAppFor(whatsapp);
		Host.click(activity, R.id.uWhatsappTxt);
		Intent shared = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.whatsapp", shared.getPackage());
		assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getString(R.string.tellFriendMsg)));
		Host.click(activity, R.id.uMoreTxt);
		// More wraps the share in a chooser, so the text is read from the wrapped intent.
		Intent more2 = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertNotNull(more2.getStringExtra(Intent.EXTRA_TEXT));
	}
}
