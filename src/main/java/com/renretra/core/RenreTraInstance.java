/*
 * Builds JSON that describes the device, from one instance shared per process. uuid holds the
 * Android id under its settings key, and instance copies every public String field of Build. with
 * creates the instance on the first call and returns that same one afterwards. It keeps the
 * application context, so an activity passed in is not retained.
 */
package com.renretra.core;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;

/**
 * Who this install is: the device's id and what the device is
 */
public final class RenreTraInstance {

    private static RenreTraInstance current;
    private final Context context;

    private RenreTraInstance(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized RenreTraInstance with(Context context) {
        // The synchronized method stops two first callers from creating two instances; the
        // contexts passed by later calls are ignored.
        if (current == null) {
            current = new RenreTraInstance(context);
        }
        return current;
    }

    /**
     * @return the device's Android id
     */
    public JSONObject uuid() throws JSONException {
        return new JSONObject().put(Settings.Secure.ANDROID_ID,
                Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    /**
     * @return the device: the text fields of {@link Build} by their names
     */
    public JSONObject instance() throws JSONException, IllegalAccessException {
        JSONObject device = new JSONObject();
        for (Field field : Build.class.getFields()) {
            if (field.getType() == String.class) {
                // get(null) works because the Build fields are static. A field whose value is null
                // drops the key, because JSONObject.put with a null value removes the mapping.
                device.put(field.getName(), field.get(null));
            }
        }
        return device;
    }
}
