/*
 * Finds police stations near the last known position and shows them on a map and in a list.
 * onCreateView checks permission, Play services and the last fix, starts the MapView and builds a
 * Places nearby-search URL in searchPolice. PoliceDownloadTask fetches the text in the background
 * and chains to PoliceParseTask, which parses it into string maps. showPlaces then builds
 * distance-sorted LocationInfo entries, marks the nearest station and binds the list.
 * onActivityResult re-reads GPS state and the shared fix to repeat the search. onLocationChanged
 * keeps the position marker in step through showLocation.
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
import android.widget.ToggleButton;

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

public class NearestPoliceFragment extends Fragment implements
		LocationListener, View.OnClickListener, OnMapReadyCallback {
	/**
	 * Refreshed in onActivityResult and used there to choose whether toggle is checked.
	 */
	public Boolean gpsEnabled;  // flag for GPS status
	MapView mapView;
	ToggleButton toggle;
	SharedPreferences prefs;
	MenuListener host;
	View rootView;
	GoogleMap googleMap;
	ListView placeList;
	/**
	 * Origin for every result's distance in showPlaces; both onCreateView and onActivityResult
	 * replace it from AppState.lastLocation.
	 */
	Location lastLocation;
	/**
	 * Set from lastLocation before getMapAsync, so onMapReady places the position marker there;
	 * onLocationChanged overwrites it with each new fix.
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
	 * Replaced only when a non-empty result list arrives, so an empty or failed search keeps the
	 * previous list.
	 */
	ArrayList<LocationInfo> places = new ArrayList<LocationInfo>();

	/**
	 * Tracks only the position marker from showLocation. The nearest-station marker added in
	 * showPlaces is not stored here, so showLocation does not remove it.
	 */
	Marker marker = null;
	int placeIndex = 0;
	/**
	 * Per-result distance in whole metres, computed into the single-slot array, which
	 * Location.distanceBetween fills with the distance alone.
	 */
	int distance=0;
	private float[] distanceResults = new float[1];
	/**
	 * Downloads the Places response in the background behind a progress dialog, then chains to
	 * PoliceParseTask with the text.
	 */
	private class PoliceDownloadTask extends AsyncTask {
		ProgressDialog dialog;
		String result = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A failure creating or showing the dialog is logged, and the download goes on.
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
			// execute is given a String[], which becomes the params array itself, so the cast
			// holds and the URL is params[0].
			return downloadPage((String[]) params);
			
		}

		@Override
		protected void onPostExecute(Object result) {
			startParse((String) result);	
	}

		/**
		 * Fetches uri[0]. After an exception the field result is still null, and that null is
		 * returned.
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
		 * On the main thread, closes the dialog before parsing starts; an IllegalArgumentException
		 * from a dialog whose window is gone is logged. Null text is passed on unchanged.
		 */
		private void startParse(String result){
			PoliceParseTask parseTask = new PoliceParseTask();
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
	 * Parses the text into maps in the background and draws them on the main thread.
	 */
	private class PoliceParseTask extends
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
		 * Returns null after logging when the text cannot be turned into a JSON object or parsed
		 * into results.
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
		 * Needs googleMap from onMapReady; otherwise nothing is drawn. clear() wipes every marker,
		 * including the position marker, before the nearest station is added.
		 */
		private void showPlaces(List<HashMap<String, String>> list) {
			if (googleMap != null) {
				googleMap.clear();
				double markerLatitude = 0;
				double markerLongitude = 0;
				String markerTitle = "";
				HashMap<String, String> place = null;
				
				// Null or empty results leave the map cleared and keep the previous list and
				// adapter in place.
				if (list != null && list.size() > 0) {
					places=new ArrayList<LocationInfo>();
					for (int k = 0; k < list.size(); k++) {
						place = list.get(k);
						
						markerLatitude = Double.parseDouble(place.get("lat"));
						markerLongitude = Double.parseDouble(place.get("lng"));
						// Distance in metres from lastLocation along the ellipsoid, written into
						// distanceResults[0].
						Location.distanceBetween(lastLocation.getLatitude(), lastLocation.getLongitude(), markerLatitude, markerLongitude,
								distanceResults);

						markerTitle = place.get("place_name");
						String vicinity=place.get("vicinity");
						String placeIcon =place.get("place_icon");
						String reference=place.get("reference");
						// With one slot this just truncates the distance; for example, 2710.6 m
						// becomes 2710.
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
						info.setCurrentAddress(reference);
						info.setRadius(distance);
						info.setDestinationAddress(placeKind);
						info.setStatus(placeTag);
						places.add(info);

				}


					// Ascending by whole metres: comparing 300 with 1200 gives -900, so the 300 m
					// station sorts first and index 0 is the nearest.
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
							LatLng latLng=new LatLng(places.get(0).getLatitude(), places.get(0).getLongitude());

							// Only the nearest station gets a marker (red) with its info
							// window open.
							googleMap.addMarker(new MarkerOptions()
									.position(latLng)
									.title(""+places.get(0).getTitle())
									.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))).showInfoWindow();
							// center the camera 30 pixels above the nearest place
							Point point  = googleMap.getProjection().toScreenLocation(new LatLng( places.get(0).getLatitude(), places.get(0).getLongitude()));
							// Screen y grows downward, so this point lies 30 pixels higher on
							// screen than the station.
							point.set(point.x, point.y-30);
							LatLng center =googleMap.getProjection().fromScreenLocation(point);
							googleMap.animateCamera(CameraUpdateFactory.newLatLng(center));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// The sorted list and the map go to the adapter, so the list is in
					// nearest-first order.
					try {
						NearPlaceAdapter adapter = new NearPlaceAdapter(getActivity(),places,googleMap);
						placeList.setAdapter(adapter);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Reset after each batch; this class does not read it.
					placeIndex = 0;
				}
			}
		}
	}
	
	/**
	 * Query parameters are appended right after AppConstants.placesUrl, so that constant must end
	 * where the first parameter begins. For 48.1, 11.6 the query continues
	 * "location=48.1,11.6&radius=10000&types=police&sensor=true" and then the key parameter; the
	 * radius is in metres.
	 */
	private void searchPolice(Double latitude, Double longitude) {

		StringBuilder searchBuilder = new StringBuilder(
				AppConstants.placesUrl);
		searchBuilder.append("location=").append(latitude).append(",")
				.append(longitude);
		searchBuilder.append("&radius=10000");
		searchBuilder.append("&types=").append("police");
		searchBuilder.append("&sensor=true");
		searchBuilder
				.append("&key=YOUR_API_KEY");

		PoliceDownloadTask placesTask = new PoliceDownloadTask();
		// Download, parsing and drawing then run in that order through the two tasks.
		placesTask.execute(new String[] { searchBuilder.toString() });
	}
	
	/**
	 * Returns null, with no view, if location permission is missing or no last location is known.
	 * With Play services unavailable it returns the view but sets up no map and starts no search.
	 */
	@Override
	public View onCreateView (LayoutInflater inflater ,ViewGroup container, Bundle savedInstanceState){
		rootView = inflater.inflate(R.layout.nearbyplaces_mapview, container, false);
		
		prefs = getActivity().getSharedPreferences(
				"pref", Context.MODE_PRIVATE);
		
		placeList=(ListView)rootView.findViewById(R.id.uPlaceList2);

				/////For Location Starts/////
		if (!AppHelper.hasLocationPermission(getActivity())){
			// The host is asked to switch screens instead of showing this one.
			host.openScreen(34, null);
			return null;
		}
        host.showBackTitle(getActivity().getResources().getString(R.string.nearestPoliceStation));

		if (AppHelper.hasLocationPermission(getActivity())){
			// Created only for its side effects; nothing keeps the instance.
			new GpsSettingsHelper(getActivity());
		}
		GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
		int googlePlayServicesStatus = availability.isGooglePlayServicesAvailable(getActivity());
		// Read after GpsSettingsHelper, which fills it from the newest known fix.
		lastLocation = AppState.lastLocation;
		if(lastLocation==null){
			return null;
		}
		// Any status but SUCCESS shows the error dialog and skips the map and the search.
		if (googlePlayServicesStatus != ConnectionResult.SUCCESS) {
			availability.getErrorDialog(getActivity(), googlePlayServicesStatus, 1).show();
		} else {

			latitude = lastLocation.getLatitude();
			longitude = lastLocation.getLongitude();
			
			try {
				mapView= (MapView)rootView.findViewById(R.id.uMap);
				// MapView needs onCreate with the saved state before getMapAsync; the map arrives
				// later in onMapReady.
				mapView.onCreate(savedInstanceState);
				mapView.getMapAsync(this);

				MapsInitializer.initialize(getActivity());

			} catch (Exception e) {
				e.printStackTrace();
			}
			// The search does not wait for the map, so results are drawn only if onMapReady has
			// run before parsing ends.
			if (AppHelper.isNetworkAvailable(getActivity())){
				searchPolice(latitude, longitude);
			}else {
				Toast.makeText(getActivity(), getResources().getString(R.string.noInternetConnection), Toast.LENGTH_LONG).show();
			}
		}

		return rootView;
	}
	
	/**
	 * Result code 0 is Activity.RESULT_CANCELED. With GPS on and a fix in AppState, this updates
	 * lastLocation and the coordinates, requests the map again and repeats the search;
	 * mapView.onCreate is not called again.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		gpsEnabled = MainActivity.locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (resultCode == 0) {
			
            // toggle is bound to no view of this screen, so it is checked before use.
            if (!gpsEnabled) {

              if (toggle != null) toggle.setChecked(false);

            } else {

              if (toggle != null) toggle.setChecked(true);
            
              lastLocation = AppState.lastLocation;
              if (lastLocation == null) {
					System.out.println("No location found");
				} else {
					
					latitude = lastLocation.getLatitude();
					longitude = lastLocation.getLongitude();
					try {
                		mapView= (MapView)rootView.findViewById(R.id.uMap);
                		mapView.getMapAsync(this);
						MapsInitializer.initialize(getActivity());

						} catch (Exception e) {
							e.printStackTrace();
						}
					if (AppHelper.isNetworkAvailable(getActivity())){
						searchPolice(latitude, longitude);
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
		// The activity must implement MenuListener, or this cast throws ClassCastException.
		host=(MenuListener) getActivity();
		// Lets onOptionsItemSelected receive the home button.
		setHasOptionsMenu(true);
	}
	@Override
	public void onMapReady(GoogleMap googleMap) {
		this.googleMap = googleMap;
		// Without fine or coarse location permission the map is kept, but no my-location layer or
		// position marker is shown.
		if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		this.googleMap.setMyLocationEnabled(true);
		showLocation(latitude, longitude);
	}
	/**
	 * Centres on the point at zoom 12 with a 1750 ms animation and swaps the tracked marker for a
	 * draggable red one. A NullPointerException, such as from a map that is not ready yet, is
	 * logged and a toast asks the user to try again.
	 */
	public void showLocation(Double lat, Double lng) {
		try {
			LatLng ltln = new LatLng(lat, lng);
			googleMap.moveCamera(CameraUpdateFactory.newLatLng(ltln));
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(ltln);
			googleMap.moveCamera(CameraUpdateFactory.zoomTo(12));
			googleMap.animateCamera(CameraUpdateFactory.newLatLng(ltln), 1750, null);
			markerOptions.draggable(true);
			markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
			if (marker!=null){
			marker.remove();}
			marker = googleMap.addMarker(markerOptions);
			
		} catch (NullPointerException e) {
			e.printStackTrace();
				Toast.makeText(getActivity(), "Please try again", Toast.LENGTH_LONG).show();
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id){
			// Home leads to the same screen as a missing permission.
			case android.R.id.home: {host.openScreen(34, null); return true;}
		}
		return super.onOptionsItemSelected(item);

	}

	@Override
	public void onStart() {
		super.onStart();
        // Sends this screen name to analytics on each start.
        AnalyticsApplication.sendScreenView(getActivity(), "NearestPoliceStation");
	}
	

	@Override
	public void onClick(View v) {
		
		// The id is read but not acted on, so clicks have no effect.
		v.getId();

	}


	@Override
	public void onLocationChanged(Location location) {
		// Each new fix moves the camera and replaces the position marker through showLocation; no
		// new search is started.
		latitude = location.getLatitude();
		longitude = location.getLongitude();

		showLocation(latitude, longitude);
	}

	/**
	 * MapView lifecycle forwarding; each call is skipped if the map view was never looked up.
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (mapView!=null){
			mapView.onLowMemory();
		}
	}
	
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
	public void onResume() {
		super.onResume();
		if (mapView!=null){mapView.onResume();}
		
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
