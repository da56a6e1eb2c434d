/*
 * Base task that posts JSON to the URL from api(), encrypted with devKey() and sent with that key
 * as a header, and takes the answer itself as its own listener. Its doTask sends the device id
 * merged with the Build fields. Subclasses change api, doTask or onResponse and keep post. A 200
 * answer records the tracking state in preferences. Failures while building the body are logged
 * here, and network failures go to onError.
 */
package com.renretra.task;

import android.content.Context;
import android.os.Bundle;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.renretra.core.CipherUtil;
import com.renretra.core.Logger;
import com.renretra.core.RenreTra;
import com.renretra.core.RenreTraInstance;
import com.renretra.core.RenreTraPrefManager;
import com.renretra.util.DataUtil;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * Tracks the app's installation: posts the device to the tracking server (the base of the tasks that post)
 */
class DeviceInfoTask implements OkHttpResponseListener, AbstractTask {
    protected Context context;
    protected RenreTraPrefManager prefManager;

    public DeviceInfoTask(Context context) {
        this.context = context;
        this.prefManager = RenreTraPrefManager.with(this.context);
    }

    @Override
    public String api() {
        return RenreTra.trackingUrl;
    }

    @Override
    public String devKey() {
        return prefManager.getKey();
    }

    @Override
    public void doTask(Bundle bundle) {
        try {
            RenreTraInstance instance = RenreTraInstance.with(context);
            // uuid comes first and then the Build fields; when both hold the same name, the later
            // value wins.
            post(DataUtil.merge(instance.uuid(), instance.instance()));
        } catch (Exception e) {
            Logger.error(e.getMessage(), e);
        }
    }

    /**
     * Posts the object, encrypted with the dev key, to {@link #api()}
     */
    protected void post(JSONObject body) throws Exception {
        // The body is JSON turned into UTF-8 bytes and then AES-encrypted with the dev key.
        // getAsOkHttpResponse(this) sends the answer to onResponse, or the failure to onError.
        AndroidNetworking.post(api())
                .addHeaders(encodedKey, devKey())
                .setPriority(Priority.HIGH)
                .addByteBody(CipherUtil.encrypt(DataUtil.json2ByteArr(body), devKey()))
                .build().getAsOkHttpResponse(this);
    }

    @Override
    public void onError(ANError anError) {
        Logger.printANError(anError);
    }

    @Override
    public void onResponse(Response response) {
        // Only a 200 sets the state; any other code leaves it unchanged.
        if (response.code() == 200) {
            prefManager.setTrIState(true);
        }
        // The response is closed on every code, which releases its connection.
        response.close();
    }
}
