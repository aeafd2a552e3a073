/*
 * Receives bind callbacks for the screen filter service and mirrors the connection into the
 * activity's screenFilterService field, which the sensitivity listener reads before pushing new
 * values.
 */
package com.prinerio.protecteye.set;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.prinerio.protecteye.ScreenFilterService;
import com.prinerio.protecteye.util.Logger;

class ScreenFilterConnection implements ServiceConnection {

    private final SettingActivity activity;

    public ScreenFilterConnection(final SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Logger.logDebug(SettingActivity.TAG, "--- onServiceConnected");
        // Any other binder type makes this cast throw ClassCastException.
        ScreenFilterService.LocalBinder binder = (ScreenFilterService.LocalBinder) service;
        activity.screenFilterService = binder.getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.logDebug(SettingActivity.TAG, "--- onServiceDisconnected");
        // Once this is cleared, later slider drags ask the main service for the filter service
        // instead.
        activity.screenFilterService = null;
    }
}
