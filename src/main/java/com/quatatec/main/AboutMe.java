/*
 * Shows a full-screen medical profile that can be read over the lock screen, built from profile
 * records read through AboutMeDao and a group of doctor contacts read through ContactDao. onCreate
 * first looks up every view, then loops over the records. For each one it fills the name, blood
 * group, birth date and address, runs the hide-then-bind helpers for the medical history and
 * insurance sections, and keeps the image path. Every pass writes to the same views, so the last
 * record in the list is what ends up on screen. The photo is then loaded from that path, and the
 * doctor contacts fill a list whose height is stretched to fit all of its rows.
 */
package com.quatatec.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quatatec.adapters.DoctorContactAdapter;
import com.quatatec.database.AboutMeDao;
import com.quatatec.database.ContactDao;
import com.quatatec.model.Contact;
import com.ice.QuataTec.gen.R;

import java.io.File;
import java.util.ArrayList;

public class AboutMe extends Activity{

    /**
     * Filled once in onCreate; the helper methods index it with i, so they are only valid for an
     * index inside this list and only after onCreate has loaded it.
     */
    ArrayList<com.quatatec.model.AboutMe> profiles;
    /**
     * Starts empty so that with no profile records the default photo is shown; a record returning
     * null instead skips the whole photo block and leaves the image the layout defines.
     */
    String photoPath = "";
    ImageView profileImage, backIcon;
    Bitmap photo;
    TextView nameView, ageView, heightView, weightView, bloodGroupView,dateOfBirthView;
    TextView addressView, diabeticView,allergiesView,medicationView;
    TextView bloodPressureView, bleederView, doctorView, insuranceNameView, insuranceIdView, organDonorView;

    ListView doctorListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or the platform rejects the feature request.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // These flags let the window appear over the keyguard, dismiss it, turn the screen on,
        // keep it on and hide the status bar, so the profile can be read without unlocking.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.about_me_activity);

        if (photo != null) {
            photo = null;
        }

        profileImage = (ImageView) findViewById(R.id.uImageView);
        nameView = (TextView) findViewById(R.id.uName);
        ageView = (TextView) findViewById(R.id.uAge);
        heightView = (TextView) findViewById(R.id.uHeight);
        weightView = (TextView) findViewById(R.id.uWeight);
        bloodGroupView = (TextView) findViewById(R.id.uBloodGroup);
        dateOfBirthView = (TextView)findViewById(R.id.DateOfBirth);
        addressView = (TextView) findViewById(R.id.uAddress);
        diabeticView = (TextView) findViewById(R.id.uDiabeticTextView);
        bloodPressureView = (TextView) findViewById(R.id.uBloodPressure);
        organDonorView = (TextView) findViewById(R.id.uOrganDonor);
        doctorView = (TextView) findViewById(R.id.uDoctor);
        insuranceNameView = (TextView) findViewById(R.id.uInsuranceInfo);
        insuranceIdView = (TextView) findViewById(R.id.uInsuranceId);
        backIcon = (ImageView) findViewById(R.id.uBackIcon);
        allergiesView = (TextView) findViewById(R.id.uAllergiesTextView);
        medicationView = (TextView) findViewById(R.id.uMedicationText);
        bleederView = (TextView) findViewById(R.id.uAreYou_BleederText);

        // These row layouts and divider views are fields declared further down; each row and its
        // divider are hidden or shown together by the helpers.
        diabeticLayout = (LinearLayout) findViewById(R.id.uDiabeticLayout);
        diabeticDivider = findViewById(R.id.uDiabeticDivider);

