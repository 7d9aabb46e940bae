/*
 * Builds a read-only profile screen. onCreateView finds every text view and fills it from the
 * first record that AboutMeDao.getAll returns. It then loads the photo through Glide, either from
 * the stored file path or from a default drawable. A lock-screen toggle keeps its shown state in
 * lockState and writes it to the "pref" SharedPreferences under LockScreenShow on every tap.
 * Doctor contacts from ContactDao's DoctorContacts group fill a ListView that is then stretched to
 * its full content height. Back and edit taps, from the layout or from the options menu, go to the
 * MenuListener host, so onCreate must have set callback before onCreateView runs.
 */
package com.quatatec.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.quatatec.adapters.DoctorContactAdapter;
import com.quatatec.model.AboutMe;
import com.quatatec.model.Contact;
import com.quatatec.database.AboutMeDao;
import com.quatatec.database.ContactDao;
import com.quatatec.callbacks.MenuListener;
import com.quatatec.main.AnalyticsApplication;
import com.quatatec.utils.AppHelper;
import com.ice.QuataTec.gen.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the first stored profile, the lock-screen toggle and the doctor contacts. The hosting
 * activity must implement MenuListener, because onCreate casts it unchecked.
 */
public class AboutMeFragment extends Fragment implements OnClickListener {

	TextView nameView, ageView, heightView, weightView, bloodGroupView, dobView, addressView, diabeticView, medicationView;
	TextView allergiesView, bloodPressureView, bleederView, organDonorView, doctorView, insuranceInfoView, insuranceIdView;
	TextView lockScreenButton;
	View rootView;
	Bitmap photo;
	ListView doctorList;
	MenuListener callback;
	ImageView photoView;
	/**
	 * photoPath holds the first profile's image path once a profile is loaded. lockState mirrors
	 * the toggle as "true" or "false" and is set by showLockScreenOn or showLockScreenOff before
	 * the click listener can read it.
	 */
	String photoPath = "", lockState = "";
	ArrayList<AboutMe> userProfiles;
	SharedPreferences prefs;
	/**
	 * A fresh editor is taken from prefs on each toggle tap; it is not kept open between taps.
	 */
	Editor editor;
	Bitmap cachedPhoto = null;

