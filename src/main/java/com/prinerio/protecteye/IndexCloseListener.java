/*
 * Closes the main screen on a close broadcast, except those flagged is_from_schedule, which
 * ScreenFilterManager sends when the schedule switches the filter off.
 */
package com.prinerio.protecteye;

import android.content.Context;
import android.content.Intent;

class IndexCloseListener implements CloseReceiver.CloseListener{

    final IndexActivity activity;
    IndexCloseListener(IndexActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClose(Context context, Intent intent) {
        boolean isFromSchedule = intent.getBooleanExtra("is_from_schedule",false);
        if (isFromSchedule){
            return;
        }
        activity.finish();
    }
}
