/*
 * Shows and saves a single profile form with blood group, blood pressure, bleeder and organ donor
 * status, diabetes, medication, insurance and photo, plus a list of doctor contacts. onCreateView
 * fills the widgets from the rows in AboutMeStore. Radio clicks and spinner selections keep their
 * choice in plain string fields, which the save methods copy into a new AboutMeInfo. The Done menu
 * item checks four required fields, copies a changed photo to external storage, then updates or
 * inserts the record and moves to screen 19 through FragmentCallback. A dialog adds or updates
 * DoctorContactStore entries, and a toggle stores a lock screen flag in shared preferences and
 * starts or stops LockScreenService to match.
 */
package com.quatatec.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.quatatec.adapters.DoctorContactAdapter;
import com.quatatec.callbacks.FragmentCallback;
import com.quatatec.database.AboutMeStore;
import com.quatatec.database.DoctorContactStore;
import com.quatatec.main.AnalyticsApplication;
import com.quatatec.models.AboutMeInfo;
import com.quatatec.models.DoctorContact;
import com.quatatec.services.TimeCounterService;
import com.quatatec.utils.AppUtils;
import com.quatatec.utils.LockScreenService;
import com.ice.QuataTec.gen.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements View.OnClickListener only for the profile image; every other widget gets its own
 * anonymous listener in onCreateView.
 */
public class EditAboutMeFragment extends Fragment implements View.OnClickListener {

	/**
	 * Set in setupDatePicker to a US-locale pattern: three-letter English month, two-digit day and
	 * four-digit year, joined by hyphens. Picked dates are written in this form to
	 * dateOfBirthView, and that text is what gets saved.
	 */
	private SimpleDateFormat dateFormat;
	/**
	 * Built by setupDatePicker during onCreateView, before the date-of-birth click listener can
	 * fire, so show() always has a dialog.
	 */
	private DatePickerDialog birthDatePicker;

	View rootView;

	/**
	 * The host activity cast in onCreate. A host that does not implement FragmentCallback fails
	 * there with a ClassCastException.
	 */
	FragmentCallback callback;

	AboutMeInfo aboutMe;
	/**
	 * Loaded once in onCreateView. Its size decides on Done whether the record is updated (exactly
	 * one row) or inserted.
	 */
	ArrayList<AboutMeInfo> aboutMeList;

	TextView spinnerClickView, dateOfBirthView, lockScreenButton;

	ImageView cameraIcon;

	//Custom Lock Screen
	SharedPreferences prefs;
	/**
	 * Preferences file "pref", opened with mode 0 (private). It holds the key "LockScreenShow" as
	 * the text "true" or "false".
	 */
	SharedPreferences.Editor prefsEditor;


	Bitmap photoBitmap;
	/**
	 * Id of the last row read in onCreateView. It stays 0 when the store is empty and is only used
	 * by saveEditedAboutMe.
	 */
	int aboutMeId = 0;

	/**
	 * Mirrors the toggle as the text "true" or "false". setLockScreenOn and setLockScreenOff are
	 * the only writers, and the click handler saves it to prefs.
	 */
	String lockScreenShown = "false";
	/**
	 * Becomes "True" in setUserImage. All checks compare it ignoring case, so "True" and "true"
	 * behave the same.
	 */
	String photoChanged = "false";
	/**
	 * Set only when the stored photo file exists at load time. saveEditedAboutMe deletes that file
	 * once a new photo has been chosen.
	 */
	String photoFilePath = "";
	/**
	 * Current photo source: the stored path at load, or the path given to setUserImage later.
	 */
	String photoPath = "";
	/**
	 * These three defaults are saved as they are when no row is loaded and the user never taps the
	 * matching radio button.
	 */
	String bloodPressure = "Normal";
	String bleederStatus = "No";
	String organDonorStatus = "No";
	String bloodGroup = "";
	String diabetes = "";
 	Bitmap decodedBitmap = null;
	Bitmap tempBitmap = null;
	Bundle arguments = null;
	String pendingPhotoPath = null;
	/**
	 * Read from the bundle in Update mode and parsed with Integer.parseInt when the contact is
	 * saved.
	 */
	String doctorContactId = null;
	/**
	 * Result of copyImageToAppFolder on Done. It stays null until a changed photo has been copied,
	 * and when non-null it wins over photoPath on save.
	 */
	String savedPhotoPath;

