/*
 * Holds the portal's base address and a blocking GET helper that shares one OkHttp client across
 * calls and reports any failure as null instead of throwing.
 */
package com.quamelia.net;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetUtils {

    private static final String BASE_URL = "http://apps.mobile-portal.example/";

    private static OkHttpClient client;

    public String getBaseURL() {
        return BASE_URL;
    }

    /** Fetches the URL and returns its body, or null when the request fails in any way. */
    public static String executeGetRequest(String url) {
        try {
            if (client == null) {
                // Built lazily on the first request and reused afterwards.
                client = new OkHttpClient();
            }
            Request request = new Request.Builder().url(url).build();
            // The try-with-resources closes the response and its body whether or not the body is
            // read.
            try (Response response = client.newCall(request).execute()) {
                // A non-2xx status such as 404 yields null just like a network error, so callers
                // can't tell the two apart.
                if (!response.isSuccessful()) {
                    return null;
                }
                return response.body().string();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
