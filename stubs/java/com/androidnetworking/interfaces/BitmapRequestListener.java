// Stands in for Fast Android Networking's listener of a downloaded image.
package com.androidnetworking.interfaces;

import android.graphics.Bitmap;

import com.androidnetworking.error.ANError;

public interface BitmapRequestListener {
    void onResponse(Bitmap bitmap);

    void onError(ANError anError);
}
