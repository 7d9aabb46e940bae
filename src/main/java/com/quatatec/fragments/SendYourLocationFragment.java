/*
 * Shows the device's last known position on a map, looks up an address for it with a geocoding
 * request, and lets the user write a message that is shared along with a link carrying the
 * coordinates. onCreateView reads the location into latitude and longitude, starts GeocodeTask
 * when a connection exists and asks the MapView for its map; onMapReady and onPostExecute later
 * read those same fields. The message field suggests saved database messages followed by the
 * template string array, and the template dialog lists the same two sources in the same order.
 * Sharing from the menu appends the link, then stores the text in the database unless it is empty
 * or matches a template or a saved message.
 */
package com.quatatec.fragments;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.quatatec.adapters.TemplateAdapter;
import com.quatatec.models.MessageItem;
import com.quatatec.models.PlaceResult;
import com.quatatec.database.MessageDatabase;
import com.quatatec.interfaces.FragmentCallback;
import com.quatatec.main.AnalyticsApplication;
import com.quatatec.utils.ApiConfig;
import com.quatatec.utils.AppUtils;
import com.quatatec.utils.NetworkUtils;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ice.QuataTec.gen.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * class name:SendYourLocationFragment
 * package:com.quatatec.fragments; 
 * description:showed Location On map and get msg for used share to host person
 *
 */

public class SendYourLocationFragment extends Fragment implements LocationListener, OnClickListener, OnMapReadyCallback{

	MapView mapView;
	GoogleMap map;
	SharedPreferences preferences;
	TextView addressText;
	FragmentCallback callback;


	/**
	 * Last marker added by showLocationOnMap, kept so the next call can reach the earlier marker
	 * before this reference is overwritten.
	 */
	Marker marker=null ;

	/**
	 * Stay 0.0 until onCreateView or onLocationChanged sets them; the map marker, the distance
	 * sort in findNearestAddress and the share link all read these fields, so without a known
	 * location they use the point 0,0.
	 */
	double latitude = 0.0, longitude = 0.0;
	AutoCompleteTextView messageEditText;
	ImageView speakButton;
	LinearLayout templateLayout;
	Dialog templateDialog;
	ListView templateList;
	TemplateAdapter templateAdapter;

	String[] templates;
	/**
	 * Reassigned from a fresh database read by showTemplateDialog, onCreateView and the share
	 * action.
	 */
	ArrayList<MessageItem> messages;

	View rootView;
	/**
	 * Result of the latest geocoding lookup; null when the response held an empty results array.
	 */
	String address;

	CoordinatorLayout coordinatorLayout;

	/**
	 * 
	 * hide the soft keyboard
	 * 
	 */

	public void hideKeyboard() {
		// Uses the message field's window token, so this needs onCreateView to have assigned
		// messageEditText first.
		InputMethodManager inputManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(
				messageEditText.getWindowToken(), 0);
	}
	/**
	 * show dialog of some predefined template
	 * @param context
	 */

