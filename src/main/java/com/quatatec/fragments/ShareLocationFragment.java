/*
 * Shows a map centred on the stored last location, looks up a street address for it in the
 * background, and lets the user write an emergency message to share with a link that carries the
 * coordinates. onCreateView copies AppState.lastLocation into the latitude and longitude fields,
 * starts AddressLookupTask and requests the map; onMapReady then places the marker through
 * showLocation. The message box suggests saved notes from SuggestionMessageDao followed by the
 * built-in templeteMsg strings, and the template dialog lists the same entries in the same order.
 * Sharing sends the text first, then stores the typed message as a new saved note unless it is
 * empty or matches, ignoring case, a built-in template or a saved note.
 */
package com.quatatec.fragments;

import androidx.fragment.app.Fragment;
import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.quatatec.callbacks.MenuListener;
import com.quatatec.adapters.EmergencyMessageAdapter;
import com.quatatec.database.SuggestionMessageDao;
import com.quatatec.main.AnalyticsApplication;
import com.quatatec.model.LocationRecord;
import com.quatatec.model.Suggestion;
import com.quatatec.utils.AppConstants;
import com.quatatec.utils.AppHelper;
import com.quatatec.utils.AppState;
import com.quatatec.utils.GpsSettingsHelper;
import com.quatatec.utils.NetworkUtils;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareLocationFragment extends Fragment implements LocationListener, View.OnClickListener,
        com.google.android.gms.maps.OnMapReadyCallback {

    /**
     * Inflated layout, returned from onCreateView; it is never assigned when location services are
     * off, because the method returns null first.
     */
    View rootView;
    /**
     * Refilled from the templeteMsg resource each time a share or the template dialog runs; read
     * nowhere else.
     */
    String[] templateMessages;
    /**
     * Last address parsed from the lookup response. It stays unset when the response is empty or
     * has no results, and becomes "" when the JSON fails to parse.
     */
    String address;

    ListView templateListView;
    /**
     * At most one dialog is kept; showTemplateDialog dismisses the previous one before replacing
     * it.
     */
    Dialog templateDialog;
    ImageView speakButton;
    CoordinatorLayout coordinatorLayout;

    com.google.android.gms.maps.GoogleMap map;
    /**
     * Current map marker; showLocation removes it before adding a new one, so only one marker is
     * on the map at a time.
     */
    com.google.android.gms.maps.model.Marker marker = null;
    MapView mapView;
    /**
     * Both coordinates stay 0.0 until lastLocation or onLocationChanged sets them, and sharing
     * puts whatever they hold into the link, so with no fix the link says lat=0.0&long=0.0.
     */
    double latitude = 0.0;
    double longitude = 0.0;
    AutoCompleteTextView messageInput;
    TextView addressText;
    LinearLayout templateLayout;
    /**
     * Reloaded from the database in several methods; in the dialog, built-in templates are
     * appended after the saved notes.
     */
    ArrayList<LocationRecord> savedMessages;
    EmergencyMessageAdapter templateAdapter;
    SharedPreferences prefs;
    /**
     * Host activity cast in onCreate; a host that does not implement MenuListener makes that cast
     * throw ClassCastException.
     */
    MenuListener navigator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // navigator is assigned in onCreate(Bundle) and must already be set here, because it is used two
        // lines below.
        rootView = inflater.inflate(com.ice.QuataTec.gen.R.layout.share_location_layout, container, false);
        navigator.onTitleChanged(getActivity().getResources().getString(com.ice.QuataTec.gen.R.string.Share_Location));
        prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);

        speakButton = (ImageView) rootView.findViewById(com.ice.QuataTec.gen.R.id.uSpeakbtn);
        addressText = (TextView) rootView.findViewById(com.ice.QuataTec.gen.R.id.uLocationAddress);
        // With location services off, the navigator is asked to open screen 34 and null is
        // returned, so none of the map or input wiring below runs.
        if (!AppHelper.isLocationEnabled(getActivity())) {
            navigator.openScreen(34, null);
            return null;
        } else if (AppHelper.isLocationEnabled(getActivity())) {
            // The helper is built only for what its constructor does; no reference to it is kept.
            new GpsSettingsHelper(getActivity());
        }

        com.google.android.gms.common.GoogleApiAvailability availability = com.google.android.gms.common.GoogleApiAvailability.getInstance();
        int status = availability.isGooglePlayServicesAvailable(getActivity());
        // May be null when no fix is stored; then the coordinates stay 0.0 and no address lookup
        // starts, but the map is still set up.
        Location location = AppState.lastLocation;
        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(com.ice.QuataTec.gen.R.id.coordinatorLayout);

        // On any status but SUCCESS, the returned dialog is shown and the map is never set up, so
        // mapView stays null. The template list and message input are still wired below.
        if (status != com.google.android.gms.common.ConnectionResult.SUCCESS) {
            Dialog dialog = availability.getErrorDialog(getActivity(), status, 1);
            dialog.show();
        } else {
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                String url = AppHelper.buildGeocodeUrl(latitude, longitude);
                // Any status other than the "NoInternet" string (compared ignoring case) starts
                // the lookup.
                if (!NetworkUtils.getNetworkStatus(getActivity()).equalsIgnoreCase("NoInternet")) {
                    new AddressLookupTask().execute(url);
                } else {
                    // A duration of 0 equals Snackbar.LENGTH_LONG.
                    Snackbar.make(coordinatorLayout, "" + getActivity().getResources().getString(com.ice.QuataTec.gen.R.string.noInternetConnection), 0).show();
                }
            }
            try {
                mapView = (MapView) rootView.findViewById(com.ice.QuataTec.gen.R.id.uMap);
                // The MapView has to receive onCreate before getMapAsync; later lifecycle calls
                // are passed on from onResume, onLowMemory and onDestroy. Any exception is only
                // printed, which can leave map null.
                mapView.onCreate(savedInstanceState);
                mapView.getMapAsync(this);
                com.google.android.gms.maps.MapsInitializer.initialize(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        templateLayout = (LinearLayout) rootView.findViewById(com.ice.QuataTec.gen.R.id.uChooseTempleteLayout);
        speakButton.setOnClickListener(this);
        templateLayout.setOnClickListener(this);
        SuggestionMessageDao database = new SuggestionMessageDao(getActivity());
        savedMessages = database.getTemplateMessages();
        List<String> msgList = new ArrayList<String>();
        // Suggestion order is saved notes first, then built-in templates; entries present in both
        // lists appear twice.
        for (LocationRecord item : savedMessages) {
            msgList.add(item.getNote());
        }
        String[] msgArray = getResources().getStringArray(com.ice.QuataTec.gen.R.array.templeteMsg);
        for (String value : msgArray) {
            msgList.add(value);
        }
        messageInput = (AutoCompleteTextView) rootView.findViewById(com.ice.QuataTec.gen.R.id.uEmergencyMsgEText);
        final ArrayAdapter<String> emergencyMessageAdapter = new ArrayAdapter<String>
                (getActivity(), android.R.layout.simple_list_item_1, msgList);
        messageInput.setAdapter(emergencyMessageAdapter);
        messageInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Ads are hidden while the message box has focus and shown again when it loses
                // focus.
                navigator.setAdsVisible(!hasFocus);
            }
        });
        messageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // On Done, the keyboard is hidden and the trimmed text is stored as a new note.
                // This path does not run the empty, template or saved-note checks that sharing
                // runs before saving.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    View view = getActivity().getCurrentFocus();
                    if (view != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    SuggestionMessageDao dbHandler = new SuggestionMessageDao(getActivity());
                    LocationRecord record = new LocationRecord();
                    String str = messageInput.getText().toString();
                    record.setNote(str.trim());
                    // Same image path and title values that the share path writes into its
                    // records.
                    record.setImagePath("TempleteMessage");
                    record.setTitle("1");
                    dbHandler.insertSuggestion(record);
                    dbHandler.close();
                    hideKeyboard();
                }
                // Returning false leaves the editor action unconsumed, so the default handling
                // still runs.
                return false;
            }
        });
        // All three callbacks are empty, so typing triggers nothing here.
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        return rootView;
    }

    /**
     * Uses the message box's window token, so it works wherever focus is, but it needs
     * messageInput to have been found in onCreateView.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navigator = (MenuListener) getActivity();
        // Enables onCreateOptionsMenu, which inflates share_menu into the host's menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        getActivity().getMenuInflater().inflate(com.ice.QuataTec.gen.R.menu.share_menu, menu);
    }

    @Override
    public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
        map = googleMap;
        // When neither fine nor coarse location is granted, the method returns without enabling
        // the my-location layer or placing a marker, and no permission is requested here.
        if (androidx.core.app.ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && androidx.core.app.ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        map.setMyLocationEnabled(true);
        // Uses the fields, which can still be 0.0 when no last location was stored.
        showLocation(latitude, longitude);
    }

    /**
     * Moves the camera to the point, zooms to level 12, then animates back to the same point over
     * 1750 ms, and puts a draggable red marker in place of the old one. A NullPointerException,
     * for example when map is still null or a Double argument is null and is unboxed, is caught
     * and a retry toast is shown.
     */
    public void showLocation(Double latitude, Double longitude) {
        try {
            LatLng latLng = new LatLng(latitude, longitude);
            map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(latLng));
            com.google.android.gms.maps.model.MarkerOptions markerOptions = new com.google.android.gms.maps.model.MarkerOptions();
            markerOptions.position(latLng);
            map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.zoomTo(12.0F));
            map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(latLng), 1750, null);
            markerOptions.draggable(true);
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
            if (marker != null) {
                marker.remove();
            }
            marker = map.addMarker(markerOptions);
        } catch (NullPointerException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "" + getActivity().getResources().getString(com.ice.QuataTec.gen.R.string.please_try_again), Toast.LENGTH_LONG)
                    .show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home returns to screen 34. Share first checks permissions and, if they are missing,
        // requests them with code 234 and returns false without sharing.
        switch (item.getItemId()) {
            case android.R.id.home:
                hideKeyboard();
                navigator.openScreen(34, null);
                break;
            case com.ice.QuataTec.gen.R.id.uShare:
                if (!AppHelper.hasRequiredPermissions(getActivity())) {
                    AppHelper.requestRequiredPermissions(234, getActivity());
                    return false;
                } else {
                    hideKeyboard();
                    // Only spaces are encoded, so a user name "first last" becomes "first%20last"
                    // in the query string and other characters pass through unchanged.
                    String name = AppHelper.getUserName(getActivity()).replace(" ", "%20");
                    // The message is the trimmed text, two blank lines, the localised label, a
                    // newline and the link; lat 12.5 and long -3.25 give
                    // ".../SharedLocation?lat=12.5&long=-3.25&name=...".
                    String message = messageInput.getText().toString().trim() + " \n \n " + getActivity().getResources().getString(com.ice.QuataTec.gen.R.string.checkCurrentLocation) + "\n" + AppConstants.websiteUrl
                            + "/SharedLocation?lat=" + latitude + "&long=" + longitude + "&name=" + name;
                    // The message is shared before any of the checks below, so it is sent even
                    // when it is not saved afterwards.
                    AppHelper.shareText(getActivity(), message, 0);
                    templateMessages = getResources().getStringArray(com.ice.QuataTec.gen.R.array.templeteMsg);
                    // A message equal, ignoring case, to a built-in template is not saved.
                    for (String templateText : templateMessages) {
                        if (templateText.equalsIgnoreCase(messageInput.getText().toString().trim())) {
                            return false;
                        }
                    }
                    // Text that is empty after trimming is not saved.
                    if (messageInput.getText().toString().trim().equalsIgnoreCase("")) {
                        return false;
                    }
                    SuggestionMessageDao database = new SuggestionMessageDao(getActivity());
                    savedMessages = database.getTemplateMessages();
                    // Both sides are trimmed and compared ignoring case, so a saved " Help me "
                    // blocks saving "help me".
                    for (int i = 0; i < savedMessages.size(); i++) {
                        if (savedMessages.get(i).getNote().trim().equalsIgnoreCase(messageInput.getText().toString().trim()))
                            return false;
                    }
                    if (messageInput != null) {
                        if (messageInput.getText().length() == 0) {
                            return false;
                        }
                        SuggestionMessageDao dbHandler = new SuggestionMessageDao(getActivity());
                        LocationRecord record = new LocationRecord();
                        String str = messageInput.getText().toString();
                        // The note is stored untrimmed here, while the editor Done path stores
                        // trimmed text.
                        record.setNote(str);
                        record.setImagePath("TempleteMessage");
                        record.setTitle("1");
                        dbHandler.insertSuggestion(record);

                    }
                }
                break;
        }
        // After the home action or a saved message, the result of the superclass method is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs the same steps as the share menu action, without its permission check: send the
     * message, then save it as a note unless it is empty, a built-in template or an existing saved
     * note.
     */
    public void shareLocation() {
        hideKeyboard();
        String name = AppHelper.getUserName(getActivity()).replace(" ", "%20");
        String message = messageInput.getText().toString().trim() + " \n \n " + getActivity().getResources().getString(com.ice.QuataTec.gen.R.string.checkCurrentLocation) + "\n" + AppConstants.websiteUrl
                + "/SharedLocation?lat=" + latitude + "&long=" + longitude + "&name=" + name;
        AppHelper.shareText(getActivity(), message, 0);
        templateMessages = getResources().getStringArray(com.ice.QuataTec.gen.R.array.templeteMsg);
        for (String templateText : templateMessages) {
            if (templateText.equalsIgnoreCase(messageInput.getText().toString().trim())) {
                return;
            }
        }
        if (messageInput.getText().toString().trim().equalsIgnoreCase("")) {
            return;
        }
        SuggestionMessageDao database = new SuggestionMessageDao(getActivity());
        savedMessages = database.getTemplateMessages();
        for (int i = 0; i < savedMessages.size(); i++) {
            if (savedMessages.get(i).getNote().trim().equalsIgnoreCase(messageInput.getText().toString().trim()))
                return;
        }
        if (messageInput != null) {
            if (messageInput.getText().length() == 0) {
                return;
            }
            SuggestionMessageDao dbHandler = new SuggestionMessageDao(getActivity());
            LocationRecord record = new LocationRecord();
            String str = messageInput.getText().toString();
            record.setNote(str);
            record.setImagePath("TempleteMessage");
            record.setTitle("1");
            dbHandler.insertSuggestion(record);

        }
    }

    /**
     * Downloads the geocoding response on a background thread; any exception is logged and gives
     * "", which onPostExecute ignores.
     */
    private class AddressLookupTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... uri) {
            String responseString = "";
            try {
                responseString = AppHelper.downloadText(uri[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result == null || result.equalsIgnoreCase(""))
                return;
            Log.e("tag", "resuler ==>" + result);
            // parseAddress returns null when there are no results (after its toast) and "" after a
            // JSON error, and in the second case the label is set to "".
            address = parseAddress(result);
            if (address == null)
                return;
            if (addressText != null) {
                addressText.setText(address);
            }
        }
    }

    /**
     * Builds a fresh title-less dialog each time, listing saved notes followed by the built-in
     * templates. The second click listener set below replaces the first, so tapping an entry fills
     * the message box and closes the dialog.
     */
    public void showTemplateDialog(final Context currentActivity) {
        try {
            if (templateDialog != null) {
                templateDialog.dismiss();
            }
        } catch (Exception e) {

        }
        templateDialog = new Dialog(getActivity());
        templateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        templateDialog.setContentView(com.ice.QuataTec.gen.R.layout.emergency_msg_listdialog);
        templateListView = (ListView) templateDialog.findViewById(com.ice.QuataTec.gen.R.id.uMsgListview);
        // The delete icon acts as the dialog's close button.
        ImageView imgBack = (ImageView) templateDialog.findViewById(com.ice.QuataTec.gen.R.id.uDeleteIcon);
        SuggestionMessageDao dbHandler = new SuggestionMessageDao(getActivity());
        savedMessages = dbHandler.getTemplateMessages();
        templateMessages = getResources().getStringArray(com.ice.QuataTec.gen.R.array.templeteMsg);
        // Closed right after the notes are read, before the list is built.
        dbHandler.close();
        templateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                LocationRecord record = (LocationRecord) templateListView.getItemAtPosition(i);
                messageInput.setText(record.getNote().trim());
            }
        });
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                templateDialog.dismiss();
            }
        });
        if (savedMessages.isEmpty()) {
            savedMessages = new ArrayList<>();
        }
        for (String str : templateMessages) {
            // Appended template records carry only their note text.
            LocationRecord record = new LocationRecord();
            record.setNote(str);
            savedMessages.add(record);
        }
        templateAdapter = new EmergencyMessageAdapter(getActivity(), savedMessages);
        templateListView.setAdapter(templateAdapter);
        templateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                LocationRecord record = (LocationRecord) templateListView.getItemAtPosition(i);
                messageInput.setText(record.getNote().trim());
                templateDialog.dismiss();
            }
        });
        templateDialog.show();
    }

    public void setMessageText(String str) {
        // Capitalises the first character, so "help" becomes "Help"; an empty string makes
        // substring(0, 1) throw StringIndexOutOfBoundsException.
        String msg = str.substring(0, 1).toUpperCase() + str.substring(1);
        messageInput.setText(msg);
    }

    // Picks the geocoding result closest to the current position.
    public String parseAddress(String result) {
        String address = "";
        try {
            // The response is parsed twice, once for the array and once for the object that the
            // loop reads results from; both give the same results.
            final JSONArray jsonArray = new JSONObject(result).getJSONArray("results");
            JSONObject object = new JSONObject(result);
            ArrayList<Suggestion> suggestions = new ArrayList<>();
            if (jsonArray == null || jsonArray.length() == 0) {
                // This runs from onPostExecute on the UI thread, so runOnUiThread runs the toast
                // at once.
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), ""
                                + getActivity().getResources().getString(com.ice.QuataTec.gen.R.string.NoAddressFound),
                                Toast.LENGTH_LONG).show();
                    }

                });
                return null;
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                Double loc_lat = ((JSONArray) object.get("results")).getJSONObject(i).getJSONObject("geometry")
                        .getJSONObject("location").getDouble("lat");

                Double loc_lon = ((JSONArray) object.get("results")).getJSONObject(i).getJSONObject("geometry")
                        .getJSONObject("location").getDouble("lng");

                float dis[] = new float[1];
                // Straight-line distance in metres from each result's geometry.location to the
                // current coordinates.
                android.location.Location.distanceBetween(loc_lat, loc_lon,
                        latitude, longitude, dis);
                Suggestion suggestion = new Suggestion();
                suggestion.setId(i);
                suggestion.setTitle(loc_lat.toString());
                suggestion.setGroupType(loc_lon.toString());
                // The array has one element, so the loop sets the sort key once, to the distance
                // truncated to whole metres.
                for (float distancevalue : dis) {
                    suggestion.setSortOrder((int) distancevalue);
                }
                suggestions.add(suggestion);
            }
            // Ascending by distance, and Collections.sort is stable, so ties keep response order.
            // With distances 850.7 and 120.2, the keys are 850 and 120, and the second result
            // comes first.
            Collections.sort(suggestions, new Comparator<Suggestion>() {

                public int compare(Suggestion s1, Suggestion s2) {
                    return s1.getSortOrder() - s2.getSortOrder();

                }
            });
            // The id holds the result's original index, so the address is read from the nearest
            // result in the unsorted array.
            address = jsonArray.getJSONObject(suggestions.get(0).getId())
                    .getString("formatted_address");
            // The label is set here, and onPostExecute sets it again with the returned value.
            addressText.setText(address);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return address;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports the screen name to analytics each time the fragment becomes visible.
        AnalyticsApplication.sendScreenView(getActivity(), "ShareLocationFragment");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.ice.QuataTec.gen.R.id.uBackIcon:
                navigator.openScreen(34, null);
                break;
            case com.ice.QuataTec.gen.R.id.uChooseTempleteLayout:
                showTemplateDialog(getActivity());
                break;
            case com.ice.QuataTec.gen.R.id.uSpeakbtn:
                // Free-form speech recognition is started on the activity with request code 11, so
                // the result goes to the activity's onActivityResult. If no recogniser resolves,
                // or none is found at launch, an error toast is shown instead.
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                try {
                    if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                        getActivity().startActivityForResult(intent, 11);
                    } else {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(com.ice.QuataTec.gen.R.string.textSpeachErrorMsg),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(com.ice.QuataTec.gen.R.string.textSpeachErrorMsg),
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        LatLng pos = new LatLng(latitude, longitude);
        map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(pos));
        map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.zoomTo(12.0F));
    }

    /**
     * Required by LocationListener; provider changes are ignored.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }
}
