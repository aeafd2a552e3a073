/*
 * Sends a broadcast with the close action, restricted to this app's package so only its own
 * receivers get it.
 */
package com.prinerio.protecteye.action;

import android.content.Intent;

import com.prinerio.protecteye.EPApplication;

public class BroadcastCloseAction implements ScreenFilterAction {

    @Override
    public void execute() {
        Intent closeIntent = new Intent().setAction("com.prinerio.protecteye.INTENT_ACTION_CLOSE");
        closeIntent.setPackage(EPApplication.getInstance().getPackageName());
        EPApplication.getInstance().sendBroadcast(closeIntent);
    }
}
