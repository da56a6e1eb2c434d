// Stands in for Fast Android Networking's ANRequest: built by its builders, run by okhttp3 off the main thread.
package com.androidnetworking.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.BitmapRequestListener;
import com.androidnetworking.interfaces.OkHttpResponseListener;

import java.io.IOException;
import java.util.function.Consumer;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ANRequest {

    private final Request request;
    private final int maxWidth;
    private final int maxHeight;
    private final Bitmap.Config config;

    private ANRequest(Request request, int maxWidth, int maxHeight, Bitmap.Config config) {
        this.request = request;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.config = config;
    }

    /** Hands the response to the listener; an answer of 400 or more is an error, as in the library. */
    public void getAsOkHttpResponse(final OkHttpResponseListener listener) {
        // Here the listeners run on the okhttp3 callback thread, while the library delivers them
        // on the main thread unless an executor is set.
        enqueue(listener::onError, response -> {
            if (response.code() >= 400) {
                listener.onError(new ANError(response.message(), response.code(), response.body().string()));
            } else {
                listener.onResponse(response);
            }
        });
    }

    /** Decodes the image and scales it down to fit the builder's maximum size. */
    public void getAsBitmap(final BitmapRequestListener listener) {
        enqueue(listener::onError, response -> {
            byte[] bytes = response.body().bytes();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = config;
            Bitmap bitmap = response.code() >= 400 ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            if (bitmap == null) {
                listener.onError(new ANError(response.message(), response.code(), null));
                return;
            }
            float scale = 1f;
            if (maxWidth > 0) scale = Math.min(scale, (float) maxWidth / bitmap.getWidth());
            if (maxHeight > 0) scale = Math.min(scale, (float) maxHeight / bitmap.getHeight());
            listener.onResponse(scale >= 1f ? bitmap : Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true));
        });
    }

    private interface ResponseHandler {
        void handle(Response response) throws IOException;
    }

    /** Runs the request on okhttp3's threads; a failure to connect is an error without a code. */
    private void enqueue(final Consumer<ANError> onError, final ResponseHandler handler) {
        AndroidNetworking.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onError.accept(new ANError(e.toString(), 0, null));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    handler.handle(response);
                } finally {
                    response.close();
                }
            }
        });
    }

    public static class PostRequestBuilder {

        private final HttpUrl.Builder url;
        private final Request.Builder request = new Request.Builder();
        private byte[] body = new byte[0];

        public PostRequestBuilder(String url) {
            this.url = HttpUrl.get(url).newBuilder();
        }

        public PostRequestBuilder addHeaders(String key, String value) {
            request.addHeader(key, value);
            return this;
        }

        public PostRequestBuilder addQueryParameter(String key, String value) {
            url.addQueryParameter(key, value);
            return this;
        }

        /**
         * The priority is ignored here; the library orders its queued requests by it.
         */
        public PostRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public PostRequestBuilder addByteBody(byte[] bytes) {
            body = bytes;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(request.url(url.build()).post(RequestBody.create(null, body)).build(), 0, 0, null);
        }
    }

    public static class GetRequestBuilder {

        private final String url;
        private int maxWidth;
        private int maxHeight;
        private Bitmap.Config config;

        public GetRequestBuilder(String url) {
            this.url = url;
        }

        public GetRequestBuilder setBitmapMaxHeight(int maxHeight) {
            this.maxHeight = maxHeight;
            return this;
        }

        public GetRequestBuilder setBitmapMaxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public GetRequestBuilder setBitmapConfig(Bitmap.Config config) {
            this.config = config;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(new Request.Builder().url(url).build(), maxWidth, maxHeight, config);
        }
    }
}