        bloodPressureLayout = (LinearLayout) findViewById(R.id.uBloodPressureLayout);
        bloodPressureDivider = findViewById(R.id.uBloodPressureDivider);
        bleederLayout = (LinearLayout) findViewById(R.id.uBleederLayout);
        bleederDivider = findViewById(R.id.uBleederDivider);
        medicationLayout = (LinearLayout) findViewById(R.id.uMedicationLayout);
        medicineDivider = findViewById(R.id.uMedicineDivider);
        allergiesLayout = (LinearLayout) findViewById(R.id.uAllergiesLayout);
        allergiesDivider = findViewById(R.id.uAllergiesDivider);
        organDonorLayout = (LinearLayout) findViewById(R.id.uOrganDonorLayout);
        organDonorDivider = findViewById(R.id.uOrganDonorDivider);
        doctorLayout = (LinearLayout) findViewById(R.id.uEmergencyDoctor);

        insuranceIdDivider = findViewById(R.id.uViewLineInsuranceIds);
        insuranceNameDivider = findViewById(R.id.uInsuranceNameViewLine);

        medicalHistoryLayout = (LinearLayout) findViewById(R.id.uMedicalHistoryLayout);
        insuranceLayout = (LinearLayout) findViewById(R.id.uInsuranceInformation);
        insuranceNameLayout = (LinearLayout) findViewById(R.id.uInsuranceNameLayout);
        insuranceIdLayout = (LinearLayout) findViewById(R.id.uInsuranceID);


