package com.prinerio.protecteye.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionUtil {
    /**
     * The manifest's versionName, or null when the package cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
