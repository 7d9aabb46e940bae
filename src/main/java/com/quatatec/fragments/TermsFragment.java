/*
 * Inflates the terms layout and takes the host activity as its MenuListener, so the home arrow can
 * ask the host to switch screens.
 */
package com.quatatec.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ice.QuataTec.gen.R;
import com.quatatec.callbacks.MenuListener;

/**
 * Screen 44: the privacy policy text. The home arrow goes back to Settings (29).
 */
public class TermsFragment extends Fragment {

    MenuListener callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        return inflater.inflate(R.layout.terms, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must implement MenuListener or this cast throws.
        callback = (MenuListener) getActivity();
        // Without this call, onOptionsItemSelected would not receive the home item.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                callback.openScreen(29, null);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
