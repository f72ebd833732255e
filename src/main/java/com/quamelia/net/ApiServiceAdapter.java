/*
 * Builds Retrofit ApiService clients and caches most of them in static fields. Each private
 * constructor fills only the RestAdapter that its factory method reads. The client constructor
 * targets the client folder, or its plists subfolder. The no-argument constructor targets the bare
 * base URL, and the two-string constructor targets any URL given. Cached services are created on
 * first request and reused afterward, while getInstanceGeneric builds a new one on every call.
 */
package com.quamelia.net;

import java.io.File;

import retrofit.RestAdapter;

public class ApiServiceAdapter {
    private static ApiService apiService;
    private static ApiService apiClientFilesService;
    private static ApiService apiServiceWithoutClient;
    private static ApiService apiGenericService;
    private RestAdapter adapter;
    private RestAdapter adapterWithoutClient;
    private RestAdapter adapterGeneric;

    private ApiServiceAdapter(String clientName, boolean isPlistClient) {

        if (isPlistClient) {
            // Paths are appended directly to getBaseURL(), so that value supplies any trailing
            // separator. For a base B, the endpoint is B + clients/<client>/plists.
            adapter = new RestAdapter.Builder()
                    .setEndpoint(new NetUtils().getBaseURL() + "clients" + File.separator + clientName +"/plists")
                    .setLogLevel(RestAdapter.LogLevel.BASIC)
                    .build();
        } else {
            adapter = new RestAdapter.Builder()
                    .setEndpoint(new NetUtils().getBaseURL() + "clients" + File.separator + clientName)
                    .setLogLevel(RestAdapter.LogLevel.BASIC)
                    .build();
        }
    }

    /**
     * The second parameter only selects this overload and is never read.
     */
    private ApiServiceAdapter(String genericUrl, String notUsed) {
        adapterGeneric = new RestAdapter.Builder()
                .setEndpoint(genericUrl)
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .build();
    }

    private ApiServiceAdapter() {
        adapterWithoutClient = new RestAdapter.Builder()
                .setEndpoint(new NetUtils().getBaseURL())
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .build();
    }

    public static ApiService getInstance(boolean useClientPlists) {
        if (!useClientPlists) {
            if (apiClientFilesService == null) {
                // When plists are not used, the endpoint is the client folder without the plists
                // suffix, and the service is cached in a separate field.
                apiClientFilesService = new ApiServiceAdapter("teamsterslocal322", false).adapter.create(ApiService.class);
            }
            return apiClientFilesService;
        }
        if (apiService == null) {
            apiService = new ApiServiceAdapter("teamsterslocal322", useClientPlists).adapter.create(ApiService.class);
        }

        return apiService;
    }

    public static ApiService getInstanceWithoutClient() {
        if (apiServiceWithoutClient == null) {
            apiServiceWithoutClient = new ApiServiceAdapter().adapterWithoutClient.create(ApiService.class);
        }

        return apiServiceWithoutClient;
    }

    public static ApiService getInstanceGeneric(String url) {
        return new ApiServiceAdapter(url, null).adapterGeneric.create(ApiService.class);
    }


}
