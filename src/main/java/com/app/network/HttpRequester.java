package com.app.network;

import com.app.AppConfig;
import com.d.a.t;
import com.d.a.v;
import com.d.a.x;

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

        // Stays null when the request fails with an IOException, so callers receive null rather
        // than an empty string.
        String myResponse = null;

        t okHttpClient = new t();
        // Sets two client timeouts, each to 120 seconds.
        okHttpClient.a(120L, TimeUnit.SECONDS);
        okHttpClient.b(120L, TimeUnit.SECONDS);

        try {
            v request;

            // The request URL is url and uri joined with no separator. For example, "base/" and
            // "list" give "base/list".
            request = new v.a_2()
                    .a(url + uri)
                    .a("Accept","text/json")
                    .a("X-Api-Version", "1.0")
                    .a("X-App-Version",""+AppConfig.APP_VERSION)
                    .a();
            x response = okHttpClient.a(request).a();

            myResponse = response.e().e();


            if (response.e() != null){
                response.e().close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return myResponse;
    }

}
