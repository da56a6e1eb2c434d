/*
 * Sets up the networking library with an OkHttp client that has 30-second connect and read
 * timeouts, so later requests made through the library use these timeouts.
 */
package com.renretra.network;

import android.content.Context;

import com.androidnetworking.AndroidNetworking;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Sets up the HTTP client that the SDK's requests go through
 */
public final class NetworkClient {

    public static void initHttpClient(Context context) {
        AndroidNetworking.initialize(context, new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build());
    }
}
