/*
 * Finds the package of the default home-screen app by resolving the home intent.
 */
package com.renretra.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

public final class DeviceUtil {

    /**
     * @return the package of the default home screen, empty when none answers
     */
    public static String getLauncher(Context context) {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = context.getPackageManager().resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
        // When nothing resolves or the result has no activityInfo, the method returns "" rather
        // than null.
        return info == null || info.activityInfo == null ? "" : info.activityInfo.packageName;
    }
}
