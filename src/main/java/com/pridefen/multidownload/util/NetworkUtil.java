/*
 * Reports whether any network the system knows of is connected or connecting. It returns false
 * when the connectivity service is missing, when no network qualifies, or when any exception is
 * thrown.
 */
package com.pridefen.multidownload.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtil {
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            @SuppressWarnings("deprecation")
            NetworkInfo[] infos = cm.getAllNetworkInfo();
            if (infos != null) {
                for (NetworkInfo info : infos) {
                    // A network that is still connecting counts as available, so true does not
                    // guarantee a working link yet.
                    if (info.isConnectedOrConnecting()) {
                        return true;
                    }
                }
            }
        } catch (Throwable ignore) {
        }

        return false;
    }
}
