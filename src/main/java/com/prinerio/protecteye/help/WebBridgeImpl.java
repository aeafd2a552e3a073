/*
 * Handles bridge requests for the web activity. It opens an email composer or a web page through
 * implicit intents, and the app detail screen through a helper. For both intents it first checks
 * that some activity can handle the intent, and shows a toast if none can.
 */
package com.prinerio.protecteye.help;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.prinerio.protecteye.EPApplication;
import com.prinerio.protecteye.R;
import com.prinerio.protecteye.ui.ToastUtils;
import com.prinerio.protecteye.util.ActivityUtils;

class WebBridgeImpl extends WebBridge {
    final WebActivity activity;

    WebBridgeImpl(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void openEmail(String emailAddress) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + emailAddress));
        // Resolving before starting avoids the exception startActivity throws when no activity
        // matches; only activities in the default category count.
        ResolveInfo resolveInfo = EPApplication.getInstance().getPackageManager()
                .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo != null) {
            activity.startActivity(intent);
            return;
        }
        ToastUtils.showToast(activity, R.string.no_app_can_send_email);
    }

    @Override
    public void openAppDetail() {
        ActivityUtils.openAppDetail(activity);
    }

    @Override
    public void openTechnologyBlog() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://blog.example"));
        //防止没有可以响应Url的应用
        Context context = EPApplication.getInstance();
        PackageManager packageManager = context.getPackageManager();
        ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo != null) {
            // The activity is started from the activity rather than the application context, so no
            // new-task flag is needed.
            activity.startActivity(intent);
            return;
        }
        ToastUtils.showToast(activity, R.string.no_app_can_open_web_url);
    }
}
