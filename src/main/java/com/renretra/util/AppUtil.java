/*
 * Reads facts from the package manager: permission state, this app's version, its installer,
 * whether another package is installed, and the default language. When a package is not found, the
 * lookups return 0, null or false through packageInfo instead of throwing.
 */
package com.renretra.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Locale;

/**
 * What the package manager tells about this app and others
 */
public final class AppUtil {

    public static boolean hasPermission(Context context, String permission) {
        // During an IPC call this checks the calling process; otherwise it checks this app.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context, context.getPackageName());
        // Returns 0 when the package info can't be read.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context, context.getPackageName());
        return info == null ? null : info.versionName;
    }

    /**
     * @return the package of the store that installed this app, empty when none did
     */
    public static String getInstallSource(Context context) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        // The installer is null for apps that no store installed, and it becomes "" so callers can
        // compare it without a null check.
        return installer == null ? "" : installer;
    }

    public static boolean isInstalled(Context context, String packageName) {
        return packageInfo(context, packageName) != null;
    }

    public static String getLanguageCode() {
        // The lowercase ISO 639 language code of the default locale, such as "en".
        return Locale.getDefault().getLanguage();
    }

    private static PackageInfo packageInfo(Context context, String packageName) {
        try {
            // Flags 0 ask for basic package info only.
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A package that isn't installed gives null here, which the public methods turn into
            // their fallbacks.
            return null;
        }
    }
}
