/*
 * Exercises picture selection for the profile edit screen, switching the lock screen information
 * on and off, the lock screen itself, and pinch zoom on the full screen image. The camera and
 * gallery test answers permission requests and activity results by hand through grantAndAnswer and
 * the shadow activity. It then reads the edit fragment's private fields with get. The lock screen
 * test seeds a profile and a doctor contact through the DAOs and follows the setting to
 * LockScreenService. From there a screen-off broadcast leads to LockScreenAppActivity and the
 * AboutMe activity it opens.
 */
package com.quatatec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ice.QuataTec.gen.R;
import com.quatatec.Host;
import com.quatatec.PhoneGallery;
import com.quatatec.database.AboutMeDao;
import com.quatatec.database.ContactDao;
import com.quatatec.fragments.AboutMeEditFragment;
import com.quatatec.fragments.PhotoPickerDialogFragment;
import com.quatatec.main.AboutMe;
import com.quatatec.main.LockScreenAppActivity;
import com.quatatec.main.MainActivity;
import com.quatatec.model.Contact;
import com.quatatec.services.DeviceBootReceiver;
import com.quatatec.utils.LockScreenService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PhotoAndLockScreenJobTest {

	@Before
	public void setUp() {
		Host.reset();
	}

	/**
	 * Tapping the user image shows the picker dialog fragment, which is looked up by the tag the
	 * screen adds it with. The result is null if the tap added no such fragment.
	 */
	private static PhotoPickerDialogFragment openPicker(MainActivity activity) {
		Host.click(activity, R.id.uUserImage);
		return (PhotoPickerDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("");
	}

	/**
	 * Confirms the explanation dialog, checks the request code the activity asked with, grants the
	 * permissions through Host and reports the result. A new int array is all zeros, which is
	 * PERMISSION_GRANTED for every entry. The 500 ms idle lets delayed work after the grant run.
	 */
	private static void grantAndAnswer(MainActivity activity, int requestCode, String... permissions) {
		Host.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(requestCode, shadowOf(activity).getLastRequestedPermission().requestCode);
		Host.grant(permissions);
		int[] granted = new int[permissions.length];
		activity.onRequestPermissionsResult(requestCode, permissions, granted);
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
	}

	@Test
	public void cameraAndGalleryHandThePictureBackToTheProfile() throws Exception {
		MainActivity activity = Host.startMain();
		activity.openScreen(22, null);
		AboutMeEditFragment edit = (AboutMeEditFragment) Host.screen(activity);

		// A handler for ACTION_IMAGE_CAPTURE is installed so the camera intent resolves. After
		// request 45 is granted, the capture intent carries an EXTRA_OUTPUT Uri. An OK result
		// makes the screen keep a path under ICE/Camera/JPEG_ and set photoChanged to the string
		// True.
		Host.installAppFor(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
		PhotoPickerDialogFragment picker = openPicker(activity);
		Host.click(picker.getDialog().findViewById(R.id.uCameraImgView));
		grantAndAnswer(activity, 45, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		assertNotNull(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent());
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertTrue(((String) get(edit, "photoPath")).contains("ICE/Camera/JPEG_"));
		assertEquals("True", get(edit, "photoChanged"));

		// An empty file is registered with PhoneGallery so the picked Uri resolves to its path.
		// The gallery pick goes out wrapped in a chooser, and the answer must set photoPath to
		// that file and close the picker dialog.
		File picture = new File(activity.getCacheDir(), "gallery.jpg");
		new FileOutputStream(picture).close();
		android.net.Uri picked = PhoneGallery.install(picture.getPath());
		Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*");
		Host.installAppFor(pick);
		picker = openPicker(activity);
		Host.click(picker.getDialog().findViewById(R.id.uGallaryImgView));
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertEquals(picture.getPath(), get(edit, "photoPath"));
		assertFalse(picker.getShowsDialog() && picker.getDialog() != null && picker.getDialog().isShowing());

		// With no room for the picture (a file stands where its folder goes) the camera is not opened.
		File folder = new File(android.os.Environment.getExternalStorageDirectory(), "ICE/Camera");
		// The folder exists from the camera step, so listFiles is not null here. Putting a plain
		// file in its place means no picture file can be made there. Started activities are
		// drained first, so the final assertNull sees only this attempt.
		for (File taken : folder.listFiles()) taken.delete();
		folder.delete();
		new FileOutputStream(folder).close();
		while (shadowOf(activity).getNextStartedActivityForResult() != null) ;
		picker = openPicker(activity);
		Host.click(picker.getDialog().findViewById(R.id.uCameraImgView));
		assertEquals(activity.getString(R.string.please_try_again), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	/**
	 * Reads a private field declared on the object's own class. Fields of superclasses are not
	 * found, and getDeclaredField then throws NoSuchFieldException.
	 */
	private static Object get(Object object, String field) throws Exception {
		java.lang.reflect.Field f = object.getClass().getDeclaredField(field);
		f.setAccessible(true);
		return f.get(object);
	}

	@Test
	public void lockScreenInfoIsSwitchedOnShownWhenTheScreenGoesOffAndUnlockedByDrag() throws Exception {
		// Seeds the profile and one doctor contact in the DoctorContacts group; AboutMe shows both
		// later.
		com.quatatec.model.AboutMe me = new com.quatatec.model.AboutMe();
		me.setName("Ann Lee");
		me.setBloodGroup("O+");
		me.setDiabetic("No");
		new AboutMeDao(Host.app()).insert(me);
		Contact doctor = new Contact();
		doctor.setName("Dr Ray");
		doctor.setPhone("555-0101");
		doctor.setGroupName("DoctorContacts");
		doctor.setStatus("1");
		new ContactDao(Host.app()).insert(doctor);

		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = main.get();
		activity.openScreen(22, null);
		Host.screen(activity);
		// The button on screen 22 stores true and starts LockScreenService, and the same button on
		// screen 19 stores false. The status text in Settings stores True with a capital, so the
		// stored value differs in case between these paths.
		Host.click(activity, R.id.uLockScreenBtn);
		assertEquals("true", activity.getSharedPreferences("pref", 0).getString("LockScreenShow", ""));
		assertEquals(LockScreenService.class.getName(), shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());

		activity.openScreen(19, null);
		Host.screen(activity);
		Host.click(activity, R.id.uLockScreenBtn);
		assertEquals("false", activity.getSharedPreferences("pref", 0).getString("LockScreenShow", ""));
		activity.openScreen(29, null);
		Host.screen(activity);
		Host.click(activity, R.id.uLockScreenStatusText);
		assertEquals("True", activity.getSharedPreferences("pref", 0).getString("LockScreenShow", ""));

		// On exit and on boot the service is started while the setting is on.
		shadowOf(Host.app()).clearStartedServices();
		main.destroy();
		assertEquals(LockScreenService.class.getName(), shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
		new DeviceBootReceiver().onReceive(Host.app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(LockScreenService.class.getName(), shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());

		// The service puts the lock screen up when the screen turns off.
		Robolectric.buildService(LockScreenService.class).create();
		// The created service hears this screen-off broadcast and answers it by starting
		// LockScreenAppActivity.
		Host.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		ShadowLooper.idleMainLooper();
		Intent shown = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(LockScreenAppActivity.class.getName(), shown.getComponent().getClassName());

		LockScreenAppActivity lock = Robolectric.buildActivity(LockScreenAppActivity.class, shown).setup().get();
		// The time must read as two digits, a colon and two digits, for example 07:45.
		assertTrue(((TextView) lock.findViewById(R.id.uTextViewTime)).getText().toString().matches("\\d\\d:\\d\\d"));
		assertTrue(((TextView) lock.findViewById(R.id.uDateTextView)).getText().length() > 0);
		// The emergency bar opens AboutMe, which shows the seeded name and the single doctor
		// contact.
		Host.click(lock, R.id.uLinerEmergencyBar);
		Intent profile = shadowOf(lock).getNextStartedActivity();
		assertEquals(AboutMe.class.getName(), profile.getComponent().getClassName());
		AboutMe about = Robolectric.buildActivity(AboutMe.class, profile).setup().get();
		assertEquals("Ann Lee", ((TextView) about.findViewById(R.id.uName)).getText().toString());
		assertEquals(1, ((android.widget.ListView) about.findViewById(R.id.uListViewDoctor)).getAdapter().getCount());
		// Allergies as the only medical entry are still shown.
		me = new AboutMeDao(Host.app()).getAll().get(0);
		me.setDiabetic("");
		me.setAllergies("Peanuts");
		new AboutMeDao(Host.app()).update(me);
		AboutMe allergic = Robolectric.buildActivity(AboutMe.class, profile).setup().get();
		assertTrue(allergic.findViewById(R.id.uAllergiesTextView).isShown());

		// A DOWN on the droid alone does not unlock. Moving it to 5 px inside the home view's
		// on-screen position finishes the lock activity.
		View droid = lock.findViewById(R.id.droid);
		int[] home = new int[2];
		lock.findViewById(R.id.home).getLocationOnScreen(home);
		long now = SystemClock.uptimeMillis();
		droid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertFalse(lock.isFinishing());
		droid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, home[0] + 5, home[1] + 5, 0));
		assertTrue(lock.isFinishing());
	}

	/**
	 * Builds a two-finger event with pointer ids 0 and 1 at y 500, placed at 500 - spread and 500
	 * + spread, so the fingers are 2 * spread apart. Spread 100 puts them at 400 and 600, 200
	 * apart.
	 */
	private static MotionEvent pinch(long time, int action, float spread) {
		MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		properties[1].id = 1;
		MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		coords[0].x = 500 - spread;
		coords[0].y = 500;
		coords[1].x = 500 + spread;
		coords[1].y = 500;
		return MotionEvent.obtain(time, time, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void fullScreenImageZoomsBetweenOneAndFourTimesAndShowsTheGuideOnce() throws Exception {
		File image = new File(Host.app().getCacheDir(), "tip.png");
		java.nio.file.Files.copy(new File("stubs/standin/data/tip.png").toPath(), image.toPath());
		Intent intent = new Intent(Host.app(), com.quatatec.main.FullScreenImageActivity.class).putExtra("ImagePath", image.getPath());
		com.quatatec.main.FullScreenImageActivity activity = Robolectric.buildActivity(com.quatatec.main.FullScreenImageActivity.class, intent).setup().get();
		com.quatatec.utils.ZoomImageView zoom = activity.findViewById(R.id.uZoomImage);
		com.quatatec.StandIn.waitFor(() -> zoom.getDrawable() != null);

		// The guide dialog shows on the first open, and Got it stores ZoomGuide as true; that is
		// why the second open below shows no dialog.
		android.app.Dialog guide = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(guide.isShowing());
		Host.click(guide.findViewById(R.id.uGotIt));
		assertTrue(activity.getSharedPreferences("pref", 0).getBoolean("ZoomGuide", false));

		// Laid out at 1000 by 1000, so the pinch centre at 500, 500 sits in the middle. The start
		// matrix gives the scale that the ratios below are measured against.
		zoom.layout(0, 0, 1000, 1000);
		float[] start = new float[9];
		zoom.getImageMatrix().getValues(start);
		long t = SystemClock.uptimeMillis();
		zoom.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 500, 0));
		// The second finger comes down with pointer index 1 shifted into the action; the fingers
		// start 200 apart.
		zoom.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100));
		// Spread runs from 120 to 1000 in 23 steps, asking for up to ten times the start distance,
		// yet the scale must stop at 4.
		for (int spread = 120; spread <= 1000; spread += 40) zoom.dispatchTouchEvent(pinch(t += 20, MotionEvent.ACTION_MOVE, spread));
		float[] zoomed = new float[9];
		zoom.getImageMatrix().getValues(zoomed);
		assertEquals(4f, zoomed[android.graphics.Matrix.MSCALE_X] / start[android.graphics.Matrix.MSCALE_X], 0.01f);
		// Spread falls back to 40, far below the start, and the scale must stop at 1 rather than
		// shrink the image below its starting size.
		for (int spread = 1000; spread >= 20; spread -= 40) zoom.dispatchTouchEvent(pinch(t += 20, MotionEvent.ACTION_MOVE, spread));
		zoom.getImageMatrix().getValues(zoomed);
		assertEquals(1f, zoomed[android.graphics.Matrix.MSCALE_X] / start[android.graphics.Matrix.MSCALE_X], 0.01f);

		// Dialogs are reset so getLatestDialog can only return one opened by the second activity.
		org.robolectric.shadows.ShadowDialog.reset();
		com.quatatec.main.FullScreenImageActivity again = Robolectric.buildActivity(com.quatatec.main.FullScreenImageActivity.class, intent).setup().get();
		assertEquals(null, org.robolectric.shadows.ShadowDialog.getLatestDialog());
		// Its image task waits for Glide's answer on the main thread; left waiting, it would hold up
		// every later AsyncTask of this process.
		com.quatatec.utils.ZoomImageView againZoom = again.findViewById(R.id.uZoomImage);
		com.quatatec.StandIn.waitFor(() -> againZoom.getDrawable() != null);
	}
}
