/*
 * Hands every broadcast, whatever its action, to the callback. With the no-argument constructor
 * the callback is null and broadcasts are dropped.
 */
package com.prinerio.protecteye.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 将收到的广播转交给回调处理
 */
public class SleepPromptReceiver extends BroadcastReceiver {

    private ReceiverCallback listener;

    public SleepPromptReceiver() {
    }

    public SleepPromptReceiver(ReceiverCallback callback) {
        listener = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.handle(context, intent);
        }
    }
}
