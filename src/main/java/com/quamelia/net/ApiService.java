package com.quamelia.net;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface ApiService {

    @GET("/register.php")
    void registerDevice(@Query("regid") String token, @Query("package") String packageName,
                        @Query("version") String versionName, @Query("deviceid") String deviceId,
                        Callback<Response> callback);

    /** A file of the adapter's folder: a plist, a background or a banner. */
    @GET("/{fileName}")
    void getFile(@Path("fileName") String fileName, Callback<Response> callback);
}
