/*
 * Applies alpha-control broadcasts inside ScreenFilterService. Each broadcast sets the shared
 * pause flag from its extra, shifts the service's alpha by the percentage step, clamps it to 0–229
 * and redraws, then saves the new percentage and alpha to default preferences, so the main screen
 * and later binds restore the same level.
 */
package com.prinerio.protecteye;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.prinerio.protecteye.util.AlphaConverter;
import com.prinerio.protecteye.util.FilterState;
import com.prinerio.protecteye.util.Logger;

class ServiceAlphaListener implements AlphaControlReceiver.AlphaControlListener{


    final ScreenFilterService service;
    ServiceAlphaListener(ScreenFilterService service){
        this.service = service;
    }

    @Override
    public void onAlphaControl(Context context, Intent intent) {
        Logger.logWarn(ScreenFilterService.TAG,"--- onReceive :" + intent);
        boolean  isPaused = intent.getBooleanExtra("com.prinerio.protecteye.INTENT_EXTRA_PAUSE",false);
        // The pause extra defaults to false, so a broadcast without it also unpauses the filter.
        FilterState.getInstance().setPaused(isPaused);
        // 控制滤镜透明度
        int spanPercent = intent.getIntExtra("com.prinerio.protecteye.INTENT_EXTRA_ALPHA_SPAN",0);
        // Same conversion as on the main screen: a step of -20 gives -51, and from alpha 40 the
        // sum -11 is clamped to 0 below.
        int alphaSpan = spanPercent * 255 /100;

        Logger.logWarn(ScreenFilterService.TAG,"mAlpha "
                + service.alpha +  " spanPercent :" + spanPercent + " alphaSpan " + alphaSpan);

        service.alpha = service.alpha + alphaSpan;
        if(service.alpha > 229){service.alpha = 229;}
        if(service.alpha < 0){service.alpha = 0;}
        Logger.logWarn(ScreenFilterService.TAG,"final mAlpha :" + service.alpha);
        service.setAlpha(service.alpha);
        service.invalidate();

        //重新写保存数据
        int  percent = AlphaConverter.alphaToPercent(service.alpha);
        SharedPreferences defaultSharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(service.getApplicationContext());
        SharedPreferences.Editor editor = defaultSharedPreferences.edit();
        editor.putInt("preference_alpha", percent);
        editor.putInt("preference_alpha_value", service.alpha);
        editor.apply();
    }


}
