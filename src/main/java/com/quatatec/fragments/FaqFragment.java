/*
 * Lists six help topics, and a tap on any of them opens a fixed YouTube video in the standalone
 * YouTube player. The fragment itself is the click listener for all six text views. onClick maps
 * the tapped view id to a watch url and hands it to playVideo. playVideo extracts the video id and
 * launches the player only when the YouTube API service reports success; otherwise it shows a long
 * toast asking to install the YouTube app.
 */
package com.quatatec.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.quatatec.callbacks.MenuListener;
import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.ice.QuataTec.gen.R;

public class FaqFragment extends Fragment implements OnClickListener {
    TextView     watchTutorialText;
    MenuListener host;
    TextView     followHelpfulText, emergencyCallText, hospitalText, policeStationText, lockscreenInfoText;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.faq_fragment, container, false);

        host.onTitleChanged("" + getActivity().getResources().getString(R.string.faq));

        watchTutorialText = (TextView) view.findViewById(R.id.text_view_watch_toturial);
        followHelpfulText = (TextView) view.findViewById(R.id.text_view_follow_helpful);
        lockscreenInfoText = (TextView) view.findViewById(R.id.text_view_info_lockscreen);
        emergencyCallText = (TextView) view.findViewById(R.id.text_view_emergency_call);
        hospitalText = (TextView) view.findViewById(R.id.text_view_hospital);
        policeStationText = (TextView) view.findViewById(R.id.text_view_police_station);

        // Registering the fragment itself routes every tap through the one onClick switch.
        watchTutorialText.setOnClickListener(this);
        followHelpfulText.setOnClickListener(this);
        lockscreenInfoText.setOnClickListener(this);
        emergencyCallText.setOnClickListener(this);
        hospitalText.setOnClickListener(this);
        policeStationText.setOnClickListener(this);

        return view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException if getActivity() does not implement MenuListener. host must be set
        // before the view-building method runs, because that method calls host.onTitleChanged.
        host = (MenuListener) getActivity();
        setHasOptionsMenu(true);
    }


    // Plays the video whose id follows the last '=' of the url in the standalone YouTube player
    public void playVideo(String url) {
        // Example: for a url ending in watch?v=abc the text after the last '=' is abc; with no '='
        // lastIndexOf gives -1, so substring starts at 0 and the whole url is used as the id.
        String youtubeVideoId = url.substring(url.lastIndexOf("=") + 1);
        // Checks that the YouTube app's player service is present and usable before any intent is
        // built.
        YouTubeInitializationResult availability = YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(getActivity());

        if (availability.equals(YouTubeInitializationResult.SUCCESS)) {
            // Arguments after the key and id: start playback 10 milliseconds in, autoplay on, and
            // lightbox mode off, so the player opens full screen.
            Intent i = YouTubeStandalonePlayer.createVideoIntent(getActivity(), com.quatatec.utils.AppConstants.googleApiKey, "" + youtubeVideoId, 10, true, false);
            getActivity().startActivity(i);
        } else {
            // Any result other than SUCCESS, such as a missing YouTube app, lands here and no
            // video is started.
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.installYouTubeApp), Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // Views without a case here do nothing.
        switch (viewId) {
            case R.id.text_view_watch_toturial:
                playVideo("https://www.youtube.com/watch?v=KUrCdALpuX4");
                break;

            case R.id.text_view_follow_helpful:
                playVideo("https://www.youtube.com/watch?v=RxpwKHcHvW4");
                break;

            case R.id.text_view_info_lockscreen:
                playVideo("https://www.youtube.com/watch?v=2IYpCZAfovs");
                break;

            case R.id.text_view_emergency_call:
                playVideo("https://www.youtube.com/watch?v=GqVQQF_lalQ");
                break;

            case R.id.text_view_hospital:
                playVideo("https://www.youtube.com/watch?v=5Qz3y689Tvg");
                break;

            case R.id.text_view_police_station:
                playVideo("https://www.youtube.com/watch?v=rEM3uF_mM7Q");
                break;
        }

    }
}
