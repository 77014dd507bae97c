package com.ixvidex.driver.api;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * Every API path is resolved against this base. Retrofit requires the trailing slash. The
     * system property ixvidex.api.url replaces it, so runs and tests can point at another host.
     */
    private static final String BASE_URL = System.getProperty("ixvidex.api.url", "https://api2.ridecloud.example/");

    private static Retrofit retrofit = null;

    private static IxvidexApiService apiService = null;

    /**
     * The service is built lazily on first call and then reused. The check is not synchronized, so
     * concurrent first calls may each build a client.
     */
    public static IxvidexApiService getClient() {
        if (apiService == null) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            // Nothing is logged: request URLs carry the API key and response bodies the riders'
            // data.
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
            // Keep the bearer token out of the request logs
            loggingInterceptor.redactHeader("Authorization");

            // A 30 second limit is set separately on connect, read and write.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(loggingInterceptor)
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();

            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(okHttpClient)
                    .build();

            apiService = retrofit.create(IxvidexApiService.class);
        }

        return apiService;
    }
}
