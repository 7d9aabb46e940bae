/*
 * Shows a static user-guide layout and sends the user to screen 29 of the hosting activity through
 * MenuListener, both from the back icon in the layout and from the toolbar home item. The callback
 * is taken from the activity in onCreate, so it is set before onCreateView uses it.
 */
package com.quatatec.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.quatatec.callbacks.MenuListener;
import com.ice.QuataTec.gen.R;

public class UserGuideFragment extends Fragment {

    MenuListener callback;
    public ImageView backIcon;
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.user_guide, container, false);

        backIcon = (ImageView) rootView.findViewById(R.id.uBackIcon);
        // The localized userGuide string is passed as is to showBackTitle.
        callback.showBackTitle(getActivity().getResources().getString(R.string.userGuide) + "");
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.openScreen(29, null);

            }
        });

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callback = (MenuListener) getActivity();
        // Needed so that the home item reaches onOptionsItemSelected.
        setHasOptionsMenu(true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                callback.openScreen(29, null);
                return true;
            default:
                // Any item other than home is left to the default handling.
                return super.onOptionsItemSelected(item);
        }
    }

}
