/*
 * Binding callback for the main screen's connection to ScreenFilterService. On connect it stores
 * the service on the activity, restores the saved alpha and redraws; on Lollipop and later it
 * shows the screenshot toggle, checks it from the service's state and lets the activity handle any
 * permission request in its launch intent. On disconnect it clears the stored service.
 */
package com.prinerio.protecteye;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.View;

import com.prinerio.protecteye.util.Logger;

class IndexFilterConnection implements ServiceConnection{

    final IndexActivity activity;
    IndexFilterConnection(IndexActivity activity){
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        Logger.logDebug(IndexActivity.TAG,"--- onServiceConnected" );
        ScreenFilterService.LocalBinder localBinder = (ScreenFilterService.LocalBinder)iBinder;
        activity.screenFilterService = (localBinder.getService());
        SharedPreferences defaultSharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(activity.getApplicationContext());
        // 76 is used when nothing has been saved yet; a stored value above 229, the cap used by
        // the alpha listeners, is replaced by 178 rather than clamped to 229.
        int savedAlpha = defaultSharedPreferences.getInt("preference_alpha_value",76);
        if(savedAlpha > 229){savedAlpha = 178;}
        activity.screenFilterService.setAlpha(savedAlpha);
        activity.screenFilterService.invalidate();

        /* Android 5.0 以下不展示这个view*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.screenShotItem.setVisibility(View.VISIBLE);
            activity.screenShotItem.setChecked(activity.screenFilterService.hasProjectionIntent() && activity.screenFilterService.isScreenshotEnabled());

            Intent intent = activity.getIntent();
            activity.handlePermissionRequest(intent);

        } else {
            activity.screenShotItem.setVisibility(View.GONE);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        Logger.logDebug(IndexActivity.TAG,"--- onServiceDisconnected" );
        activity.screenFilterService = null;
    }


}
