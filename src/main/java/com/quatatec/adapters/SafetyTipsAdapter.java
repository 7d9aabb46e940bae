/*
 * Binds TrackLocationContact entries to tip rows and reuses the entry's fields for display. The
 * session status becomes the poster line, the share id the title, the name the body, and the group
 * type an image URL, while the title and status give the image's pixel width and height. When a
 * URL is present, the loading placeholder is resized to screen width at the image's aspect ratio,
 * and Glide loads the image at that size. The share icon builds a plain-text message for
 * AppHelper.shareText. The full-image icon opens FullScreenImageActivity with the URL under the
 * "ImagePath" extra.
 */
package com.quatatec.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quatatec.main.FullScreenImageActivity;
import com.quatatec.model.TrackLocationContact;
import com.quatatec.utils.AppHelper;
import com.quatatec.utils.AppState;
import com.quatatec.utils.BitmapCache;
import com.ice.QuataTec.gen.R;

import java.util.ArrayList;

public class SafetyTipsAdapter extends ArrayAdapter<TrackLocationContact>{
	
	private final Activity activity;
	public ArrayList<TrackLocationContact> tips;
	BitmapCache helper;
	Bitmap bitmap=null;

	public SafetyTipsAdapter(Activity activity, ArrayList<TrackLocationContact> tips) {
		super(activity, R.layout.safety_tips_view, tips);
		this.activity = activity;
		this.tips=tips;
		helper = new BitmapCache();
	}

	class ViewHolder {

		TextView postedBy;
		TextView title;
		TextView description;
		public ImageView image;
		TextView shareIcon;
		TextView fullImageIcon;
		View loadingView;		
		RelativeLayout postInfoLayout;		
	}
	/**
	 * These size fields and imagePath are rewritten on each bind that has an image and carry no
	 * per-row state between calls.
	 */
	int itemWidth;
	int itemHeight;
	String imagePath="";

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {	
		View rowView = convertView;		
		if (rowView == null) {			
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.safety_tips_view, null);
			// configure view holder
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.postedBy =  (TextView) rowView.findViewById(R.id.uTitleNumberText);
			viewHolder.title =  (TextView) rowView.findViewById(R.id.uTitleText);
			viewHolder.description =  (TextView) rowView.findViewById(R.id.uDescriptionText);			
			viewHolder.image=(ImageView)rowView.findViewById(R.id.uUrlImageView);
			viewHolder.loadingView = rowView.findViewById(R.id.uLoadingView);
			viewHolder.shareIcon=(TextView)rowView.findViewById(R.id.uShareIcon);
			viewHolder.fullImageIcon=(TextView)rowView.findViewById(R.id.uFullImageView);
			viewHolder.postInfoLayout=(RelativeLayout) rowView.findViewById(R.id.uPostInfoLayout);
						
			// getView reads this holder back through getTag for both new and recycled rows.
			rowView.setTag(viewHolder);		
		}


		// fill data
		final TrackLocationContact tip = tips.get(position);
		if(tip!=null){
			ViewHolder holder = (ViewHolder) rowView.getTag();
			// Appending an empty string turns the value into a String, so setText takes it as text
			// whatever its type.
			holder.postedBy.setText(tip.getSessionStatus()+"");
			holder.title.setText(tip.getShareId());
			holder.description.setText(tip.getName());
			holder.shareIcon.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					StringBuffer sb = new StringBuffer();
					// An empty share id puts the health heading and a blank line first; otherwise
					// the share id heads the message.
					sb.append(tip.getShareId().equals("") 
							? activity.getResources().getString(R.string.health)+"\n\n" 
									: tip.getShareId()+"\n");
					
					if(!tip.getName().equals(""))sb.append(tip.getName()+"\n");
					// The image URL is added even when it is empty, which then leaves only blank
					// lines.
					sb.append(tip.getGroupType()+"\n\n");
					
					
					sb.append("\n");
					sb.append(activity.getResources().getString(R.string.sharedby)+" "+activity.getResources().getString(R.string.app_name));								
					sb.append("\nhttps://play.google.com/store/apps/details?id=com.ice.QuataTec.gen");					
					AppHelper.shareText(activity,sb+"",0);
				}
			});

			// Both branches set the visibility of the image views, so a recycled row never keeps
			// the state of its previous tip.
			if(tip.getGroupType().equalsIgnoreCase("")){
				holder.image.setVisibility(View.GONE);
				holder.fullImageIcon.setVisibility(View.GONE);
			}else{
				imagePath=tip.getGroupType();
				// Title and status must hold integer strings, or parseInt throws
				// NumberFormatException out of getView; a height of 0 makes the ratio infinite and
				// the computed height 0.
				itemWidth=Integer.parseInt(tip.getTitle());
				itemHeight=Integer.parseInt(tip.getStatus());
				// The image is scaled to the width AppState.screenWidth while keeping its aspect. For
				// example, 800 by 600 gives a ratio of 1.333, and a mode of 1080 gives a height of
				// 810.
				double ratio = (double)itemWidth/(double)itemHeight;
				itemWidth=AppState.screenWidth;
				itemHeight=(int) (itemWidth/ratio);
				// The placeholder gets the same computed size as the Glide request below.
				holder.loadingView.getLayoutParams().height = itemHeight;
				holder.loadingView.getLayoutParams().width = itemWidth;

				Glide.with(activity)
				.load(imagePath)
				.override(itemWidth, itemHeight)
				.into(holder.image);

				holder.image.setVisibility(View.VISIBLE);
				holder.fullImageIcon.setVisibility(View.VISIBLE);
			}
			
			// The poster and title block shows only when a share id exists.
			if(tip.getShareId().equals("")){
				holder.postInfoLayout.setVisibility(View.GONE);
			}else{
				holder.postInfoLayout.setVisibility(View.VISIBLE);
			}

			holder.fullImageIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Checks the URL again at tap time, though a row without one hides this icon.
					if(tip.getGroupType()!=null && !tip.getGroupType().equalsIgnoreCase("")){
						Intent intent = new Intent(activity, FullScreenImageActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("ImagePath", tip.getGroupType());
						intent.putExtras(bundle);
						activity.startActivity(intent);
					}					
				}
			});


		}		
		return rowView;
	}


	
}
