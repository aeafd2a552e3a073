/*
 * Opens the saved screenshot in an image viewer when the preview thumbnail is tapped, then removes
 * the floating preview owned by the ScreenshotTask.
 */
package com.prinerio.protecteye.screenshot;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.prinerio.protecteye.EPApplication;

import java.io.File;

class OpenImageListener implements View.OnClickListener {

    final ScreenshotResult result ;
    final ScreenshotTask outer ;

    OpenImageListener(ScreenshotTask outer, ScreenshotResult result) {
        this.outer=outer;
        this.result = result;
    }

    @Override
    public void onClick(View view) {
        Intent openIntent=new Intent();
        openIntent.setAction(Intent.ACTION_VIEW);
        // The activity is started from the application context, not an Activity, so it needs its
        // own task.
        openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri contentUri;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            contentUri = Uri.fromFile(new File(result.getPath()));
        } else {
            contentUri = FileProvider.getUriForFile(EPApplication.getInstance(),
                    "com.prinerio.protecteye.fileprovider",
                    new File(result.getPath()));
            openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        openIntent.setDataAndType(contentUri,"image/*");
        // If no app can view images, nothing starts and the preview stays open until its timer
        // removes it.
        ResolveInfo resolveInfo = EPApplication.getInstance().getPackageManager().resolveActivity(openIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo != null) {
            EPApplication.getInstance().startActivity(openIntent);
            if (outer.windowManager != null && outer.floatView != null) {
                outer.windowManager.removeViewImmediate(outer.floatView);
                outer.floatView = null;
            }
        }
    }
}
