/*
 * Mirrors an alpha-control broadcast on the main screen by moving the light seek bar to the new
 * level. The alpha itself is not set here; the programmatic seek bar change arrives with fromUser
 * false and only updates the label.
 */
package com.prinerio.protecteye;

import android.content.Context;
import android.content.Intent;

import com.prinerio.protecteye.util.AlphaConverter;
import com.prinerio.protecteye.util.Logger;

class IndexAlphaListener implements AlphaControlReceiver.AlphaControlListener {

    final IndexActivity activity;
    IndexAlphaListener(IndexActivity activity){
        this.activity = activity;
    }
    @Override
    public void onAlphaControl(Context context, Intent intent) {
        Logger.logDebug(IndexActivity.TAG, "--- onReceive" );
        // Falls back to the filter service held by MainService when the activity has no direct
        // binding; with neither, the broadcast is ignored.
        if(activity.screenFilterService  == null){
            if(activity.mainService == null || activity.mainService.getScreenFilterService() == null){
                Logger.logWarn(IndexActivity.TAG,"----- mScreenFilterService is null " + activity.screenFilterService);
                return;
            }
            activity.screenFilterService = activity.mainService.getScreenFilterService();
        }
        int spanPercent = intent.getIntExtra("com.prinerio.protecteye.INTENT_EXTRA_ALPHA_SPAN",0);
        // Integer division: a step of 10 gives 25 (2550/100), and -10 gives -25 because Java
        // division truncates toward zero.
        int alphaSpan = spanPercent * 255 /100;
        Logger.logWarn(IndexActivity.TAG,"alpha " + activity.screenFilterService.getAlpha() +  " spanPercent :" + spanPercent + " alphaSpan " + alphaSpan);
        int  alpha = activity.screenFilterService.getAlpha() + alphaSpan ;
        if(alpha > 229){alpha = 229;}
        if(alpha < 0){alpha = 0;}
        int  progress= AlphaConverter.alphaToPercent(alpha);
        activity.lightSeekBar.setProgress(progress);
    }


}
