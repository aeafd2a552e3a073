/*
 * Dialog click handler that, for any button, calls PermissionUtils.requestWriteSettings for the
 * main screen with request code 203, distinct from the 201 and 202 used by the other dialog
 * listeners.
 */
package com.prinerio.protecteye;

import android.content.DialogInterface;

import com.prinerio.protecteye.util.PermissionUtils;

/**
 * The write-settings dialog's positive button: opens the write-settings page.
 */
class StoragePermissionClickListener implements  DialogInterface.OnClickListener{

    final IndexActivity activity;
    StoragePermissionClickListener(IndexActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PermissionUtils.requestWriteSettings(activity,203);
    }
}
