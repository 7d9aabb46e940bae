package com.quatatec.utils;

import android.app.Activity;
import android.widget.Toast;

import com.ice.QuataTec.gen.R;
import com.quatatec.model.Notifier;
import com.quatatec.model.TrackLocationContact;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the paged feeds. Each page is a JSON array; an empty array gives an empty list, and text
 * that is no feed gives null and a retry message.
 */
public class FeedParser {

	/**
	 * Health tips, in the TrackLocationContact fields SafetyTipsAdapter reads: id the number,
	 * shareId the title, name the description, groupType the image URL, title and status the
	 * image width and height.
	 */
	public static ArrayList<TrackLocationContact> parseGalleryItems(String feed, Activity activity) {
		ArrayList<TrackLocationContact> tips = new ArrayList<TrackLocationContact>();
		try {
			JSONArray items = new JSONArray(feed);
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				TrackLocationContact tip = new TrackLocationContact();
				tip.setId(item.getInt("Id"));
				tip.setShareId(item.optString("Title"));
				tip.setName(item.optString("Description"));
				tip.setGroupType(item.optString("ImageUrl"));
				tip.setTitle(item.optString("ImageWidth"));
				tip.setStatus(item.optString("ImageHeight"));
				tips.add(tip);
			}
		} catch (JSONException e) {
			return failed(activity, e);
		}
		return tips;
	}

	/**
	 * Self-defence posts, in the Notifier fields SelfDefenseVideosAdapter reads: title, message the
	 * poster, currentAddress the description, destinationLatitude the type ("video", "image" or
	 * other), destinationAddress the video URL, currentLatitude the image URL, radius and
	 * destinationLongitude the image height and width.
	 */
	public static ArrayList<Notifier> parse(String feed, Activity activity) {
		ArrayList<Notifier> posts = new ArrayList<Notifier>();
		try {
			JSONArray items = new JSONArray(feed);
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				Notifier post = new Notifier();
				post.setId(item.optInt("Id"));
				post.setTitle(item.optString("Title"));
				post.setMessage(item.optString("PostedBy"));
				post.setCurrentAddress(item.optString("Description"));
				post.setDestinationLatitude(item.optString("Type"));
				post.setDestinationAddress(item.optString("VideoUrl"));
				post.setCurrentLatitude(item.optString("ImageUrl"));
				post.setRadius(item.optString("ImageHeight"));
				post.setDestinationLongitude(item.optString("ImageWidth"));
				posts.add(post);
			}
		} catch (JSONException e) {
			return failed(activity, e);
		}
		return posts;
	}

	private static <T> ArrayList<T> failed(Activity activity, JSONException e) {
		AppHelper.logError("FeedParser", e.getMessage());
		if (activity != null) {
			Toast.makeText(activity, activity.getString(R.string.please_try_again), Toast.LENGTH_LONG).show();
		}
		return null;
	}
}
