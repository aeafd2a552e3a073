package com.prinerio.protecteye;

import android.content.DialogInterface;

import com.prinerio.protecteye.util.ActivityUtils;

/**
 * The overlay dialog's positive button: opens the overlay-permission page. Request code 201
 * identifies this settings result among those started by the dialog listeners.
 */
class CommonPermissionClickListener implements DialogInterface.OnClickListener {

    final IndexActivity activity;
    CommonPermissionClickListener(IndexActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        ActivityUtils.requestOverlayPermission(activity, 201);
    }
}
