/*
 * Checks that MainActivity's openScreen puts the right fragment into fragment_container for each
 * numeric screen code and records that code in AppState.currentScreen. Before any activity is
 * built, setUp starts a StandInServer, grants both location permissions and gives one GPS fix to
 * the Robolectric LocationManager shadow and to AppState.lastLocation; tearDown stops the server.
 * After each openScreen call the main looper is idled, so pending fragment work runs before the
 * container is read.
 */
package com.quatatec.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.app.fragments.MoreAppsFragment;
import com.app.fragments.ReportBugFragment;
import com.app.fragments.TellFriendsFragment;
import com.app.network.ExtraKeys;
import com.ice.QuataTec.gen.R;
import com.quatatec.StandIn;
import com.quatatec.fragments.*;
import com.quatatec.utils.AppConstants;
import com.quatatec.utils.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		// Started before anything else in the test and stopped in tearDown, so each test method
		// gets its own server.
		server = StandIn.start();
		Application app = RuntimeEnvironment.getApplication();
		// Granted on the Robolectric application shadow, so permission checks made by code under
		// test report both location permissions as held.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(40.7128);
		fix.setLongitude(-74.006);
		// Stamped with the current time, so the fix's age is near zero whenever it is read during
		// the test.
		fix.setTime(System.currentTimeMillis());
		// The same fix goes to the shadowed LocationManager here and straight into
		// AppState.lastLocation on the next line, so code reading either source sees the same
		// coordinates.
		shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(fix);
		AppState.lastLocation = fix;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void eachScreenCodeOpensItsScreen() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Bundle apps = new Bundle();
		apps.putString(ExtraKeys.APP_LIST_URL_KEY, AppConstants.moreAppsUrl);
		// Each row is {screen code, fragment class expected in the container, arguments Bundle}.
		// Codes 16 and 36 both expect EmergencyContactsFragment. MoreAppsFragment gets the
		// more-apps URL under ExtraKeys.APP_LIST_URL_KEY, ReportBug and TellFriends get empty
		// Bundles, and every other row passes null.
		Object[][] screens = {
				{34, MainFragment.class, null}, {4, MoreAppsFragment.class, apps}, {43, FaqFragment.class, null},
				{6, UserGuideFragment.class, null}, {44, TermsFragment.class, null}, {11, SafetyTipsFragment.class, null},
				{16, EmergencyContactsFragment.class, null}, {36, EmergencyContactsFragment.class, null},
				{37, ForgotPasswordFragment.class, null}, {23, SignUpFragment.class, null}, {24, LoginFragment.class, null},
				{9, SelfDefenseFragment.class, null}, {17, ShareLocationFragment.class, null},
				{35, EmergencySoundFragment.class, null}, {29, SettingsFragment.class, null}, {12, NearestPoliceFragment.class, null},
				{13, NearestHospitalFragment.class, null}, {40, ResetPasswordFragment.class, null},
				{41, ReportBugFragment.class, new Bundle()}, {42, TellFriendsFragment.class, new Bundle()},
				{19, AboutMeFragment.class, null}, {22, AboutMeEditFragment.class, null}};
		for (Object[] screen : screens) {
			activity.openScreen((Integer) screen[0], (Bundle) screen[2]);
			// Runs posted main-thread work, including any fragment transaction openScreen
			// scheduled; without it the previous row's fragment could still be found.
			ShadowLooper.idleMainLooper();
			Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			// The message carries the code, so a failure names the row that broke.
			assertEquals("screen " + screen[0], screen[1], shown.getClass());
			assertEquals((int) (Integer) screen[0], AppState.currentScreen);
		}
		// Code 38 is not in the table because its screen is a PhotoPickerDialogFragment found by
		// the empty tag, not a fragment in fragment_container.
		activity.openScreen(38, null);
		ShadowLooper.idleMainLooper();
		assertEquals(PhotoPickerDialogFragment.class, activity.getSupportFragmentManager().findFragmentByTag("").getClass());
	}
}
