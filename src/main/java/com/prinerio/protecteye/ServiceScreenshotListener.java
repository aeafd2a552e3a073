/*
 * Switches the service's screenshot feature from a broadcast: a true extra calls enable and shows
 * the checked icon in the notification's screenshot slot, while false or absent calls stopAll and
 * shows the normal icon.
 */
package com.prinerio.protecteye;

import android.content.Context;
import android.content.Intent;

import com.prinerio.protecteye.receiver.ReceiverCallback;

class ServiceScreenshotListener implements ReceiverCallback{

    final ScreenFilterService service;
    ServiceScreenshotListener(ScreenFilterService service){
        this.service = service;
    }

    @Override
    public void handle(Context context, Intent intent) {
        boolean isToScreenshot = intent.getBooleanExtra("com.prinerio.protecteye.INTENT_EXTRA_IS_TO_SCREENSHOT", false);

        if (isToScreenshot) {
            service.enable();
           // Only the remote views are changed here; this method does not post the notification
           // again.
           service.notificationViews.setImageViewResource(R.id.imgView_screen_shot, R.drawable.ic_notify_screen_shot_checked);
        } else {
            service.stopAll();
            service.notificationViews.setImageViewResource(R.id.imgView_screen_shot, R.drawable.ic_noti_screen_shot_normal);
        }
    }


}
