/*
 * Binding callback through which ScreenFilterManager reaches ScreenFilterService. On connect it
 * stores the service in the manager's package-visible field; on disconnect it clears that field,
 * which the manager's schedule logic reads as no bound filter.
 */
package com.prinerio.protecteye;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.prinerio.protecteye.util.Logger;

class FilterServiceConnection implements ServiceConnection{


    final ScreenFilterManager screenFilterManager;
    FilterServiceConnection(ScreenFilterManager screenFilterManager){
        this.screenFilterManager = screenFilterManager;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Logger.logDebug(ScreenFilterManager.TAG, "--- onServiceConnected");
        ScreenFilterService.LocalBinder localBinder = (ScreenFilterService.LocalBinder) service;
        screenFilterManager.screenFilterService = (localBinder.getService());
        // Clearing the to-disable flag matters: dealScreenFilterToggle only calls
        // closeScreenFilter for a bound service whose flag is false.
        screenFilterManager.screenFilterService.setToDisable(false);
        screenFilterManager.screenFilterService.updateNotification();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.logDebug(ScreenFilterManager.TAG, "--- onServiceDisconnected");
        screenFilterManager.screenFilterService = null;
    }


}