	public void showTemplateDialog(Context context) {
		// Dismisses a dialog left from an earlier call so only the newly built one is on screen;
		// any exception while dismissing is ignored.
		try {
			if (templateDialog != null) {
				templateDialog.dismiss();

			}
		} catch (Exception e) {
		}
		templateDialog = new Dialog(getActivity());
		templateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		templateDialog.setContentView(R.layout.emergency_msg_listdialog);

		templateList = (ListView) templateDialog
				.findViewById(R.id.uMsgListview);
		ImageView deleteIcon = (ImageView) templateDialog
				.findViewById(R.id.uDeleteIcon);

		// Opened, read and closed right away; the list and template array are all the dialog needs
		// afterwards.
		MessageDatabase messageDatabase = new MessageDatabase(getActivity());

		messages = messageDatabase.getMessages();
		templates = getResources().getStringArray(R.array.templeteMsg);
		messageDatabase.close();

		templateList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				MessageItem msgItem = (MessageItem) templateList
						.getItemAtPosition(position);
				messageEditText.setText(msgItem.getMessage().trim());

			}
		});

		deleteIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				templateDialog.dismiss();

			}
		});

		if (messages.isEmpty()) {
			messages = new ArrayList<MessageItem>();

		}
		// Templates are appended after saved messages, so with two saved messages and three
		// templates the list has five rows and the templates sit at positions 2 to 4.
		for (String temp : templates) {
			MessageItem msgItem = new MessageItem();
			msgItem.setMessage(temp);
			messages.add(msgItem);
		}
		templateAdapter = new TemplateAdapter(getActivity(), messages);

		templateList.setAdapter(templateAdapter);

		// Setting a listener again replaces the one set above, so a tap fills the message field
		// with the trimmed text and also closes the dialog.
		templateList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				MessageItem msgItem = (MessageItem) templateList
						.getItemAtPosition(position);
				messageEditText.setText(msgItem.getMessage()
						.trim());
				templateDialog.dismiss();

			}
		});
		templateDialog.show();
	}


	@Override
	public void onMapReady(GoogleMap googleMap) {
		this.map = googleMap;
		map.a(true);

		// Uses whatever coordinates are in the fields when the map becomes ready.
		showLocationOnMap(latitude, longitude);

	}

	/**
	 * set marker on map at the given latitude and longitude and move the
	 * camera there
	 * @param latd,
	 * @param longt,
	 */

	public void showLocationOnMap(Double latd, Double longt) {
		try{
			// Any NullPointerException in this block, such as a null coordinate during unboxing or
			// a map not yet assigned by onMapReady, lands in the catch below and shows a retry
			// toast instead of crashing.
			LatLng latLng  = new LatLng(latd, longt); 
			map.a(CameraUpdateFactory.newLatLng(latLng));
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(latLng);

			map.a(CameraUpdateFactory.a(12));
			if(latLng!=null){
				// Animates to the same point over 1750 milliseconds; the null callback means
				// nothing runs when the animation ends.
				map.animateCamera(CameraUpdateFactory.newLatLng(latLng), 1750, null);
			}
			markerOptions.a(true);
			// Hue 0 selects the red default marker.
			markerOptions.icon(BitmapDescriptorFactory.defaultMarker(0.0f));
			if(marker!=null){
				marker.a();
			}
			// Keep the new marker so a later call can reach it.
			marker=map.addMarker(markerOptions);

			if(address!=null){
			}
		}catch(NullPointerException npe){
			npe.printStackTrace();
			Toast toast = Toast.makeText(getActivity(), ""+getActivity().getResources().getString(R.string.please_try_again), Toast.LENGTH_LONG);
			toast.show();
		}

	}
	/**
	 * set message received after input speach
	 * @param speachMsg
	 */

	public void setMessageText(String speachMsg) {
		// Capitalises only the first character and leaves the rest as is, so "meet me here"
		// becomes "Meet me here"; the string needs at least one character because substring(0, 1)
		// requires it.
		speachMsg = speachMsg.substring(0, 1).toUpperCase() + speachMsg.substring(1);
		messageEditText.setText(speachMsg.toString());

	}
	/**
	 * find nearest address to the current latitude and longitude 
	 * 
	 * @param s, the geocoding JSON response 
	 */


	public String findNearestAddress(String s) {


		// Returned as empty when the JSON cannot be parsed or has no results key, null when
		// results is empty, otherwise the formatted_address of the closest result.
		String address="";

		try {


			// Location.distanceBetween writes the distance in meters into element 0 of this
			// one-element array, which is reused for every result.
			float[] distance = new float[1];

			JSONObject jsonObject=new JSONObject(s);

			JSONArray jsonArray=jsonObject.getJSONArray("results");
			JSONObject object=new JSONObject(s);

			final ArrayList<PlaceResult> listDistance=new ArrayList<PlaceResult>();

			if (jsonArray !=null && jsonArray.length()!=0) {

				for (int i = 0; i <jsonArray.length(); i++) {
					Double  latitude1 = ((JSONArray)object.get("results")).getJSONObject(i).getJSONObject("geometry").getJSONObject("location").getDouble("lat");
					Double  longitude1 = ((JSONArray)object.get("results")).getJSONObject(i).getJSONObject("geometry").getJSONObject("location").getDouble("lng");
					// Measures from each result's geometry.location to the current latitude and
					// longitude fields.
					Location.distanceBetween(latitude1,longitude1,latitude, longitude, distance);
					PlaceResult singleClass=new PlaceResult(); 
					singleClass.setIndex(i);
					singleClass.setLatitude(latitude1.toString());
					singleClass.setLongitude(longitude1.toString());

					// The array has one element, so this runs once per result and stores the
					// distance truncated to whole meters, e.g. 152.8 becomes 152.
					for (float f : distance) {
						singleClass.setDistance((int) f);
						float distanceInKm=f/1000;
					}
					listDistance.add(singleClass);

				}
				// Sorts ascending by distance so entry 0 is the nearest; each entry's stored index
				// still points into the JSON array, whose order the sort leaves unchanged.
				Collections.sort(listDistance, new Comparator<PlaceResult>() {
					public int compareByDistance(PlaceResult lhs, PlaceResult rhs) {
						return lhs.getDistance()- rhs.getDistance();
					}
					@Override
					public int compare(PlaceResult object1, PlaceResult object2) {
						return compareByDistance(object1, object2);
					}
				});
				// Example: results at 300 m (index 0) and 80 m (index 1) sort to put index 1
				// first, so result 1's formatted_address is used.
				address= jsonArray.getJSONObject(listDistance.get(0).getIndex()).getString("formatted_address");
				// Called only from onPostExecute, which runs on the main thread, so the view can
				// be updated directly.
				addressText.setText(address);
			}else{
				// The reply may come after the user left this screen.
				if (getActivity() != null) getActivity().runOnUiThread(new Runnable(){

					@Override
					public void run() {
						Toast.makeText(getActivity(), ""+getActivity().getResources().getString(R.string.NoAddressFound),Toast.LENGTH_LONG).show();
					}
				});
				// Null tells onPostExecute there is no address, and it then leaves the label
				// unchanged.
				address=null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return address;


	}
	/**
	 * 
	 * call functionality  on click on views perform action and start dialog as per click action perform.
	 * 
	 */

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.uBackIcon :

			callback.switchFragment(34, null);

			break;

		case R.id.uSpeakbtn:

			// Asks for free-form speech recognition.
			Intent list = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			list.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
					RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

			try {
				// resolveActivity confirms some app can handle recognition before starting it;
				// because the activity starts it, the result with request code 11 goes to the host
				// activity's onActivityResult, and the catch shows the same message if starting
				// still fails.
				if (list.resolveActivity(getActivity().getPackageManager()) != null) {
					getActivity().startActivityForResult(list, 11);
				} else {
					Toast.makeText(getActivity(), ""+getActivity().getResources().getString(R.string.textSpeachErrorMsg),
							Toast.LENGTH_SHORT).show();
				}
			} catch (ActivityNotFoundException e) {
				Toast t = Toast.makeText(
						getActivity(),
						""+getActivity().getResources().getString(R.string.textSpeachErrorMsg),
						Toast.LENGTH_SHORT);
				t.show();
			}

			break;
		case R.id.uChooseTempleteLayout:
			showTemplateDialog(getActivity());
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity must implement FragmentCallback or this cast throws
		// ClassCastException; onCreateView and the menu handlers rely on callback being set here.
		callback=(FragmentCallback) getActivity();
		// Without this the framework calls neither onCreateOptionsMenu nor onOptionsItemSelected
		// for this fragment.
		setHasOptionsMenu(true);
	}


	/**
	 * oncreateoption option menu show share msg 

	 * 
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		getActivity().getMenuInflater().inflate(R.menu.share_menu, menu);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView=inflater.inflate(R.layout.share_location_layout, container, false);
		callback.setSubScreenTitle(""+getActivity().getResources().getString(R.string.Share_Location));
		preferences=getActivity().getSharedPreferences("pref", 0);
		speakButton = (ImageView) rootView.findViewById(R.id.uSpeakbtn);
		addressText=(TextView)rootView.findViewById(R.id.uLocationAddress);

		//Check google service availabilty on your device
		int checkGooglePlay=GoogleApiAvailability.getInstance().a(getActivity());
		// Read before the Play services check, but its coordinates are used only when that check
		// passes.
		Location Location1=AppUtils.getCurrentLocation(getActivity());
		coordinatorLayout = (CoordinatorLayout) rootView
				.findViewById(R.id.coordinatorLayout);

		// Any code other than 0 (success) shows the error dialog with request code 10 and skips
		// both geocoding and map setup, leaving mapView null.
		if(checkGooglePlay!=0){
			Dialog dialog=GooglePlayServicesUtil.getErrorDialog(checkGooglePlay, getActivity(), 10);
			dialog.show();
		}else{
			// When no location is available nothing is geocoded and the coordinates stay 0.0.
			if(Location1!=null){
				latitude=Location1.getLatitude();
				longitude=Location1.getLongitude();
				String gecodingAddresUrl=AppUtils.getGeocodingUrl(latitude, longitude);
				String connetvity=NetworkUtils.getConnectionStatus(getActivity());
				// Geocoding starts only when NetworkUtils reports a connection; otherwise a
				// snackbar tells the user.
				if(!connetvity.equalsIgnoreCase("NoInternet")){
					new GeocodeTask().execute(gecodingAddresUrl);
				}else{
					Snackbar
					.make(coordinatorLayout,""+getActivity().getResources().getString(R.string.noInternetConnection),
					Snackbar.LENGTH_LONG).a();
				}

			} 

			try {
				mapView = (MapView) rootView.findViewById(R.id.uMap);
				mapView.a(savedInstanceState);
				// onMapReady runs later and reads the latitude and longitude set above.
				mapView.getMapAsync(this);
				MapsInitializer.initialize(getActivity());
			}
			catch (Exception e) {
				// Failures are only printed, so the screen can still appear without a working map.
				e.printStackTrace();
			}
		}
		templateLayout = (LinearLayout) rootView
				.findViewById(R.id.uChooseTempleteLayout);

		speakButton.setOnClickListener(this);
		templateLayout.setOnClickListener(this);

		MessageDatabase messageDatabase = new MessageDatabase(getActivity());

		messages = messageDatabase.getMessages();

		// Saved messages first, then templates, matching the order the template dialog uses.
		ArrayList<String> recentSavedMessge = new ArrayList<String>();
		for (MessageItem item : messages) {
			recentSavedMessge.add(item.getMessage());
		}

		templates = getResources().getStringArray(R.array.templeteMsg);

		for (String temp : templates) {

			recentSavedMessge.add(temp);
		}

		messageEditText = (AutoCompleteTextView) rootView.findViewById(R.id.uEmergencyMsgEText);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getActivity(),
				android.R.layout.simple_list_item_1, recentSavedMessge);
		messageEditText.setAdapter(adapter);
		messageEditText
		.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Hides the bottom bar while the message field has focus and shows it again when
				// focus leaves.
				callback.setBottomBarVisible(!hasFocus);

			}

		});

		messageEditText
		.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v,
					int actionId, KeyEvent event) {
				// Each Done press inserts a new row of type TempleteMessage with status 1 holding
				// the trimmed text.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					View view =getActivity().getCurrentFocus();
					InputMethodManager imm =(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					if (view != null) {
						imm.hideSoftInputFromWindow
						(view.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
					}
					MessageDatabase database = new MessageDatabase(getActivity());
					MessageItem msgItem = new MessageItem();
					msgItem.setMessage(messageEditText.getText().toString().trim());
					msgItem.setMessageType("TempleteMessage");
					msgItem.setStatus("1");

					database.insertMessage(msgItem);
					database.close();
					hideKeyboard();
				}
				// Returning false lets the editor run its default Done handling as well.
				return false;
			}
		});

		messageEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		return rootView;
	}
	/**
	 *-on click of home hide the keyboard and go back
	 *-on click of share send the message with the location link and save
	 * the message as a template when it is new
	 * 
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case android.R.id.home:
			hideKeyboard();
			callback.switchFragment(34, null);

			break;
		case R.id.uShare:
			hideKeyboard();

			// Only spaces are replaced with %20, so a user name such as "A B" becomes "A%20B"
			// inside the query value.
			final String padName = AppUtils.getUserName(getActivity())
					.replace(" ", "%20");
			// Example: message "Help", latitude 12.5, longitude 77.1 and name "A B" give "Help",
			// two blank lines, the checkCurrentLocation text, then BASE_URL followed by
			// /SharedLocation?lat=12.5&long=77.1&name=A%20B.
			final String sharedMsg = messageEditText.getText().toString().trim()
			+ " \n \n "
			+ getActivity().getResources().getString(R.string.checkCurrentLocation)
			+ "\n"
			+ ApiConfig.BASE_URL + "/SharedLocation?lat=" + latitude
			+ "&" + "long=" + longitude + "&" + "name=" + padName;

			// Sharing happens before the save checks, so the message is sent even when it is not
			// stored.
			AppUtils.shareText(getActivity(), sharedMsg, 0);

			// save user entered message to local database......

			templates = getResources().getStringArray(R.array.templeteMsg);

			// Matching a template ignoring case ends the handler with false and skips the save and
			// the super call.
			for (String temp : templates) {
				if (temp.equalsIgnoreCase(messageEditText.getText().toString()
						.trim())) {

					return false;
				}
			}

			if (messageEditText.getText().toString().trim()
					.equalsIgnoreCase("")) {
				return false;
			}
			// Reloads saved messages; a match ignoring case and surrounding spaces also ends
			// without saving.
			messages = new MessageDatabase(getActivity()).getMessages();
			for (int i = 0; i < messages.size(); i++) {

				if (messages.get(i).getMessage().trim()
						.equalsIgnoreCase(messageEditText.getText().toString().trim())) {
					return false;
				}
			}
			if (messageEditText != null) {

				if (messageEditText.getText().length() != 0) {
					MessageDatabase messageDataStore = new MessageDatabase(
							getActivity());
					MessageItem messageItem = new MessageItem();
					// Stores the text as typed, while the checks above compared its trimmed form.
					messageItem.setMessage(messageEditText.getText().toString());
					messageItem.setMessageType("TempleteMessage");
					messageItem.setStatus("1");
					messageDataStore.insertMessage(messageItem);
				}
			}
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		// Reached after the home action or the share action when the save path completes.
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Fetches the geocoding URL off the main thread and passes the raw response to
	 * findNearestAddress in onPostExecute on the main thread.
	 */
	private class GeocodeTask extends AsyncTask<String, Void, String>{ 

		@Override 
		protected String doInBackground(String... args){ 
			// Stays empty when the fetch throws, and onPostExecute ignores empty or null results,
			// so the label keeps its earlier text.
			String fetchedAddress="";
			try {
				fetchedAddress=AppUtils.fetchUrl(args[0]); 
			} catch (Exception e) {
				Log.d("Background Task",e.toString());
			}

			return fetchedAddress; 

		}
		@Override 
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			if(result!=null && !result.equalsIgnoreCase("")){
				// Also stores the result in the address field.
				address=findNearestAddress(result);
				if(address!=null && addressText!=null){
					addressText.setText(address.toString());
				}
			} 
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// mapView is null when the Play services check failed or map setup threw before
		// assignment, which is why each lifecycle method checks it.
		if (mapView != null) {
			mapView.b();
		}
	}
	@Override
	public void onLocationChanged(Location location) {
		// Updates the coordinates used by the share link; the address label is not refreshed here.
		latitude=location.getLatitude();
		longitude=location.getLongitude();
		LatLng latLng = new LatLng(latitude, longitude);
		map.a(CameraUpdateFactory.newLatLng(latLng));
		map.b(CameraUpdateFactory.a(12));

	}
	@Override
	public void onLowMemory(){
		super.onLowMemory();
		if (mapView != null) {
			mapView.c();
		}
	}
	@Override
	public void onProviderDisabled(String provider) {
	}
	@Override
	public void onProviderEnabled(String provider) {
	}
	@Override
	public void onResume() {
		super.onResume();
		if (mapView != null) {

			mapView.a();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Records a screen view under the name ShareLocationFragment each time the fragment
		// starts.
		AnalyticsApplication.trackScreen(getActivity(), "ShareLocationFragment");
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
