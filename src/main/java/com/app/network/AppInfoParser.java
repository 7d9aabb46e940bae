/*
 * Turns a JSON array of app records into AppInfo objects. It keeps only those listed under the
 * caller's store or "Others" whose title differs from the current app's name.
 */
package com.app.network;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.app.models.AppInfo;

public class AppInfoParser
{
	public static ArrayList<AppInfo> parseApps(String result, final Activity activity,
			Bundle args)
	{
		// args must be non-null because it is read before result is checked; a null or unparsable
		// result gives null rather than an empty list.
		String storeName = args.getString(ExtraKeys.STORE_NAME);
		String appName = args.getString(ExtraKeys.CURRENT_APP_NAME);
		if (result == null)
		{
			return null;
		}
		JSONArray jsonApps = null;
		try
		{
			jsonApps = new JSONArray(result);
		} catch (JSONException e1)
		{
			e1.printStackTrace();
			return null;
		}
		ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
		{
			for (int i = 0; i < jsonApps.length(); i++)
			{
				int id;
				String title;
				String description;
				String iconUrl;
				String uri;
				String appStoreUrl;
				String appStoreName;
				try
				{
					JSONObject jsonApp = jsonApps.getJSONObject(i);
					id = jsonApp.getInt("Id");
					title = jsonApp.getString("Title");
					description = jsonApp.getString("Description");
					iconUrl = jsonApp.getString("IconUrl");
					uri = jsonApp.getString("Uri");
					appStoreUrl = jsonApp.getString("AppStoreUrl");
					appStoreName = jsonApp.getString("AppStoreName");
					// Keep apps of this store or of "Others", except the current app itself
					if ((appStoreName.equalsIgnoreCase(storeName)
							|| appStoreName.equalsIgnoreCase("Others"))
							&& !title.equalsIgnoreCase(appName))
					{
						// Matching ignores case: with store name "Play", entries from "play" or
						// "OTHERS" reach here unless their title equals the current app name in
						// any case.
						AppInfo appInfo = new AppInfo();
						appInfo.setId(id);
						appInfo.setTitle(title);
						appInfo.setDescription(description);
						appInfo.setIconUrl(iconUrl);
						appInfo.setUri(uri);
						appInfo.setAppStoreUrl(appStoreUrl);
						appInfo.setAppStoreName(appStoreName);
						apps.add(appInfo);
					}
				} catch (JSONException e)
				{
					// Any entry missing a key or with a non-integer Id aborts the whole parse. A
					// toast is posted to the UI thread and null is returned, discarding entries
					// already collected.
					e.printStackTrace();
					activity.runOnUiThread(new Runnable() {
					    public void run() {
					    	Toast.makeText(activity, "Network not available Please try it later", Toast.LENGTH_LONG).show();
					    }
					});
					
					return null;
				}
			}
		}
		return apps;
	}

}
