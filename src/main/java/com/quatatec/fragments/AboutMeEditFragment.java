/*
 * Edits a single stored personal medical profile and a list of doctor contacts, reading and
 * writing both through AboutMeDao and ContactDao. onCreate takes the host activity as the
 * MenuListener navigator. onCreateView then binds the views, wires the listeners, fills the form
 * from the stored records and loads the doctor list. The Done menu item checks the required fields
 * and then calls saveNewAboutMe or updateAboutMe. Radio choices, the spinner's blood group and the
 * photo path live in String fields that listeners update and the save methods read back. The lock
 * screen flag is kept in the "pref" SharedPreferences and mirrored by starting or stopping
 * LockScreenService.
 */
package com.quatatec.fragments;

import androidx.fragment.app.Fragment;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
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
import com.quatatec.adapters.DoctorEditAdapter;
import com.quatatec.callbacks.MenuListener;
import com.quatatec.database.AboutMeDao;
import com.quatatec.database.ContactDao;
import com.quatatec.main.AnalyticsApplication;
import com.quatatec.model.AboutMe;
import com.quatatec.model.Contact;
import com.quatatec.utils.AppHelper;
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
 * Acts as its own click listener only for the user image (see onClick); every other widget gets an
 * anonymous listener in onCreateView.
 */
public class AboutMeEditFragment extends Fragment implements View.OnClickListener {
    /**
     * Built by initDatePicker and opened from the date-of-birth label; it writes the chosen date
     * into that label, whose text the save methods store as the date of birth.
     */
    private DatePickerDialog datePickerDialog;
    private SimpleDateFormat dateFormat;
    /**
     * Set in onCreate from the host activity and used for the title and every screen change, so it
     * must be set before onCreateView runs.
     */
    MenuListener navigator;
    View rootView;
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    TextView lockScreenButton;
    EditText userNameField, addressField, medicationField, allergiesField, diabetesField, insuranceNameField,
            insuranceIdField, doctorNameEt, doctorPhoneEt;
    TextView doctorDetailView, dateOfBirthView, bloodGroupLabel;
    ImageView userImageView, cameraIcon;
    Bitmap userImageBitmap;
    Spinner bloodGroupSpinner;
    RadioButton normalBpRadio, highBpRadio, lowBpRadio, bleederYesRadio, bleederNoRadio,
            organDonorYesRadio, organDonorNoRadio;
    RadioGroup bleederRadioGroup, bloodPressureRadioGroup, organDonorRadioGroup;
    ListView doctorContactsList;
    Dialog doctorDialog;
    /**
     * Rebuilt from scratch by each save method; nothing in this class reads it between saves.
     */
    AboutMe aboutMeInfo;
    ArrayAdapter<String> bloodGroupAdapter;
    /**
     * Every stored profile record as loaded in onCreateView; on Done, exactly one record means
     * update, and zero or several mean insert.
     */
    ArrayList<AboutMe> aboutMeList;
    /**
     * Stays null unless Done found photoChanged set and ran copyImageToStorage; it then holds the
     * copy's path, an empty string after a failed copy, null when no destination file could be
     * made, or the source path when storage is not writable.
     */
    String copiedImagePath;
    /**
     * Id of the last record read in onCreateView, passed on by updateAboutMe; stays 0 when no
     * record exists.
     */
    int aboutMeId = 0;
    /**
     * Holds "true" or "false" as text, set by setLockScreenOn and setLockScreenOff, so both
     * Boolean.parseBoolean and case-insensitive compares can read it.
     */
    String lockScreenState = "false";
    /**
     * Set to "True" by setPhoto; Done copies the image only while it is set, and updateAboutMe
     * resets it to "false" after deleting the old file.
     */
    String photoChanged = "false";
    /**
     * Path of the photo shown at load, recorded only when that file exists; updateAboutMe deletes
     * this file once a new photo has been chosen.
     */
    String originalPhotoPath = "";
    /**
     * Current photo path, from the stored record or from setPhoto; may be null when the record
     * holds none.
     */
    String photoPath = "";
    /**
     * These three Strings are matched case-insensitively against the radio labels on load and
     * stored as they are by the save methods; the defaults apply when no record exists.
     */
    String bloodPressure = "Normal";
    String bleeder = "No";
    String organDonor = "No";
    String bloodGroup = "";
    String diabetes = "";
    /**
     * Doctor data handed in by showAddDoctorDialog or showUpdateDoctorDialog; cleared before the
     * add dialog opens from the doctor label, so that dialog starts blank.
     */
    Bundle contactArguments = null;
    /**
     * Id text taken from the last update dialog's arguments; the save parses it with
     * Integer.parseInt, which throws NumberFormatException for non-numeric text.
     */
    String contactId = null;

