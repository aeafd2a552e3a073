/*
 * Dialog click handler that hands the main screen to ActivityUtils.openAppDetail on every click,
 * whichever button index is passed.
 */
package com.prinerio.protecteye;

import android.content.DialogInterface;

import com.prinerio.protecteye.util.ActivityUtils;

class ResetDialogClickListener implements DialogInterface.OnClickListener{

    final IndexActivity activity;
    ResetDialogClickListener(IndexActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ActivityUtils.openAppDetail(activity);
    }
}
