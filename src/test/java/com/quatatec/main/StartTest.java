/*
 * Builds MainActivity through its full Robolectric lifecycle and checks that MainFragment fills
 * the container and that six home tiles are visible.
 */
package com.quatatec.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.ice.QuataTec.gen.R;
import com.quatatec.fragments.MainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void mainActivityShowsTheHomeTiles() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		// Runs posted work, so the first fragment transaction has been committed before the
		// container is read.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		Fragment current = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		assertTrue(current instanceof MainFragment);
		// A tile missing from the layout would make findViewById return null and this line throw,
		// so the check covers presence as well as visibility.
		for (int id : new int[]{R.id.uEmergencyCall, R.id.uAboutMe, R.id.uShareLocation, R.id.uTrackMe, R.id.uNearHospital, R.id.uNearPoliceStation}) {
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		}
	}
}
