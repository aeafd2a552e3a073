/*
 * Links the schedule receiver to the main service. Each broadcast it is handed re-runs
 * updateScheduleAlarm on the service it was built with, and the context and intent are ignored.
 */
package com.prinerio.protecteye.service;

import android.content.Context;
import android.content.Intent;

import com.prinerio.protecteye.receiver.ReceiverCallback;
import com.prinerio.protecteye.util.Logger;

class ScheduleReceiverCallback implements ReceiverCallback {

    final MainService service;

    ScheduleReceiverCallback(MainService service) {
        this.service = service;
    }

    @Override
    public void handle(Context context, Intent intent) {
        Logger.logWarn(MainService.TAG, "--- onReceive ");
        service.updateScheduleAlarm();
    }
}
