package com.prinerio.protecteye.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.prinerio.protecteye.R;

public class ActivityUtils {
    /**
     * Overlay drawing needs the user's grant from M; before that it is granted at install.
     */
    public static boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }

    /**
     * Opens this package's overlay-permission page. Check canDrawOverlays again in
     * onActivityResult, because the result code does not report the grant.
     */
    public static void requestOverlayPermission(Activity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens this app's details page in the system settings.
     */
    public static void openAppDetail(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }

    /**
     * Explains how the daily schedule opens and closes the filter.
     */
    public static void showScheduledPrompt(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.scheduled_prompt)
                .setMessage(R.string.scheduled_prompt_content)
                .setPositiveButton(R.string.close, null)
                .show();
    }
}
