/*
 * Handles the preview's share button: it sends the same in-app share broadcast the notification's
 * share button uses, carrying the absolute file path, then removes the floating preview.
 */
package com.prinerio.protecteye.screenshot;

import android.content.Intent;
import android.view.View;

import com.prinerio.protecteye.EPApplication;

import java.io.File;

/**
 * 分享监听
 */
class ShareImageListener implements View.OnClickListener {

    final ScreenshotResult result ;
    final ScreenshotTask outer ;

    ShareImageListener(ScreenshotTask outer, ScreenshotResult result) {
        this.outer=outer;
        this.result = result;
    }

    @Override
    public void onClick(View view) {
        Intent shareIntent=new Intent("com.prinerio.protecteye.ACTION_SHARE_IMAGE");
        shareIntent.setPackage(EPApplication.getInstance().getPackageName());
        shareIntent.putExtra("file_path", new File(result.getPath()).getAbsolutePath());
        // The broadcast goes out before the preview is removed, and only to this app because of
        // setPackage.
        EPApplication.getInstance().sendBroadcast(shareIntent);
        if(outer.windowManager!=null&&outer.floatView!=null) {
            outer.windowManager.removeViewImmediate(outer.floatView);
            outer.floatView=null;
        }
    }
}
