/*
 * Callback for schedule-update broadcasts: each one makes ScreenFilterManager re-evaluate the
 * schedule for the current time, turning the filter on or off and re-arming its alarm.
 */
package com.prinerio.protecteye;

import android.content.Context;
import android.content.Intent;

import com.prinerio.protecteye.receiver.ReceiverCallback;
import com.prinerio.protecteye.util.Logger;

class ScheduleUpdateListener implements ReceiverCallback {


    final ScreenFilterManager screenFilterManager;
    ScheduleUpdateListener(ScreenFilterManager screenFilterManager){
        this.screenFilterManager = screenFilterManager;
    }

    @Override
    public void handle(Context context, Intent intent) {
        Logger.logWarn(ScreenFilterManager.TAG, "--- onReceive ");
        screenFilterManager.dealScreenFilterToggle();
    }


}
