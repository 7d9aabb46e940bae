/*
 * Draws a lock screen over the keyguard. It shows the time, the AM/PM marker and the date over the
 * system wallpaper, plus an emergency bar that opens the AboutMe profile. Unlocking is a drag. The
 * droid image starts at a position derived from the screen size and follows the finger, and the
 * activity finishes once the droid comes within a box around the home icon. Back is ignored and
 * several hardware keys are reported as handled. The screen state flag kept by the receiver is
 * only logged in onPause and onResume.
 */
package com.quatatec.main;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatatec.utils.AppHelper;
import com.quatatec.utils.lockScreenReeiver;
import com.ice.QuataTec.gen.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LockScreenAppActivity extends Activity {

    TextView timeView, dateView, amPmView;
    RelativeLayout mainLayout;
    ImageView droidView;
    ImageView homeView;
    int screenHeight, screenWidth;

    private RelativeLayout.LayoutParams layoutParams;
    int touchStartX;
    int touchStartY;
    int[] screenLocation;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // super is never called, so no key reaches the window or its views from here; only Home is
        // reported as consumed.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_POWER) || (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN))

            return false;
        else if ((event.getKeyCode() == KeyEvent.KEYCODE_HOME))

            return true;

        return false;
    }

    @Override
    public void onBackPressed() {
        // Leaving this empty keeps the Back key from closing the lock screen.
        return;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.lock_screen_activitys);
        droidView = (ImageView) findViewById(R.id.droid);

        mainLayout = (RelativeLayout) findViewById(R.id.uMainLayout);
        timeView = (TextView) findViewById(R.id.uTextViewTime);
        dateView = (TextView) findViewById(R.id.uDateTextView);
        amPmView = (TextView) findViewById(R.id.uAmPmTextView);
        LinearLayout emergencyBar = (LinearLayout) findViewById(R.id.uLinerEmergencyBar);
        emergencyBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(LockScreenAppActivity.this, AboutMe.class); // open on top
                // With CLEAR_TOP, if an AboutMe instance already sits in the task, the activities
                // above it are closed and it is brought forward.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);

            }
        });

        Calendar calendar = Calendar.getInstance();


        // "hh" is a 12-hour clock with a leading zero, so 14:05 is shown as "02:05", and the "a"
        // pattern below supplies "PM".
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm");
        String currentTime = timeFormat.format(calendar.getTime());
        timeView.setText(currentTime);
        SimpleDateFormat amPmFormat = new SimpleDateFormat("a");
        String amPm = amPmFormat.format(calendar.getTime());
        amPmView.setText(" " + amPm);

        String currentDay = new SimpleDateFormat("EEEE").format(new Date());
        String monthName = new SimpleDateFormat("MMMM dd").format(calendar.getTime());


        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Gives the full weekday name, a comma with no space, then the full month name and a
        // two-digit day.
        dateView.setText(currentDay + "," + monthName);

        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
        Drawable wallpaperDrawable = wallpaperManager.getDrawable();
        // setBackground only exists from API 16, so older releases use setBackgroundDrawable.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            mainLayout.setBackgroundDrawable(wallpaperDrawable);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {

            mainLayout.setBackground(wallpaperDrawable);
        }

        try {

            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            screenHeight = displaymetrics.heightPixels;
            screenWidth = displaymetrics.widthPixels;

            ViewGroup.MarginLayoutParams droidViewParam = new ViewGroup.MarginLayoutParams(droidView.getLayoutParams());
            // The screen is split into 24 columns and 32 rows, and the droid starts at column 9,
            // row 20. On a 1080 × 1920 screen that is 1080/24 × 9 = 405 and 1920/32 × 20 = 1200.
            // The division happens first, in integers.
            droidViewParam.setMargins(screenWidth / 24 * 9, screenHeight / 32 * 20, 0, 0);
            RelativeLayout.LayoutParams droidViewLayoutParam = new RelativeLayout.LayoutParams(droidViewParam);
            droidView.setLayoutParams(droidViewLayoutParam);


            homeView = (ImageView) findViewById(R.id.home);
            ViewGroup.MarginLayoutParams homeViewParam = new ViewGroup.MarginLayoutParams(homeView.getLayoutParams());
            // Replaces the home icon's parameters with LinearLayout ones that copy its current
            // size and margins.
            LinearLayout.LayoutParams homeViewLayoutParam = new LinearLayout.LayoutParams(homeViewParam);
            homeView.setLayoutParams(homeViewLayoutParam);

            droidView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View view, MotionEvent event) {
                    // Assumes the droid's parent is a RelativeLayout; this object is edited in
                    // place by the move and up branches.
                    layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    int screenX, screenY;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            //Get Droids starting point x,y
                            int[] iconLocation = new int[2];
                            screenLocation = new int[2];
                            //Get Home buttons starting point x,y
                            homeView.getLocationOnScreen(iconLocation);
                            // The reference point is the home icon's on-screen position, not the
                            // touch point, so the unlock box is measured from the icon.
                            touchStartX = iconLocation[0];

                            touchStartY = iconLocation[1];
                            break;


                        case MotionEvent.ACTION_UP:
                            screenX = (int) event.getRawX();
                            screenY = (int) event.getRawY();

                            // Outside the unlock box the droid snaps back to its start. That is
                            // more than 5 columns right of the home icon, more than 4 columns left
                            // of it, or more than 5 rows above it; there is no limit below. On
                            // 1080 × 1920 those limits are 225, 180 and 300 pixels.
                            if (screenX - touchStartX > (screenWidth / 24 * 5) || touchStartX - screenX > (screenWidth / 24 * 4) || touchStartY - screenY > (screenHeight / 32 * 5)) {
                                layoutParams.leftMargin = screenWidth / 24 * 9;
                                // set droid view x,y margin to its initial x,y margin
                                layoutParams.topMargin = screenHeight / 32 * 20;
                                view.setLayoutParams(layoutParams);

                            }


                            break;

                        case MotionEvent.ACTION_MOVE:
                            screenX = (int) event.getRawX();
                            screenY = (int) event.getRawY();

                            // Within the last column or row, the position is pulled back two units
                            // so the droid stays on screen; on a 1080-wide screen, any x above
                            // 1035 becomes 990.
                            if (screenX > screenWidth - (screenWidth / 24)) {

                                screenX = screenWidth - (screenWidth / 24 * 2);
                            }
                            if (screenY > screenHeight - (screenHeight / 32)) {

                                screenY = screenHeight - (screenHeight / 32 * 2);
                            }

                            // Raw screen coordinates are used directly as the margins, so the
                            // droid's top-left corner tracks the finger.
                            layoutParams.leftMargin = screenX;
                            layoutParams.topMargin = screenY;
                            // tarack screen locations
                            droidView.getLocationOnScreen(screenLocation);

                            view.setLayoutParams(layoutParams);

                            // dragged close to the home icon: unlock
                            if (screenX - touchStartX <= (screenWidth / 24 * 5) && touchStartX - screenX <= (screenWidth / 24 * 4) && touchStartY - screenY <= (screenHeight / 32 * 5)) {

                                view.setVisibility(View.GONE);
                                LockScreenAppActivity.this.finish();
                            }

                            break;
                    }
                    // Returning true keeps the move and up events coming to this listener after
                    // the down event.
                    return true;
                }
            });
        } catch (Exception error) {
            error.printStackTrace();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume, camera, power and home are reported as handled here.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                || (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
                || (keyCode == KeyEvent.KEYCODE_CAMERA)
                || (keyCode == KeyEvent.KEYCODE_POWER))
            return true;
        else if ((keyCode == KeyEvent.KEYCODE_HOME))
            return true;
        return false;
    }

    @Override
    protected void onPause() {
        // The static flag only selects which message is logged; it changes nothing else.
        if (lockScreenReeiver.screenOn) {
            AppHelper.logError("", "SCREEN TURNED OFF");
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (!lockScreenReeiver.screenOn) {
            AppHelper.logError("", "SCREEN TURNED ON");
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports this screen to analytics each time the activity becomes visible.
        AnalyticsApplication.sendScreenView(this, "LockScreenAppActivity");
    }
}
