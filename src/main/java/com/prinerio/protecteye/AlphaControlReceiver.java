/*
 * Passes alpha-control broadcasts on to the listener given at construction, which decides what the
 * alpha change means for its owner.
 */
package com.prinerio.protecteye;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlphaControlReceiver extends BroadcastReceiver {


    private AlphaControlListener listener;


    public AlphaControlReceiver(AlphaControlListener listener){
        this.listener = listener;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // All three conditions must hold; an intent with no explicit package has a null
        // getPackage(), fails equals and is dropped.
        if (intent.getAction().equals("com.prinerio.protecteye.INTENT_ACTION_ALPHA_CONTROL")
            && EPApplication.getInstance().getPackageName().equals(intent.getPackage())
             && listener  != null ) {
            listener.onAlphaControl(context,intent);
        }
    }

    public interface AlphaControlListener{
        void onAlphaControl(Context context,Intent intent);
    }
}
