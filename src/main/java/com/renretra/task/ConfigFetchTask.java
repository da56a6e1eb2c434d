/*
 * Sends the same post as its base class, but to the server URL. It then decrypts the answer with
 * the dev key and gives each top-level JSON object to the preference manager under its key.
 */
package com.renretra.task;

import android.content.Context;

import com.renretra.core.CipherUtil;
import com.renretra.core.Logger;
import com.renretra.core.RenreTra;

import java.util.Iterator;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * Fetches the ad networks' config for this device and stores each network's object under its key
 */
final class ConfigFetchTask extends DeviceInfoTask {

    public ConfigFetchTask(Context context) {
        super(context);
    }

    @Override
    public String api() {
        return RenreTra.serverUrl;
    }

    @Override
    public void onResponse(Response response) {
        try {
            // bytes() reads the whole body. decrypt returns null when the body doesn't decrypt
            // with this key, and such an answer is ignored.
            byte[] decrypted = CipherUtil.decrypt(response.body().bytes(), devKey());
            if (decrypted == null) {
                return;
            }
            // Without a charset, String uses the platform default, which is UTF-8 on Android.
            JSONObject config = new JSONObject(new String(decrypted));
            for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
                String key = keys.next();
                JSONObject network = config.optJSONObject(key);
                // Values that are not JSON objects are skipped.
                if (network != null) {
                    prefManager.processConfig(network, key);
                }
            }
        } catch (Exception e) {
            // An exception partway through is only logged; the objects stored before it stay
            // stored.
            Logger.error(e.getMessage(), e);
        }
    }
}
