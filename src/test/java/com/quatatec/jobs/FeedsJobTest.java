/*
 * Checks the paged safety tips and self defence feeds, the FAQ video rows and the emergency sounds
 * screen against a StandInServer that is started before each test and stopped after it. Each feed
 * first loads 30 rows. pagingResumes then shows that going offline and a failed request both leave
 * the next page still to load, and that a later scroll brings the count to 32. cacheIsContinued
 * reopens the feed offline and checks the stored rows and the next online scroll. tearDown sets
 * Host.setOnline back to true so a test that ends offline does not affect the next one.
 */
package com.quatatec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ice.QuataTec.gen.R;
import com.quatatec.Host;
import com.quatatec.StandIn;
import com.quatatec.fragments.EmergencySoundFragment;
import com.quatatec.fragments.FaqFragment;
import com.quatatec.fragments.SafetyTipsFragment;
import com.quatatec.fragments.SelfDefenseFragment;
import com.quatatec.main.FullScreenImageActivity;
import com.quatatec.main.MainActivity;
import com.quatatec.utils.AppConstants;
import com.quatatec.utils.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FeedsJobTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		Host.reset();
		server = StandIn.start();
	}

	@After
	public void tearDown() {
		server.stop();
		Host.setOnline(true);
	}

	/**
	 * Reports the last four rows as visible, which is the end of the list: with 30 rows the call
	 * is onScroll(list, 26, 4, 30), and 26 + 4 equals 30.
	 */
	private static void scrollToEnd(ListView list) {
		AbsListView.OnScrollListener listener = shadowOf(list).getOnScrollListener();
		int count = list.getAdapter().getCount();
		listener.onScroll(list, count - 4, 4, count);
	}

	/** Offline, then a failed request: each time, the next scroll to the end asks for page 1 again. */
	private static void pagingResumes(MainActivity activity, ListView list) throws Exception {
		Host.setOnline(false);
		scrollToEnd(list);
		assertEquals(activity.getString(R.string.noInternetConnection), ShadowToast.getTextOfLatestToast());
		Host.setOnline(true);
		String api = AppConstants.apiRootUrl;
		// The API root is swapped so this request fails, and it is restored before the last
		// scroll. The dialog shown for the request is captured so the wait ends only once that
		// request has finished.
		AppConstants.apiRootUrl = "http://127.0.0.1:1/api/";
		scrollToEnd(list);
		android.app.Dialog failing = ShadowDialog.getLatestDialog();
		StandIn.waitFor(() -> !failing.isShowing());
		AppConstants.apiRootUrl = api;
		scrollToEnd(list);
		// Reaching 32 rows means the next page loaded on this third try, after the offline and
		// failed attempts.
		StandIn.waitFor(() -> list.getAdapter().getCount() == 32);
	}

	/** Online again after an offline start, the next scroll asks for the page after the cached ones. */
	private static void cacheIsContinued(ListView cached) throws Exception {
		// Offline, the reopened screen shows the 32 rows it stored. Going online, the scroll makes
		// a request, and the count still reading 32 after that request finishes shows that no rows
		// were added.
		assertEquals(32, cached.getAdapter().getCount());
		Host.setOnline(true);
		scrollToEnd(cached);
		android.app.Dialog next = ShadowDialog.getLatestDialog();
		StandIn.waitFor(() -> !next.isShowing());
		assertEquals(32, cached.getAdapter().getCount());
	}

	/**
	 * Registers the YouTube package with the shadow package manager, so the app's check for the
	 * YouTube app now finds it.
	 */
	private static void installYouTube() {
		PackageInfo youtube = new PackageInfo();
		youtube.packageName = "com.google.android.youtube";
		shadowOf(Host.app().getPackageManager()).installPackage(youtube);
	}

	@Test
	public void healthTipsPageByPageShareFullImageAndOfflineCache() throws Exception {
		MainActivity activity = Host.startMain();
		Host.click(activity.findViewById(R.id.uSafetyTips));
		assertTrue(Host.screen(activity) instanceof SafetyTipsFragment);
		ListView tips = activity.findViewById(R.id.uSafetyTipsList);
		StandIn.waitFor(() -> tips.getAdapter() != null && tips.getAdapter().getCount() == 30);
		pagingResumes(activity, tips);

		View first = tips.getAdapter().getView(0, null, tips);
		assertEquals("Tip 1", ((TextView) first.findViewById(R.id.uTitleText)).getText().toString());
		// The image area is 600/800 of the screen width: with a width of 480 the height is 480 *
		// 600 / 800 = 360.
		assertEquals(AppState.screenWidth * 600 / 800, first.findViewById(R.id.uLoadingView).getLayoutParams().height);
		Host.click(first.findViewById(R.id.uShareIcon));
		Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith("Tip 1\nDrink water through the day.\n"));
		Host.click(first.findViewById(R.id.uFullImageView));
		Intent full = shadowOf(activity).getNextStartedActivity();
		assertEquals(FullScreenImageActivity.class.getName(), full.getComponent().getClassName());
		assertEquals(server.getUrl() + "/images/tip.png", full.getStringExtra("ImagePath"));
		// Row 1 hides the full image button that row 0 shows.
		assertEquals(View.GONE, tips.getAdapter().getView(1, null, tips).findViewById(R.id.uFullImageView).getVisibility());

		Host.setOnline(false);
		activity.openScreen(11, null);
		Host.screen(activity);
		cacheIsContinued(activity.findViewById(R.id.uSafetyTipsList));
	}

	@Test
	public void selfDefenceVideosYouTubeAndOfflineCache() throws Exception {
		MainActivity activity = Host.startMain();
		Host.click(activity.findViewById(R.id.uLearnSelfDefence));
		assertTrue(Host.screen(activity) instanceof SelfDefenseFragment);
		ListView posts = activity.findViewById(R.id.uVideoList);
		StandIn.waitFor(() -> posts.getAdapter() != null && posts.getAdapter().getCount() == 30);
		pagingResumes(activity, posts);

		// Rows are requested with views taken from other rows. The video row at index 2 must show
		// its image both when it reuses the image row's view and when it reuses the text row's
		// view, whose image is GONE.
		View image = posts.getAdapter().getView(0, null, posts);
		assertEquals(AppState.screenWidth * 600 / 800, image.findViewById(R.id.uLoadingView).getLayoutParams().height);
		View video = posts.getAdapter().getView(2, image, posts);
		assertEquals(View.VISIBLE, video.findViewById(R.id.uUrlImageView).getVisibility());
		View text = posts.getAdapter().getView(1, null, posts);
		assertEquals(View.GONE, text.findViewById(R.id.uUrlImageView).getVisibility());
		video = posts.getAdapter().getView(2, text, posts);
		assertEquals(View.VISIBLE, video.findViewById(R.id.uUrlImageView).getVisibility());

		// Without the YouTube package, the tap only shows the installYouTubeApp toast. Once the
		// package is installed, the same tap starts a player with video_id vid003.
		Host.click(video.findViewById(R.id.uPlayImageLayout));
		assertEquals(activity.getString(R.string.installYouTubeApp), ShadowToast.getTextOfLatestToast());
		installYouTube();
		Host.click(video.findViewById(R.id.uPlayImageLayout));
		Intent player = shadowOf(activity).getNextStartedActivity();
		assertEquals("vid003", player.getStringExtra("video_id"));
		Host.click(video.findViewById(R.id.uShareIcon));
		Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("https://www.youtube.com/watch?v=vid003"));

		Host.setOnline(false);
		activity.openScreen(9, null);
		Host.screen(activity);
		cacheIsContinued(activity.findViewById(R.id.uVideoList));
	}

	@Test
	public void faqRowsOpenTheirVideos() {
		MainActivity activity = Host.startMain();
		Host.click(activity.findViewById(R.id.uFaq));
		assertTrue(Host.screen(activity) instanceof FaqFragment);
		Host.click(activity, R.id.text_view_hospital);
		assertEquals(activity.getString(R.string.installYouTubeApp), ShadowToast.getTextOfLatestToast());
		installYouTube();
		// rows and videos are paired by index: with YouTube installed, each tap must start an
		// activity with the matching video_id.
		int[] rows = {R.id.text_view_watch_toturial, R.id.text_view_follow_helpful, R.id.text_view_info_lockscreen,
				R.id.text_view_emergency_call, R.id.text_view_hospital, R.id.text_view_police_station};
		String[] videos = {"KUrCdALpuX4", "RxpwKHcHvW4", "2IYpCZAfovs", "GqVQQF_lalQ", "5Qz3y689Tvg", "rEM3uF_mM7Q"};
		for (int i = 0; i < rows.length; i++) {
			Host.click(activity, rows[i]);
			assertEquals(videos[i], shadowOf(activity).getNextStartedActivity().getStringExtra("video_id"));
		}
	}

	/**
	 * Reads the fragment's private player field. It is read again after each tap because a new
	 * player replaces the old one, as the siren's END state shows.
	 */
	private static MediaPlayer player(EmergencySoundFragment screen) throws Exception {
		java.lang.reflect.Field field = EmergencySoundFragment.class.getDeclaredField("player");
		field.setAccessible(true);
		return (MediaPlayer) field.get(screen);
	}

	private static boolean playing(MediaPlayer player) {
		return shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED;
	}

	private static String label(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void emergencySoundsPlayOneAtATimeAndStopWhenLeaving() throws Exception {
		// Each data source is described as 1000 ms long with no preparation delay, so the shadow
		// players can prepare and start right away.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		MainActivity activity = Host.startMain();
		Host.click(activity.findViewById(R.id.uEmergencySound));
		EmergencySoundFragment screen = (EmergencySoundFragment) Host.screen(activity);
		String stop = activity.getString(R.string.stop);

		Host.click(activity, R.id.uPoliceSiern_Layout);
		MediaPlayer siren = player(screen);
		assertTrue(playing(siren));
		assertTrue(siren.isLooping());
		assertEquals(stop, label(activity, R.id.uPoliceSerianTextView));
		assertEquals(android.graphics.Color.WHITE, ((TextView) activity.findViewById(R.id.uPoliceSerianTextView)).getCurrentTextColor());

		// Starting another sound releases the siren's player (state END) and clears the other
		// labels, leaving the stop text only on the sound that is playing.
		Host.click(activity, R.id.uFemaleSoundLayout);
		assertFalse(playing(siren));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(siren).getState());
		assertTrue(playing(player(screen)));
		assertEquals(stop, label(activity, R.id.uFemaleSoundTextview));
		assertEquals("", label(activity, R.id.uMaleSoundTextView));
		assertEquals("", label(activity, R.id.uPoliceSerianTextView));

		Host.click(activity, R.id.uMaleHelpSoundLayout);
		assertEquals(stop, label(activity, R.id.uMaleSoundTextView));
		assertEquals("", label(activity, R.id.uFemaleSoundTextview));
		// A second tap on the sound that is playing stops it and clears its label.
		Host.click(activity, R.id.uMaleHelpSoundLayout);
		assertFalse(playing(player(screen)));
		assertEquals("", label(activity, R.id.uMaleSoundTextView));

		Host.click(activity, R.id.uFemaleSoundLayout);
		MediaPlayer female = player(screen);
		// Leaving the screen with Back stops the sound that was playing.
		activity.onBackPressed();
		Host.screen(activity);
		assertFalse(playing(female));

		// A MainActivity made again, as on rotation, opens home though the counter still reads 35.
		activity.openScreen(35, null);
		Host.screen(activity);
		assertTrue(Host.screen(org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get()) instanceof com.quatatec.fragments.MainFragment);
	}
}
