/*
 * Binding callbacks that write the bound filter service into the main service's shared field, or
 * clear it. The main service checks that field before binding again or closing the filter.
 */
package com.prinerio.protecteye.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.prinerio.protecteye.ScreenFilterService;
import com.prinerio.protecteye.util.Logger;

/**
 * Defines callbacks for service binding, passed to bindService().
 * Establish a connection and get into [ScreenFilterService].
 */
class FilterServiceConnection implements ServiceConnection {

    final MainService service;

    FilterServiceConnection(MainService service) {
        this.service = service;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
        Logger.logDebug(MainService.TAG, "--- onServiceConnected");
        ScreenFilterService.LocalBinder localBinder = (ScreenFilterService.LocalBinder) binder;
        service.screenFilterService = localBinder.getService();
        // Clearing the disable mark makes the schedule's isToDisable checks treat the filter as
        // running, so a later off period closes it.
        service.screenFilterService.setToDisable(false);
        service.screenFilterService.updateNotification();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        Logger.logDebug(MainService.TAG, "--- onServiceDisconnected");
        // Nulling the field lets the next bind or schedule update call bindService again.
        service.screenFilterService = null;
    }
}
