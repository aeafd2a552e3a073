/*
 * Receives the schedule broadcast and always asks the screen filter manager to handle the toggle.
 * It then passes the broadcast to the optional callback.
 */
package com.prinerio.protecteye.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prinerio.protecteye.ScreenFilterManager;

public class FilterScheduleReceiver extends BroadcastReceiver
{
    private ReceiverCallback listener;

    /**
     * The system can only create a receiver through this no-argument constructor; the callback
     * then stays null and only the manager call runs.
     */
    public FilterScheduleReceiver() {
    }

    public FilterScheduleReceiver(ReceiverCallback callback) {
        this.listener = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ScreenFilterManager.getInstance().dealScreenFilterToggle();

        if (listener != null) {
           listener.handle(context, intent);
        }
    }
}
