/*
 * Plays one of three looping emergency sounds, a police siren or a male or female call for help,
 * from MP3 files in the app's assets through a single shared MediaPlayer. Three Boolean flags
 * record which sound is on. Each button's click handler stops the player, flips its own flag and
 * swaps its ring background, icon and label. It then resets the other two buttons and clears their
 * flags, so at most one flag is true after a tap. host must be cast from the activity in onCreate
 * before onCreateView sets the title through it, and lifecycle callbacks stop the player on pause
 * and destroy and release it on stop.
 */
package com.quatatec.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quatatec.callbacks.MenuListener;
import com.quatatec.main.AnalyticsApplication;
import com.ice.QuataTec.gen.R;

import java.io.IOException;

public class EmergencySoundFragment extends Fragment implements OnClickListener {
    View                 rootView;
    RelativeLayout       policeSirenLayout, maleHelpLayout, femaleHelpLayout;
    TextView             policeSirenText, maleSoundText, femaleSoundText;
    /**
     * Boxed Booleans that start false and are unboxed by each ! test; every tap handler clears the
     * other two, which keeps them mutually exclusive.
     */
    Boolean              isPoliceSirenPlaying = false, isMaleHelpPlaying = false, isFemaleHelpPlaying = false;
    /**
     * Null until the first playSound call, so stopPlayer, onStop and onPause test it for null
     * before use.
     */
    MediaPlayer          player;
    /**
     * Set in onCreate from the hosting activity and used for the screen title and for navigation.
     */
    MenuListener         host;
    SharedPreferences    preferences;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.emergency_sound_fragment, container, false);

        preferences = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);

        // Depends on host already holding the activity; onCreate, which assigns it, runs before
        // this method in the fragment lifecycle.
        host.onTitleChanged("" + getActivity().getResources().getString(R.string.emergency_Sounds));
        policeSirenText = (TextView) rootView.findViewById(R.id.uPoliceSerianTextView);
        policeSirenLayout = (RelativeLayout) rootView.findViewById(R.id.uPoliceSiern_Layout);
        maleSoundText = (TextView) rootView.findViewById(R.id.uMaleSoundTextView);
        maleHelpLayout = (RelativeLayout) rootView.findViewById(R.id.uMaleHelpSoundLayout);
        femaleSoundText = (TextView) rootView.findViewById(R.id.uFemaleSoundTextview);
        femaleHelpLayout = (RelativeLayout) rootView.findViewById(R.id.uFemaleSoundLayout);

        // Each button toggles its own looping sound and resets the other two
        policeSirenLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stopping first silences whatever sound is on, from this button or another,
                // before the new state is chosen; when a sound is started, playSound then releases
                // that stopped player and builds a fresh one.
                stopPlayer();
                // The flag picks the branch: false starts the siren and turns the button red with
                // a stop icon and label, true restores the bordered ring and plain icon. Example:
                // tap once with the flag false and the siren loops; tap again with the flag true
                // and the sound stops, leaving the flag false.
                if (!isPoliceSirenPlaying) {
                    isPoliceSirenPlaying = true;

                    policeSirenLayout.setBackgroundResource(R.drawable.ring_red);
                    policeSirenText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.stop_icon, 0, 0);
                    policeSirenText.setText("" + getActivity().getResources().getString(R.string.stop));
                    playSound("mp3/police_siren.mp3");

                } else {
                    policeSirenText.setText("");
                    policeSirenText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.emergency_sound_icon, 0, 0);
                    policeSirenLayout.setBackgroundResource(R.drawable.ring_red_border);
                    stopPlayer();
                    isPoliceSirenPlaying = false;
                }
                // Runs after both branches, so switching from the male or female sound to the
                // siren removes their stop icon, label and red fill, and clearing their flags
                // makes their next tap start a sound rather than stop one.
                resetMaleFemaleIcons();
                isMaleHelpPlaying = false;
                isFemaleHelpPlaying = false;
            }
        });


        maleHelpLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                stopPlayer();
                // Same toggle as the siren handler, for the male help sound.
                if (!isMaleHelpPlaying) {
                    isMaleHelpPlaying = true;

                    maleHelpLayout.setBackgroundResource(R.drawable.ring_red);
                    maleSoundText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.stop_icon, 0, 0);
                    maleSoundText.setText("" + getActivity().getResources().getString(R.string.stop));
                    playSound("mp3/help_male.mp3");

                } else {
                    isMaleHelpPlaying = false;
                    maleSoundText.setText("");
                    maleSoundText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.emergency_sound_icon, 0, 0);
                    maleHelpLayout.setBackgroundResource(R.drawable.ring_red_border);
                    stopPlayer();
                }
                // This reset leaves the male button untouched, so the state set just above
                // survives.
                resetPoliceAndFemaleIcons();
                isPoliceSirenPlaying = false;
                isFemaleHelpPlaying = false;
            }
        });

        femaleHelpLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                stopPlayer();
                if (!isFemaleHelpPlaying) {
                    isFemaleHelpPlaying = true;

                    femaleHelpLayout.setBackgroundResource(R.drawable.ring_red);
                    playSound("mp3/help_female.mp3");
                    femaleSoundText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.stop_icon, 0, 0);

                } else {
                    isFemaleHelpPlaying = false;
                    femaleSoundText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.female_sound, 0, 0);
                    femaleHelpLayout.setBackgroundResource(R.drawable.ring_red_border);
                    stopPlayer();
                }
                // One assignment serves both branches: the localized stop text while playing, an
                // empty label once stopped.
                femaleSoundText.setText(isFemaleHelpPlaying ? "" + getActivity().getResources().getString(R.string.stop) : "");
                resetPoliceAndMaleIcons();
                isPoliceSirenPlaying = false;
                isMaleHelpPlaying = false;
            }
        });

        return rootView;
    }


    /**
     * Returns the siren and male buttons to their idle look; it changes no flags, so callers clear
     * those themselves.
     */
    public void resetPoliceAndMaleIcons() {

        policeSirenText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.emergency_sound_icon, 0, 0);
        policeSirenText.setText("");
        maleSoundText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.male_sound, 0, 0);
        maleSoundText.setText("");

        maleHelpLayout.setBackgroundResource(R.drawable.ring_red_border);
        policeSirenLayout.setBackgroundResource(R.drawable.ring_red_border);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        host = (MenuListener) getActivity();
        setHasOptionsMenu(true);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action-bar home item navigates through host with screen code 34, the same call
            // the back-icon case in onClick makes.
            case android.R.id.home:

                host.openScreen(34, null);

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Stops without releasing, so playSound can still release the instance later; an exception
     * from stop, such as MediaPlayer's IllegalStateException for a player in a state that cannot
     * stop, is printed and swallowed.
     */
    public void stopPlayer() {
        if (player != null) {
            try {
                player.stop();

            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

    }


    /**
     * Idle look for the male and female buttons, used by the siren handler, which keeps its own
     * button's state.
     */
    public void resetMaleFemaleIcons() {
        femaleSoundText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.female_sound, 0, 0);
        femaleSoundText.setText("");
        maleSoundText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.male_sound, 0, 0);
        maleSoundText.setText("");

        femaleHelpLayout.setBackgroundResource(R.drawable.ring_red_border);

        maleHelpLayout.setBackgroundResource(R.drawable.ring_red_border);
    }


    /**
     * Each call releases the previous MediaPlayer and builds a new one in player, so only the most
     * recent instance can be stopped later.
     */
    public void playSound(String filename) {
        // Only IOException, from openFd, setDataSource or prepare, is caught and printed, which
        // leaves no sound playing; if openFd fails the previous player is kept and not released.
        try {
            // get a ref to the fileDescriptor
            AssetFileDescriptor afd = getActivity().getAssets().openFd(filename);
            // create the player
            if (player != null)
                player.release();
            player = new MediaPlayer();
            // set the data source
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // Looping keeps the sound repeating until stopPlayer or a lifecycle method ends it.
            player.setLooping(true);
            // prepare and start
            player.prepare();
            // Reached only after the synchronous prepare call has returned, so the data source is
            // ready.
            player.start();
        } catch (IOException ex) {
            ex.printStackTrace();
        } // catch
    }


    /**
     * Idle look for the siren and female buttons, used by the male handler.
     */
    public void resetPoliceAndFemaleIcons() {
        femaleSoundText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.female_sound, 0, 0);
        femaleSoundText.setText("");

        policeSirenText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.emergency_sound_icon, 0, 0);
        policeSirenText.setText("");
        policeSirenLayout.setBackgroundResource(R.drawable.ring_red_border);

        femaleHelpLayout.setBackgroundResource(R.drawable.ring_red_border);

    }


    @Override
    public void onStart() {
        super.onStart();
        // Reports the screen under this name each time the fragment starts.
        AnalyticsApplication.sendScreenView(getActivity(), "EmergencySoundFragment");
    }


    @Override
    public void onStop() {
        // Releasing frees the player once the fragment is stopped; the flags and button visuals
        // are left as they are.
        if (player != null) {
            try {
                player.release();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        if (player != null) {
            try {
                player.release();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        super.onStop();
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        switch (viewId) {
            // Only the back icon id is handled; any other id matches no case and does nothing.
            case R.id.uBackIcon:

                host.openScreen(34, null);
                break;
        }
    }


    @Override
    public void onPause() {
        // Pausing stops the sound without releasing the player, so it does not keep playing while
        // the fragment is paused.
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        super.onPause();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPlayer();
    }

};
