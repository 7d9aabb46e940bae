/*
 * Binds LocationInfo entries to the rows of a list shown beside a map. Each row shows the title,
 * the message, an icon that Glide loads from the address field and a distance in whole kilometres.
 * When the status field holds a number, the row also shows a phone line that can be dialled. Rows
 * are recycled through a ViewHolder kept as the view tag, so getView sets each phone view's
 * visibility both ways and rebinds every listener to the current place. Tapping the share icon
 * opens directions from AppState.lastLocation, tapping the phone dials, and tapping the row puts a
 * single red marker on the shared map.
 */
package com.quatatec.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quatatec.model.LocationInfo;
import com.quatatec.utils.AppState;
import com.quatatec.utils.BitmapCache;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.ice.QuataTec.gen.R;

import java.util.ArrayList;

public class NearPlaceAdapter extends ArrayAdapter<LocationInfo>{

	/**
	 * Supplies the inflater, the string resources and startActivity for every click listener
	 * below.
	 */
	private final Activity activity;
	BitmapCache helper;
	ArrayList<LocationInfo> places;
	/**
	 * One map is shared by all rows, and each row tap calls clear on it, so only the place tapped
	 * last keeps a marker.
	 */
	com.google.android.gms.maps.GoogleMap map;

	public NearPlaceAdapter(Activity activity, ArrayList<LocationInfo> places, com.google.android.gms.maps.GoogleMap map) {
		super(activity, R.layout.near_place_list, places);
		this.activity = activity;
		this.places=places;
		this.map=map;
		helper = new BitmapCache();
	}

	static class ViewHolder {
		public TextView placeName;
		public TextView distance;
		public TextView placeAddress;
		public ImageView placeIcon;
		public ImageView shareIcon;
		public TextView phoneNumber;
		public ImageView callIcon;
		public LinearLayout placeLayout;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {	
		View rowView = convertView;
		if (rowView == null) {			
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.near_place_list, null);
			// configure view holder
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.placeLayout = (LinearLayout)rowView.findViewById(R.id.uPlaceListlayout);
			viewHolder.placeName =  (TextView) rowView.findViewById(R.id.uPlaceName);
			viewHolder.distance = (TextView) rowView.findViewById(R.id.uDistanceTextView);		
			viewHolder.placeAddress =  (TextView) rowView.findViewById(R.id.uPlaceAddress);
			viewHolder.placeIcon=(ImageView) rowView.findViewById(R.id.uPlaceIcon);
			viewHolder.shareIcon=(ImageView) rowView.findViewById(R.id.uSharePlace);
			viewHolder.phoneNumber=(TextView) rowView.findViewById(R.id.uPhoneNumber);
			viewHolder.callIcon=(ImageView) rowView.findViewById(R.id.uCallIcon);
			
			// Every bind below reads this holder back through getTag, both for new rows and for
			// recycled ones.
			rowView.setTag(viewHolder);		
		}
		// fill data
		final LocationInfo place = places.get(position);

		// A null entry returns the row untouched, so a recycled view keeps what it showed before.
		if(place!=null){
			
			ViewHolder holder = (ViewHolder) rowView.getTag();			
			// The listener is replaced on every bind so that it captures this row's place and not
			// the one the view held before.
			holder.shareIcon.setOnClickListener(new View.OnClickListener() {				
				Bundle bundle = new Bundle();						

				@Override
				public void onClick(View v) {
										
							Location loc = AppState.lastLocation;		
							// With no known fix, the tap does nothing.
							if(AppState.lastLocation==null) {
								return;
							}
							
							// saddr is the start and daddr the destination, each written as
							// latitude,longitude from the raw doubles.
							Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
									Uri.parse("http://maps.google.com/maps?saddr="+loc.getLatitude()+","+loc.getLongitude()
											+"&daddr="+place.getLatitude()+","+place.getLongitude()));
							// setClassName sends the intent to the maps app explicitly, and
							// startActivity throws ActivityNotFoundException when that package is
							// absent.
							intent.setClassName("com.google.android.apps.maps",
									"com.google.android.maps.MapsActivity");
							activity.startActivity(intent);
					

				}
			});
			holder.placeName.setText(place.getTitle());
			holder.placeAddress.setText(place.getMessage());
			// The status field carries the phone number: "-NA-" in any case, or an empty string,
			// hides both phone views, and any other value is shown trimmed.
			if(place.getStatus().equalsIgnoreCase("-NA-")){
				holder.phoneNumber.setVisibility(View.GONE);
				holder.callIcon.setVisibility(View.GONE);
			}else if(place.getStatus().equalsIgnoreCase("")){
				holder.callIcon.setVisibility(View.GONE);
				holder.phoneNumber.setVisibility(View.GONE);
			}else{
				holder.phoneNumber.setText(place.getStatus().trim(), TextView.BufferType.SPANNABLE);
				holder.phoneNumber.setVisibility(View.VISIBLE);
				holder.callIcon.setVisibility(View.VISIBLE);
			}
			double dist = place.getRadius();
			// Dividing by 1000 and casting truncates toward zero, so 2750 gives 2 and 400 gives 0,
			// which the branch below shows as 1.
			int distance = (int) (dist/1000);
			if(distance<1){
				holder.distance.setText("1 "+activity.getResources().getString(R.string.km_away));
			}
			else{
				holder.distance.setText(distance+" "+activity.getResources().getString(R.string.km_away));
			}
			
			holder.phoneNumber.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Dials the untrimmed status, while the text shown above is trimmed.
					Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse(
		                    "tel:" +place.getStatus()));
		            activity.startActivity(intent);
					
				}
			});
			
			
			Glide.with(activity)
			.load(place.getAddress())
			.into(holder.placeIcon);	
			holder.placeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					map.clear();  
					LatLng latLng = new LatLng(place.getLatitude(), place.getLongitude());
					map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(latLng));
					// moveCamera jumps to the place at once, then the zoom to level 13 animates.
					map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.zoomTo(13.0F));

					// Add Marker on Map
					map.addMarker(new com.google.android.gms.maps.model.MarkerOptions().position(latLng).title(place.getTitle()+"")
							.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))).showInfoWindow();	
					// Move the camera 30 pixels up so the marker sits below the centre
					Point point = map.getProjection().toScreenLocation(new LatLng(place.getLatitude(), place.getLongitude()));
					// Screen y grows downward, so y-30 is a point above the marker, and
					// fromScreenLocation turns it back into the LatLng that the camera animates
					// to.
					point.set(point.x, point.y-30);
					map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(map.getProjection().fromScreenLocation(point)));
				}
			});
			
			
		}		 
		return rowView;
	}
}
