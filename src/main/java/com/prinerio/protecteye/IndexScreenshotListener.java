/*
 * Keeps the main screen's screenshot toggle in step with screenshot broadcasts, checking it when
 * the extra is true and unchecking it when it is false or absent.
 */
package com.prinerio.protecteye;

import android.content.Context;
import android.content.Intent;

import com.prinerio.protecteye.receiver.ReceiverCallback;

class IndexScreenshotListener implements ReceiverCallback {

    final IndexActivity activity;
    IndexScreenshotListener(IndexActivity activity){
        this.activity = activity;
    }

    @Override
    public void handle(Context context, Intent intent) {
        boolean isToScreenshot = intent.getBooleanExtra("com.prinerio.protecteye.INTENT_EXTRA_IS_TO_SCREENSHOT", false);
        activity.screenShotItem.setChecked(isToScreenshot);
    }


}
