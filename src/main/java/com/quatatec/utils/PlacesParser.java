package com.quatatec.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads a Places nearby-search response into one map per place, with the keys place_name,
 * vicinity, lat, lng, reference and place_icon. A missing text field reads "-NA-".
 */
public class PlacesParser {

	public List<HashMap<String, String>> parseNearbyResults(JSONObject response) throws JSONException {
		List<HashMap<String, String>> places = new ArrayList<HashMap<String, String>>();
		JSONArray results = response.optJSONArray("results");
		if (results == null) return places;
		for (int i = 0; i < results.length(); i++) {
			JSONObject result = results.getJSONObject(i);
			JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
			HashMap<String, String> place = new HashMap<String, String>();
			place.put("place_name", result.optString("name", "-NA-"));
			place.put("vicinity", result.optString("vicinity", "-NA-"));
			place.put("lat", location.getString("lat"));
			place.put("lng", location.getString("lng"));
			place.put("reference", result.optString("reference", ""));
			place.put("place_icon", result.optString("icon", ""));
			places.add(place);
		}
		return places;
	}
}
