/*
 * Logs each received broadcast and starts MainService with the application context, but only on
 * Android versions before O.
 */
package com.prinerio.protecteye;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.prinerio.protecteye.service.MainService;
import com.prinerio.protecteye.util.Logger;

public class BootReceiver extends BroadcastReceiver {


    private static final String TAG = BootReceiver.class.getSimpleName();


    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logDebug(TAG,"--- EyeProtector BootReceiver ");
        // On O and later only the log line runs; on those versions EPApplication.onCreate, which
        // runs whenever the process starts, starts ScreenFilterManager instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            Intent serviceIntent = new Intent(context.getApplicationContext(),MainService.class);
            context.startService(serviceIntent);
        }

    }


}
