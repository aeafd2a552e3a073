/*
 * Dialog click handler that, whatever button index it receives, requests storage permissions for
 * the main screen under code 202, distinct from the 201 and 203 used by the other dialog
 * listeners.
 */
package com.prinerio.protecteye;

import android.content.DialogInterface;

import com.prinerio.protecteye.util.PermissionUtils;

/**
 * The storage dialog's positive button: asks for the storage permissions.
 */
class OverlayPermissionClickListener implements  DialogInterface.OnClickListener{

    final IndexActivity activity;
    OverlayPermissionClickListener(IndexActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PermissionUtils.requestStoragePermissions(activity, 202);
    }
}
