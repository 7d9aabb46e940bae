/*
 * Shows one image full screen in a zoomable view, under a toolbar whose up arrow closes the
 * activity. The image path comes from the intent extra "ImagePath" and is decoded off the main
 * thread by an AsyncTask through Glide, then handed to the zoom view on the main thread. Until the
 * "ZoomGuide" flag is stored in the "pref" preferences, a dialog explaining zooming is shown. The
 * dialog's button is what stores that flag.
 */
package com.quatatec.main;

import android.content.Context;
import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.quatatec.utils.ZoomImageView;
import com.ice.QuataTec.gen.R;

import java.util.concurrent.ExecutionException;

public class FullScreenImageActivity extends AppCompatActivity {

    Toolbar toolbar;
    ZoomImageView zoomImageView;
    Bitmap bitmap;
    String imagePath;
    SharedPreferences preferences;

    /**
     * Requires toolbar to be assigned already, because it installs it as the action bar before
     * setting its title and up icon.
     */
    public void setToolbarTitle(String title) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(title);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_icon);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

    }

    public void showZoomInstructions() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setTitle(R.string.zoomInstruction);
        dialog.setContentView(R.layout.zoom_instructions);
        // Touching outside does not close the dialog. Closing it any other way than with the
        // button leaves the flag unset, so the guide appears again on the next launch.
        dialog.setCanceledOnTouchOutside(false);

        TextView gotItButton = (TextView) dialog.findViewById(R.id.uGotIt);

        gotItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SharedPreferences.Editor prefEditor = preferences.edit();
                prefEditor.putBoolean("ZoomGuide", true);
                prefEditor.apply();
            }
        });
        dialog.show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_screen_image_activtity);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setToolbarTitle(getResources().getString(R.string.app_name));
        // preferences must be set before the guide dialog is shown,
        // because its button writes to it.
        preferences = getSharedPreferences("pref", Context.MODE_PRIVATE);
        zoomImageView = (ZoomImageView) findViewById(R.id.uZoomImage);


        // The starting intent must carry an extras bundle; without one, getExtras returns null and
        // this line throws.
        imagePath = getIntent().getExtras().getString("ImagePath");
        if (imagePath != null) {
            try {
                new ImageLoadTask(FullScreenImageActivity.this).execute(imagePath);
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
            }
        }
        boolean zoomGuide = preferences.getBoolean("ZoomGuide", false);
        if (!zoomGuide)
            showZoomInstructions();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            FullScreenImageActivity.this.finish();
            return true;
        }

        // Every other menu item is also reported as handled.
        return true;
    }

    /**
     * Stores its result in the activity's bitmap field as well as returning it to onPostExecute.
     */
    private class ImageLoadTask extends AsyncTask<String, Integer, Bitmap> {
        Activity activity;

        public ImageLoadTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return loadBitmap(params);
        }

        protected Bitmap loadBitmap(String... params) {

            try {
                // get() blocks the background thread until Glide finishes decoding. On
                // interruption or failure, the trace is printed and the current value of bitmap is
                // returned, which is null on the first load.
                bitmap = (Bitmap) Glide
                        .with(activity)
                        .load(params[0])
                        .asBitmap().into(-1, -1).get();

            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            showBitmap(result);

        }

        /**
         * Called only from onPostExecute, so it runs on the main thread, where views may be
         * changed.
         */
        protected void showBitmap(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            FullScreenImageActivity.this.zoomImageView.setImageBitmap(bitmap);
        }


    }

}
