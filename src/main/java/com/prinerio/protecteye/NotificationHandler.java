/*
 * Runs the screen filter service's UI work on this handler's thread, choosing the action by the
 * message code. Codes 11 and 14 redraw the filter, and 11 also refreshes the notification. Code 12
 * rewrites the notification's remote views with the percentage in arg1, a pause or play icon taken
 * from the shared FilterState, and a broadcast that flips pausing. Codes 15 and 16 show screenshot
 * error toasts. Code 12 reads and writes the service's notificationViews and notification fields
 * directly, so those must be set up before it can have any effect.
 */
package com.prinerio.protecteye;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.prinerio.protecteye.ui.ToastUtils;
import com.prinerio.protecteye.util.FilterState;
import com.prinerio.protecteye.util.Logger;

class NotificationHandler extends Handler {

    /**
     * Service whose views, notification and system services every case acts on.
     */
    final ScreenFilterService service;

    NotificationHandler(ScreenFilterService screenFilterService) {
        this.service = screenFilterService;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 11:
                this.service.invalidate();
                this.service.updateNotification();
                return;
            // arg1 is the percentage shown in the notification. Nothing happens while
            // notificationViews is still null.
            case 12:
                Logger.logDebug(ScreenFilterService.TAG, "---- handleMessage " + message.arg1 + " notificationViews " + this.service.notificationViews);
                if (this.service.notificationViews != null) {
                    this.service.notificationViews.setTextViewText(R.id.txtView_percent, message.arg1 + "%");
                    if (FilterState.getInstance().isPaused()) {
                        this.service.notificationViews.setImageViewResource(R.id.imgView_pause, R.drawable.ic_noti_play_red);
                    } else {
                        this.service.notificationViews.setImageViewResource(R.id.imgView_pause, R.drawable.ic_noti_pause_normal);
                    }
                    Intent intent = new Intent().setAction("com.prinerio.protecteye.INTENT_ACTION_ALPHA_CONTROL");
                    intent.setPackage(EPApplication.getInstance().getPackageName());
                    // The extra is the opposite of the current state: while paused the tap sends
                    // false, and while running it sends true, so one button toggles.
                    if (FilterState.getInstance().isPaused()) {
                        intent.putExtra("com.prinerio.protecteye.INTENT_EXTRA_PAUSE", false);
                    } else {
                        intent.putExtra("com.prinerio.protecteye.INTENT_EXTRA_PAUSE", true);
                    }
                    // Request code 3 with FLAG_UPDATE_CURRENT reuses the same PendingIntent
                    // and replaces its pause extra on every update.
                    this.service.notificationViews.setOnClickPendingIntent(R.id.imgView_pause, PendingIntent.getBroadcast(this.service.getApplicationContext(), 3, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                    ((NotificationManager) this.service.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, this.service.notification);
                }
                return;
            case 14:
                this.service.invalidate();
                return;
            case 15:
                ToastUtils.showToast(this.service, R.string.please_grant_screenshot_permission);
                return;
            case 16:
                ToastUtils.showToast(this.service, R.string.screenshot_fail_try_reopen);
                return;
            // Any other code, including 13, is ignored.
            default:
                return;
        }
    }
}
