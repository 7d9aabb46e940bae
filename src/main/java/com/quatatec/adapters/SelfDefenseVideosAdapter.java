/*
 * Binds Notifier entries to rows of a mixed feed of text, image and YouTube video posts. The
 * entry's destination latitude field names the post type ("video", "image" or anything else), and
 * other fields are reused for URLs and sizes. Image posts are sized to screen width from their
 * stored width and height and loaded by Glide. Video posts show a YouTube thumbnail whose id is
 * the text after the last '=' in the destination address. Taps on the play area, the share icon
 * and the full-image icon start the standalone YouTube player, AppHelper.shareText or
 * FullScreenImageActivity.
 */
package com.quatatec.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.quatatec.main.FullScreenImageActivity;
import com.quatatec.model.Notifier;
import com.quatatec.utils.AppConstants;
import com.quatatec.utils.AppHelper;
import com.quatatec.utils.AppState;
import com.ice.QuataTec.gen.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SelfDefenseVideosAdapter extends ArrayAdapter<Notifier>{
	
	private final Activity activity;
	/**
	 * releasePlayers calls release() on every value held in this map.
	 */
	Map<View, com.google.android.youtube.player.YouTubeThumbnailLoader> players=new HashMap<View, com.google.android.youtube.player.YouTubeThumbnailLoader>();
	ViewHolder holder;
	/**
	 * Holds the id parsed on the latest getView call only, since the listeners below parse their
	 * own row's URL again.
	 */
	String videoId;
	public ArrayList<Notifier> videos;

	public SelfDefenseVideosAdapter(Activity activity, ArrayList<Notifier> videos) {
		super(activity, R.layout.self_defense_videos_list, videos);
		this.activity = activity;
		this.videos=videos;
	}

	/**
	 * To release the media player objects after usage.
	 **/
	public void releasePlayers() {
		for (com.google.android.youtube.player.YouTubeThumbnailLoader player : players.values()) {
			player.release();
		}
	}

	class ViewHolder {
		public LinearLayout mainLayout;
		public LinearLayout playLayout;
		public TextView title;
		public TextView postedBy;
		public TextView description;
		public TextView shareIcon;
		public TextView fullImageIcon;
		public FrameLayout imageFrame;
		public ImageView image;
		View loadingView;
		LinearLayout postDetailLayout;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try{			
			// The id is the text after the last '=', so an address ending "watch?v=abc123" gives
			// "abc123"; with no '=' lastIndexOf returns -1 and the whole string is kept. A null
			// address is caught here and only logged.
			String url = videos.get(position).getDestinationAddress();
			videoId = url.substring(url.lastIndexOf("=")+1);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		View rowView = convertView;
		
		if (rowView == null) {			
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.self_defense_videos_list, null);
			// configure view holder
			
			holder = new ViewHolder();
			holder.playLayout= (LinearLayout)rowView.findViewById(R.id.uPlayImageLayout);
			holder.mainLayout = (LinearLayout)rowView.findViewById(R.id.uMainLayout);
			holder.imageFrame=(FrameLayout)rowView.findViewById(R.id.uImageFrameLayout);
			holder.postDetailLayout = (LinearLayout)rowView.findViewById(R.id.uPostDetailLayout);
			holder.title =  (TextView) rowView.findViewById(R.id.uTitleText);
			holder.description =  (TextView) rowView.findViewById(R.id.uDescriptionText);			
			holder.postedBy =  (TextView) rowView.findViewById(R.id.uPostedByText);
			holder.image=(ImageView)rowView.findViewById(R.id.uUrlImageView);
			holder.loadingView = rowView.findViewById(R.id.uLoadingView);
			holder.shareIcon=(TextView)rowView.findViewById(R.id.uShareIcon);
			holder.fullImageIcon=(TextView)rowView.findViewById(R.id.uFullImageView);
			rowView.setTag(holder);		
		}
		// fill data
		final Notifier notifier = videos.get(position);		
		if(notifier!=null){			
			ViewHolder holder = (ViewHolder) rowView.getTag();						
			holder.title.setText(notifier.getTitle());
			holder.postedBy.setText(notifier.getMessage());
			
			// The current latitude field carries the image URL, the radius the height and the
			// destination longitude the width.
			final String imagePath=notifier.getCurrentLatitude();
			if(imagePath!=null && !imagePath.equalsIgnoreCase("")){	
			int height = Integer.parseInt(notifier.getRadius());
			int width = Integer.parseInt(notifier.getDestinationLongitude());
			// Example: width 1200 and height 900 give a ratio of 1.333, so a screen width of 1080
			// gives a height of 810.
			double ratio = (double)width/(double)height;	
			// equalsIgnoreCase resizes both "Image" and "image" posts, while the type branches
			// below match exactly; sizing also needs a non-empty URL and integer width and height
			// strings.
			if(notifier.getDestinationLatitude().equalsIgnoreCase("Image")){
				width=AppState.screenWidth;
				height=(int) (width/ratio);
				holder.loadingView.getLayoutParams().height = height;
				holder.loadingView.getLayoutParams().width = width;			
				Glide.with(activity)
				.load(imagePath)				
				.override(width, height)								
				.into(holder.image);				
				holder.fullImageIcon.setVisibility(View.VISIBLE);
			}			
			}			
			
			// Shows the frame, thumbnail, play overlay and poster line, and hides the full-image
			// icon, because a video opens in the player instead.
			if(notifier.getDestinationLatitude().equals("video")){
				holder.imageFrame.setVisibility(View.VISIBLE);
				holder.image.setVisibility(View.VISIBLE);
				holder.fullImageIcon.setVisibility(View.GONE);
				holder.playLayout.setVisibility(View.VISIBLE);
				holder.postedBy.setVisibility(View.VISIBLE);
				String url = videos.get(position).getDestinationAddress();
				String videoId = url.substring(url.lastIndexOf("=")+1);
				String imageUrl = "http://img.youtube.com/vi/"+videoId+"/"+"0"+".jpg";
				// Loads the thumbnail at its natural size, unlike image posts, which are
				// overridden to the computed size.
				Glide.with(activity)
				.load(imageUrl)
				.into(holder.image);				
			}else if(notifier.getDestinationLatitude().equals("image")){
				holder.imageFrame.setVisibility(View.VISIBLE);
				holder.playLayout.setVisibility(View.GONE);
				holder.postedBy.setVisibility(View.GONE);
				holder.image.setVisibility(View.VISIBLE);
				holder.fullImageIcon.setVisibility(View.VISIBLE);
			}else{
				// Any other type hides the image frame, the image and the poster line.
				holder.image.setVisibility(View.GONE);
				holder.fullImageIcon.setVisibility(View.GONE);
				holder.imageFrame.setVisibility(View.GONE);
				holder.postedBy.setVisibility(View.GONE);
			}
			// The description shows only when the current address is non-empty; the detail block
			// below shows only with a title.
			if(notifier.getCurrentAddress().equalsIgnoreCase("")){
				holder.description.setVisibility(View.GONE);
			}else{
				holder.description.setVisibility(View.VISIBLE);
				holder.description.setText(notifier.getCurrentAddress());
			}
			if(notifier.getTitle().equals("")){
				holder.postDetailLayout.setVisibility(View.GONE);
			}else{
				holder.postDetailLayout.setVisibility(View.VISIBLE);
			}				

			holder.playLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// The id is parsed again from this row's position and not taken from the
					// videoId field, which reflects whichever row getView bound last.
					String url = videos.get(position).getDestinationAddress();
					String videoId = url.substring(url.lastIndexOf("=")+1);
					// Plays only when the YouTube API service reports SUCCESS; any other result
					// shows the install message.
					if(com.google.android.youtube.player.YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(activity)
							.equals(com.google.android.youtube.player.YouTubeInitializationResult.SUCCESS)){										
							// Starts the video at 10 milliseconds with autoplay and lightbox mode
							// both on.
							Intent intent = com.google.android.youtube.player.YouTubeStandalonePlayer.createVideoIntent(activity, AppConstants.googleApiKey,
									videoId+"", 10, true, true);
							activity.startActivity(intent);
							
					}
					else {	
						Toast.makeText(activity, activity.getResources().getString(R.string.installYouTubeApp), Toast.LENGTH_LONG).show();
					}
				}
			});
			
			holder.shareIcon.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					StringBuffer sb = new StringBuffer();					
					// The title heads the message, or the emergency safety tips string when the
					// title is empty.
					sb.append(!notifier.getTitle().equals("") ? notifier.getTitle()+"\n\n" 
							: activity.getResources().getString(R.string.emergencySafetyTips)+"\n\n");
					if(!notifier.getCurrentAddress().equals(""))sb.append(notifier.getCurrentAddress()+"\n");
					
					// A video shares its address URL and an image its image URL; other types add
					// no link here.
					if(notifier.getDestinationLatitude().equals("video"))
						sb.append(""+notifier.getDestinationAddress()+"\n\n\n");
					else if(notifier.getDestinationLatitude().equals("image"))
						sb.append(""+notifier.getCurrentLatitude()+"\n\n\n");
					
					sb.append("\n");
					sb.append(activity.getResources().getString(R.string.sharedby)+" "+activity.getResources().getString(R.string.app_name));								
					sb.append("\nhttps://play.google.com/store/apps/details?id=com.ice.QuataTec.gen");					
					AppHelper.shareText(activity,sb+"",0);
				}
			});
			
			holder.fullImageIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Passes the image URL under the "ImagePath" extra, the same key
					// SafetyTipsAdapter uses.
					if(notifier.getCurrentLatitude()!=null && !notifier.getCurrentLatitude().equalsIgnoreCase("")){
						Intent intent = new Intent(activity, FullScreenImageActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("ImagePath", notifier.getCurrentLatitude());
						intent.putExtras(bundle);
						activity.startActivity(intent);} 
				}
			});
			
			
			
			
			}		
		return rowView;
	}
}
