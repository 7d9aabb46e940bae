/*
 * Hosts the tracking flow in one activity that swaps two fragment screens, ids 32 and 18, in a
 * single container. Fragments call back through the ActionListener methods to switch screens, set
 * the toolbar title, save arguments and cancel the notification. AppState.currentScreen holds the
 * active id, and onBackPressed reads it to choose between leaving the activity and returning to
 * screen 32. Activity results for request codes 7 and 39 are passed on to the tracking fragment.
 * onCreate must find the container before it opens screen 32, because openScreen does nothing
 * while the container is null.
 */
package com.quatatec.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.quatatec.callbacks.ActionListener;
import com.quatatec.fragments.TrackMeFragment;
import com.quatatec.fragments.TrackMeEditFragment;
import com.quatatec.services.NotificationHelper;
import com.quatatec.utils.AppState;
import com.quatatec.utils.FontUtils;

import java.util.ArrayList;

public class TrackLocationMain extends AppCompatActivity
        implements ActionListener {

    /**
     * Despite its name, this holds a FragmentTransaction, and openScreen begins a new one on each
     * screen switch.
     */
    FragmentTransaction fragmentManager;
    TrackMeFragment trackFragment;
    TrackMeEditFragment detailFragment;
    Toolbar toolbar;
    FrameLayout fragmentContainer;
    /**
     * Set only by saveArguments. It is read only when back is pressed on screen 18.
     */
    Bundle savedBundle;

    @Override
    public void cancelNotification() {
        // The static manager is checked for null first. Only the notification with id 1 is
        // cancelled.
        if (NotificationHelper.notificationManager != null)
            NotificationHelper.notificationManager.cancel(1);
    }

    @Override
    public void openScreen(int id, Bundle args) {
        // The id is recorded before the switch, so an id other than 18 or 32 still updates
        // AppState.currentScreen but leaves the shown fragment as it is.
        AppState.currentScreen = id;
        Fragment fragment;

        switch (id) {
            case 18:
                // Before onCreate has looked up the container, no transaction is made.
                if (fragmentContainer == null)
                    break;
                fragmentContainer.removeAllViews();
                fragmentContainer.removeAllViewsInLayout();
                fragmentManager = getSupportFragmentManager().beginTransaction();
                detailFragment = new TrackMeEditFragment();
                detailFragment.setArguments(args);
                fragment = detailFragment;
                // Plain commit throws IllegalStateException if the activity state has already been
                // saved, unlike the commit used for screen 32.
                fragmentManager.replace(com.ice.QuataTec.gen.R.id.fragment_container, fragment).addToBackStack("").commit();
                break;
            case 32:
                if (fragmentContainer == null)
                    break;
                fragmentContainer.removeAllViews();
                fragmentContainer.removeAllViewsInLayout();
                fragmentManager = getSupportFragmentManager().beginTransaction();
                trackFragment = new TrackMeFragment();
                trackFragment.setArguments(args);
                fragment = trackFragment;
                // The end of the countdown also comes here while the activity is stopped. The new
                // screen reads the session from the preferences, so the saved state may miss it.
                fragmentManager.replace(com.ice.QuataTec.gen.R.id.fragment_container, fragment).addToBackStack("").commitAllowingStateLoss();
                break;
        }
    }

    @Override
    public void saveArguments(Bundle args) {
        savedBundle = args;
    }

    @Override
    public void onTitleChanged(String toolbarTitle) {
        // The toolbar is looked up again and installed as the action bar before
        // getSupportActionBar is used, so the title and the back arrow apply to it.
        toolbar = (Toolbar) findViewById(com.ice.QuataTec.gen.R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(toolbarTitle);
        getSupportActionBar().setHomeAsUpIndicator(com.ice.QuataTec.gen.R.drawable.back_icon_arrow); //back navigation
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void showMessageDialog(String link) {
        trackFragment.showMessageDialog(link);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes other than 7 and 39 are ignored after the super call.
        switch (requestCode) {
            case 7: {
                if (data != null) {
                    // Request 7 is handled as a speech result. Only the first match is forwarded,
                    // and only when the tracking fragment exists and there is a match (a
                    // cancelled or unmatched request has none).
                    ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    if (trackFragment != null && matches != null && !matches.isEmpty()) {
                        trackFragment.setCapitalizedNote(matches.get(0));
                    }
                }
                break;
            }
            case 39: {
                // When request 39 returns, the countdown service is started on the tracking
                // fragment if that fragment exists, whatever the result code.
                if (trackFragment != null) {
                    trackFragment.startCountdownService();
                }
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // On screen 32, back opens MainActivity with FLAG_ACTIVITY_CLEAR_TOP and then finishes
        // this activity.
        if (AppState.currentScreen == 32) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            super.onBackPressed();
        } else {
            // From any other screen, back returns to screen 32. Only when leaving screen 18 does
            // it pass on the bundle saved in saveArguments; otherwise screen 32 starts with no
            // arguments.
            openScreen(32, AppState.currentScreen == 18 ? savedBundle : null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FontUtils.setDefaultFont(this, "DEFAULT", FontUtils.appFont);
        FontUtils.setDefaultFont(this, "MONOSPACE", FontUtils.appFont);
        // The default and monospace fonts are replaced above, before this layout is inflated.
        setContentView(com.ice.QuataTec.gen.R.layout.trackme_first);
        toolbar = (Toolbar) findViewById(com.ice.QuataTec.gen.R.id.toolbar);
        fragmentContainer = (FrameLayout) findViewById(com.ice.QuataTec.gen.R.id.fragment_container);
        openScreen(32, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each message the handler receives queues a new message with what 2 after 100 ms, so once
     * started it repeats every 100 ms.
     */
    private final long handlerDelay = 100l;
    private final int handlerMessageWhat = 2;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            sendMessageDelayed(Message.obtain(this, handlerMessageWhat), handlerDelay);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // A screen view named TrackMe is reported on every start, including a return from the
        // background.
        AnalyticsApplication.sendScreenView(this, "TrackMe");
    }
}
