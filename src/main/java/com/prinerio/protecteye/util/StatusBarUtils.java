/*
 * Collapses the notification shade. It calls collapse (API 16 and below) or collapsePanels (later)
 * by reflection on the "statusbar" system service. When that service is missing or any reflective
 * step throws, it broadcasts ACTION_CLOSE_SYSTEM_DIALOGS instead.
 */
package com.prinerio.protecteye.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.lang.reflect.Method;

public class StatusBarUtils {
    public static void collapseStatusBar(Context context) {
        Logger.logDebug(TAG,"--- collapseStatusBar : ");
        try {
            Object statusBarService = context.getSystemService("statusbar");
            if (null == statusBarService)  {
                sendCloseDialogsBroadcast(context);
                return;
            }

            Method collapse;
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                collapse = statusBarService.getClass().getMethod("collapse");
            } else {
                collapse = statusBarService.getClass().getMethod("collapsePanels");
            }
            // Allows invoking the hidden method even when reflection access checks would block it.
            collapse.setAccessible(true);
            collapse.invoke(statusBarService);
        } catch (Exception ex) {
            // The broadcast runs before printing, so the shade is still asked to close when
            // reflection fails.
            sendCloseDialogsBroadcast(context);
            ex.printStackTrace();
        }
    }

    private static void sendCloseDialogsBroadcast(Context context) {
        Intent closeDialogs = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS );
        context.sendBroadcast(closeDialogs);
    }
    private static final String TAG = StatusBarUtils.class.getSimpleName();

}
