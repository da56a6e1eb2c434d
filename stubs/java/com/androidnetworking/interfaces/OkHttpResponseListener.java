// Stands in for Fast Android Networking's listener of a raw okhttp3 response.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

import okhttp3.Response;

public interface OkHttpResponseListener {
    void onResponse(Response response);

    void onError(ANError anError);
}