        AboutMeDao dao = new AboutMeDao(this);
        profiles = dao.getAll();
        // A record field that is null makes equalsIgnoreCase throw, which ends binding for the
        // remaining records but still lets the photo and doctor list below load.
        try {

            for (int i = 0; i < profiles.size(); i++) {
                nameView.setText(profiles.get(i).getName());

                bloodGroupView.setText(profiles.get(i).getBloodGroup());
                dateOfBirthView.setText(profiles.get(i).getDateOfBirth());
                // Only an exactly empty string hides the address; a string of spaces is still
                // shown.
                if (profiles.get(i).getAddress().equalsIgnoreCase("")) {
                    addressView.setVisibility(View.GONE);
                }
                else
                    addressView.setText(profiles.get(i).getAddress());
                // The whole medical history section is hidden only when all seven fields are
                // empty, and the bind step then sets each row's visibility on its own. The
                // insurance pair below follows the same order.
                hideEmptyMedicalHistory(i);
                bindMedicalHistory(i);
                hideInsurance(i);
                bindInsurance(i);
                // Overwritten on each pass, so the photo shown belongs to the last record.
                photoPath = profiles.get(i).getUserImage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null path skips this block, which leaves whatever image the layout sets.
        if (photoPath != null) {
            if (photoPath.equalsIgnoreCase("")) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_photo_male);
                profileImage.setImageBitmap(bitmap);
            } else {
                // The stored path is used as a file path; if no file exists there, nothing is
                // loaded and the image view keeps its layout image.
                File file = new File("" + photoPath);

                if (file.exists()) {
                    try {
                        // Glide resizes the image to 120 by 120 pixels and loads it
                        // asynchronously. The catch only covers an OutOfMemoryError thrown while
                        // the request is being built.
                        Glide
                                .with(AboutMe.this)
                                .load(file)
                                .override(120, 120)
                                .into(profileImage);
                    } catch (OutOfMemoryError error) {
                        error.printStackTrace();
                    }
                }
            }
        }
        loadDoctorContacts();
    }


    @Override
    public void onStart() {
        super.onStart();
        AnalyticsApplication.sendScreenView(this, "AboutMe_LockScreenOn");
    }

    /**
     * Every field follows the same rule. An empty string hides the row layout and its divider, and
     * any other value sets the text and makes both visible again. For example, a diabetic value of
     * "" hides the diabetic row, while "Type 2" shows it with that text.
     */
    public void bindMedicalHistory(int i) {

        if (profiles.get(i).getDiabetic().equalsIgnoreCase("")) {
            //Hide
            diabeticLayout.setVisibility(View.GONE);
            diabeticDivider.setVisibility(View.GONE);

        } else {

            diabeticView.setText(profiles.get(i).getDiabetic());
            diabeticLayout.setVisibility(View.VISIBLE);
            diabeticDivider.setVisibility(View.VISIBLE);
        }

        if (profiles.get(i).getBloodPressure().equalsIgnoreCase("")) {
            //Hide
            bloodPressureLayout.setVisibility(View.GONE);
            bloodPressureDivider.setVisibility(View.GONE);
        } else {
            bloodPressureDivider.setVisibility(View.VISIBLE);
            bloodPressureLayout.setVisibility(View.VISIBLE);
            bloodPressureView.setText(profiles.get(i).getBloodPressure());
        }

        if (profiles.get(i).getAllergies().equalsIgnoreCase("")) {
            //Hide
            allergiesLayout.setVisibility(View.GONE);
            allergiesDivider.setVisibility(View.GONE);
        } else {
            allergiesLayout.setVisibility(View.VISIBLE);
            allergiesDivider.setVisibility(View.VISIBLE);
            allergiesView.setText(profiles.get(i).getAllergies());
        }

        if (profiles.get(i).getMedication().equalsIgnoreCase("")) {
            //Hide
            medicationLayout.setVisibility(View.GONE);
            medicineDivider.setVisibility(View.GONE);
        } else {
            medicationLayout.setVisibility(View.VISIBLE);
            medicineDivider.setVisibility(View.VISIBLE);
            medicationView.setText(profiles.get(i).getMedication());
        }

        if (profiles.get(i).getOrganDonor().equalsIgnoreCase("")) {
            //Hide
            bleederLayout.setVisibility(View.GONE);
            bleederDivider.setVisibility(View.GONE);
        } else {
            bleederLayout.setVisibility(View.VISIBLE);
            bleederDivider.setVisibility(View.VISIBLE);
            bleederView.setText(profiles.get(i).getOrganDonor());
        }

        if (profiles.get(i).getBleeder().equalsIgnoreCase("")) {
            //Hide
            organDonorLayout.setVisibility(View.GONE);
            organDonorDivider.setVisibility(View.GONE);
        } else {
            organDonorDivider.setVisibility(View.VISIBLE);
            organDonorLayout.setVisibility(View.VISIBLE);
            organDonorView.setText(profiles.get(i).getBleeder());
        }
    }

    /**
     * The emergency doctor field is part of this test, so a record with only that field filled
     * keeps the section layout visible.
     */
    public void hideEmptyMedicalHistory(int i) {
        if (profiles.get(i).getDiabetic().equalsIgnoreCase("")
                && profiles.get(i).getBloodPressure().equalsIgnoreCase("") &&
                profiles.get(i).getBleeder().equalsIgnoreCase("")
                && profiles.get(i).getOrganDonor().equalsIgnoreCase("")
                && profiles.get(i).getMedication().equalsIgnoreCase("")
                && profiles.get(i).getAllergies().equalsIgnoreCase("")
                && profiles.get(i).getEmergencyDoctor().equalsIgnoreCase("")) {

            diabeticView.setVisibility(View.GONE);
            bloodPressureView.setVisibility(View.GONE);
            organDonorView.setVisibility(View.GONE);
            doctorView.setVisibility(View.GONE);
            medicalHistoryLayout.setVisibility(View.GONE);
            diabeticDivider.setVisibility(View.GONE);
            bloodPressureDivider.setVisibility(View.GONE);
            organDonorDivider.setVisibility(View.GONE);

        }
    }

    /**
     * Assigned in onCreate before any helper runs; calling a helper earlier would dereference
     * null.
     */
    LinearLayout medicalHistoryLayout, insuranceLayout;
    View diabeticDivider, bloodPressureDivider, bleederDivider, allergiesDivider,medicineDivider, organDonorDivider;
    LinearLayout insuranceNameLayout, insuranceIdLayout, diabeticLayout, bloodPressureLayout, bleederLayout, medicationLayout, allergiesLayout, organDonorLayout, doctorLayout;
    View insuranceNameDivider, insuranceIdDivider;

    /**
     * The insurance name and the insurance id are handled independently, with the same rule as the
     * medical rows: an empty string hides the row and its divider, and text shows both.
     */
    public void bindInsurance(int i) {
        if (profiles.get(i).getInsuranceInfo().equalsIgnoreCase("")) {
            insuranceNameLayout.setVisibility(View.GONE);
            insuranceNameDivider.setVisibility(View.GONE);

        } else {
            insuranceNameDivider.setVisibility(View.VISIBLE);
            insuranceNameView.setText(profiles.get(i).getInsuranceInfo());
            insuranceNameLayout.setVisibility(View.VISIBLE);
        }

        if (profiles.get(i).getInsuranceId().equalsIgnoreCase("")) {
            insuranceIdLayout.setVisibility(View.GONE);
            insuranceIdDivider.setVisibility(View.GONE);
        } else {
            insuranceIdDivider.setVisibility(View.VISIBLE);
            insuranceIdLayout.setVisibility(View.VISIBLE);
            insuranceIdView.setText(profiles.get(i).getInsuranceId());
        }
    }

    /**
     * Hides the outer insurance layout only when both the id and the name are empty. bindInsurance
     * only touches the inner rows, so the outer layout stays hidden once it has been hidden here.
     */
    public void hideInsurance(int i) {
        if (profiles.get(i).getInsuranceId().equalsIgnoreCase("") && profiles.get(i).getInsuranceInfo().equalsIgnoreCase("")) {
            insuranceLayout.setVisibility(View.GONE);
            insuranceNameLayout.setVisibility(View.GONE);
            insuranceIdLayout.setVisibility(View.GONE);
            insuranceNameDivider.setVisibility(View.GONE);
            insuranceIdDivider.setVisibility(View.GONE);

        }
    }

    /**
     * Reads the contacts stored under the group "DoctorContacts". The adapter is attached even
     * when the list is empty, and the height step then sets the list to 0 pixels.
     */
    public void loadDoctorContacts() {

        ContactDao dao = new ContactDao(this);
        ArrayList<Contact> contactList = dao.getByGroup("DoctorContacts");

        doctorListView = (ListView) findViewById(R.id.uListViewDoctor);

        // only show the details if the group's contacts are added
        if (contactList.size() > 0) {
            doctorListView.setVisibility(View.VISIBLE);
            doctorLayout.setVisibility(View.VISIBLE);

        } else {
            doctorLayout.setVisibility(View.GONE);
            doctorListView.setVisibility(View.GONE);

        }

        DoctorContactAdapter doctorContactAdp = new DoctorContactAdapter(this, contactList);

        doctorListView.setAdapter(doctorContactAdp);
        // Must come after setAdapter, because the height is measured from the adapter's rows.
        setListViewHeight(doctorListView);
    }

    /**
     * Gives the list a fixed height equal to its rows plus the dividers between them, so it can
     * sit inside a scrolling parent without scrolling itself. With no adapter it returns early and
     * leaves the height unchanged.
     */
    public static void setListViewHeight(ListView myListView) {
        ListAdapter listAdapter = myListView.getAdapter();
        if (listAdapter == null)
            return;

        int totalHeight = 0;

        for (int i = 0; i < listAdapter.getCount(); i++) {
            View view = listAdapter.getView(i, null, myListView);
            // Both measure specs are 0, which means unspecified with size 0, so each row reports
            // its natural height.
            view.measure(0, 0);
            totalHeight += view.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = myListView.getLayoutParams();
        // With rows of 80, 80 and 100 pixels and a divider of 2, the height is 260 + 2 × 2 = 264.
        // For an empty adapter, Math.max keeps the divider term at 0 instead of a negative value.
        params.height = totalHeight + (myListView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        myListView.setLayoutParams(params);

    }
}
