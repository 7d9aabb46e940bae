/*
 * Shows a location on a Google map, taken from the URI the activity was opened with. That location
 * is either a single linked point with its looked-up address, or a live shared location polled
 * from a server. onCreate reads the intent data, sends a URI carrying a Token on to MainActivity,
 * binds the views and requests the map; onMapReady then calls showLocationFromIntent, which picks
 * the mode. In point mode a geocode lookup fills the address and places a red marker. In sharing
 * mode the sharing id is stored in preferences and a Handler loop re-runs requestSharedLocation;
 * each response extends the route polyline, updates name, status and time, moves a blue marker and
 * starts an address lookup. Fields such as latitude, longitude, latText, lngText, currentStatus
 * and sinceDateTime are shared state, written by these callbacks and read by the next request or
 * by the directions button.
 */
package com.quatatec.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;

import com.quatatec.callbacks.MapTypeListener;
import com.quatatec.fragments.MapTypeFragment;
import com.quatatec.model.Suggestion;
import com.quatatec.utils.AppConstants;
import com.quatatec.utils.AppHelper;
import com.quatatec.utils.AppState;
import com.quatatec.utils.ApiClient;
import com.quatatec.utils.CircleBitmapDrawable;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ice.QuataTec.gen.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackShowLocation extends AppCompatActivity implements MapTypeListener, OnMapReadyCallback{

	MapView mapView;
	GoogleMap googleMap;
	JSONObject responseJson;
	TextView nameText,distanceText,statusText,addressText,timeText;
	ImageView addressIcon,userImage;
	String markerTitle="",mapType="Street",requestParams="",currentStatus="Active",
			latText="",lngText="",locationName="",sharingId="";
	Double latitude=0.0,longitude=0.0,lastLatitude=0.0,lastLongitude=0.0;
	CircleBitmapDrawable userImageDrawable;
	PolylineOptions polylineOptions;
	ArrayList<String> history=new ArrayList<>();
	Uri intentUri;
	LinearLayout  bottomBarLayout,timeLayout,statusLayout;
	CardView mapTypeLayout;
	Toolbar toolbar;
	Handler handler=null;
	Marker marker;
	String token;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	Intent pendingIntent=null;
	ProgressDialog progressDialog;
	String sinceDateTime="";
	/**
	 * Re-posts itself after every run, so once posted it keeps polling until removeCallbacks is
	 * called by startAutoRefresh, by handleResponse on Stopped, or by onDestroy; startAutoRefresh
	 * sets the delay before the first run.
	 */
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			requestSharedLocation();
			handler.postDelayed(this,30000);// refresh shared locations every 30 seconds
		}
	};

	/**
	 * Reads the id back from preferences rather than from the field, so each poll uses whatever
	 * showLocationFromIntent last stored. An empty id skips the request, but the runnable still
	 * reposts itself. The requestParams set here is overwritten by fetchSharedLocations.
	 */
	private void requestSharedLocation() {
		prefs=getSharedPreferences("pref",MODE_PRIVATE);
		sharingId=prefs.getString("ShareId","");
		if(sharingId!=null && !sharingId.equalsIgnoreCase("")){
			requestParams="{'Sharingid':'"+sharingId+"'}";
			fetchSharedLocations(sharingId);
		}
	}

	/**
	 * Called back by the map-type picker. The MapType value is matched without regard to case, and
	 * any other value leaves the map type unchanged.
	 */
	@Override
	public void onMapTypeSelected(Context context, Bundle bundle) {
		if(bundle.getString("MapType").equalsIgnoreCase("Street")){
			setStreetMap();
		}else if(bundle.getString("MapType").equalsIgnoreCase("Satellite")){
			setSatelliteMap();
		}else if(bundle.getString("MapType").equalsIgnoreCase("Terrain")){
			setTerrainMap();
		}
	}

	/**
	 * With Status "Paused" the message is Message followed by Name; any other status shows Name
	 * followed by the stopped text. The Ok button only closes the dialog.
	 */
	public void showStatusDialog(Bundle bundle) {



		AlertDialog.Builder alertDialog=new AlertDialog.Builder(this); //show message in popup
		alertDialog.setTitle("Track Location");
		if(bundle.getString("Status").equalsIgnoreCase("Paused")){
			alertDialog.setMessage(""+bundle.getString("Message")+" "+bundle.getString("Name"));
		}else{
			alertDialog.setMessage(""+bundle.getString("Name")+" "+getResources().getString(R.string.service_stopped_mesage)+"");
		}

		alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
			}
		});

		alertDialog.create().show();
	}

	@Override
	public void onMapReady(GoogleMap _googleMap) {

		googleMap = _googleMap;

		googleMap.setMyLocationEnabled(false);

		// Setting the zoom here lets the later newLatLng camera moves keep level 13, because they
		// change only the centre.
		googleMap.moveCamera(CameraUpdateFactory.zoomTo(13));//default Zoom 13
		// Runs only once the map exists, because both modes draw markers or polylines through
		// googleMap.
		showLocationFromIntent();


	}


	/**
	 * Earlier markers are not removed, so each new position adds another marker on top of the
	 * previous ones.
	 */
	public void updateMarker(Double latitude,Double longitude,String type){
		try{

			// Exact Double equality with the last drawn point stops a repeated poll at the same
			// spot from stacking markers. A first point at exactly 0.0, 0.0 matches the initial
			// last values and is skipped.
			if(latitude.equals(lastLatitude) && longitude.equals(lastLongitude)){
				return;
			}
			lastLatitude=latitude;
			lastLongitude=longitude;

			LatLng currentLatLng = new LatLng(latitude, longitude);

			googleMap.moveCamera(CameraUpdateFactory.newLatLng(currentLatLng));

			MarkerOptions options = new MarkerOptions();
			options.position(currentLatLng);
			// "default" is used for a linked point: a red marker titled with the looked-up
			// address, with its info window opened. Any other type ("track" here) gets the blue
			// dot titled with locationName.
			if(type.equalsIgnoreCase("default")){
				options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
				options.title(markerTitle); //set to current location address
			}else{
				options.title(locationName).position(currentLatLng)
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.dot_blue));
			}

			// moveCamera has already jumped to the point, so this 1750 ms animation keeps the same
			// centre.
			googleMap.animateCamera(CameraUpdateFactory.newLatLng(currentLatLng), 1750, null);
			marker = googleMap.addMarker(options);
			if(type.equalsIgnoreCase("default")){
				marker.showInfoWindow();
			}


		}catch(NullPointerException ex){
			ex.printStackTrace();
			Toast.makeText(TrackShowLocation.this, ""+getResources().getString(R.string.please_try_again), Toast.LENGTH_LONG).show();

		}
	}

	/**
	 * Posts the JSON body given to the constructor to the URL passed to execute, then applies the
	 * location history on the main thread.
	 */
	private class LocationFetchTask extends AsyncTask<String, Integer, String> {
		String requestBody="";

		public LocationFetchTask(String requestParams){

			requestBody=requestParams;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {
			return requestInBackground(params);
		}


		/**
		 * Any failure is logged and gives an empty string; handleResponse then cannot parse it,
		 * and its catch ends the update.
		 */
		protected String requestInBackground(String... params) {
			String responseText="";
			try{
				ApiClient apiClient=new ApiClient();
				Bundle bundle=new Bundle();
				bundle.putString("Url",""+params[0]);
				bundle.putString("UrlParameters",""+requestBody);
				responseText=apiClient.postJsonBundleWithAuth(bundle);

			}catch (Exception ex){
				Log.d("Background Task",ex.toString());
			}

			return responseText;
		}

		@Override
		protected void onPostExecute(String result) {
			handleResponse(result);
		}

		/**
		 * A null result returns before the progress dialog is dismissed or any view changes.
		 */
		protected void handleResponse(String result) {
			super.onPostExecute(result);
			if(result==null){
				return;
			}
			String status="",userName="",latitudeText="",longitudeText="";
			if(progressDialog!=null){
				progressDialog.dismiss();
				progressDialog=null;
			}
			try{

				responseJson=new JSONObject(result);//Http response json
				int statusCode=responseJson.getInt("Status");
				userName=responseJson.getString("Name");
				String locationArray=responseJson.getString("Locations");
				JSONArray historyJsonArray=new JSONArray(locationArray);

				// Entries are applied in array order, so after the loop latitude, longitude and
				// sinceDateTime hold the last entry. Those values drive the marker, the time label
				// and the next request's SinceDateTime. polylineOptions keeps its points across
				// polls, so the route grows with every response.
				for(int i=0;i<historyJsonArray.length();i++){

					JSONObject phoneObj=historyJsonArray.getJSONObject(i);

					latitudeText=phoneObj.getString("Latitude");
					longitudeText=phoneObj.getString("Longitude");
					sinceDateTime=phoneObj.getString("CreatedOn");

					latitude=Double.parseDouble(latitudeText);
					longitude=Double.parseDouble(longitudeText);

					latText=""+latitude;
					lngText=""+longitude;

					LatLng oldLatLng=new LatLng(Double.parseDouble(latText),Double.parseDouble(lngText));//lat long of this history entry
					polylineOptions.add(oldLatLng);//Add trip route history list points
					googleMap.addPolyline(polylineOptions);

				}

				// With an empty array the previous sinceDateTime is shown again; an unparsable one
				// makes formatTime return null.
				timeText.setText(formatTime(sinceDateTime));//format datetime string

				// Codes 1, 0 and -1 map to the three statuses. Any other code leaves status empty,
				// no branch below matches, and only the marker and address steps run.
				switch (statusCode){

					case 1:status="Active";
						break;
					case 0:status="Paused";
						break;
					case -1:status="Stopped";
						break;
				}
				statusText.setText(status);

				timeLayout.setVisibility(View.VISIBLE);
				statusLayout.setVisibility(View.VISIBLE);
				statusText.setVisibility(View.VISIBLE);
				timeText.setVisibility(View.VISIBLE);

				nameText.setText(userName);

				// currentStatus makes each dialog appear once per change. Active to Paused shows
				// the pause dialog, Active or Paused to Stopped shows the closed dialog and ends
				// polling, and Paused back to Active restarts the refresh chain.
				if(status.equalsIgnoreCase("Paused")){

					if(currentStatus.equalsIgnoreCase("Active")){

							Bundle bundle=new Bundle();
							bundle.putString("Name",""+userName);
							bundle.putString("Status",""+status);
							bundle.putString("Message",""+getResources().getString(R.string.service_Paused_mesage));
							showStatusDialog(bundle);

					}
					currentStatus="Paused";

				}else if(status.equalsIgnoreCase("Stopped")){
					if(currentStatus.equalsIgnoreCase("Active") || currentStatus.equalsIgnoreCase("Paused")){

						Bundle bundle=new Bundle();
						bundle.putString("Name",""+userName);
						// This puts the numeric code in Status (for example "-1"), which never
						// equals "Paused", so showClosedDialog takes its stopped-message branch.
						bundle.putString("Status",""+statusCode);
						bundle.putString("Message",""+getResources().getString(R.string.service_Closed_mesage));

						showClosedDialog(TrackShowLocation.this,bundle);
					}

					if(handler!=null){
						handler.removeCallbacks(refreshRunnable);//when sharing Stopped remove auto refresh
					}
					currentStatus="InActive";

				}else if(status.equalsIgnoreCase("Active")){
					if(currentStatus.equalsIgnoreCase("Paused")){
						startAutoRefresh();
					}
					currentStatus="Active";
				}
				// "track" selects the blue dot for the newest polled position.
				updateMarker(latitude,longitude,"track");

				//Fetch Current Location Address
				String query=AppHelper.buildGeocodeUrl(latitude,longitude);

				// The lookup's result sets markerTitle and fills addressText.
				new AddressLookupTask().execute(query);

			}catch (Exception e){
				e.printStackTrace();
			}
		}

	}
	/**
	 * The first request sends only Sharingid. Later ones add the CreatedOn of the last entry from
	 * the previous response as SinceDateTime, so the server can return only newer points.
	 */
	public void fetchSharedLocations(String sharingId) {
		String url=""+AppConstants.findLocationWithHistoryUrl;
		requestParams="";

		if(sinceDateTime.equalsIgnoreCase(""))
			requestParams="{'Sharingid':'"+sharingId+"'}";// first time request without Datetime
		else
			requestParams="{'Sharingid':'"+sharingId+"', 'SinceDateTime':'"+sinceDateTime+"'}";// Http request for Locations Data

		LocationFetchTask locationFetchTask = new LocationFetchTask(requestParams);
		locationFetchTask.execute(url);

	}
	/**
	 * Parses "yyyy-MM-dd'T'HH:mm:ss" as UTC and formats it as "dd-MMM-yyyy hh:mm a" in the
	 * device's zone; for example, 14:30 UTC on a UTC+2 device shows 04:30 PM. Trailing characters
	 * after the seconds are ignored by DateFormat.parse, and a parse failure returns null.
	 */
	public String formatTime(String dateTime) {
		Calendar cal = Calendar.getInstance();
		TimeZone tz = cal.getTimeZone();
		AppHelper.logError("Time zone: ",tz.getDisplayName());

		/* parse in UTC, format in local timezone */
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy hh:mm a",Locale.getDefault());
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date valueDate=null;
		try {
			valueDate = sdf.parse(dateTime);
			formatter.setTimeZone(TimeZone.getTimeZone(tz.getID()));
			dateTime=formatter.format(valueDate);

		} catch (ParseException e) {
			e.printStackTrace();
			dateTime=null;
		}

		return  dateTime;
	}
	//Show this dialog when user closes shared Location Service
	public void showClosedDialog(Context context, Bundle bundle) {

		// Uses the given context as the dialog's owner, with the same message rule as
		// showStatusDialog.
		AlertDialog.Builder alertDialog=new AlertDialog.Builder(context); //show message in popup
		alertDialog.setTitle("Track Location");
		if(bundle.getString("Status").equalsIgnoreCase("Paused")){
			alertDialog.setMessage(""+bundle.getString("Message")+" "+bundle.getString("Name"));
		}else{
			alertDialog.setMessage(""+bundle.getString("Name")+" "+getResources().getString(R.string.service_stopped_mesage)+"");
		}

		alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
			}
		});

		alertDialog.create().show();
	}

	//Parse google geocode returned data
	public String parseAddress(String result) {

		//use the address nearest to the current location

		float[] results = new float[1];
		// Picks the geocode result nearest to the current latitude and longitude. Each result's
		// distance in metres, cut to an int, becomes its sort order; the list is sorted ascending
		// and the first entry's id indexes back into the array. For distances of 120.7 and 35.2
		// the orders are 120 and 35, so result 1 is used. No results gives null with a toast, and
		// a JSON error returns "".
		String addressFull="";

		try {

			// addressArray and response are parsed from the same text, so index i refers to the
			// same result in both.
			JSONArray addressArray=new JSONObject(result).getJSONArray("results");

			JSONObject response = new JSONObject(result);

			Double tempLat=0.0,tempLong=0.0;
			List<Suggestion> candidates = new ArrayList<Suggestion>();
			if(addressArray!=null && addressArray.length()!=0){
				for (int i = 0; i < addressArray.length(); i++) {

					tempLat = ((JSONArray)response.get("results")).getJSONObject(i).getJSONObject("geometry").getJSONObject("location").getDouble("lat");
					tempLong = ((JSONArray)response.get("results")).getJSONObject(i).getJSONObject("geometry").getJSONObject("location").getDouble("lng");

					Location.distanceBetween(tempLat, tempLong, latitude, longitude, results);

					Suggestion suggestion = new Suggestion();
					suggestion.setId(i);
					suggestion.setTitle(tempLat.toString());
					suggestion.setGroupType(tempLong.toString());
					// results has a single element, so this sets the sort order exactly once.
					for (float distance:results){
						suggestion.setSortOrder((int)distance);
					}
					candidates.add(suggestion);
				}


				Collections.sort(candidates, new Comparator<Suggestion>() {
					@Override
					public int compare(Suggestion o1, Suggestion o2) {
						return o1.getSortOrder()-o2.getSortOrder();
					}
				});
				// getId holds the result's original array index, so sorting does not lose the link
				// to its JSON object.
				JSONObject addressObj = addressArray.getJSONObject(candidates.get(0).getId());//get nearest address from Array
				addressFull = addressObj.getString("formatted_address");//get formatted address
				// Sets the label directly as well as returning the address, so callers that
				// discard the return value still see it.
				addressText.setText(addressFull);

			}else{
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(TrackShowLocation.this, getResources().getString(R.string.NoAddressFound), Toast.LENGTH_LONG).show();
					}
				});
				return null;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return addressFull;

	}


	// Fetch & parse geo JSON for address markerTitle
	private class AddressLookupTask extends AsyncTask<String, Void, String> {

		/**
		 * A download failure returns "", which parseAddress cannot parse, so it returns "" without
		 * touching the label.
		 */
		@Override
		protected String doInBackground(String... params) {

			String response = "";

			try {

				response = AppHelper.downloadText(params[0]);//get google address details

			} catch (Exception ex) {
				Log.d("Background Task",ex.toString());
			}
			return response;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// markerTitle must be set before updateMarker runs with "default", because the red
			// marker takes its title from it.
			markerTitle=parseAddress(result);

			// Only link mode redraws here; in sharing mode handleResponse has already placed the
			// blue marker.
			if(intentUri.getQueryParameter("lat")!=null)//Only if Location link is opened
				updateMarker(latitude,longitude,"default");
		}
	}

	public void showLocationFromIntent() {


		try{
			// Without intent data there is neither a point nor a sharing id, so nothing is shown.
			if(intentUri==null)
				return;

			try{
				progressDialog=new ProgressDialog(this);
				progressDialog.setMessage("Please Wait...");

				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();


			}catch(Exception ex){
				ex.printStackTrace();
				return;
			}
			// A lat parameter selects link mode; the long and name parameters are read alongside
			// it.
			if(intentUri.getQueryParameter("lat")!=null){//If display location from External Application or Link
				latitude=Double.parseDouble(intentUri.getQueryParameter("lat"));
				if(latText!=null){//If the intent is the opened link with Location data
					longitude=Double.parseDouble(intentUri.getQueryParameter("long"));
					// The directions button heads for this point.
					latText=""+latitude;
					lngText=""+longitude;
					locationName=intentUri.getQueryParameter("name");
					if(locationName!=null)
						nameText.setText(locationName);

					//Fetch Current Location Address
					String query=AppHelper.buildGeocodeUrl(latitude,longitude);

					new AddressLookupTask().execute(query);
					// Link mode shows the address row and hides the time and status rows, which
					// only sharing mode fills.
					addressIcon.setVisibility(View.VISIBLE);
					addressText.setVisibility(View.VISIBLE);

					//hide history and dates layout
					timeLayout.setVisibility(View.GONE);
					statusLayout.setVisibility(View.GONE);

					if (progressDialog!=null){
						progressDialog.dismiss();
					}
					// Returning here skips the sharing setup below, so polling never starts for a
					// linked point.
					return;
				}

			}
		}catch (Exception e){
			e.printStackTrace();
		}

//if there is no location details, or the link is shared service link
		try{
			// polylineOptions is created only in this mode, and handleResponse relies on it when
			// it adds route points.
			polylineOptions = new PolylineOptions().width(5.0f).color(Color.BLUE).geodesic(true);
			//All dots connected with lines
			bottomBarLayout.setVisibility(View.VISIBLE);
			// If the URI has no SharingId this is null, and putString with null removes the stored
			// key, so later polls read "" and send nothing.
			sharingId=intentUri.getQueryParameter("SharingId");

			// The first poll runs 5 s later on the main thread, after the preferences below have
			// been applied, so it reads the new id.
			startAutoRefresh();
			prefsEditor=prefs.edit();
			prefsEditor.putString("ShareId",sharingId);
			prefsEditor.apply();

		}catch (Exception ex){
			ex.printStackTrace();
		}

	}

	public void startAutoRefresh(){
		// A poll chain already running (Paused keeps polling) is stopped first, so only one runs.
		if (handler != null)
			handler.removeCallbacks(refreshRunnable);
		// The Handler binds to the calling thread's looper, which is the main thread here; the
		// first poll comes after 5 s, then every 30 s.
		handler = new Handler();
		handler.postDelayed(refreshRunnable, 5000);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_location_screen);
		toolbar = (Toolbar) findViewById(R.id.toolbar);

		prefs=getSharedPreferences("pref",MODE_PRIVATE);

		intentUri = getIntent().getData();
		try{
			// A Token in the URI hands control to MainActivity and closes this screen. With no
			// intent data the lookup throws, the catch absorbs it, and setup continues.
			token=intentUri.getQueryParameter("Token");
			if(token!=null && !token.equalsIgnoreCase("")){
				Intent mainIntent=new Intent(TrackShowLocation.this,MainActivity.class);
				mainIntent.putExtra("Token",token);
				startActivity(mainIntent);
				finish();
				return;
			}

		}catch (Exception ex){
			ex.printStackTrace();
		}

		userImage=(ImageView)findViewById(R.id.uUserImage);
		nameText=(TextView)findViewById(R.id.uNameTextView);
		distanceText=(TextView)findViewById(R.id.uDistanceTextview);
		statusText=(TextView)findViewById(R.id.uStatuTEXT);
		bottomBarLayout=(LinearLayout)findViewById(R.id.uBottomBarLayout);

		addressText=(TextView)findViewById(R.id.uAddressShow);
		timeText=(TextView)findViewById(R.id.uTimeTextView);
		addressIcon=(ImageView)findViewById(R.id.uAddressIcon);

		timeLayout=(LinearLayout)findViewById(R.id.uTimeLayout);
		statusLayout=(LinearLayout)findViewById(R.id.uStatusLayout);

		mapTypeLayout=(CardView) findViewById(R.id.uMapTypeLayout);

		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_photo_male);

		userImageDrawable = new CircleBitmapDrawable(bitmap);
		userImage.setImageDrawable(userImageDrawable);


		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int result = googleAPI.isGooglePlayServicesAvailable(this);
		Location location = AppState.lastLocation;//Get last location
		// Without Play Services only the error dialog is shown; the map, buttons and toolbar are
		// never set up, so later code must allow mapView to be null.
		if (result != ConnectionResult.SUCCESS) {

			googleAPI.getErrorDialog(this, 10, 1).show();
		}else {

			// Seeds latitude and longitude from the last known device location until a link or
			// poll replaces them.
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();

			}

			try {

				mapView = (MapView) findViewById(R.id.uMap);

				mapView.onCreate(savedInstanceState);
				// getMapAsync calls onMapReady later, and that is what starts the intent handling.
				mapView.getMapAsync(this);

				MapsInitializer.initialize(this);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
			fab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Location location = AppState.lastLocation;//Get last location
					if(location==null){
						return;
					}

					// The destination is latText/lngText: the linked point, or the latest location
					// response; the origin is the device's last location.
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
							Uri.parse("http://maps.google.com/maps?saddr=" + location.getLatitude() + "," +
									location.getLongitude() + "&daddr=" + latText + "," + lngText));
					// Targets the Maps app directly. resolveActivity returns null when it is not
					// installed, and a toast is shown instead.
					intent.setClassName("com.google.android.apps.maps",
							"com.google.android.maps.MapsActivity");

					if (intent.resolveActivity(getPackageManager()) != null) {
						startActivity(intent);
					} else {
						Toast.makeText(TrackShowLocation.this, getResources().getString(R.string.installMapApp), Toast.LENGTH_LONG).show();
					}

				}
			});

			// Passes the current mapType so the picker can show it; the choice comes back through
			// onMapTypeSelected.
			mapTypeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("MapType","" + mapType);
					FragmentManager fragmentManager = getSupportFragmentManager();
					MapTypeFragment mapTypeFragment = new MapTypeFragment();
					mapTypeFragment.setArguments(bundle);
					mapTypeFragment.show(fragmentManager, "fragment_edit_name");
				}
			});

			toolbar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);
			getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
			getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_icon_arrow);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mapView!=null)
			mapView.onDestroy();

		// Stops the polling chain, which would otherwise keep sending requests after the screen is
		// gone.
		if(handler!=null){
			handler.removeCallbacks(refreshRunnable);
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (mapView!=null)
			mapView.onLowMemory();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// Respond to the action bar's Up/Home button

		switch (menuItem.getItemId()) {

			case android.R.id.home:

				// CLEAR_TOP brings back an existing MainActivity instead of stacking a new one,
				// and finish removes this screen.
				Intent mainIntent=new Intent(TrackShowLocation.this,MainActivity.class);
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mainIntent);
				finish();//close current Activity
				break;

		}
		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mapView!=null)
			mapView.onResume();
	}


	@Override
	public void onStart(){
		super.onStart();
		// Send screen view.
		AnalyticsApplication.sendScreenView(this, "ViewTrackedLocation");
		// Records the view and an event each time the screen becomes visible.
		AnalyticsApplication.sendEvent(this, "TrackMe", "ViewTrackedLocation");
	}


	/**
	 * mapType records the choice so the picker shows it next time; googleMap must already be
	 * ready.
	 */
	public void setSatelliteMap() {
		mapType="Satellite";
		googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
	}

	public void setStreetMap() {
		mapType="Street";
		googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
	}

	public void setTerrainMap() {
		mapType="Terrian";
		googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
	}

}
