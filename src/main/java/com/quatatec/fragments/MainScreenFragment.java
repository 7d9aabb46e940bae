/*
 * Presents the home screen as six image icons and turns each tap into a navigation request.
 * onCreate takes the hosting activity as a FragmentCallback. onCreateView inflates the layout,
 * loads the "pref" preferences, sets the toolbar title and registers this fragment as click
 * listener on every icon. onClick then maps the tapped view id to a numbered screen passed to
 * displayFragment or, for tracking, starts a new TrackLocationMain activity. onClick depends on
 * listener and prefs having been set by those two earlier lifecycle calls.
 */
package com.quatatec.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.quatatec.db.AboutMeStore;
import com.quatatec.listeners.FragmentCallback;
import com.quatatec.main.TrackLocationMain;
import com.quatatec.utils.ApiConfig;
import com.ice.QuataTec.gen.R;

public class MainScreenFragment extends Fragment implements View.OnClickListener {
	FragmentCallback listener;
	ImageView shareLocationIcon, trackMeIcon, emergencyCallIcon, aboutMeIcon,
			nearHospitalIcon, nearPoliceIcon;

	SharedPreferences prefs;
	String accessToken;
	View rootView;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.uShareLocation:
			listener.displayFragment(17,null);
			break;

		case R.id.uTrackMe:
			// The token is read at tap time rather than cached, so a token stored after the screen
			// was built is still seen. A missing key yields the "" default, which sends the user
			// to screen 24 with a "ResultFor" value of "TrackLocation" instead of starting the
			// tracking activity.
			accessToken = prefs.getString("access_token", "");
			if (accessToken.equalsIgnoreCase("") || accessToken == null) {
				Bundle data = new Bundle();
				data.putString("ResultFor", "TrackLocation");
				listener.displayFragment(24, data);
			} else {
				startActivity(new Intent(getActivity(), TrackLocationMain.class));
			}
			break;

		case R.id.uEmergencyCall:
			listener.displayFragment(36, null);
			break;

		case R.id.uAboutMe:
			// Taps are ignored while ApiConfig.currentFragment already holds 19; otherwise an
			// empty AboutMeStore list leads to screen 22 and a non-empty one to screen 19.
			if (ApiConfig.currentFragment != 19) {
				if (new AboutMeStore(getActivity()).getAboutMeList().size() == 0) {
					listener.displayFragment(22, null);
				} else {
					listener.displayFragment(19, null);
				}
			}
			break;

		case R.id.uNearHospital:
			listener.displayFragment(13, null);
			break;

		case R.id.uNearPoliceStation:
			listener.displayFragment(12, null);
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast throws ClassCastException if the host activity does not implement
		// FragmentCallback, so every host of this fragment must implement it.
		listener = (FragmentCallback) getActivity();
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.main_screen, container, false);

		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
		listener.setToolbarTitle(
				getActivity().getResources().getString(R.string.app_name));

		shareLocationIcon = (ImageView) rootView.findViewById(R.id.uShareLocation);
		trackMeIcon = (ImageView) rootView.findViewById(R.id.uTrackMe);
		emergencyCallIcon = (ImageView) rootView
				.findViewById(R.id.uEmergencyCall);
		aboutMeIcon = (ImageView) rootView.findViewById(R.id.uAboutMe);
		nearHospitalIcon = (ImageView) rootView.findViewById(R.id.uNearHospital);
		nearPoliceIcon = (ImageView) rootView.findViewById(R.id.uNearPoliceStation);

		shareLocationIcon.setOnClickListener(this);
		trackMeIcon.setOnClickListener(this);
		emergencyCallIcon.setOnClickListener(this);
		aboutMeIcon.setOnClickListener(this);
		nearHospitalIcon.setOnClickListener(this);
		nearPoliceIcon.setOnClickListener(this);
		return rootView;
	}

	// Setting Home button action
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			getActivity().onBackPressed();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
