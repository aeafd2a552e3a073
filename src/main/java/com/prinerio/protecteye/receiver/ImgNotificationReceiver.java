/*
 * Handles the two actions of an image notification: deleting the image file or sharing it. Both
 * actions read the path from the same extra and cancel notification id 11. Deleting always cancels
 * it. Sharing cancels it only if some app can receive the share intent, and then also collapses
 * the status bar so the chosen app is visible.
 */
package com.prinerio.protecteye.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.prinerio.protecteye.EPApplication;
import com.prinerio.protecteye.R;
import com.prinerio.protecteye.ui.ToastUtils;
import com.prinerio.protecteye.util.ShareUtils;
import com.prinerio.protecteye.util.StatusBarUtils;

import java.io.File;

public class ImgNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        /**
         * 删除图片
         */
        if (intent.getAction().equals("com.prinerio.protecteye.ACTION_DELETE_FILE")) {
            String filePath = intent.getStringExtra("file_path");
            File imgFile = new File(filePath);
            // The existence and file checks keep a directory or a missing path from being deleted;
            // the notification is cancelled either way.
            if (imgFile.exists() && imgFile.isFile()) {
                imgFile.delete();
            }
            NotificationManager notificationManager = (NotificationManager)
                    EPApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(11);
        }
        /**
         * 分享图片
         */
        else if (intent.getAction().equals("com.prinerio.protecteye.ACTION_SHARE_IMAGE")) {
            String filePath = intent.getStringExtra("file_path");
            Intent shareIntent = ShareUtils.createShareIntent(filePath);
            // The new-task flag is needed because a receiver's context is not an activity.
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Context appContext = EPApplication.getInstance();
            //防止没有应用可以响应Intent
            PackageManager packageManager = appContext.getPackageManager();
            ResolveInfo resolveInfo = packageManager.resolveActivity(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfo != null) {
                appContext.startActivity(shareIntent);
                NotificationManager notificationManager = (NotificationManager)
                        EPApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(11);
                StatusBarUtils.collapseStatusBar(EPApplication.getInstance());
            } else {
                // On this path the notification stays and the status bar is not collapsed.
                ToastUtils.showToast(appContext, R.string.no_app_can_be_shared_to);
            }
        }
    }
}
