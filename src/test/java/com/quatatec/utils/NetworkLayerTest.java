/*
 * Exercises ApiClient, AppHelper.downloadText, PlacesParser and FeedParser against the
 * StandInServer started for each test, checking both parsed data and AppState.responseCode, which
 * the asserts read after each ApiClient request. Before every test a user is registered with a
 * basic-auth POST to registerUrl, so the password login in login() has an account to check
 * against. Each test gets a new server and registers again, so the tests do not depend on each
 * other's order.
 */
package com.quatatec.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.quatatec.StandIn;
import com.quatatec.model.Notifier;
import com.quatatec.model.TrackLocationContact;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkLayerTest {

	private StandInServer server;
	/**
	 * JUnit makes a new test instance for each test method, so each test gets a new client.
	 */
	private final ApiClient client = new ApiClient();

	@Before
	public void startServer() throws Exception {
		server = StandIn.start();
		client.postBasicAuth(AppConstants.registerUrl,
				"{\"Email\":\"ann@mail.example\",\"Name\":\"Ann\",\"Password\":\"secret1\",\"ConfirmPassword\":\"secret1\"}");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private String login(String password) throws Exception {
		// Form-encoded password grant: the @ in the username is already written as %40, but the
		// password is appended unescaped, so it must need no URL encoding.
		return client.postForm(AppConstants.tokenUrl, "grant_type=password&username=ann%40mail.example&password=" + password);
	}

	@Test
	public void onlyTheRightPasswordGivesAToken() throws Exception {
		JSONObject wrong = new JSONObject(login("wrong12"));
		// A wrong password comes back as a body with an error and HTTP 400 in
		// AppState.responseCode, not as an exception from postForm.
		assertEquals(400, AppState.responseCode);
		assertFalse(wrong.has("access_token"));
		assertEquals("The user name or password is incorrect.", wrong.getString("error"));

		assertTrue(new JSONObject(login("secret1")).has("access_token"));
		assertEquals(200, AppState.responseCode);
	}

	@Test
	public void bundlePostCarriesAuthorizationAndA401ReachesAppState() throws Exception {
		JSONObject token = new JSONObject(login("secret1"));
		Bundle start = new Bundle();
		start.putString("Url", AppConstants.shareLocationUrl + "Start");
		start.putString("UrlParameters", "{'StartDateTimeUTC':'','EndDateTimeUTC':'','Name':'Ann','Longitude':'-74.006','Latitude':'40.7128'}");

		// A bad bearer token must show up as 401 in AppState.responseCode; the body of that reply
		// is not checked.
		start.putString("Authorization", "bearer wrong-token");
		client.postJsonBundleWithAuth(start);
		assertEquals(401, AppState.responseCode);

		// The header is built from the token reply as token_type, a space, then access_token. The
		// same Bundle is reused, so only Authorization differs between the two calls.
		start.putString("Authorization", token.getString("token_type") + " " + token.getString("access_token"));
		JSONObject session = new JSONObject(client.postJsonBundleWithAuth(start));
		assertEquals(200, AppState.responseCode);
		assertEquals("Active", session.getString("SessionStatus"));
	}

	@Test
	public void placesParserReadsNearestFirstAndCopesWithNoResults() throws Exception {
		String near = AppHelper.downloadText(AppConstants.placesUrl + "location=40.7128,-74.006&radius=10000&types=hospital");
		List<HashMap<String, String>> places = new PlacesParser().parseNearbyResults(new JSONObject(near));
		// The request around 40.7128,-74.006 yields three places with the nearest first; the one
		// at 0,0 yields none, which parses to an empty list rather than null.
		assertEquals(3, places.size());
		assertEquals("Riverside General Hospital", places.get(0).get("place_name"));
		assertEquals("12 River Street, Lower Town", places.get(0).get("vicinity"));

		String none = AppHelper.downloadText(AppConstants.placesUrl + "location=0,0&radius=10000&types=hospital");
		assertEquals(0, new PlacesParser().parseNearbyResults(new JSONObject(none)).size());
	}

	@Test
	public void feedParserReadsPagesAndCopesWithAnEmptyPage() throws Exception {
		// Paths read as category/30/page: page 0 is full at 30 tips, page 1 holds 2 and page 2 is
		// empty, so the feed has 32 tips in all.
		ArrayList<TrackLocationContact> tips = FeedParser.parseGalleryItems(client.getRequest(AppConstants.apiRootUrl, "health/30/0/"), null);
		assertEquals(30, tips.size());
		assertEquals("Tip 1", tips.get(0).getShareId());
		assertEquals("800", tips.get(0).getTitle());
		assertEquals(2, FeedParser.parseGalleryItems(client.getRequest(AppConstants.apiRootUrl, "health/30/1/"), null).size());
		assertEquals(0, FeedParser.parseGalleryItems(client.getRequest(AppConstants.apiRootUrl, "health/30/2/"), null).size());

		ArrayList<Notifier> posts = FeedParser.parse(client.getRequest(AppConstants.apiRootUrl, "selfdefence/30/0/"), null);
		assertEquals("video", posts.get(2).getDestinationLatitude());
		assertEquals("https://www.youtube.com/watch?v=vid003", posts.get(2).getDestinationAddress());
		// An empty JSON array gives an empty list, while text that is not JSON gives null, so
		// callers of parse must handle both.
		assertEquals(0, FeedParser.parse("[]", null).size());
		assertNull(FeedParser.parse("not a feed", null));
	}
}