    /**
     * Makes a ListView tall enough to show every row at once by summing row heights; for example,
     * three 50px rows with a 2px divider give 150 + 2 × 2 = 154px. A null adapter leaves the
     * height unchanged.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) return;
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Each row is inflated afresh with no recycled view, so the cost grows with the number
            // of rows.
            View view = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height
            // whatever the list's width.
            view.measure(0, 0);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, hence the count minus one; Math.max keeps the term at
        // zero for an empty adapter.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);

    }

    /**
     * Creates the date picker opening on today's date; onCreateView calls it before the date label
     * can be tapped.
     */
    private void initDatePicker() {
        // Locale.US keeps English month abbreviations whatever the device language is.
        dateFormat = new SimpleDateFormat("MMM-dd-yyyy", Locale.US);

        Calendar calendar = Calendar.getInstance();
        datePickerDialog = new DatePickerDialog(
                getActivity(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        // monthOfYear is zero-based, as Calendar expects, so index 0 is rendered
                        // as "Jan" by the MMM pattern.
                        newDate.set(year, monthOfYear, dayOfMonth);
                        dateOfBirthView.setText(dateFormat.format(newDate.getTime()));
                    }

                },

                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE)
        );
    }

    /**
     * Returns a File that is not yet created, named IMG_ plus a yyyyMMdd_HHmmss stamp and .jpg, in
     * the given folder of external storage, and makes the folder first if needed. Returns null
     * when the folder cannot be made. Two calls within the same second give the same name.
     */
    private static File createImageFile(String file_path) {
        File mediaFile = null;
        // Check whether datafolder exist in the directory or not.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), file_path);

        if (!mediaStorageDir.exists()) {
            // Create the storage directory if it does not exist
            if (!mediaStorageDir.mkdirs()) {
                Log.d("mediaStorageDir", "Oops Failed to create directory");
                return null;
            }
        }
        // Create a media file name
        SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        String timeStamp = s.format(new Date());
        mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        return mediaFile;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.about_me_edit_screen, container, false);
        // This "pref" file holds the LockScreenShow flag that the lock button reads and writes
        // below.
        preferences = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        if (userImageBitmap != null) {
            Bitmap bitmap = null;
            userImageBitmap = bitmap;
        }

        // navigator is already set here because the lifecycle runs onCreate before onCreateView.
        navigator.showBackTitle(getActivity().getResources().getString(R.string.ABOUT_ME));

        lockScreenButton = (TextView) rootView.findViewById(R.id.uLockScreenBtn);
        bloodGroupSpinner = (Spinner) rootView.findViewById(R.id.uBloodGroup);
        userImageView = (ImageView) rootView.findViewById(R.id.uUserImage);
        userNameField = (EditText) rootView.findViewById(R.id.uUserName);
        addressField = (EditText) rootView.findViewById(R.id.uUserAddress);
        medicationField = (EditText) rootView.findViewById(R.id.uMedication);
        allergiesField = (EditText) rootView.findViewById(R.id.uAllergies);
        doctorDetailView = (TextView) rootView.findViewById(R.id.uDoctorDetail);
        insuranceNameField = (EditText) rootView.findViewById(R.id.uInsuranceName);
        insuranceIdField = (EditText) rootView.findViewById(R.id.uInsuranceID);
        dateOfBirthView = (TextView) rootView.findViewById(R.id.uDateofBirth);
        cameraIcon = (ImageView) rootView.findViewById(R.id.uCameraIcon);
        doctorContactsList = (ListView) rootView.findViewById(R.id.uListViewDoctorContact);
        bloodGroupLabel = (TextView) rootView.findViewById(R.id.uSpinnerClick);
        // Tapping the text label opens the spinner's dropdown, so the label stands in for the
        // spinner's own face.
        bloodGroupLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bloodGroupSpinner.performClick();

            }
        });

        // The flag is stored as "true" or "false"; a missing key reads as "" and starts the button
        // in the off state.
        if (preferences.getString("LockScreenShow", "").equalsIgnoreCase("True")) {
            setLockScreenOn();

        } else {
            setLockScreenOff();

        }

        lockScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The displayed state is toggled first and the new value stored afterwards, so the
                // preference matches what the button now shows.
                if (lockScreenState.equalsIgnoreCase("false")) {

                    setLockScreenOn();
                } else {

                    setLockScreenOff();
                }

                // apply() commits the edit in the background without blocking this click.
                preferencesEditor = preferences.edit();
                preferencesEditor.putString("LockScreenShow", "" + lockScreenState);
                preferencesEditor.apply();

                // The service is started or stopped only when its running state differs, as
                // checked by AppHelper.isServiceRunning, so repeated taps issue no duplicate start
                // or stop calls.
                if (Boolean.parseBoolean(lockScreenState)) {

                    if (!AppHelper.isServiceRunning(LockScreenService.class, getActivity())) {

                        getActivity().startService(new Intent(getActivity(), LockScreenService.class));
                    }
                } else {
                    if (AppHelper.isServiceRunning(LockScreenService.class, getActivity())) {
                        getActivity().stopService(new Intent(getActivity(), LockScreenService.class));
                    }
                }

            }
        });


        doctorDetailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Cleared so the add dialog opens with empty fields instead of data from an
                // earlier contact pick.
                contactArguments = null;
                showDoctorDialog("Add");
            }
        });

        dateOfBirthView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                datePickerDialog.show();

            }
        });


        // Each radio listener below stores a fixed label in the matching String field, which the
        // save methods read.
        organDonorRadioGroup = (RadioGroup) rootView.findViewById(R.id.uRadioOrganDonor);

        organDonorYesRadio = (RadioButton) rootView.findViewById(R.id.uOrganDonorYes);
        organDonorYesRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton newRadioYes = (RadioButton) v.findViewById(organDonorRadioGroup.getCheckedRadioButtonId());
                organDonor = "Yes";
            }
        });

        organDonorNoRadio = (RadioButton) rootView.findViewById(R.id.uOrganDonorNo);
        organDonorNoRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton newRadioNo = (RadioButton) v.findViewById(organDonorRadioGroup.getCheckedRadioButtonId());
                organDonor = "No";


            }
        });


        bleederRadioGroup = (RadioGroup) rootView.findViewById(R.id.uBleederRadioGroup);

        bleederYesRadio = (RadioButton) rootView.findViewById(R.id.uBleederYes);
        bleederYesRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton newRadioYes = (RadioButton) v.findViewById(bleederRadioGroup.getCheckedRadioButtonId());
                bleeder = "Yes";
            }
        });

        bleederNoRadio = (RadioButton) rootView.findViewById(R.id.uBleederNo);
        bleederNoRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton newRadioNo = (RadioButton) v.findViewById(bleederRadioGroup.getCheckedRadioButtonId());
                bleeder = "No";


            }
        });


        bloodPressureRadioGroup = (RadioGroup) rootView.findViewById(R.id.uRadioBloodPressure);

        normalBpRadio = (RadioButton) rootView.findViewById(R.id.uNormalRadio_btn);
        normalBpRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton newRadioButton = (RadioButton) v.findViewById(bloodPressureRadioGroup.getCheckedRadioButtonId());
                bloodPressure = "Normal";
            }
        });

        highBpRadio = (RadioButton) rootView.findViewById(R.id.uHighRadio_btn);
        highBpRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton newRadioButton = (RadioButton) v.findViewById(bloodPressureRadioGroup.getCheckedRadioButtonId());
                bloodPressure = "High";
            }
        });
        lowBpRadio = (RadioButton) rootView.findViewById(R.id.uLowRadio_btn);

        lowBpRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton newRadioButton = (RadioButton) v.findViewById(bloodPressureRadioGroup.getCheckedRadioButtonId());
                bloodPressure = "Low";

            }
        });


        // The fragment's own onClick handles taps on this image.
        userImageView.setOnClickListener(this);

        // Runs before any tap on the date label can reach datePickerDialog.show().
        initDatePicker();
        diabetesField = (EditText) rootView.findViewById(R.id.uEditDibetices);
        // The order of this list must match the setSelection indices below, with A+ at 0 through
        // O- at 7, "Doesn't know" at 8.
        final List<String> blood_group = new ArrayList<>();
        blood_group.add("A+");
        blood_group.add("A-");
        blood_group.add("B+");
        blood_group.add("B-");
        blood_group.add("AB+");
        blood_group.add("AB-");
        blood_group.add("O+");
        blood_group.add("O-");
        blood_group.add("Doesn't know");

        // Populating the spinner with the blood groups
        bloodGroupAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, blood_group);
        bloodGroupAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        bloodGroupSpinner.setAdapter(bloodGroupAdapter);
        // Keeps bloodGroup and the label text in step with the spinner's selected item.
        bloodGroupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                bloodGroup = "" + bloodGroupAdapter.getItem(position);
                bloodGroupLabel.setText(getActivity().getResources().getString(R.string.bloodgroup) + " " + bloodGroup);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Reads every stored profile; the loop copies each in turn into the form, so with several
        // records the last one wins.
        aboutMeList = new AboutMeDao(getActivity()).getAll();

        // A single try wraps the whole loop, so a failure on any field stops filling the rest of
        // the form while the photo and doctor list below still load.
        try {
            for (int i = 0; i < aboutMeList.size(); i++) {

                aboutMeId = aboutMeList.get(i).getId();
                userNameField.setText(aboutMeList.get(i).getName());
                dateOfBirthView.setText(aboutMeList.get(i).getDateOfBirth());
                addressField.setText(aboutMeList.get(i).getAddress());
                medicationField.setText(aboutMeList.get(i).getMedication());
                allergiesField.setText(aboutMeList.get(i).getAllergies());
                insuranceNameField.setText(aboutMeList.get(i).getInsuranceInfo());
                insuranceIdField.setText(aboutMeList.get(i).getInsuranceId());
                // May be null or empty; the check after the loop handles both cases.
                photoPath = aboutMeList.get(i).getUserImage();
                bloodGroup = "" + aboutMeList.get(i).getBloodGroup();

                // A stored group outside the nine listed selects nothing here, so the spinner stays
                // where it is. A null group throws, and the catch below then skips every later
                // field.
                if (aboutMeList.get(i).getBloodGroup().equalsIgnoreCase("A+")) {
                    bloodGroupSpinner.setSelection(0);
                } else if (aboutMeList.get(i).getBloodGroup().equalsIgnoreCase("A-")) {
                    bloodGroupSpinner.setSelection(1);
                } else if (aboutMeList.get(i).getBloodGroup().equalsIgnoreCase("B+")) {
                    bloodGroupSpinner.setSelection(2);
                } else if (aboutMeList.get(i).getBloodGroup().equalsIgnoreCase("B-")) {
                    bloodGroupSpinner.setSelection(3);
                } else if (aboutMeList.get(i).getBloodGroup().equalsIgnoreCase("AB+")) {
                    bloodGroupSpinner.setSelection(4);
                } else if (aboutMeList.get(i).getBloodGroup().equalsIgnoreCase("AB-")) {
                    bloodGroupSpinner.setSelection(5);
                } else if (aboutMeList.get(i).getBloodGroup().equalsIgnoreCase("O+")) {
                    bloodGroupSpinner.setSelection(6);
                } else if (aboutMeList.get(i).getBloodGroup().equalsIgnoreCase("O-")) {
                    bloodGroupSpinner.setSelection(7);
                } else if (aboutMeList.get(i).getBloodGroup().equalsIgnoreCase("Doesn't know")) {
                    bloodGroupSpinner.setSelection(8);
                }
                // Fields are assigned directly because setChecked does not fire the radios' click
                // listeners, which are the only other place these Strings are set.
                bloodPressure = aboutMeList.get(i).getBloodPressure();

                if (aboutMeList.get(i).getBloodPressure().equalsIgnoreCase("Normal")) {
                    normalBpRadio.setChecked(true);
                } else if (aboutMeList.get(i).getBloodPressure().equalsIgnoreCase("High")) {
                    highBpRadio.setChecked(true);
                } else if (aboutMeList.get(i).getBloodPressure().equalsIgnoreCase("Low")) {
                    lowBpRadio.setChecked(true);
                }
                // bleeder is read from getOrganDonor and drives the bleeder radios, and the save
                // methods write it back through setOrganDonor, so the value returns to the column
                // it was read from.
                bleeder = aboutMeList.get(i).getOrganDonor();
                if (aboutMeList.get(i).getOrganDonor().equalsIgnoreCase("Yes")) {
                    bleederYesRadio.setChecked(true);
                } else if (aboutMeList.get(i).getOrganDonor().equalsIgnoreCase("No")) {
                    bleederNoRadio.setChecked(true);
                }

                // Likewise, organDonor is read from getBleeder and saved through setBleeder.
                organDonor = aboutMeList.get(i).getBleeder();

                if (aboutMeList.get(i).getBleeder().equalsIgnoreCase("Yes")) {
                    organDonorYesRadio.setChecked(true);

                } else if (aboutMeList.get(i).getBleeder().equalsIgnoreCase("No")) {
                    organDonorNoRadio.setChecked(true);
                }

                // The value is kept both in the field and in diabetes, but saving reads only the
                // text field.
                diabetes = aboutMeList.get(i).getDiabetic();
                diabetesField.setText(diabetes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        File imgFile;
        // The inline assignment builds imgFile only after the null and empty checks pass, so new
        // File never receives a null path.
        if (photoPath != null && !photoPath.equalsIgnoreCase("")
                && (imgFile = new File("" + photoPath)).exists()) {
            // The camera icon overlay shows only when a real photo is displayed; otherwise the
            // camera drawable fills the image view itself.
            cameraIcon.setVisibility(View.VISIBLE);
            Glide.with(getActivity())
                    .load(imgFile)
                    .override(120, 120)
                    .into(userImageView);
            // Recorded only here, so updateAboutMe deletes exactly the file that was shown at
            // load.
            originalPhotoPath = photoPath;
        } else {
            cameraIcon.setVisibility(View.GONE);
            Glide.with(getActivity())
                    .load(Integer.valueOf(R.drawable.camera_icon))
                    .into(userImageView);
        }

        // Runs last because it needs rootView, and it fills the doctor list from ContactDao.
        loadDoctorContacts();
        return rootView;
    }

    /**
     * Shows ON on a filled red ring with white text and sets lockScreenState to "true". It changes
     * only the button and the field; the caller handles the preference and the service.
     */
    public void setLockScreenOn() {
        lockScreenButton.setText(getActivity().getResources().getString(R.string.ON));
        lockScreenState = "true";
        lockScreenButton.setBackgroundResource(R.drawable.ring_red);
        lockScreenButton.setTextColor(AppHelper.getColorCompat(getActivity(), R.color.whiteColor));

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Whatever getActivity() returns must implement MenuListener, or this cast throws
        // ClassCastException.
        this.navigator = (MenuListener) getActivity();

        // Needed for the framework to call onCreateOptionsMenu and pass menu clicks to
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Uses the activity's inflater to add this screen's items, including Done, to the given
        // menu.
        getActivity().getMenuInflater().inflate(R.menu.edit_aboutme_main, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {

            /*The home or up button was clicked */
            case android.R.id.home:
                // Hides the keyboard before leaving; which screen opens next depends on whether
                // any profile has been saved yet.
                hideKeyboard();
                if (new AboutMeDao(getActivity()).getAll().size() == 0) {
                    navigator.openScreen(34, null);
                } else {
                    navigator.openScreen(19, null);
                }
                break;

            case R.id.uDone:
                hideKeyboard();
                try {
                    // Only a photo chosen through setPhoto is copied; copyImageToStorage's result,
                    // which may be empty or null, goes into copiedImagePath.
                    if (photoChanged.equalsIgnoreCase("True")) {
                        copiedImagePath = copyImageToStorage(photoPath);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Name, date of birth, address and diabetes are required and are checked in that
                // order; the first empty one shows its message and returns false without saving.
                if (userNameField == null || userNameField.length() == 0) {
                    Toast.makeText(getActivity(), "" + getActivity().getString(R.string.plz_enter_Name), Toast.LENGTH_SHORT).show();
                    return false;
                } else if (dateOfBirthView == null || dateOfBirthView.length() == 0) {
                    Toast.makeText(getActivity(), "" + getActivity().getString(R.string.plz_enter_DateOfBirth), Toast.LENGTH_SHORT).show();
                    return false;
                } else if (addressField == null || addressField.length() == 0) {
                    Toast.makeText(getActivity(), "" + getActivity().getString(R.string.plz_enter_Address), Toast.LENGTH_SHORT).show();
                    return false;
                } else if (diabetesField == null || diabetesField.length() == 0) {
                    Toast.makeText(getActivity(), "" + getActivity().getString(R.string.plz_enter_diabetic), Toast.LENGTH_SHORT).show();
                    return false;
                } else {

                    // Exactly one stored record means that record is edited; zero records, or more
                    // than one, lead to a fresh insert.
                    if (aboutMeList.size() == 1) {

                        updateAboutMe();

                    } else {
                        saveNewAboutMe();
                    }


                }
                break;

        }


        // Also reached for every item after a successful save, so the superclass still sees the
        // click.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Builds a new record from the form and the String fields, inserts it, closes the DAO and
     * leaves the screen. Age, height and weight are always stored blank, and status as "1".
     */
    public void saveNewAboutMe() {

        AboutMeDao aboutMeDao = new AboutMeDao(getActivity());

        aboutMeInfo = new AboutMe();
        aboutMeInfo.setName(userNameField.getText().toString());
        aboutMeInfo.setAge("");
        aboutMeInfo.setHeight("");
        aboutMeInfo.setWeight("");
        aboutMeInfo.setBloodGroup(bloodGroup);

        aboutMeInfo.setDateOfBirth(dateOfBirthView.getText().toString());
        aboutMeInfo.setAddress(addressField.getText().toString());
        aboutMeInfo.setDiabetic(diabetesField.getText().toString());
        aboutMeInfo.setMedication(medicationField.getText().toString());
        aboutMeInfo.setAllergies(allergiesField.getText().toString());
        aboutMeInfo.setBloodPressure(bloodPressure);
        aboutMeInfo.setOrganDonor(bleeder);
        aboutMeInfo.setBleeder(organDonor);
        aboutMeInfo.setInsuranceInfo(insuranceNameField.getText().toString());
        aboutMeInfo.setInsuranceId(insuranceIdField.getText().toString());
        // Without a copied photo, the new record's image is left unset.
        if (copiedImagePath != null)
            aboutMeInfo.setUserImage(copiedImagePath);
        aboutMeInfo.setStatus("1");

        aboutMeDao.insert(aboutMeInfo);
        aboutMeDao.close();
        navigator.openScreen(19, null);
    }

    /**
     * Does nothing when no view in the activity has focus, since the window token comes from the
     * focused view.
     */
    public void hideKeyboard() {
        // Check if no view has focus:
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /**
     * Opens the system picker limited to phone-number entries, and only when some app can handle
     * it, which avoids ActivityNotFoundException. It is started through the activity, so request
     * code 12 returns to the activity's onActivityResult, not this fragment's.
     */
    public void pickContact() {
        Intent inPick = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        inPick.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        if (inPick.resolveActivity(getActivity().getPackageManager()) != null) {
            getActivity().startActivityForResult(inPick, 12);
        }
    }

    /**
     * Reloads the contacts in the DoctorContacts group on each call, at view load and after each
     * dialog save, then resizes the list to show every row.
     */
    public void loadDoctorContacts() {
        ArrayList<Contact> contactsList = new ContactDao(getActivity()).getByGroup("DoctorContacts");
        doctorContactsList = (ListView) rootView.findViewById(R.id.uListViewDoctorContact);
        DoctorEditAdapter adapter = new DoctorEditAdapter(getActivity(), contactsList);
        doctorContactsList.setAdapter(adapter);
        setListViewHeightBasedOnChildren(doctorContactsList);
    }

    /**
     * Counterpart of setLockScreenOn: shows OFF in red text on a red outline and sets
     * lockScreenState to "false".
     */
    public void setLockScreenOff() {
        lockScreenState = "false";
        lockScreenButton.setText(getActivity().getResources().getString(R.string.OFF));
        lockScreenButton.setBackgroundResource(R.drawable.ring_red_border);
        lockScreenButton.setTextColor(AppHelper.getColorCompat(getActivity(), R.color.redColor));

    }

    /**
     * Takes a newly picked image path, shows it at once and marks it for copying on Done.
     * picturePath must be non-null, since new File(null) throws NullPointerException. When the
     * file does not exist, nothing is shown, but photoPath and photoChanged are still set.
     */
    public void setPhoto(String picturePath) {
        photoPath = "" + picturePath;
        photoChanged = "True";
        File imgFile = new File(picturePath);
        if (imgFile.exists()) {

            Glide
                    .with(getActivity())
                    .load(imgFile)
                    .into(userImageView);

        }

    }

    /**
     * Copies the file at file_name to a newly named image under data/ICE/images/ on external
     * storage and returns the destination path. It returns the given path when storage is not
     * writable, null when no destination file could be created, and an empty string when opening
     * or copying fails.
     */
    public String copyImageToStorage(String file_name) {

        String getStorageStatus = "False";
        String toPath = "";
        File sourceFile = null;
        File destFile = null;
        // canWrite on the storage root decides the branch; the String flag only carries that
        // result.
        if (Environment.getExternalStorageDirectory().canWrite()) {
            getStorageStatus = "True";
        }
        if (getStorageStatus.equalsIgnoreCase("True")) {
            try {
                sourceFile = new File(file_name);
                destFile = createImageFile("data/ICE/images/");
                // toPath is set before the copy is tried, and each failure branch below resets it
                // to empty.
                toPath = destFile.getAbsolutePath();
                if (sourceFile.exists()) {
                    FileInputStream src = null;
                    try {
                        src = new FileInputStream(sourceFile);

                        // Getting file channels
                        FileChannel fromChannel = src.getChannel();
                        FileOutputStream dest = null;

                        try {
                            dest = new FileOutputStream(destFile);
                            FileChannel toChannel = dest.getChannel();
                            try {

                                // transferFrom copies the whole source, from position 0 up to its
                                // size, in one call.
                                toChannel.transferFrom(fromChannel, 0, fromChannel.size());
                                fromChannel.close();
                                toChannel.close();

                            } catch (IOException e) {

                                e.printStackTrace();
                                toPath = "";
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            toPath = "";
                        }

                    } catch (FileNotFoundException fnfe1) {
                        fnfe1.printStackTrace();
                        toPath = "";
                    }
                }


                return toPath;

            } catch (NullPointerException ex) {

                ex.printStackTrace();
                return null;
            }
        }
        // Storage not writable: keep the given path
        return file_name;
    }

    /**
     * Overwrites the record with id aboutMeId using the current form. When a new photo was picked,
     * the file loaded at start is deleted first.
     */
    public void updateAboutMe() {

        if (photoChanged.equalsIgnoreCase("True")) {
            File imgFile = new File(originalPhotoPath);
            // When originalPhotoPath is empty, as when no photo was loaded, the File does not
            // exist, nothing is deleted and photoChanged stays "True".
            if (imgFile.exists()) {
                imgFile.delete();
                photoChanged = "false";


            }
        }

        AboutMeDao aboutMeDao = new AboutMeDao(getActivity());
        aboutMeInfo = new AboutMe();
        aboutMeInfo.setId(aboutMeId);
        aboutMeInfo.setName(userNameField.getText().toString());
        aboutMeInfo.setAge("");
        aboutMeInfo.setHeight("");
        aboutMeInfo.setWeight("");
        aboutMeInfo.setBloodGroup(bloodGroup);

        aboutMeInfo.setDateOfBirth(dateOfBirthView.getText().toString());
        aboutMeInfo.setAddress(addressField.getText().toString());
        aboutMeInfo.setDiabetic(diabetesField.getText().toString());
        aboutMeInfo.setMedication(medicationField.getText().toString());
        aboutMeInfo.setAllergies(allergiesField.getText().toString());
        aboutMeInfo.setBloodPressure(bloodPressure);
        aboutMeInfo.setOrganDonor(bleeder);
        aboutMeInfo.setBleeder(organDonor);
        aboutMeInfo.setInsuranceInfo(insuranceNameField.getText().toString());
        aboutMeInfo.setInsuranceId(insuranceIdField.getText().toString());
        // A copied photo takes precedence; otherwise photoPath is kept, which is still the loaded
        // path when no new photo was chosen.
        if (copiedImagePath != null) {
            aboutMeInfo.setUserImage(copiedImagePath);
        } else {
            if (photoPath != null)
                aboutMeInfo.setUserImage(photoPath);
        }
        aboutMeInfo.setStatus("1");

        aboutMeDao.update(aboutMeInfo);
        aboutMeDao.close();

        navigator.openScreen(19, null);

    }

    /**
     * Takes contact data from outside this fragment and expects the DoctorName and DoctorNumber
     * keys in the bundle.
     */
    public void showAddDoctorDialog(Bundle bundle) {
        contactArguments = bundle;
        showDoctorDialog("Add");
    }

    /**
     * Replaces any open doctor dialog with a new one, fills it by mode and wires its pick, save
     * and close buttons. mode is compared case-insensitively: "Add" inserts a new contact and
     * "Update" overwrites the one whose id came in contactArguments.
     */
    public void showDoctorDialog(final String mode) {

        // Dismissing first keeps at most one doctor dialog on screen; the fields below are then
        // bound to the new dialog's views.
        if (doctorDialog != null) {
            doctorDialog.dismiss();
            hideKeyboard();
        }
        doctorDialog = new Dialog(getActivity());
        doctorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        doctorDialog.setContentView(R.layout.add_doctor_contacts);
        ImageView picContact = (ImageView) doctorDialog.findViewById(R.id.uPicContact);
        doctorNameEt = (EditText) doctorDialog.findViewById(R.id.uDocName);
        doctorPhoneEt = (EditText) doctorDialog.findViewById(R.id.uDocPhoneNumber);

        if (mode.equalsIgnoreCase("add")) {
            // With no arguments, the add dialog opens with empty fields.
            if (contactArguments != null) {
                String picDocName = contactArguments.getString("DoctorName");
                String picDocNumber = contactArguments.getString("DoctorNumber");

                // A missing name or number shows a message and returns before show(), so the new
                // dialog never appears.
                if (picDocName == null) {
                    Toast.makeText(getActivity(),
                            "" + getActivity().getResources().getString(R.string.no_phoneNumber),
                            Toast.LENGTH_SHORT).show();
                    return;
                } else if (picDocNumber == null) {
                    Toast.makeText(getActivity(),
                            "" + getActivity().getResources().getString(R.string.no_phoneNumber),
                            Toast.LENGTH_SHORT).show();
                    return;

                }

                // Doctor Contact Name
                if (picDocName.equalsIgnoreCase("null")) {
                    doctorNameEt.setText("");

                } else {
                    doctorNameEt.setText(picDocName);
                }

                // Doctor Contact PhoneNumber
                if (picDocNumber.equalsIgnoreCase("null")) {
                    doctorPhoneEt.setText("");

                } else {
                    doctorPhoneEt.setText(picDocNumber);
                }
                // When both values are "null", the dialog still opens, empty, after the message.
                if (picDocName.equalsIgnoreCase("null") && picDocNumber.equalsIgnoreCase("null")) {
                    Toast.makeText(getActivity(),
                            "" + getActivity().getResources().getString(R.string.no_phoneNumber),
                            Toast.LENGTH_SHORT).show();
                }
            }

        } else if (mode.equalsIgnoreCase("Update")) {
            // Update mode needs contactArguments to be set, as showUpdateDoctorDialog does; a null
            // bundle here throws NullPointerException.
            contactId = contactArguments.getString("DoctorContactID");
            String docName = contactArguments.getString("DoctorName");
            String docNumber = contactArguments.getString("DoctorNumber");

            doctorNameEt.setText(docName);
            doctorPhoneEt.setText(docNumber);

        }

        TextView addContactBtn = (TextView) doctorDialog.findViewById(R.id.uAddContactBtn);
        if (mode.equalsIgnoreCase("Update")) {
            addContactBtn.setText(getActivity().getResources().getString(R.string
                    .update));
        } else {
            addContactBtn.setText(getActivity().getResources().getString(R.string
                    .add));
        }


        picContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without contacts permission, a permission dialog with code 234 is shown instead
                // of the picker; the picker branch repeats what pickContact does.
                if (!AppHelper.hasContactsPermission((Context) getActivity())){
                    AppHelper.showPermissionDialog(234,getActivity());
                } else {
                    Intent inPick = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    inPick.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                    if (inPick.resolveActivity(getActivity().getPackageManager()) != null) {
                        getActivity().startActivityForResult(inPick, 12);
                    }

                }

            }
        });

        addContactBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The name and then the number are required; an empty one shows its message and
                // leaves the dialog open.
                if (doctorNameEt == null || doctorNameEt.length() == 0) {

                    Toast.makeText(getActivity(), "" + getActivity().getResources().getString(R.string.plz_enter_Doc_Name), Toast.LENGTH_SHORT).show();

                    return;
                } else if (doctorPhoneEt == null || doctorPhoneEt.length() == 0) {
                    Toast.makeText(getActivity(), "" + getActivity().getResources().getString(R.string.plz_enter_Doc_PhoneNumber), Toast.LENGTH_SHORT).show();
                    return;
                } else {

                    ContactDao addDoctorContact;
                    if (mode.equalsIgnoreCase("Update")) {
                        addDoctorContact = new ContactDao(getActivity());
                        Contact contactInfo = new Contact();
                        // When contactId is null, the Contact's id is left unset before the
                        // update.
                        if (null != contactId) {
                            contactInfo.setId(Integer.parseInt(contactId));
                        }
                        contactInfo.setName(doctorNameEt.getText().toString());
                        contactInfo.setPhone(doctorPhoneEt.getText().toString());
                        // Both branches tag the contact with the DoctorContacts group, which is
                        // the group loadDoctorContacts reads back.
                        contactInfo.setGroupName("DoctorContacts");
                        contactInfo.setStatus("1");
                        addDoctorContact.update(contactInfo);
                    } else {
                        addDoctorContact = new ContactDao(getActivity());
                        Contact contactInfo = new Contact();
                        contactInfo.setName(doctorNameEt.getText().toString());
                        contactInfo.setPhone(doctorPhoneEt.getText().toString());
                        contactInfo.setGroupName("DoctorContacts");
                        contactInfo.setStatus("1");
                        addDoctorContact.insert(contactInfo);
                    }
                    // After a save, the DAO is closed, the dialog dismissed and the list reloaded,
                    // so the new or edited doctor appears.
                    addDoctorContact.close();
                    doctorDialog.dismiss();
                    loadDoctorContacts();
                }
            }
        });
        ImageView closeDialog = (ImageView) doctorDialog.findViewById(R.id.uCloseDialog);
        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doctorDialog.dismiss();
            }
        });


        doctorDialog.show();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports this screen under the name AddAboutMeInfo each time the fragment starts.
        AnalyticsApplication.sendScreenView(getActivity(), "AddAboutMeInfo");
    }

    /**
     * Works like showAddDoctorDialog but also expects DoctorContactID, which the save parses as an
     * integer.
     */
    public void showUpdateDoctorDialog(Bundle bundle) {
        contactArguments = bundle;
        showDoctorDialog("Update");
    }

    @Override
    public void onClick(View v) {
        // Only the user image is registered with this listener; tapping it opens another screen
        // through navigator.
        switch (v.getId()) {
            case R.id.uUserImage:
                navigator.openScreen(38, null);
                break;
        }
    }
}
