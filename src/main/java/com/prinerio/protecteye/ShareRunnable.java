/*
 * Builds a plain-text ACTION_SEND intent with the app name and a market link to this package, then
 * starts it through a chooser titled with the share string, all through the activity it was given.
 */
package com.prinerio.protecteye;

import android.content.Intent;

/**
 * Shares the app: its name and market link, through a chooser.
 */
class ShareRunnable implements Runnable {

    final IndexActivity activity;
    ShareRunnable(IndexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name)
                + " market://details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }
}
