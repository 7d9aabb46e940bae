/*
 * Builds the settings screen from the "pref" shared preferences and an AboutMeDao lookup, then
 * sends each tap either to the hosting activity through MenuListener or into local preference
 * edits. onCreate must run before onCreateView, because the activity is cast to the callback there
 * and onCreateView uses it at once to set the title. The lock-screen toggle stores its state as a
 * "True"/"false" string under LockScreenShow, and updateLockScreenOn/Off repaint the status badge
 * to match. Logging out removes stored credentials and session keys from the same preferences
 * file, and may first stop the time-counter service.
 */
package com.quatatec.fragments;

import android.content.Context;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.app.network.ExtraKeys;
import com.quatatec.callbacks.MenuListener;
import com.quatatec.database.AboutMeDao;
import com.quatatec.main.AnalyticsApplication;
import com.quatatec.services.NotificationHelper;
import com.quatatec.services.TimeCounterService;
import com.quatatec.utils.AppHelper;
import com.ice.QuataTec.gen.R;

public class SettingsFragment extends Fragment implements View.OnClickListener {

    RelativeLayout lockScreenLayout;
    TextView currentVersionText;
    LinearLayout checkUpdateLayout;
    TextView privacyPolicyText;
    MenuListener callback;
    TextView reportBugText;
    TextView shareText;
    View rootView;
    /**
     * Rebuilt on each share or bug-report tap, so extras from one action never carry into the
     * other.
     */
    Bundle reportBundle;
    TextView logOutText;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    TextView loginBtn;
    String accessToken;
    /**
     * Stays null if the package lookup at the end of onCreateView throws, and is read later for
     * the bug-report subject.
     */
    PackageInfo packageInfo;
    String lockStatus = "";
    TextView lockScreenStatusText;
    View viewLine;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.settings, container, false);
        // The callback must already be set, which onCreate does before the view is created.
        callback.onTitleChanged(getActivity().getResources().getString(R.string.settings) + "");

        // The same private "pref" file is shared with other screens, so the keys removed here
        // affect them too.
        prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        viewLine = rootView.findViewById(R.id.uViewLine);
        reportBugText = (TextView) rootView.findViewById(R.id.uReportBug);
        loginBtn = (TextView) rootView.findViewById(R.id.uLoginBtn);
        logOutText = (TextView) rootView.findViewById(R.id.uLogOut);
        shareText = (TextView) rootView.findViewById(R.id.uShareWithFrds);
        lockScreenLayout = (RelativeLayout) rootView.findViewById(R.id.uLockScreenLayout);
        currentVersionText = (TextView) rootView.findViewById(R.id.uCurrentVersion);
        checkUpdateLayout = (LinearLayout) rootView.findViewById(R.id.uCheckUpdateLayout);
        privacyPolicyText = (TextView) rootView.findViewById(R.id.uPrivacyPolicy);
        privacyPolicyText.setOnClickListener(this);

        //Lock Screen
        AboutMeDao aboutMeDao = new AboutMeDao(getActivity());
        // The lock-screen row and its divider line are shown only when AboutMeDao holds at least
        // one record; with none, both are removed from layout.
        if (aboutMeDao.getAll().size() == 0) {
            lockScreenLayout.setVisibility(View.GONE);
            viewLine.setVisibility(View.GONE);
        } else {
            lockScreenLayout.setVisibility(View.VISIBLE);
            viewLine.setVisibility(View.VISIBLE);

        }
        // A missing token reads as the empty string, which takes the first branch and shows the
        // login button.
        accessToken = prefs.getString("access_token", "");

        if (accessToken.equalsIgnoreCase("") || accessToken == null) {
            loginBtn.setVisibility(View.VISIBLE);
            logOutText.setVisibility(View.GONE);
        } else {
            loginBtn.setVisibility(View.GONE);
            logOutText.setVisibility(View.VISIBLE);
        }
        //Lock Screen Status ON or OFF

        lockScreenStatusText = (TextView) rootView.findViewById(R.id.uLockScreenStatusText);

        // Only a case-insensitive "true" turns the badge on; a missing key reads as "" and shows
        // it off.
        if (prefs.getString("LockScreenShow", "").equalsIgnoreCase("True")) {
            updateLockScreenOn();

        } else {
            updateLockScreenOff();
        }

        // The toggle decides from the badge's current text rather than from the preference, so
        // both update methods must keep the text in step with the stored value.
        lockScreenStatusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String statusText = lockScreenStatusText.getText().toString();
                editor = prefs.edit();
                if (statusText.equalsIgnoreCase(getActivity().getResources().getString(R.string.ON))) {
                    // Written as "false", but any value other than "true" would read as off at the
                    // next onCreateView.
                    editor.putString("LockScreenShow", "false");
                    updateLockScreenOff();
                } else {
                    editor.putString("LockScreenShow", "True");
                    updateLockScreenOn();
                }
                // apply() saves in the background, and the badge has already been repainted by
                // then.
                editor.apply();
            }
        });

        // If the version name cannot be read, the error is only logged and the text view keeps its
        // layout text.
        try {
            currentVersionText.setText(getResources().getString(R.string.currentVersion) + " " + AppHelper.getAppVersionName(getActivity()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        shareText.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        reportBugText.setOnClickListener(this);
        logOutText.setOnClickListener(this);
        checkUpdateLayout.setOnClickListener(this);
        try {
            packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * Sets the badge text, red ring border and red text colour, and sends an analytics event on
     * every call, including the one made when the view is first built.
     */
    public void updateLockScreenOff() {

        lockScreenStatusText.setText(getActivity().getResources().getString(R.string.OFF));
        lockStatus = getActivity().getResources().getString(R.string.OFF);
        lockScreenStatusText.setBackgroundResource(R.drawable.ring_red_border);
        lockScreenStatusText.setTextColor(AppHelper.getColorCompat(getActivity(), R.color.redColor));

        AnalyticsApplication.sendEvent(getActivity(), "AboutMe", "LockScreenOFF");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException if the host activity does not implement MenuListener.
        callback = (MenuListener) getActivity();

    }

    public void updateLockScreenOn() {

        lockScreenStatusText.setText(getActivity().getResources().getString(R.string.ON));
        lockStatus = getActivity().getResources().getString(R.string.ON);
        lockScreenStatusText.setBackgroundResource(R.drawable.ring_red);
        lockScreenStatusText.setTextColor(AppHelper.getColorCompat(getActivity(), R.color.whiteColor));

        AnalyticsApplication.sendEvent(getActivity(), "AboutMe", "LockScreenON");
    }

    /**
     * Removes the tracking-session keys written by other screens; logout calls it after the
     * credentials are gone, using a second editor and its own apply.
     */
    public void clearSessionData(){
        editor = prefs.edit();
        editor.remove("ScheduleTime");
        editor.remove("Sharingid");
        editor.remove("SessionStatus");
        editor.remove("Note");
        editor.remove("Hours");
        editor.remove("Min");
        editor.remove("StartTime");
        editor.remove("EndTime");
        editor.remove("SharingContactList");
        editor.apply();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sends a screen-view event on every start, so returning to this screen counts again.
        AnalyticsApplication.sendScreenView(getActivity(), "SettingFragment");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.uShareWithFrds:
                // The same store link goes under three link keys, with separate message texts for
                // the general and Google+ share extras.
                reportBundle = new Bundle();
                reportBundle.putString(ExtraKeys.EXTRA_LINK, "https://play.google.com/store/apps/details?id=com.ice.QuataTec.gen");
                reportBundle.putString(ExtraKeys.EXTRA_TEXT, getActivity().getResources().getString(R.string.tellFriendMsg));
                reportBundle.putString(ExtraKeys.EXTRA_WEB_LINK, "https://play.google.com/store/apps/details?id=com.ice.QuataTec.gen");
                reportBundle.putString(ExtraKeys.EXTRA_ALT_LINK, "https://play.google.com/store/apps/details?id=com.ice.QuataTec.gen");
                reportBundle.putString(ExtraKeys.EXTRA_GPLUS_TEXT, getActivity().getResources().getString(R.string.gPlusMsg));

                this.callback.openScreen(42, reportBundle);
                break;

            case R.id.uLoginBtn:

                this.callback.openScreen(24, null);

                break;
            case R.id.uLogOut:

                // setCancelable(false) means the dialog closes only through Yes or No.
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setTitle("" + getResources().getString(R.string.Logout));
                dialog.setMessage("" + getResources().getString(R.string.AreYouSureLogout))
                        .setCancelable(false)
                        .setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        editor = prefs.edit();
                                        // The service stop, the cancel of notification id 1 and
                                        // the removal of the two tracking keys happen only when
                                        // NotificationHelper's static manager has been created.
                                        if (NotificationHelper.notificationManager != null) {
                                            getActivity().stopService(new Intent(getActivity(), TimeCounterService.class));
                                            NotificationHelper.notificationManager.cancel(1);
                                            editor.remove("SessionStatus");
                                            editor.remove("TrackingTimeStatus");
                                        }

                                        // Credentials go first; this editor is applied before
                                        // clearSessionData opens another.
                                        editor.remove("access_token");
                                        editor.remove("token_type");
                                        editor.remove("UserName");
                                        editor.remove("Password");
                                        editor.apply();
                                        // The buttons are swapped at once, so the screen shows
                                        // logged out without being rebuilt.
                                        loginBtn.setVisibility(View.VISIBLE);
                                        logOutText.setVisibility(View.GONE);

                                        // SessionStatus is removed here again, whichever branch
                                        // ran above.
                                        clearSessionData();


                                        dialog.cancel();
                                    }
                                })
                        .setNegativeButton("No",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                AlertDialog alert = dialog.create();
                alert.show();

                break;

            case R.id.uReportBug:
                reportBundle = new Bundle();
                reportBundle.putString(ExtraKeys.EXTRA_EMAIL, "feedback@mail.example");
                // The subject is the reportBug string, a space, then the installed version name.
                String subjectText = getActivity().getResources().getString(R.string.reportBug) + " " + packageInfo.versionName;
                reportBundle.putString(ExtraKeys.EXTRA_SUBJECT, subjectText);
                this.callback.openScreen(41, reportBundle);

                break;

            case R.id.uCheckUpdateLayout:

                // The store page opens only when AppHelper reports a network; otherwise a long
                // toast is shown instead.
                if (AppHelper.isNetworkAvailable(getActivity())) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ice.QuataTec.gen")));
                    // The slide animation replaces the default transition for the activity just
                    // started.
                    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.noInternetConnection), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.uPrivacyPolicy:

                this.callback.openScreen(44, null);
                break;
        }
    }
}