	RadioButton normalRadio, highRadio, lowRadio;
	RadioButton bleederYesRadio, bleederNoRadio, organDonorYesRadio, organDonorNoRadio;

	RadioGroup bleederGroup,bloodPressureGroup, organDonorGroup;

	Spinner bloodGroupSpinner;

	ArrayAdapter<String> bloodGroupAdapter;

	EditText nameField, addressField, medicationField, allergiesField, diabetesField, 
	insuranceNameField, insuranceIdField, doctorNameField, doctorPhoneField;

	ImageView userImage;

	TextView doctorDetailView;
	Dialog dialog;
	ListView doctorListView;

	public EditAboutMeFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		callback = (FragmentCallback) getActivity();
		// Needed so the framework calls onCreateOptionsMenu and onOptionsItemSelected for this
		// fragment's Done and home items.
		setHasOptionsMenu(true);	
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.about_me_edit_screen, container, false);		

		prefs = getActivity().getSharedPreferences("pref", 0);
		if(photoBitmap != null){
			photoBitmap = null;
		}

		callback.setActionBarTitle(getActivity().getResources().getString(R.string.ABOUT_ME));

		lockScreenButton 	= (TextView) rootView.findViewById(R.id.uLockScreenBtn);
		bloodGroupSpinner = (Spinner) rootView.findViewById(R.id.uBloodGroup);
		userImage 			= (ImageView) rootView.findViewById(R.id.uUserImage);
		nameField = (EditText) rootView.findViewById(R.id.uUserName);
		addressField 		= (EditText) rootView.findViewById(R.id.uUserAddress);
		medicationField = (EditText) rootView.findViewById(R.id.uMedication);
		allergiesField 	= (EditText) rootView.findViewById(R.id.uAllergies);
		doctorDetailView 			= (TextView) rootView.findViewById(R.id.uDoctorDetail);
		insuranceNameField = (EditText) rootView.findViewById(R.id.uInsuranceName);
		insuranceIdField = (EditText) rootView.findViewById(R.id.uInsuranceID); 

		dateOfBirthView	= (TextView) rootView.findViewById(R.id.uDateofBirth);
		cameraIcon			= (ImageView) rootView.findViewById(R.id.uCameraIcon);

		doctorListView = (ListView) rootView.findViewById(R.id.uListViewDoctorContact);
		
		spinnerClickView = (TextView) rootView.findViewById(R.id.uSpinnerClick);
		
		// The text label stands in for the spinner: a tap forwards to performClick to open the
		// dropdown, and onItemSelected rewrites the label with the chosen group.
		spinnerClickView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				bloodGroupSpinner.performClick();
			}
		});

		//Custom Lock Screen
		if(prefs.getString("LockScreenShow", "").equalsIgnoreCase("True")){
			setLockScreenOn();
		}else{
			setLockScreenOff();
		}

		lockScreenButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Flips the state first, so the value committed below and the service decision
				// both see the new setting.
				if(lockScreenShown.equalsIgnoreCase("false")){
					setLockScreenOn();
				}else{
					setLockScreenOff();
				}

				// commit writes synchronously, so the preference is stored before the service
				// starts or stops.
				prefsEditor = prefs.edit();
				prefsEditor.putString("LockScreenShow", ""+lockScreenShown);
				prefsEditor.commit();

				// The service is started only if not already running and stopped only if running,
				// so repeated taps never start it twice.
				if (Boolean.parseBoolean(lockScreenShown) == true) {

					if(!AppUtils.isServiceRunning(LockScreenService.class,getActivity()))
						getActivity().startService(new Intent(getActivity(), LockScreenService.class));

				} else {
					if(AppUtils.isServiceRunning(LockScreenService.class,getActivity()))
						getActivity().stopService(new Intent(getActivity(), LockScreenService.class));
				}
			}
		});

		doctorDetailView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears any earlier contact bundle so a tap on this view opens an empty Add form
				// instead of prefilling old data.
				arguments = null;
				showDoctorDialog("Add");	
			}
		});

		dateOfBirthView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				birthDatePicker.show();
			}
		});

		organDonorGroup = (RadioGroup) rootView.findViewById(R.id.uRadioOrganDonor);

		organDonorYesRadio = (RadioButton) rootView.findViewById(R.id.uOrganDonorYes);
		organDonorYesRadio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RadioButton radioButton = (RadioButton) v.findViewById(organDonorGroup.getCheckedRadioButtonId());
				// The saved value is this literal. The refill code in onCreateView matches it
				// ignoring case to re-check the button.
				organDonorStatus = "Yes";
			}
		});

		organDonorNoRadio = (RadioButton) rootView.findViewById(R.id.uOrganDonorNo);
		organDonorNoRadio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RadioButton radioButton = (RadioButton) v.findViewById(organDonorGroup.getCheckedRadioButtonId());
				organDonorStatus = "No";
			}
		});

		bleederGroup = (RadioGroup) rootView.findViewById(R.id.uBleederRadioGroup);

		bleederYesRadio = (RadioButton) rootView.findViewById(R.id.uBleederYes);
		bleederYesRadio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RadioButton radioButton = (RadioButton) v.findViewById(bleederGroup.getCheckedRadioButtonId());
				bleederStatus = "Yes";
			}
		});

		bleederNoRadio = (RadioButton) rootView.findViewById(R.id.uBleederNo);
		bleederNoRadio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RadioButton radioButton = (RadioButton) v.findViewById(bleederGroup.getCheckedRadioButtonId());
				bleederStatus = "No";
			}
		});


		// The strings "Normal", "High" and "Low" set by these buttons are the same ones
		// onCreateView matches to restore the checked state.
		bloodPressureGroup = (RadioGroup) rootView.findViewById(R.id.uRadioBloodPressure);

		normalRadio = (RadioButton) rootView.findViewById(R.id.uNormalRadio_btn);
		normalRadio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RadioButton radioButton = (RadioButton) v.findViewById(bloodPressureGroup.getCheckedRadioButtonId());
				bloodPressure = "Normal";
			}
		});

		highRadio = (RadioButton) rootView.findViewById(R.id.uHighRadio_btn);
		highRadio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RadioButton radioButton = (RadioButton) v.findViewById(bloodPressureGroup.getCheckedRadioButtonId());
				bloodPressure = "High";
			}
		});

		lowRadio = (RadioButton) rootView.findViewById(R.id.uLowRadio_btn);
		lowRadio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RadioButton radioButton =  (RadioButton) v.findViewById(bloodPressureGroup.getCheckedRadioButtonId());
				bloodPressure = "Low";
			}
		});

		// Routed to this fragment's onClick, which switches to screen 38.
		userImage.setOnClickListener(this);



		setupDatePicker();
		diabetesField = (EditText) rootView.findViewById(R.id.uEditDibetices);

		// The order here must match the indices 0 to 8 used when restoring the stored blood group
		// below.
		List<String> bloodGroupList = new ArrayList<String>();

		bloodGroupList.add("A+");
		bloodGroupList.add("A-");
		bloodGroupList.add("B+");
		bloodGroupList.add("B-");
		bloodGroupList.add("AB+");
		bloodGroupList.add("AB-");
		bloodGroupList.add("O+");
		bloodGroupList.add("O-");
		bloodGroupList.add("Doesn't know");

		bloodGroupAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, bloodGroupList);
		bloodGroupAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		bloodGroupSpinner.setAdapter(bloodGroupAdapter);

		bloodGroupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				// The label becomes the bloodgroup string resource, a space and the group, so
				// picking index 6 shows that text followed by " O+".
				bloodGroup = ""+ bloodGroupAdapter.getItem(position);
				spinnerClickView.setText(getActivity().getResources().getString(
						R.string.bloodgroup)+ " " + bloodGroup);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				return;
			}
		});

		aboutMeList = new AboutMeStore(getActivity()).getAboutMeList();

		try {
			// Each row overwrites the same widgets and fields, so with several rows the last one
			// wins, including aboutMeId. With no rows the form keeps its defaults.
			for (int i = 0; i < aboutMeList.size(); i++) {

				aboutMeId = aboutMeList.get(i).getId();
				nameField.setText(aboutMeList.get(i).getName());
				dateOfBirthView.setText(""+aboutMeList.get(i).getDateOfBirth());
				addressField
				.setText(""+aboutMeList.get(i).getAddress());
				medicationField
				.setText(aboutMeList.get(i).getMedication());
				allergiesField.setText(aboutMeList.get(i).getAllergies());
				insuranceNameField.setText(aboutMeList.get(i).getInsuranceName());
				insuranceIdField.setText(aboutMeList.get(i).getInsuranceId());
				photoPath = aboutMeList.get(i).getPhotoPath();

				bloodGroup = ""
						+ aboutMeList.get(i).getBloodGroup();

				// Maps the stored text, ignoring case, to the list index built above, from A+ at 0
				// to "Doesn't know" at 8. A value outside the list leaves the spinner where it is
				// while bloodGroup keeps the stored text.
				if (aboutMeList.get(i).getBloodGroup().equalsIgnoreCase(
						"A+")) {
					bloodGroupSpinner.setSelection(0);
				} else if (aboutMeList.get(i)
						.getBloodGroup().equalsIgnoreCase("A-")) {
					bloodGroupSpinner.setSelection(1);
				} else if (aboutMeList.get(i)
						.getBloodGroup().equalsIgnoreCase("B+")) {
					bloodGroupSpinner.setSelection(2);
				} else if (aboutMeList.get(i)
						.getBloodGroup().equalsIgnoreCase("B-")) {
					bloodGroupSpinner.setSelection(3);
				} else if (aboutMeList.get(i)
						.getBloodGroup().equalsIgnoreCase("AB+")) {
					bloodGroupSpinner.setSelection(4);
				} else if (aboutMeList.get(i)
						.getBloodGroup().equalsIgnoreCase("AB-")) {
					bloodGroupSpinner.setSelection(5);
				} else if (aboutMeList.get(i)
						.getBloodGroup().equalsIgnoreCase("O+")) {
					bloodGroupSpinner.setSelection(6);
				} else if (aboutMeList.get(i)
						.getBloodGroup().equalsIgnoreCase("O-")) {
					bloodGroupSpinner.setSelection(7);
				} else if (aboutMeList.get(i)
						.getBloodGroup().equalsIgnoreCase("Doesn't know")) {
					bloodGroupSpinner.setSelection(8);
				}

				// The field always takes the stored value, but a value other than the three known
				// ones leaves every blood pressure button unchecked.
				bloodPressure = aboutMeList.get(i).getBloodPressure();
				if (aboutMeList.get(i).getBloodPressure()
						.equalsIgnoreCase("Normal")) {
					normalRadio.setChecked(true);
				} else if (aboutMeList.get(i).getBloodPressure()
						.equalsIgnoreCase("High")) {
					highRadio.setChecked(true);
				} else if (aboutMeList.get(i).getBloodPressure()
						.equalsIgnoreCase("Low")) {
					lowRadio.setChecked(true);
				}

				bleederStatus = aboutMeList.get(i)
						.getBleeder();
				if (aboutMeList.get(i).getBleeder()
						.equalsIgnoreCase("Yes")) {
					bleederYesRadio.setChecked(true);
				} else if (aboutMeList.get(i).getBleeder()
						.equalsIgnoreCase("No")) {
					bleederNoRadio.setChecked(true);
				}

				organDonorStatus = aboutMeList.get(i).getOrganDonor();
				if (aboutMeList.get(i).getOrganDonor()
						.equalsIgnoreCase("Yes")) {
					organDonorYesRadio.setChecked(true);
				} else if (aboutMeList.get(i).getOrganDonor()
						.equalsIgnoreCase("No")) {
					organDonorNoRadio.setChecked(true);
				}

				diabetes = aboutMeList.get(i).getDiabetes();
				diabetesField
				.setText(diabetes);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Three outcomes: a null or empty path, or a missing file, shows the camera placeholder
		// with the overlay icon hidden; an existing file is loaded at 120 by 120 with the overlay
		// shown.
		if (photoPath != null) {

			if(photoPath.equalsIgnoreCase("")){
				cameraIcon.setVisibility(View.GONE);
				Glide.with(getActivity()).load(R.drawable.camera_icon).into(userImage);
			} else {

				File imgFile = new File("" + photoPath);

				if (imgFile.exists()) {
					cameraIcon.setVisibility(View.VISIBLE);
					Glide.with(getActivity()).load(imgFile).override(120,120).into(userImage);

					// Remembered only when the file exists, so a later photo change deletes a real
					// file and not a stale path.
					photoFilePath = photoPath;
				}else{
					cameraIcon.setVisibility(View.GONE);
					Glide.with(getActivity()).load(R.drawable.camera_icon).into(userImage);
				}
			}
		}else{
			cameraIcon.setVisibility(View.GONE);
			Glide.with(getActivity()).load(R.drawable.camera_icon).into(userImage);
		}

		// Relies on rootView being assigned above, because loadDoctorContacts looks the list up in
		// it.
		loadDoctorContacts();
		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Inflates through the activity's MenuInflater rather than the inflater passed in. Both
		// add the same items to the given menu.
		getActivity().getMenuInflater().inflate(R.menu.edit_aboutme_main, menu);

	}	

	//Custom Lock Screen
	public void setLockScreenOn(){

		lockScreenButton.setText(""+getActivity().getResources().getString(R.string.ON));
		// Only sets the state and styles the button. Saving the preference and starting the
		// service are done by the click handler.
		lockScreenShown = "true" ;
		lockScreenButton.setBackgroundResource(R.drawable.ring_red);
		lockScreenButton.setTextColor(AppUtils.getColor(getActivity(),R.color.whiteColor));
	}

	public void setLockScreenOff(){

		lockScreenShown = "false" ;
		lockScreenButton.setText(""+getActivity().getResources().getString(R.string.OFF));
		lockScreenButton.setBackgroundResource(R.drawable.ring_red_border); 
		lockScreenButton.setTextColor(AppUtils.getColor(getActivity(),R.color.redColor));

	}

	public void showAddDoctorDialog(Bundle bundle) {
		// Stores the bundle before the dialog reads it. Expected keys are "DoctorName" and
		// "DoctorNumber".
		arguments = bundle;
		showDoctorDialog("Add");
	}

	public void showUpdateDoctorDialog(Bundle bundle) {
		// Update mode also reads "DoctorContactID" from this bundle and reads it with no null
		// check, so a bundle must be given here.
		arguments = bundle;
		showDoctorDialog("Update");
	}

	// Sets the list height to the sum of its rows so that all rows are shown
	public static void setListViewHeight(ListView myListView) {

		// Sums the natural height of every row plus one divider between each pair. For example, 3
		// rows of 100 px with 2 px dividers give 300 + 2 × 2 = 304 px.
		ListAdapter listAdapter = myListView.getAdapter();

		if (listAdapter != null) {

			int listViewHeight = 0;
			int adaptCount = listAdapter.getCount();

			for (int size = 0; size < adaptCount; size++) {

				// A null convertView makes the adapter build a fresh row for each position, and
				// measure(0, 0) measures it with no size limit so it reports its own height.
				View temp = listAdapter.getView(size, null, myListView);
				temp.measure(0, 0);
				listViewHeight += temp.getMeasuredHeight();

			}

			ViewGroup.LayoutParams params = myListView.getLayoutParams();
			params.height = listViewHeight
					+ (myListView.getDividerHeight() * Math.max(0, adaptCount - 1));
			myListView.setLayoutParams(params);

		}
	}

	/**
	 * Returns null when the directory can't be created. Otherwise it returns a path, not yet
	 * created, named IMG_ plus a yyyyMMdd_HHmmss time stamp plus .jpg, so two calls in the same
	 * second give the same name.
	 */
	private static File getOutputMediaFile(String directoryName) {
		// Directory below the external storage root
		File mediaStorageDir = new File(
				Environment.getExternalStorageDirectory(), directoryName);

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.d("mediaStorageDir", "Oops Failed to create directory");
				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
				Locale.getDefault()).format(new Date());
		File mediaFile = new File(mediaStorageDir.getPath() + File.separator
				+ "IMG_" + timeStamp + ".jpg");

		return mediaFile;
	}
	
	private void setupDatePicker() {

		dateFormat = new SimpleDateFormat("MMM-dd-yyyy", Locale.US);
		// The dialog opens on today's date.
		final Calendar calendar = Calendar.getInstance();

		birthDatePicker = new DatePickerDialog(getActivity(),
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker datePicker, int year,
										  int month, int day) {

						Calendar cal = Calendar.getInstance();
						// DatePicker and Calendar both count months from 0, so the month passes
						// through unchanged. The time of day stays the current one and does not
						// appear in the formatted text.
						cal.set(year, month,day);
						dateOfBirthView.setText(dateFormat.format(cal.getTime()));

					}
				}, calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

	}	

	/**
	 * Records the path and marks the photo as changed even if the file is missing. The preview
	 * only updates when the file exists.
	 */
	public void setUserImage(String path){
		photoPath=""+path;
		photoChanged = "True";
		File imgFile = new File(path);
		if (imgFile.exists()) {
			Glide.with(getActivity()).load(imgFile).into(userImage);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case R.id.uDone:
			hideKeyboard();
			try {
				// The copy runs before validation, so it happens even when a required field then
				// stops the save. Its result is kept in savedPhotoPath for whichever save method
				// runs next.
				if (photoChanged.equalsIgnoreCase("True")) {
					savedPhotoPath = copyImageToAppFolder(photoPath);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Fields are checked in order: name, date of birth, address, diabetes. The first empty
			// one shows its toast and returns false without saving.
			if (nameField == null || nameField.length() == 0) {

				Toast.makeText(getActivity(),
										"" + getActivity().getString(R.string.plz_enter_Name),
										Toast.LENGTH_SHORT).show();
				return false;
			} else if (dateOfBirthView == null || dateOfBirthView.length() == 0) {
				Toast.makeText(
						getActivity(),
										"" + getActivity().getString(R.string.plz_enter_DateOfBirth),
										Toast.LENGTH_SHORT).show();
				return false;
			} else if (addressField == null || addressField.length() == 0) {
				Toast.makeText(
						getActivity(),
										"" + getActivity().getString(R.string.plz_enter_Address),
										Toast.LENGTH_SHORT).show();
				return false;
			} else if (diabetesField == null || diabetesField.length() == 0) {
				Toast.makeText(
						getActivity(),
										"" + getActivity().getString(R.string.plz_enter_diabetic),
										Toast.LENGTH_SHORT).show();
				return false;
			} 

			// Exactly one stored row is updated using aboutMeId. Any other count, including zero,
			// inserts a new record.
			if(aboutMeList.size() == 1){
				saveEditedAboutMe();
			}else{
				saveNewAboutMe();
			}

			break;

		case android.R.id.home:
			hideKeyboard();
			// Queries the store again rather than using aboutMeList, so a record saved since the
			// view was built is counted. With none it goes to screen 34, otherwise to screen 19.
			if(new AboutMeStore(getActivity()).getAboutMeList().size() == 0 )
				callback.switchScreen(34, null);
			else
				callback.switchScreen(19, null);

			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		// Both handled cases still fall through to the superclass after their own work.
		return super.onOptionsItemSelected(item);

	}

	// Updates the stored About Me entry
	public void saveEditedAboutMe() {

		if (photoChanged.equalsIgnoreCase("True")) {
			File file = new File(photoFilePath);
			if (file.exists()) {
				file.delete();
				photoChanged = "false";
			}
		}
		AboutMeStore aboutMeStore = new AboutMeStore(getActivity());
		aboutMe = new AboutMeInfo();

		aboutMe.setId(aboutMeId);
		aboutMe.setName(nameField.getText().toString());
		aboutMe.setReservedDetails("");
		aboutMe.setReservedInfo("");
		aboutMe.setReservedNote("");
		aboutMe.setBloodGroup(bloodGroup);

		aboutMe.setDateOfBirth(dateOfBirthView
				.getText().toString());
		aboutMe.setAddress(addressField.getText()
				.toString());

		aboutMe.setDiabetes(diabetesField.getText()
				.toString());
		aboutMe.setMedication(medicationField.getText()
				.toString());
		aboutMe.setAllergies(allergiesField.getText()
				.toString());

		aboutMe.setBloodPressure(bloodPressure);

		aboutMe.setBleeder(bleederStatus);

		aboutMe.setOrganDonor(organDonorStatus);
		aboutMe.setInsuranceName(insuranceNameField
				.getText().toString());
		aboutMe.setInsuranceId(insuranceIdField.getText()
				.toString());

		// The copied path comes first. Without it the current photoPath is kept, so an unchanged
		// photo keeps its stored path.
		if (savedPhotoPath != null) {

			aboutMe.setPhotoPath(savedPhotoPath);

		} else if (photoPath != null) {

			aboutMe.setPhotoPath(photoPath);
		}
		aboutMe.setStatus("1");

		aboutMeStore.updateAboutMe(aboutMe);
		aboutMeStore.close();
		callback.switchScreen(19, null);

	}

	// Inserts a new About Me entry
	public void saveNewAboutMe() {

		AboutMeStore aboutMeStore = new AboutMeStore(getActivity());
		aboutMe = new AboutMeInfo();

		aboutMe.setName(nameField.getText().toString());
		aboutMe.setReservedDetails("");
		aboutMe.setReservedInfo("");
		aboutMe.setReservedNote("");
		aboutMe.setBloodGroup(bloodGroup);

		aboutMe.setDateOfBirth(dateOfBirthView
				.getText().toString());
		aboutMe.setAddress(addressField.getText()
				.toString());

		aboutMe.setDiabetes(diabetesField.getText()
				.toString());
		aboutMe.setMedication(medicationField.getText()
				.toString());
		aboutMe.setAllergies(allergiesField.getText()
				.toString());

		aboutMe.setBloodPressure(bloodPressure.toString());

		aboutMe.setBleeder(bleederStatus.toString());

		aboutMe.setOrganDonor(organDonorStatus.toString());
		aboutMe.setInsuranceName(insuranceNameField
				.getText().toString());
		aboutMe.setInsuranceId(insuranceIdField.getText()
				.toString());

		if (savedPhotoPath != null) {

			aboutMe.setPhotoPath(savedPhotoPath);

		}
		aboutMe.setStatus("1");

		aboutMeStore.addAboutMe(aboutMe);
		aboutMeStore.close();
		callback.switchScreen(19, null);

	}

	/**
	 * Any open dialog is dismissed first, so only one doctor dialog exists at a time. mode is
	 * compared ignoring case, and values other than Add and Update leave the fields empty.
	 */
	public void showDoctorDialog(final String mode) {

		if (dialog != null) {
			dialog.dismiss();
			hideKeyboard();
		}
		dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.add_doctor_contacts);

		ImageView contactImage = (ImageView) dialog.findViewById(R.id.uPicContact);
		doctorNameField = (EditText) dialog.findViewById(R.id.uDocName);
		doctorPhoneField = (EditText) dialog.findViewById(R.id.uDocPhoneNumber);


		if (mode.equalsIgnoreCase("add")) {

			// Add with a bundle prefills from a picked contact. A missing name or number key shows
			// a toast and returns before show(), so no dialog appears.
			if (arguments != null) {

				String doctorName = arguments.getString("DoctorName");

				String doctorNumber = arguments.getString("DoctorNumber");

				if (doctorName  == null) {
					Toast.makeText(getActivity(),
							"" + getActivity().getResources().getString(R.string.no_phoneNumber),
							Toast.LENGTH_SHORT)
							.show();
					return;
				}

				if (doctorNumber == null) {
					Toast.makeText(getActivity(),
								"" + getActivity().getResources().getString(R.string.no_phoneNumber),
							Toast.LENGTH_SHORT)
							.show();
					return;
				}

				// The literal text "null" clears the field instead of being shown. When both
				// values are that text, a toast also shows, but the empty dialog still opens.
				if (doctorName.equalsIgnoreCase("null")) {
					doctorNameField.setText("");
				} else {
					doctorNameField.setText(doctorName);
				}

				if (doctorNumber.equalsIgnoreCase("null")) {
					doctorPhoneField.setText("");
				} else {
					doctorPhoneField.setText(doctorNumber);
				}

				if (doctorName.equalsIgnoreCase("null")
						&& doctorNumber.equalsIgnoreCase("null")) {
					Toast.makeText(getActivity(),
							"" + getActivity().getResources().getString(R.string.no_phoneNumber),
							Toast.LENGTH_SHORT)
							.show();
				}

			}

		}else if(mode.equalsIgnoreCase("Update")){

			doctorContactId = arguments.getString("DoctorContactID");
			String doctorName = arguments.getString("DoctorName");
			String doctorNumber = arguments.getString("DoctorNumber");

			doctorNameField.setText(doctorName);
			doctorPhoneField.setText(doctorNumber);
		}


		TextView submitBtn = (TextView) dialog
				.findViewById(R.id.uAddContactBtn);

		if(mode.equalsIgnoreCase("Update")){
			submitBtn.setText(""+getActivity().getResources().getString(R.string.update));
		}else{
			submitBtn.setText(""+getActivity().getResources().getString(R.string.add));
		}

		contactImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Asks for a contact with a phone number. The result with request code 12 goes to
				// the host activity, because the activity starts the pick. The resolveActivity
				// check avoids starting it when no app can handle it.
				Intent intent = new Intent(Intent.ACTION_PICK,
						ContactsContract.Contacts.CONTENT_URI);
				intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);

				if (intent.resolveActivity(getActivity()
						.getPackageManager()) != null) {
					getActivity().startActivityForResult(intent, 12);
				}
			}
		});

		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Name is checked before phone. A failed check shows a toast and keeps the dialog
				// open.
				if (doctorNameField != null && doctorNameField.length() != 0) {

					if (doctorPhoneField != null
							&& doctorPhoneField.length() != 0) {

						if(mode.equalsIgnoreCase("Update")){

							DoctorContactStore doctorcontactStore = new DoctorContactStore(
									getActivity());
							DoctorContact doctorContact = new DoctorContact();


							// Without an id the update goes ahead with whatever default
							// DoctorContact has. A non-numeric id makes parseInt throw
							// NumberFormatException.
							if(doctorContactId != null)
								doctorContact.setId(Integer.parseInt(doctorContactId));

							doctorContact.setName(doctorNameField
									.getText().toString());
							doctorContact
									.setPhoneNumber(doctorPhoneField
											.getText().toString());

							// The category string must match the one loadDoctorContacts queries,
							// or the saved contact won't appear in the list.
							doctorContact
									.setCategory("DoctorContacts");
							doctorContact
									.setStatus("1");

							doctorcontactStore
									.updateContact(doctorContact);
							doctorcontactStore
									.close();


						}else{
								DoctorContactStore doctorcontactStore = new DoctorContactStore(
										getActivity());
								DoctorContact doctorContact = new DoctorContact();
								doctorContact.setName(doctorNameField
										.getText().toString());
								doctorContact
										.setPhoneNumber(doctorPhoneField
												.getText().toString());

								doctorContact
										.setCategory("DoctorContacts");
								doctorContact
										.setStatus("1");

								doctorcontactStore
										.addContact(doctorContact);
								doctorcontactStore
										.close();
						}
							// Runs only after a save, closing the dialog and rebuilding the list
							// so the new or edited contact shows at once.
							dialog.dismiss();
							loadDoctorContacts();
					} else {
						Toast.makeText(
								getActivity(),
								""
										+ getActivity()
										.getResources()
										.getString(
												R.string.plz_enter_Doc_PhoneNumber),
								Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(
							getActivity(),
							""
									+ getActivity().getResources().getString(
											R.string.plz_enter_Doc_Name),
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		ImageView alertClose = (ImageView) dialog
				.findViewById(R.id.uCloseDialog);

		alertClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		dialog.show();

	}

	public void hideKeyboard(){

		// Uses the focused view's window token. If nothing has focus, the keyboard is left as it
		// is.
		View view = getActivity().getCurrentFocus();

		if (view != null) {  
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

	}

	public void loadDoctorContacts() {

		DoctorContactStore doctorStore = new DoctorContactStore(getActivity());

		// A new adapter is built from a fresh query each time, then the list is resized to fit
		// every row.
		ArrayList<DoctorContact> docDetails = doctorStore.getContacts("DoctorContacts");

		doctorListView = (ListView) rootView
				.findViewById(R.id.uListViewDoctorContact);

		DoctorContactAdapter doctorAdapter = new DoctorContactAdapter(getActivity(),docDetails);

		doctorListView.setAdapter(doctorAdapter);
		EditAboutMeFragment.setListViewHeight(doctorListView);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.uUserImage:
			callback.switchScreen(38, null);
			break;

		}
	}

	/**
	 * Returns the source path unchanged when the external storage root is not writable. Otherwise
	 * it returns the new file's path, "" when opening or copying fails, and null when a
	 * NullPointerException is caught, for example when no destination file could be made. A
	 * missing source still returns the destination path with nothing copied.
	 */
	public String copyImageToAppFolder(String image){

		String destPath = image;

		if(Environment.getExternalStorageDirectory().canWrite()){

			try{

				File src = new File(image);

				File dst = getOutputMediaFile("data/ICE/images/");

				destPath = dst.getAbsolutePath();

				if (src.exists()) {

					FileInputStream inStream;

					try {
						inStream = new FileInputStream(src);

						FileChannel inChannel = inStream.getChannel();

						FileChannel outChannel = new FileOutputStream(dst).getChannel();

						try {

							// Copies the whole source, from position 0 to its current size, into
							// the new file in one transfer.
							outChannel.transferFrom(inChannel, 0, inChannel.size());
							inChannel.close();
							outChannel.close();
						} catch (IOException e) {
							e.printStackTrace();
							return "";
						}

					} catch (FileNotFoundException e) {
						e.printStackTrace();
						return "";
					}

				}

			}catch(NullPointerException ex){
				ex.printStackTrace();
				destPath = null;
			}
		}

		return destPath;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Reports the screen name "AddAboutMeInfo" on every start, including returns to this
		// fragment.
		AnalyticsApplication.sendScreenView(getActivity(), "AddAboutMeInfo");
	}
}
