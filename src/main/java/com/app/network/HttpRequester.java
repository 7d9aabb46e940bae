/*
 * Performs a blocking GET with OkHttp and returns the response body as text, or null when the
 * request fails with an I/O error.
 */
package com.app.network;

import com.app.AppConfig;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class HttpRequester {

    /**
     * Get the HTTP response body for the given URL.
     *
     * @param url String
     * @param uri String
     * @return String
     */
    public String get(String url, String uri) {

        String myResponse = null;

        // A new client is built for each call, with 120-second connect and read timeouts.
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setConnectTimeout(120L, TimeUnit.SECONDS);
        okHttpClient.setReadTimeout(120L, TimeUnit.SECONDS);

        try {
            Request request;

            request = new Request.Builder()
                    .url(url + uri)
                    .header("Accept","text/json")
                    .header("X-Api-Version", "1.0")
                    .header("X-App-Version",""+AppConfig.APP_VERSION)
                    .build();
            // execute blocks until the response arrives, so callers must stay off the main thread.
            Response response = okHttpClient.newCall(request).execute();

            myResponse = response.body().string();


            if (response.body() != null){
                response.body().close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return myResponse;
    }

}
