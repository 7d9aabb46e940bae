package com.quatatec.utils;

import android.os.Bundle;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP calls to the app's backend. Each returns the response body, error bodies included, and
 * keeps the status code in AppState.responseCode. Network failures throw IOException.
 */
public class ApiClient {

	static final String FORM = "application/x-www-form-urlencoded";
	static final String JSON = "application/json";

	/** Form post, e.g. the token request "grant_type=password&username=...&password=...". */
	public String postForm(String url, String body) throws IOException {
		return request("POST", url, FORM, body, null);
	}

	public String postJson(String url, String body) throws IOException {
		return request("POST", url, JSON, body, null);
	}

	/** JSON post with the app's client credentials, for calls made before anyone signs in. */
	public String postBasicAuth(String url, String body) throws IOException {
		String credentials = Base64.encodeToString(AppConstants.apiCredentials.getBytes("UTF-8"), Base64.NO_WRAP);
		return request("POST", url, JSON, body, "Basic " + credentials);
	}

	/**
	 * JSON post described by a Bundle: "Url", "UrlParameters" (the body) and, when present,
	 * "Authorization" (e.g. "bearer token"). Other keys such as "Action" are for the caller.
	 */
	public String postJsonBundleWithAuth(Bundle request) throws IOException {
		return request("POST", request.getString("Url"), JSON, request.getString("UrlParameters", ""),
				request.getString("Authorization"));
	}

	/** GET of a base URL and a path joined as given, e.g. "https://host/api/" + "health/30/0/". */
	public String getRequest(String baseUrl, String path) throws IOException {
		return request("GET", baseUrl + path, null, null, null);
	}

	static String request(String method, String url, String contentType, String body, String authorization)
			throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod(method);
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(60000);
			connection.setRequestProperty("Accept", JSON);
			if (authorization != null) connection.setRequestProperty("Authorization", authorization);
			if (body != null) {
				byte[] bytes = body.getBytes("UTF-8");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", contentType + "; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(bytes);
				out.close();
			}
			int status = connection.getResponseCode();
			AppState.responseCode = status;
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			if (in == null) return "";
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) text.write(buffer, 0, n);
			in.close();
			return text.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
