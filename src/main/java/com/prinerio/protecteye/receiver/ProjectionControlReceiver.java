/*
 * Forwards only the projection control action to the callback given at construction. Any other
 * action, or a null callback, is ignored.
 */
package com.prinerio.protecteye.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ProjectionControlReceiver extends BroadcastReceiver {

    private ReceiverCallback callback;

    /**
     * There is no no-argument constructor, so the system cannot create this receiver; it has to be
     * registered in code with a callback.
     */
    public ProjectionControlReceiver(ReceiverCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.prinerio.protecteye.INTENT_ACTION_PROJECTION_CONTROL")) {
            if (callback != null) {
                callback.handle(context,intent);
            }
        }
    }
}
