/*
 * Turns a close broadcast into disabling the filter and stopping ScreenFilterService; unlike
 * IndexCloseListener it does not check is_from_schedule, so closes sent by the schedule stop the
 * service too.
 */
package com.prinerio.protecteye;

import android.content.Context;
import android.content.Intent;

import com.prinerio.protecteye.util.Logger;

class ServiceCloseListener implements CloseReceiver.CloseListener{


    final ScreenFilterService service;
    ServiceCloseListener(ScreenFilterService service){
        this.service = service;
    }

    @Override
    public void onClose(Context context, Intent intent) {
        Logger.logVerbose(ScreenFilterService.TAG, "--- CloseReceiver onReceive ---");
        service.disable();
        service.stopSelf();
    }


}
