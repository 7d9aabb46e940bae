/*
 * Home screen that routes six image buttons through one onClick to screens of the host
 * MenuListener. The share-location, track-me, hospital and police buttons first check location
 * permission. When it is missing, they call AppHelper.showPermissionDialog with a code of their
 * own instead of navigating. Track-me also reads "access_token" from the same "pref" store
 * LoginFragment writes. With no token it opens screen 24 with ResultFor=TrackLocation, the key and
 * value LoginFragment reads to pick its post-login destination. With a token it starts
 * TrackLocationMain directly.
 */
package com.quatatec.fragments;

import androidx.fragment.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.quatatec.callbacks.MenuListener;
import com.quatatec.database.AboutMeDao;
import com.quatatec.main.TrackLocationMain;
import com.quatatec.utils.AppHelper;
import com.quatatec.utils.AppState;
import com.ice.QuataTec.gen.R;

public class MainFragment extends Fragment implements
		View.OnClickListener {

	View rootView;
	ImageView emergencyCallButton, aboutMeButton, shareLocationButton,
			trackMeButton, nearHospitalButton, nearPoliceButton;
	SharedPreferences prefs;
	String accessToken;
	MenuListener listener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.main_screen,
				container, false);
		// Keeps the soft keyboard hidden, since this screen has no text input.
		getActivity().getWindow().setSoftInputMode
				(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
		listener.onTitleChanged(getActivity().getResources().
				getString(R.string.app_name));
		shareLocationButton = rootView.findViewById(R.id.uShareLocation);
		trackMeButton = rootView.findViewById(R.id.uTrackMe);
		emergencyCallButton = rootView.findViewById(R.id.uEmergencyCall);
		aboutMeButton = rootView.findViewById(R.id.uAboutMe);
		nearHospitalButton = rootView.findViewById(R.id.uNearHospital);
		nearPoliceButton = rootView.findViewById(R.id.uNearPoliceStation);
		shareLocationButton.setOnClickListener(this);
		trackMeButton.setOnClickListener(this);
		emergencyCallButton.setOnClickListener(this);
		aboutMeButton.setOnClickListener(this);
		nearHospitalButton.setOnClickListener(this);
		nearPoliceButton.setOnClickListener(this);
		return rootView;
	}

	/**
	 * Reads the token fresh on each call, so a login completed elsewhere takes effect without
	 * recreating the fragment.
	 */
	public void openTrackLocation() {
		accessToken = prefs.getString("access_token", "");
		// A missing key yields the "" default, so a user who has never logged in takes the first
		// branch.
		if (accessToken.equalsIgnoreCase("") || accessToken == null) {
			Bundle bun = new Bundle();
			bun.putString("ResultFor", "TrackLocation");
			listener.openScreen(24, bun);
		} else {
			Intent intent = new Intent(getActivity(), TrackLocationMain.class);
			// Unlike the post-login path in LoginFragment, no flags are set and the current
			// activity stays open beneath.
			startActivity(intent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity must implement MenuListener, or this cast throws ClassCastException.
		listener = (MenuListener) getActivity();
		setHasOptionsMenu(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		//respond to menu item selection
		if (item.getItemId() == android.R.id.home) {
			// Up behaves like Back; the super result is still returned, so the item is not
			// reported as consumed here.
			getActivity().onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.uShareLocation:
				if (AppHelper.hasLocationPermission(getActivity())) {
					listener.openScreen(17, null);
				} else {
					// Each button passes a different code, so the permission result can be traced
					// back to the button that asked for it.
					AppHelper.showPermissionDialog(47, getActivity());
				}
				break;
			case R.id.uTrackMe:
				if (AppHelper.hasLocationPermission(getActivity())) {
					openTrackLocation();
				} else {
					AppHelper.showPermissionDialog(49, getActivity());
				}
				break;
			case R.id.uEmergencyCall:
				listener.openScreen(36, null);
				break;
			case R.id.uAboutMe:
				// Does nothing when AppState.currentScreen is already 19; otherwise it opens
				// screen 22 if AboutMeDao has no records and screen 19 if it has any.
				if (AppState.currentScreen != 19) {
					AboutMeDao mDao = new AboutMeDao(getActivity());
					if (mDao.getAll().size() == 0) {
						listener.openScreen(22, null);
					} else {
						listener.openScreen(19, null);
					}
				}
				break;
			case R.id.uNearHospital:
				if (AppHelper.hasLocationPermission(getActivity())) {
					listener.openScreen(13, null);
				} else {
					AppHelper.showPermissionDialog(472, getActivity());
				}
				break;
			case R.id.uNearPoliceStation:
				if (AppHelper.hasLocationPermission(getActivity())) {
					listener.openScreen(12, null);
				} else {
					AppHelper.showPermissionDialog(345, getActivity());
				}
				break;
		}
	}
}
