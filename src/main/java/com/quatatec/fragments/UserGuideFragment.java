package com.quatatec.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.d;

import com.quatatec.callbacks.MenuListener;
import com.ice.QuataTec.gen.R;

public class UserGuideFragment extends d {

    MenuListener callback;
    public ImageView backIcon;
    View rootView;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.user_guide, container, false);

        backIcon = (ImageView) rootView.findViewById(R.id.uBackIcon);
        // The localized userGuide string is passed as is to onUrlRequested.
        callback.onUrlRequested(o().getResources().getString(R.string.userGuide) + "");
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same call as the home menu item, so the back icon and the home menu item behave
                // identically.
                callback.onMenuItemSelected(29, null);

            }
        });

        return rootView;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        // The host must implement MenuListener or this cast throws.
        callback = (MenuListener) o();
        d(true);

    }

    @Override
    public boolean a(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                callback.onMenuItemSelected(29, null);
                return true;
            default:
                return super.a(item);
        }
    }

}
