/*
 * Handles sleep-prompt broadcasts for ScreenFilterService by refreshing its notification and then
 * calling scheduleSleepPrompt, in that order, for every broadcast received; the intent's content
 * is only logged.
 */
package com.prinerio.protecteye;

import android.content.Context;
import android.content.Intent;

import com.prinerio.protecteye.receiver.ReceiverCallback;
import com.prinerio.protecteye.util.Logger;

class SleepPromptListener implements ReceiverCallback{

    final ScreenFilterService service;
    SleepPromptListener(ScreenFilterService service){
        this.service = service;
    }

    @Override
    public void handle(Context context, Intent intent) {
        Logger.logWarn(ScreenFilterService.TAG, "---- SleepPromptReceiver onReceive :" + intent);
        service.updateNotification();
        service.scheduleSleepPrompt();
    }


}
