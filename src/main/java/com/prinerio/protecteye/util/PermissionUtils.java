/*
 * Checks and requests runtime permissions, the write-system-settings permission and the app's
 * notification setting. Checks use the application instance from EPApplication.getInstance(),
 * while requests need an Activity, because the system delivers the outcome to that activity's
 * onRequestPermissionsResult or onActivityResult, tagged with the given requestCode.
 */
package com.prinerio.protecteye.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;

import com.prinerio.protecteye.EPApplication;

public class PermissionUtils {
    /**
     * Read and write external storage are requested together in one dialog.
     */
    private static String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    public static void requestStoragePermissions(Activity activity,int requestCode){
        requestPermissions(activity,STORAGE_PERMISSIONS,requestCode);
    }
    public static void requestPermissions(Activity activity,String[] permissions,int requestCode){
        ActivityCompat.requestPermissions(activity,permissions,requestCode);
    }
    public static boolean canWriteSettings(){
        // Settings.System.canWrite exists only from API 23 (M), so older versions return true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(EPApplication.getInstance());
        }
        return true;
    }
    public static boolean hasPermission(String permission){
        // Returns true only when the permission is granted to this app right now.
        return ContextCompat.checkSelfPermission(EPApplication.getInstance(),permission) == PackageManager.PERMISSION_GRANTED;
    }
    public static void requestWriteSettings(Activity activity,int requestCode){
        // ACTION_MANAGE_WRITE_SETTINGS exists from API 23, so callers should first check
        // canWriteSettings. The package: URI opens this app's own entry.
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, requestCode);
    }
    public static boolean areNotificationsEnabled(){
        // This reflects the user's per-app notification switch, not runtime permissions.
        return NotificationManagerCompat.from(EPApplication.getInstance()).areNotificationsEnabled();
    }
}
