/*
 * Dialog with three checkboxes that work as a single choice among the map types "Street",
 * "Satellite" and "Terrain". Clicking a box that becomes checked sends its type under the
 * "MapType" key in a bundle to the host activity's MapTypeListener. Every click unchecks the other
 * two boxes and closes the dialog. The "MapType" argument, if present, decides which box starts
 * checked. onCreate must cast the host to MapTypeListener before any click, which the fragment
 * lifecycle ensures.
 */
package com.quatatec.fragments;

import androidx.fragment.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;

import com.quatatec.callbacks.MapTypeListener;
import com.ice.QuataTec.gen.R;

public class MapTypeFragment extends DialogFragment {

    /**
     * The host activity, which must implement MapTypeListener; set in onCreate.
     */
    MapTypeListener mapTypeListener;
    CheckBox streetCheckBox, satelliteCheckBox, terrainCheckBox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.map_type, container);
        // Removes the dialog's title bar so only the checkbox layout is shown.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        streetCheckBox = view.findViewById(R.id.uCheckBoxStreet);
        satelliteCheckBox = view.findViewById(R.id.uCheckBoxSatellite);
        terrainCheckBox = view.findViewById(R.id.uCheckBoxTerrain);
        streetCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isChecked reflects the state after the click: ticking "Street" reports it, while
                // unticking an already selected box sends nothing and just closes the dialog.
                if (((CheckBox) v).isChecked()) {
                    streetCheckBox.setChecked(true);
                    Bundle bundle = new Bundle();
                    bundle.putString("MapType", "Street");
                    mapTypeListener.onMapTypeSelected(getActivity(), bundle);
                } else {
                    streetCheckBox.setChecked(false);
                }
                // Clearing the other two keeps at most one box checked.
                satelliteCheckBox.setChecked(false);
                terrainCheckBox.setChecked(false);
                // Dismissal happens in both branches, so every click closes the dialog.
                getDialog().dismiss();
            }
        });
        satelliteCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same pattern as the street box; here the callback fires before the box is
                // re-checked.
                if (((CheckBox) v).isChecked()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("MapType", "Satellite");
                    mapTypeListener.onMapTypeSelected(getActivity(), bundle);
                    satelliteCheckBox.setChecked(true);
                } else {
                    satelliteCheckBox.setChecked(false);
                }
                streetCheckBox.setChecked(false);
                terrainCheckBox.setChecked(false);
                getDialog().dismiss();
            }
        });
        terrainCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A checked terrain box reports "Terrain", the same string the preselection below
                // looks for on reopening.
                if (((CheckBox) v).isChecked()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("MapType", "Terrain");
                    mapTypeListener.onMapTypeSelected(getActivity(), bundle);
                    terrainCheckBox.setChecked(true);
                } else {
                    terrainCheckBox.setChecked(false);
                }
                satelliteCheckBox.setChecked(false);
                streetCheckBox.setChecked(false);
                getDialog().dismiss();
            }
        });
        // Without arguments all three boxes start unchecked, and a value matching none of the
        // branches also leaves them all unchecked.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String value = bundle.getString("MapType");
            if (value.equalsIgnoreCase("Street")) {
                streetCheckBox.setChecked(true);
            } else if (value.equalsIgnoreCase("Satellite")) {
                satelliteCheckBox.setChecked(true);
            } else if (value.equalsIgnoreCase("Terrian")) {
                terrainCheckBox.setChecked(true);
            }
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must implement MapTypeListener, or this cast throws
        // ClassCastException.
        mapTypeListener = (MapTypeListener)getActivity();
    }
}
