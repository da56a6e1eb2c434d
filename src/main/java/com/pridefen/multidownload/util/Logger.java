/*
 * Writes info messages to logcat under the shared tag, only while enabled is set to true.
 */
package com.pridefen.multidownload.util;

import android.util.Log;

public final class Logger {
    public static String tag = "download";
    /**
     * Off by default. The tag and flag are static, so one setting applies to every caller.
     */
    public static boolean enabled = false;

    public static void log(String message) {
        if (Logger.enabled) {
            Log.i(tag, message);
        }
    }
}
