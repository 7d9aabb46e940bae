/*
 * Offers a choice of map type through three checkboxes that behave like one radio group. Each
 * click handler reports a checked box to the host activity as a Bundle whose "MapType" is
 * "Street", "Satellite" or "Terrain", then unchecks the other two boxes and dismisses the dialog.
 * The host is captured as MapTypeListener in onAttach, which runs before any click can arrive, and
 * optional arguments preselect the box for the current type.
 */
package com.quatatec.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.quatatec.listeners.MapTypeListener;
import com.ice.QuataTec.gen.R;

public class MapTypeDialog extends DialogFragment {
	CheckBox streetCheck, satelliteCheck, terrainCheck;
	MapTypeListener mapTypeListener;

	@Override
	public void onAttach(Activity activity) {
		// The cast fails with ClassCastException unless the host activity implements
		// MapTypeListener.
		mapTypeListener = (MapTypeListener) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.map_type, container);
		// Asks the dialog window to drop its title bar so that only the checkbox layout shows.
		getDialog().getWindow().requestFeature(STYLE_NO_TITLE);

		streetCheck = (CheckBox) rootView.findViewById(R.id.uCheckBoxStreet);
		satelliteCheck = (CheckBox) rootView
				.findViewById(R.id.uCheckBoxSatellite);
		terrainCheck = (CheckBox) rootView.findViewById(R.id.uCheckBoxTerrain);

		streetCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is called only when the click leaves the box checked; clicking the
				// already checked box unchecks it and closes the dialog without reporting a type.
				if (((CheckBox) v).isChecked()) {
					streetCheck.setChecked(true);
					Bundle data = new Bundle();
					data.putString("MapType", "Street");
					mapTypeListener.onMapTypeSelected(getActivity(), data);
				} else {
					streetCheck.setChecked(false);
				}

				satelliteCheck.setChecked(false);
				terrainCheck.setChecked(false);
				getDialog().dismiss();
			}
		});

		satelliteCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (((CheckBox) v).isChecked()) {
					Bundle data = new Bundle();
					data.putString("MapType", "Satellite");
					mapTypeListener.onMapTypeSelected(getActivity(), data);

					satelliteCheck.setChecked(true);
				} else {
					satelliteCheck.setChecked(false);
				}

				streetCheck.setChecked(false);
				terrainCheck.setChecked(false);
				getDialog().dismiss();
			}
		});

		terrainCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (((CheckBox) v).isChecked()) {
					Bundle data = new Bundle();
					data.putString("MapType", "Terrain");
					mapTypeListener.onMapTypeSelected(getActivity(), data);

					terrainCheck.setChecked(true);
				} else {
					terrainCheck.setChecked(false);
				}

				satelliteCheck.setChecked(false);
				streetCheck.setChecked(false);
				getDialog().dismiss();
			}
		});

		// Arguments are optional; with none, all three boxes start unchecked.
		Bundle data = getArguments();
		if (data != null) {
			String mapType = data.getString("MapType");
			if (mapType.equalsIgnoreCase("Street")) {
				streetCheck.setChecked(true);
			} else if (mapType.equalsIgnoreCase("Satellite")) {
				satelliteCheck.setChecked(true);
			} else if (mapType.equalsIgnoreCase("Terrian")) {
				terrainCheck.setChecked(true);
			}
		}

		return rootView;
	}
}
