/*
 * Receives the bind callbacks for the main service and keeps the activity's mainService field in
 * step with them: it is set from the local binder on connect and cleared on disconnect, so the
 * activity's null checks skip it.
 */
package com.prinerio.protecteye.set;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.prinerio.protecteye.service.MainService;
import com.prinerio.protecteye.util.Logger;

class MainServiceConnection implements ServiceConnection {

    private final SettingActivity activity;

    public MainServiceConnection(final SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        Logger.logDebug(SettingActivity.TAG, "--- onServiceConnected");
        // The cast holds only when the bound service hands back its in-process LocalBinder.
        final MainService.LocalBinder binder = (MainService.LocalBinder) iBinder;
        activity.mainService = binder.getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        Logger.logDebug(SettingActivity.TAG, "--- onServiceDisconnected");
        activity.mainService = null;
    }
}
