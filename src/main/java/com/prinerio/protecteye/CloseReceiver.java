/*
 * Relays close broadcasts to an optional listener; the no-argument constructor leaves the listener
 * null, so such an instance receives close broadcasts but does nothing with them.
 */
package com.prinerio.protecteye;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CloseReceiver extends BroadcastReceiver {

    private CloseListener listener;

    public CloseReceiver(){}

    public CloseReceiver(CloseListener listener){
        this.listener = listener;
    }
    @Override
    public void onReceive(Context context, Intent intent) {

        // Only the close action is relayed; any other action delivered to this receiver is
        // ignored.
        if(intent.getAction().equals("com.prinerio.protecteye.INTENT_ACTION_CLOSE")){
            if (listener != null)
                listener.onClose(context,intent);
        }

    }


    public interface  CloseListener{
        void onClose(Context context,Intent intent);
    }


}
