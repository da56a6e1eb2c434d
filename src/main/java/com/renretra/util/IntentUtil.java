/*
 * Builds the intents that a notification tap starts: an app's activity, or the store page of a
 * package.
 */
package com.renretra.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Intents that a notification's tap opens
 */
public final class IntentUtil {

    /**
     * @return the intent that starts the activity of the package (its launcher one when no name is given),
     * null when the package has none
     */
    public static Intent getIntentStartActivity(Context context, String packageName, String activityName) {
        if (TextUtils.isEmpty(activityName)) {
            // The launch intent is null when the package isn't installed or has no launcher
            // activity.
            return context.getPackageManager().getLaunchIntentForPackage(packageName);
        }
        // Builds an explicit component without checking that it exists; starting it fails if the
        // activity is missing.
        return new Intent(Intent.ACTION_MAIN).setClassName(packageName, activityName);
    }

    /**
     * @return the intent that opens the store page of the package
     */
    public static Intent getOpenStoreIntent(String packageName, String activityName) {
        // The package name goes into the market URI as it is; an app that handles market URIs
        // opens the page.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
    }
}