	// Sizes the list to the full height of its rows so it can sit inside a scrolling layout
	public static void setListViewHeight(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();

		// With no adapter there is nothing to measure, so the list keeps its current height.
		if (listAdapter == null)
			return;

		int totalHeight = 0;
		View view = null;

		for (int i = 0; i < listAdapter.getCount(); i++) {
			// Each row is built without a recycled view and measured unconstrained, so every row
			// reports its natural height.
			view = listAdapter.getView(i, null, listView);

			view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

			totalHeight += view.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows. Three rows of 40 px with a 2 px divider give 120 + 2 * 2
		// = 124 px. Math.max keeps an empty list at 0 instead of minus one divider.
		params.height = totalHeight
		+ (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	public void loadDoctorContacts() {

		// The resize below must come after setAdapter, because setListViewHeight measures the rows
		// through the list's current adapter.
		ContactDao store = new ContactDao(getActivity());
		ArrayList<Contact> contacts = store.getByGroup("DoctorContacts");
		DoctorContactAdapter adapter = new DoctorContactAdapter(
				getActivity(), contacts);

		doctorList.setAdapter(adapter);
		setListViewHeight(doctorList);
	}

	/**
	 * Shows the OFF look (red ring border, red text) and records "false", which the toggle
	 * listener reads to pick the next state.
	 */
	public void showLockScreenOff() {
		lockScreenButton.setText(""+getActivity().getResources().getString(R.string.OFF));
		lockState = "false";
		lockScreenButton.setBackgroundResource(R.drawable.ring_red_border);
		lockScreenButton.setTextColor(AppHelper.getColorCompat(getActivity(),R.color.redColor));
	}

	/**
	 * Shows the ON look (filled red ring, white text) and records "true".
	 */
	public void showLockScreenOn() {
		lockScreenButton.setText(""+getActivity().getResources().getString(R.string.ON));
		lockState = "true";
		lockScreenButton.setBackgroundResource(R.drawable.ring_red);
		lockScreenButton.setTextColor(AppHelper.getColorCompat(getActivity(),R.color.whiteColor));

	}

	public void hideKeyboard(){
		
		// Nothing happens when no view in the activity has focus, because hiding the keyboard
		// needs that view's window token.
		View view = getActivity().getCurrentFocus();
		  if (view != null) {
		      InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		  }
		
	}
	@Override
	public void onClick(View v) {

		// The layout's back icon and edit view each pass a fixed screen number to the host's
		// openScreen; any other id is ignored.
		switch (v.getId()) {
		
		case R.id.uBackIcon:
			callback.openScreen(34, null);
			break;
		case R.id.uEdit:
			callback.openScreen(22, null);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The cast is unchecked, so a host that does not implement MenuListener throws
		// ClassCastException here.
		callback = (MenuListener) getActivity();
		setHasOptionsMenu(true);

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		getActivity().getMenuInflater().inflate(R.menu.aboutme_main, menu);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.about_me_fragment, container,
				false);
		if (photo != null)
			photo = null;
		// Uses callback, which onCreate sets, so onCreate must run before this.
		callback.onTitleChanged(getActivity().getResources().getString(R.string.ABOUT_ME));
		prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
		hideKeyboard();
		photoView = (ImageView) rootView.findViewById(R.id.uImageView);
		nameView = (TextView) rootView.findViewById(R.id.uName);
		ageView = (TextView) rootView.findViewById(R.id.uAge);
		heightView = (TextView) rootView.findViewById(R.id.uHeight);
		weightView = (TextView) rootView.findViewById(R.id.uWeight);
		bloodGroupView = (TextView) rootView.findViewById(R.id.uBloodGroup);
		dobView = (TextView) rootView.findViewById(R.id.DateOfBirth);
		addressView = (TextView) rootView.findViewById(R.id.uAddress);
		diabeticView = (TextView) rootView.findViewById(R.id.uDaibetic);
		medicationView = (TextView) rootView.findViewById(R.id.uMedication);
		allergiesView = (TextView) rootView.findViewById(R.id.uAllergiess);
		bloodPressureView = (TextView) rootView
				.findViewById(R.id.uBloodPressure);
		bleederView = (TextView) rootView.findViewById(R.id.uBleeder);
		organDonorView = (TextView) rootView.findViewById(R.id.uOrganDonor);
		doctorView = (TextView) rootView.findViewById(R.id.uDoctor);
		insuranceInfoView = (TextView) rootView.findViewById(R.id.uInsuranceInfo);
		insuranceIdView = (TextView) rootView.findViewById(R.id.uInsuranceId);
		lockScreenButton = (TextView) rootView
				.findViewById(R.id.uLockScreenBtn);
		doctorList = (ListView) rootView.findViewById(R.id.uListViewDr);
		rootView.findViewById(R.id.uBackIcon).setOnClickListener(this);
		rootView.findViewById(R.id.uEdit).setOnClickListener(this);
		AboutMeDao store = new AboutMeDao(getActivity());
		// Only the first returned profile is shown. An empty list leaves every field at its layout
		// default and photoPath unchanged.
		userProfiles = store.getAll();

		// If any setter throws, the trace is printed and the fields after it stay unfilled, but
		// the toggle, photo and contacts setup below still runs.
		try {

			if (0 < userProfiles.size()) {
				photoPath = userProfiles.get(0).getUserImage();
				nameView.setText(userProfiles.get(0).getName());
				// Concatenating with "" hands setText a String, whatever type the getter returns.
				ageView.setText("" + userProfiles.get(0).getAge());
				heightView.setText("" + userProfiles.get(0).getHeight());
				weightView.setText("" + userProfiles.get(0).getWeight());
				bloodGroupView.setText("" + userProfiles.get(0).getBloodGroup());
				dobView.setText("" + userProfiles.get(0).getDateOfBirth());
				addressView.setText("" + userProfiles.get(0).getAddress());
				diabeticView.setText(userProfiles.get(0).getDiabetic());
				medicationView.setText(userProfiles.get(0).getMedication());
				allergiesView.setText(userProfiles.get(0).getAllergies());
				bloodPressureView.setText(userProfiles.get(0).getBloodPressure());
				bleederView.setText(userProfiles.get(0).getOrganDonor());
				organDonorView.setText(userProfiles.get(0).getBleeder());
				doctorView.setText(userProfiles.get(0).getEmergencyDoctor());
				insuranceInfoView.setText(userProfiles.get(0).getInsuranceInfo());
				insuranceIdView.setText(userProfiles.get(0).getInsuranceId());
			}

		} catch (Exception e) {
			e.printStackTrace();

		}
		
		// The comparison ignores case, so the "true" that the toggle saves matches "True". A
		// missing key reads as "" and shows OFF.
		if (prefs.getString("LockScreenShow", "").equalsIgnoreCase(
				"True")) {
			showLockScreenOn();
		} else {
			showLockScreenOff();
		}

		lockScreenButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips from the state currently shown, then persists the new lockState. commit
				// writes synchronously before the handler returns.
				if (lockState.equalsIgnoreCase("false")) {
					showLockScreenOn();
				} else {
					showLockScreenOff();
				}
				editor = prefs.edit();
				editor.putString("LockScreenShow", ""+lockState);
				editor.commit();

			}
		});

		File imgFile = new File("" + photoPath);

		// Glide loads the photo scaled to 110 by 110 only if the file exists on disk; otherwise
		// the bundled default photo is shown.
		if (imgFile.exists()) {
			Glide.with(getActivity()).load(imgFile).override(110, 110).into(photoView);

		} else {
			Glide.with(getActivity()).load(R.drawable.no_photo_male).into(photoView);
		}

		// Runs last, after doctorList has been found above.
		loadDoctorContacts();
		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home also hides the keyboard before leaving. Both handled cases still return the
			// superclass result.
			hideKeyboard();
			callback.openScreen(34, null);
			break;
		case R.id.uEdit:
			callback.openScreen(22, null);
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	 @Override
	  public void onStart() {
	    super.onStart();
	    // Reports this screen under a fixed name each time the fragment starts.
	    AnalyticsApplication.sendScreenView(getActivity(),"ViewAboutMeInfo");
	  }
	
}
