/*
 * Shows hospitals near the device's last known position on a map and in a list. onCreateView
 * checks location permission, copies AppState.lastLocation, checks Google Play services, starts
 * the MapView and, when a network is available, builds a Places nearby-search URL in
 * searchHospitals. PlacesDownloadTask fetches the response text off the main thread and hands it
 * to PlacesParseTask, which turns it into string maps. showPlaces then builds LocationInfo entries
 * with the straight-line distance from lastLocation, sorts them nearest first, marks the nearest
 * on the map and fills the list. Drawing depends on googleMap, which only onMapReady sets.
 */
package com.quatatec.fragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.quatatec.adapters.NearPlaceAdapter;
import com.quatatec.callbacks.MenuListener;
import com.quatatec.main.AnalyticsApplication;
import com.quatatec.main.MainActivity;
import com.quatatec.model.LocationInfo;
import com.quatatec.utils.AppConstants;
import com.quatatec.utils.AppHelper;
import com.quatatec.utils.AppState;
import com.quatatec.utils.GpsSettingsHelper;
import com.quatatec.utils.PlacesParser;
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
import com.ice.QuataTec.gen.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class NearestHospitalFragment extends Fragment implements
		LocationListener, View.OnClickListener, OnMapReadyCallback {

	/**
	 * Scratch value for the result being processed in showPlaces: its distance in whole metres,
	 * overwritten for each result before it is copied into that result's LocationInfo.
	 */
	int distance=0;
	public Boolean gpsEnabled;  // flag for GPS status
	MapView mapView;
	SharedPreferences prefs;
	MenuListener host;
	View rootView;
	GoogleMap googleMap;
	ListView placeList;

	/**
	 * Set from the last known fix before getMapAsync is called, so onMapReady finds the
	 * coordinates for the position marker; onLocationChanged also overwrites them.
	 */
	double latitude = 0;
	double longitude = 0;
	/**
	 * Not assigned in this class; every LocationInfo receives these values as its status and
	 * destination address.
	 */
	String placeTag = "";
	String placeKind="";
    /**
     * Origin for every result's distance in showPlaces. Later reassignments of
     * AppState.lastLocation are not seen here, because onActivityResult reads AppState into a
     * local instead.
     */
    Location lastLocation;
	/**
	 * Replaced by a fresh list on each showPlaces call and handed to NearPlaceAdapter, sorted
	 * nearest first.
	 */
	ArrayList<LocationInfo> places = new ArrayList<LocationInfo>();

	/**
	 * The one marker the fragment keeps a handle to: showMarker removes it before adding the
	 * position marker, and showPlaces replaces it with the nearest-place marker.
	 */
	Marker marker = null;
	/**
	 * Reset to 0 after each batch of results; this class does not read it.
	 */
	int placeIndex = 0;
	/**
	 * One slot is enough because Location.distanceBetween writes the distance in metres to index 0
	 * and adds bearings only to longer arrays.
	 */
	private float[] distanceResults = new float[1];

	/**
	 * First stage of the search: downloads the Places response on a background thread under a
	 * progress dialog that a touch outside cannot dismiss, then starts the parse stage with the
	 * text.
	 */
	private class PlacesDownloadTask extends AsyncTask {

		ProgressDialog dialog;
		String result = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Any failure building or showing the dialog is only logged, so the download still
			// runs without it.
			try{
				dialog = new ProgressDialog(getActivity());
				dialog.setMessage("Please Wait...");
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}catch (Exception e){
                e.printStackTrace();
            }
		}

		@Override
		protected String doInBackground(Object[] params) {
			// The raw AsyncTask receives the String[] given to execute as its params array itself,
			// so the cast holds and the URL is at index 0.
			return downloadPage((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			startParse((String) result);
		}

		/**
		 * Only the first URL is fetched. After an exception the error is logged and the field
		 * keeps null, so null is what reaches startParse.
		 */
		private String downloadPage(String... uri) {

			try {
				result = AppHelper.downloadText(uri[0]);
			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}
			return result;
		}

		/**
		 * Runs on the main thread. The dialog is closed before the parse task starts, and an
		 * IllegalArgumentException from dismissing a dialog whose window is already gone is only
		 * logged. The text is passed on even when it is null.
		 */
		private void startParse(String result){
			PlacesParseTask parseTask = new PlacesParseTask();

			//close progress dialog
			try{
				if (dialog!=null){
					dialog.dismiss();
				}
			}catch (IllegalArgumentException e){
				e.printStackTrace();
			}
			parseTask.execute(new String[] { result });

		}
	}

	/**
	 * Second stage: turns the response text into a list of string maps in the background and draws
	 * them on the main thread.
	 */
	private class PlacesParseTask extends
			AsyncTask {

		JSONObject json;

		@Override
		protected List<HashMap<String, String>> doInBackground(
				Object[] params) {
			return parsePlaces((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			showPlaces((List<HashMap<String, String>>) result);
		}


		/**
		 * Any exception while building the JSON object or reading its results is logged and null
		 * is returned, which showPlaces treats like an empty list.
		 */
		private List<HashMap<String, String>> parsePlaces(String... place) {

			PlacesParser parser = new PlacesParser();
			List<HashMap<String, String>> mPlaces = null;

			try {
				json = new JSONObject(place[0]);
				mPlaces = parser.parseNearbyResults(json);
			} catch (Exception e) {
				Log.d("Exception", e.toString());
			}
			return mPlaces;
		}

		/**
		 * Draws nothing unless onMapReady has already stored googleMap. clear() removes every
		 * marker, including the one showMarker placed at the user's position.
		 */
		private void showPlaces(List<HashMap<String, String>> list) {

			if (googleMap != null) {
				googleMap.clear();
				double markerLatitude = 0;
				double markerLongitude = 0;
				String markerTitle = "";
				HashMap<String, String> place = null;
				ArrayList<String> addresses = new ArrayList<String>();
				ArrayList<String> contacts = new ArrayList<String>();
				places = new ArrayList<LocationInfo>();

				// With a null or empty list the map stays cleared and the list view keeps whatever
				// adapter it had.
				if (list != null && list.size() > 0) {
					for (int k = 0; k < list.size(); k++) {
						place = list.get(k);

						// The "lat", "lng" and other keys are the ones PlacesParser puts in each
						// map; the coordinates arrive as text and are parsed here.
						markerLatitude = Double.parseDouble(place.get("lat"));
						markerLongitude = Double.parseDouble(place.get("lng"));
						markerTitle = place.get("place_name");

						Location.distanceBetween(lastLocation.getLatitude(), lastLocation.getLongitude(), markerLatitude, markerLongitude,
								distanceResults);
						String vicinity=place.get("vicinity");
						String placeIcon =place.get("place_icon");
						String reference=place.get("reference");
						// The array has one element, so this takes the distance and truncates it
						// to whole metres; for example, 1534.8 becomes 1534.
						for(float result : distanceResults)
                        {
                            distance = (int)result;
                        }
						// The Places fields are stored under these setter names: vicinity as
						// message, icon as address, reference as current address and distance as
						// radius.
						LocationInfo info = new LocationInfo();
						info.setTitle(markerTitle);
						info.setMessage(vicinity);
						info.setAddress(placeIcon);
						info.setLatitude(markerLatitude);
						info.setLongitude(markerLongitude);
						info.setDestinationAddress(placeKind);
						info.setCurrentAddress(reference);
						info.setRadius(distance);
						info.setStatus(placeTag);
						places.add(info);
				}
					// Sorts ascending by whole-metre distance. For 800 and 2500 the comparator
					// returns -1700, so the 800 m place comes first and index 0 is the nearest.
					Collections.sort(places, new Comparator() {

						public int compareDistance(LocationInfo o1, LocationInfo o2) {

							return o1.getRadius() - o2.getRadius();
						}

                        @Override
                        public int compare(Object lhs, Object rhs) {
                            return  compareDistance((LocationInfo)lhs, (LocationInfo)rhs);
                        }
                    });


					if (places.size() > 0) {
						try {
							// Only the nearest place gets a marker (red) with its info
							// window open; the rest appear only in the list. It takes the place of
							// the position marker, which clear() above removed.
							LatLng latLng=new LatLng(places.get(0).getLatitude(), places.get(0).getLongitude());
							marker = googleMap.addMarker(new MarkerOptions()
									.position(latLng)
									.title(""+places.get(0).getTitle())
									.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
							marker.showInfoWindow();
							// center the camera 30 pixels above the nearest place
							Point point  = googleMap.getProjection().toScreenLocation(new LatLng( places.get(0).getLatitude(), places.get(0).getLongitude()));
							// Screen y grows downward, so subtracting 30 moves the point up;
							// centring there leaves the nearest place slightly below the middle of
							// the map.
							point.set(point.x, point.y-30);
							LatLng center =googleMap.getProjection().fromScreenLocation(point);
							googleMap.animateCamera(CameraUpdateFactory.newLatLng(center));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					try {
						if (places != null) {
							// The adapter receives the sorted list together with the map, so the
							// list shows results in nearest-first order.
							NearPlaceAdapter adapter = new NearPlaceAdapter(getActivity(),places,googleMap);
							placeList.setAdapter(adapter);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Opens the nearest place's info window again after the list has been bound.
					if (places.size()>0){marker.showInfoWindow();}

					placeIndex = 0;
				}
			}
		}
	}
	
	/**
	 * Query parameters are appended directly after AppConstants.placesUrl, so that constant has to
	 * end where the first parameter begins. For 12.5, 77.25 the query continues
	 * "location=12.5,77.25&radius=10000&types=hospital&sensor=true" and then the key parameter.
	 * The radius is in metres.
	 */
	private void searchHospitals(Double latitude, Double longitude) {

		StringBuilder searchBuilder = new StringBuilder(
				AppConstants.placesUrl);
		searchBuilder.append("location=").append(latitude).append(",")
				.append(longitude);
		searchBuilder.append("&radius=10000");
		searchBuilder.append("&types=").append("hospital"); 

		searchBuilder.append("&sensor=true");
		searchBuilder
				.append("&key=YOUR_API_KEY");

		PlacesDownloadTask placesTask = new PlacesDownloadTask();
		// Starts the download; parsing and drawing follow through its onPostExecute.
		placesTask.execute(new String[] { searchBuilder.toString() });
	}
	
	
	/**
	 * Returns null, leaving the fragment without a view, when location permission is missing or
	 * AppState has no last location. When Play services are unavailable it returns the inflated
	 * view with neither a map nor a search.
	 */
	@Override
	public View onCreateView (LayoutInflater inflater ,ViewGroup container, Bundle savedInstanceState){
		rootView = inflater.inflate(R.layout.nearbyplaces_mapview, container, false);

		prefs = getActivity().getSharedPreferences(
				"pref", Context.MODE_PRIVATE);

		placeList=(ListView)rootView.findViewById(R.id.uPlaceList2);

		/////For Location Starts/////
		if (!AppHelper.hasLocationPermission(getActivity())){
			// Hands control to another screen through the host before any map work is done.
			host.openScreen(34, null);
			return null;
		}

		//Localizing client for GPS tracking
        gpsEnabled = MainActivity.locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        host.showBackTitle(getActivity().getResources().getString(R.string.NearestHospitals));
        
        if (AppHelper.hasLocationPermission(getActivity())){
			// Constructed only for its side effects; the instance is not kept.
			new GpsSettingsHelper(getActivity());
		}

		GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
		int googlePlayServicesStatus = availability.isGooglePlayServicesAvailable(getActivity());
        
		lastLocation = AppState.lastLocation;

		if (lastLocation != null) {
			// Any status but SUCCESS shows the Play services error dialog and skips map setup and
			// the search.
			if (googlePlayServicesStatus != ConnectionResult.SUCCESS) {
				availability.getErrorDialog(getActivity(), googlePlayServicesStatus, 1).show();
			} else {

				latitude = lastLocation.getLatitude();
				longitude = lastLocation.getLongitude();
				
				
				try {
					mapView= (MapView)rootView.findViewById(R.id.uMap);
					// MapView needs onCreate with the saved state before it can supply a map;
					// getMapAsync then delivers the map to onMapReady on a later call.
					mapView.onCreate(savedInstanceState);
					mapView.getMapAsync(this);

					MapsInitializer.initialize(getActivity());

				} catch (Exception e) {
					e.printStackTrace();
				}
				// The search starts without waiting for the map, so its results are drawn only if
				// onMapReady has run by the time parsing finishes.
				if (AppHelper.isNetworkAvailable(getActivity())){
					searchHospitals(latitude, longitude);
				}else {
					Toast.makeText(getActivity(), getResources().getString(R.string.noInternetConnection), Toast.LENGTH_LONG).show();
				}
			}
		} else {
			return null;
		}
 
		return rootView;
	}
	
	/**
	 * A result code of 0 is Activity.RESULT_CANCELED. When GPS is now on and AppState has a fix,
	 * this repeats the map request and the search with that fix, without calling mapView.onCreate
	 * again.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		gpsEnabled = MainActivity.locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (resultCode == 0) {
			
            if (gpsEnabled) {

              Location location = AppState.lastLocation;
              if (location == null) {
					System.out.println("No location found");
				} else {
					
					latitude = location.getLatitude();
					longitude = location.getLongitude();
					
						 try {
				                	mapView= (MapView)rootView.findViewById(R.id.uMap);
				                	mapView.getMapAsync(this);

									MapsInitializer.initialize(getActivity());

									} catch (Exception e) {
										e.printStackTrace();
									}
				if (AppHelper.isNetworkAvailable(getActivity())){
					searchHospitals(latitude, longitude);
				}else {
					Toast.makeText(getActivity(), getResources().getString(R.string.NoAddressFound), Toast.LENGTH_LONG).show();
				}
				}
            }
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The hosting activity has to implement MenuListener; otherwise this cast throws
		// ClassCastException.
		host=(MenuListener) getActivity();
		// Needed for onOptionsItemSelected to receive the home button.
		setHasOptionsMenu(true);
	}

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // If neither fine nor coarse location is granted, the map is kept but neither the
        // my-location layer nor the position marker is shown.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        this.googleMap.setMyLocationEnabled(true);
        showMarker(latitude, longitude, "");
    }

	/**
	 * The text argument is not used. Moves the camera to the point at zoom 13, animates to it over
	 * 1750 ms and replaces the tracked marker with a draggable red one. A NullPointerException,
	 * such as from a map that is not ready yet, is logged and a toast asks the user to try again.
	 */
	public void showMarker(Double lat, Double lng, String text) {
		try {
			LatLng ltln = new LatLng(lat, lng);
			googleMap.moveCamera(CameraUpdateFactory.newLatLng(ltln));
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(ltln);
			googleMap.moveCamera(CameraUpdateFactory.zoomTo(13));
			googleMap.animateCamera(CameraUpdateFactory.newLatLng(ltln), 1750, null);
			markerOptions.draggable(true);
			markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
			if (marker!=null){
                marker.remove();
            }
			marker = googleMap.addMarker(markerOptions);

		} catch (NullPointerException e) {
			e.printStackTrace();
			try {
				Toast.makeText(getActivity(), "Please try again", Toast.LENGTH_LONG).show();
			} catch (Exception e1) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id){
			// The home button leads to the same screen as a missing permission.
			case android.R.id.home: {host.openScreen(34, null); return true;}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart() {
		super.onStart();
        // Reports this screen name to analytics each time the fragment starts.
        AnalyticsApplication.sendScreenView(getActivity(), "NearestHospitalFragment");
	}
	

	@Override
	public void onClick(View v) {
		
		// The switch has no cases, so clicks do nothing.
		switch (v.getId()){
		}
	}


	/**
	 * Moves the camera to the new fix and zooms to 12, without adding a marker or starting a new
	 * search; googleMap has to be set already.
	 */
	@Override
	public void onLocationChanged(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		LatLng latLng = new LatLng(latitude, longitude);
		googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
		googleMap.animateCamera(CameraUpdateFactory.zoomTo(12));
	}

	/**
	 * MapView must receive these lifecycle calls from its host; each call is skipped when the map
	 * view was never looked up.
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (mapView!=null){
			mapView.onLowMemory();
		}
	}
	
	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mapView!=null){
			mapView.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mapView!=null){
			mapView.onPause();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mapView!=null){
			mapView.onDestroy();
		}
	}


}
