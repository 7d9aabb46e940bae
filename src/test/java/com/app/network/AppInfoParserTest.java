/*
 * Checks that AppInfoParser.parseApps keeps apps from the configured store and those listed as
 * "Others", drops other stores and the entry titled as this app, and keeps input order. It also
 * checks that the whole result is null when an entry lacks fields.
 */
package com.app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.Bundle;

import com.app.models.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AppInfoParserTest {

	/**
	 * Builds one app object with every field parseApps reads; only the id, title and store vary.
	 */
	private static String app(int id, String title, String store) {
		return "{\"Id\":" + id + ",\"Title\":\"" + title + "\",\"Description\":\"d\",\"IconUrl\":\"i\","
				+ "\"Uri\":\"u\",\"AppStoreUrl\":\"s\",\"AppStoreName\":\"" + store + "\"}";
	}

	@Test
	public void keepsTheStoresAppsAndOthersButNotThisApp() {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		Bundle args = new Bundle();
		args.putString(ExtraKeys.STORE_TYPE_KEY, "GooglePlay");
		args.putString(ExtraKeys.APP_NAME_KEY, "ICE:Personal Safety App");
		String json = "[" + app(1, "Maps", "GooglePlay") + "," + app(2, "ICE:Personal Safety App", "GooglePlay")
				+ "," + app(3, "Notes", "Amazon") + "," + app(4, "Torch", "Others") + "]";

		ArrayList<AppInfo> apps = AppInfoParser.parseApps(json, activity, args);

		assertEquals(2, apps.size());
		assertEquals("Maps", apps.get(0).getTitle());
		assertEquals("Torch", apps.get(1).getTitle());
		// A lone Id field makes the whole result null, not an empty list.
		assertNull(AppInfoParser.parseApps("[{\"Id\":1}]", activity, args));
	}
}
