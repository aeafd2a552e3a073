/*
 * Binding callback for the main screen's connection to MainService. On connect it stores the
 * service on the activity and calls bindScreenFilter with a null argument; on disconnect it clears
 * the reference, after which IndexAlphaListener drops broadcasts unless the filter is bound
 * directly.
 */
package com.prinerio.protecteye;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.prinerio.protecteye.service.MainService;
import com.prinerio.protecteye.util.Logger;

class IndexServiceConnection implements ServiceConnection {

    final IndexActivity activity;
    IndexServiceConnection(IndexActivity activity){
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        Logger.logDebug(IndexActivity.TAG,"--- onServiceConnected" );
        MainService.LocalBinder localBinder = (MainService.LocalBinder)iBinder;
        activity.mainService = localBinder.getService();
        activity.mainService.bindScreenFilter(null);

    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        Logger.logDebug(IndexActivity.TAG,"--- onServiceDisconnected" );
        activity.mainService = null;
    }
}
