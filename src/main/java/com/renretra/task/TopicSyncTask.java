/*
 * Posts the device id together with every extra of the bundle to the topic URL; a 200 answer
 * clears the topic-update flag in preferences.
 */
package com.renretra.task;

import android.content.Context;
import android.os.Bundle;

import com.renretra.core.Logger;
import com.renretra.core.RenreTra;
import com.renretra.core.RenreTraInstance;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * Syncs the subscribed message topics (the extras) with the topic server
 */
final class TopicSyncTask extends DeviceInfoTask {

    public TopicSyncTask(Context context) {
        super(context);
    }

    @Override
    public String api() {
        return RenreTra.topicUrl;
    }

    @Override
    public void doTask(Bundle bundle) {
        try {
            // Starts from the id object, so an extra with the same key name overwrites the id.
            JSONObject sync = RenreTraInstance.with(context).uuid();
            for (String key : bundle.keySet()) {
                // JSONObject.wrap turns arrays and collections into JSON and gives null for values
                // it can't convert, and put with null drops the key. A null bundle throws here,
                // and the catch below logs it.
                sync.put(key, JSONObject.wrap(bundle.get(key)));
            }
            post(sync);
        } catch (Exception e) {
            Logger.error(e.getMessage(), e);
        }
    }

    @Override
    public void onResponse(Response response) {
        if (response.code() == 200) {
            prefManager.setSubTpUpdate(false);
        }
        response.close();
    }
}
