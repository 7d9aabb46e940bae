/*
 * Plays one of three looping alarm sounds stored in the app's assets, each started and stopped by
 * tapping its ring layout. The three tap handlers share one MediaPlayer and three active flags.
 * Each handler first stops any current playback. It then either starts its own sound and marks
 * itself active or, if it was already active, restores its idle look. Last, it clears the other
 * two flags and repaints the other rings. Pausing stops the player, stopping releases it, and the
 * back icon id and the home menu item both navigate the host to destination 34.
 */
package com.quatatec.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatatec.callbacks.FragmentCallback;
import com.quatatec.main.AnalyticsApplication;
import com.ice.QuataTec.gen.R;

import java.io.IOException;

public class Emergency_SoundFragment extends Fragment implements View.OnClickListener{
	View rootView;
	SharedPreferences prefs;
	FragmentCallback host;
	TextView sirenText,maleText, femaleText;
	RelativeLayout sirenLayout,maleLayout, femaleLayout;
	/**
	 * After any tap at most one of these flags is true, because each handler clears the other two.
	 * A true flag means the next tap on that ring takes the reset branch instead of starting a
	 * sound.
	 */
	Boolean sirenActive = false;
	Boolean maleActive = false;
	Boolean femaleActive = false;
	
	/**
	 * One player shared by all three sounds, null until the first playAsset call. playAsset
	 * replaces it, stopPlayback and onPause only stop it, and onStop releases it but keeps the
	 * reference.
	 */
	MediaPlayer mediaPlayer;
	public void onClick(View v) {
		switch (v.getId()) {
		// Goes to the same destination as the home menu item; other view ids are ignored.
		case R.id.uBackIcon:
			host.navigate(34, null);
			break;
		default:
			break;
		}
	}
	/**
	 * Returns the siren and male rings to their idle icons and bordered backgrounds and puts the
	 * stop string on the male text. Only the female tap handler calls it.
	 */
	public void showStopState() {
		sirenText.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.emergency_sound_icon, 0, 0);
		maleText.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.male_sound, 0, 0);
		maleText.setText(getActivity().getResources().getString(R.string.stop));
		maleLayout.setBackgroundResource(R.drawable.ring_red_border);
		sirenLayout.setBackgroundResource(R.drawable.ring_red_border);
	}
	/**
	 * An asset packed in the APK is opened as a slice of a larger file, so the offset and length
	 * must be passed along. Each call releases the previous player and creates a new one in the
	 * field. An IOException is only logged, and nothing plays.
	 */
	public void playAsset(String filePath) {
		try {
			AssetFileDescriptor afd = getActivity().getAssets().openFd(
					filePath);
			// The descriptor is opened first, so a missing asset throws before the old player is
			// released and leaves it in place.
			if (mediaPlayer != null)
				mediaPlayer.release();
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(afd.getFileDescriptor(),
					afd.getStartOffset(), afd.getLength());
			mediaPlayer.setLooping(true);
			// prepare() is synchronous, so the calling tap handler waits on the UI thread until
			// the player is ready to start.
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Called after every siren tap to put the male and female rings back to idle icons and
	 * bordered backgrounds. The male text string is left unchanged.
	 */
	public void resetSirenState() {
		femaleText
				.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.female_sound, 0, 0);
		maleText.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.male_sound, 0, 0);
		femaleLayout.setBackgroundResource(R.drawable.ring_red_border);
		maleLayout.setBackgroundResource(R.drawable.ring_red_border);
	}
	/**
	 * Called after every male tap to put the siren and female rings back to idle, which also
	 * clears the siren label.
	 */
	public void resetMaleState() {

		femaleText
				.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.female_sound, 0, 0);
		
		sirenText.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.emergency_sound_icon, 0, 0);
		sirenText.setText("");
		sirenLayout.setBackgroundResource(R.drawable.ring_red_border);
		femaleLayout.setBackgroundResource(R.drawable.ring_red_border);
	}
	/**
	 * Stops without releasing, so the player stays in the field until playAsset or onStop releases
	 * it. Any exception from stop() is printed and swallowed, so a tap handler never fails here.
	 */
	public void stopPlayback() {
		if (mediaPlayer != null)
			try {
				mediaPlayer.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity must implement FragmentCallback or this cast throws
		// ClassCastException. The title and navigation go through it.
		host = (FragmentCallback) getActivity();
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.emergency_sound_fragment,
				container, false);
		prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
		host.setTitle(""
				+ getActivity().getResources().getString(
						R.string.emergency_Sounds));
		sirenText = (TextView) rootView
				.findViewById(R.id.uPoliceSerianTextView);
		sirenLayout = (RelativeLayout) rootView
				.findViewById(R.id.uPoliceSiern_Layout);
		maleText = (TextView) rootView.findViewById(R.id.uMaleSoundTextView);
		maleLayout = (RelativeLayout) rootView.findViewById(R.id.uMaleHelpSoundLayout);
		femaleText=(TextView) rootView.findViewById(R.id.uFemaleSoundTextview);
		femaleLayout=(RelativeLayout) rootView.findViewById(R.id.uFemaleSoundLayout);
		femaleLayout =  (RelativeLayout) rootView.findViewById(R.id.uFemaleSoundLayout);	
		
		
		
		
		
		sirenLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// Stopping before the branch means starting the siren cuts off a male or female
				// sound that was playing.
				stopPlayback();
				// First tap with the flag false fills the ring, shows the stop label and loops the
				// siren. A second tap finds the flag true, restores the idle look and leaves
				// playback stopped.
				if (!sirenActive) {
					sirenActive=true;
					//Change siren selected state
					sirenLayout.setBackgroundResource(R.drawable.ring_red);
					//Change stop State
					sirenText.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.stop_icon, 0, 0);
					sirenText.setText(getActivity().getResources().getString(R.string.stop));
				
					//Play siren sound here mp3/police_siren.mp3
					playAsset("mp3/police_siren.mp3");
					
				} else {
					//Reset siren state
					sirenText.setText("");
					sirenText.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.emergency_sound_icon, 0, 0);
					sirenLayout.setBackgroundResource(R.drawable.ring_red_border);
					
					//Stop Siren sound
					stopPlayback();
					sirenActive = false;
				}
				//Reset male and female state
				resetSirenState();
				
				// With these cleared, the next tap on the male or female ring starts its sound
				// instead of being read as a stop.
				maleActive = false;
				femaleActive = false;
			}
		});
		
		maleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				stopPlayback();
				// Follows the siren handler's pattern: a first tap starts the male loop and a
				// second tap restores idle.
				if (!maleActive) {
					maleActive=true;
					maleLayout.setBackgroundResource(R.drawable.ring_red);
					maleText.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.stop_icon, 0, 0);
					maleText.setText(getActivity().getResources().getString(R.string.stop));
				
					//Play male sound here mp3/help_male.mp3
					playAsset("mp3/help_male.mp3");
				} else {
					maleActive=false;
					//Reset male sound state
					maleText.setText("");
					maleText.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.emergency_sound_icon, 0, 0);
					maleLayout.setBackgroundResource(R.drawable.ring_red_border);
					
					//Stop male sound
					stopPlayback();
				}
				//Reset siren and female state
				resetMaleState();
				
				sirenActive = false;
				femaleActive = false;
			}
		});
		
		femaleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				stopPlayback();
				// The female text keeps its string in both branches; only its icon and the ring
				// background change here.
				if (!femaleActive) {
					femaleActive=true;
					femaleLayout.setBackgroundResource(R.drawable.ring_red);
					//Play female sound here mp3/help_female.mp3
					playAsset("mp3/help_female.mp3");
					
					femaleText.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.stop_icon, 0, 0);
					maleText.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.stop_icon, 0, 0);
					
				} else {
					femaleActive=false;
					//Reset female sound state
					femaleText.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.female_sound, 0, 0);
					femaleLayout.setBackgroundResource(R.drawable.ring_red_border);
					
					//Stop female sound
					stopPlayback();
				}
				//Reset siren and male state
				maleText.setText(getActivity().getResources().getString(R.string.stop));
				showStopState();
				// Clears the other two flags so that their next tap starts their sound.
				sirenActive = false;
				maleActive = false;
			}
		});
		return rootView;
	}

	
	
	
	
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs after onStop, so stop() here may hit a released player; stopPlayback catches the
		// resulting exception.
		stopPlayback();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal;
		switch (item.getItemId()) {
			case android.R.id.home:
				host.navigate(34,null);
				retVal = true;
				break;
	
			default:
				retVal = super.onOptionsItemSelected(item);
				break;
		}
		return retVal;
	}


	
	@Override
	public void onPause() {
		// The flags and stop labels are not reset here. If the siren was playing, the first tap
		// after returning takes the reset branch and only restores the idle look.
		if (mediaPlayer != null)
			try {
				mediaPlayer.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		super.onPause();
	}
	
	@Override
	public void onStart() {
		
		super.onStart();
        // Logs a screen view under this fixed name each time the fragment starts.
        AnalyticsApplication.trackScreen(getActivity(), "EmergencySoundFragment");
	}

	@Override
	public void onStop() {
		// Releases the player's resources but leaves the field set, so later stop calls reach a
		// released player and rely on their catch blocks.
		if (mediaPlayer != null)
			try {
				mediaPlayer.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		if (mediaPlayer != null)
			try {
				mediaPlayer.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		super.onStop();
	}
}
