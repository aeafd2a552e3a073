/*
 * Connects the main screen's light seek bar to the filter. Touching the bar starts the filter
 * service if none is bound, each user change converts the percentage to an alpha and applies it,
 * and releasing the bar saves both values to default preferences.
 */
package com.prinerio.protecteye;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.SeekBar;

import com.prinerio.protecteye.util.AlphaConverter;
import com.prinerio.protecteye.util.FilterState;
import com.prinerio.protecteye.util.Logger;

class IndexSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final IndexActivity activity;
    IndexSeekBarListener(IndexActivity activity){
        this.activity = activity;
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Logger.logDebug(IndexActivity.TAG,"--- onProgressChanged :" + progress + " fromUser "+ fromUser);
        int alpha = AlphaConverter.percentToAlpha(progress);
        // With no bound service even the label stays as it was; the first touch only starts the
        // service.
        if(activity.screenFilterService != null){
            //由于音量键调节这里也会收到消息回调，所以针对用户操作比如拖动SeekBar时才会调节alpha
            if(fromUser) {
                FilterState.getInstance().setPaused(false);
                activity.screenFilterService.setAlpha(alpha);
                activity.screenFilterService.invalidate();
            }
            activity.alphaView.setText(progress+"%");
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Logger.logDebug(IndexActivity.TAG,"--- onStartTrackingTouch:");
        if (activity.screenFilterService == null){
            activity.startScreenFilterService();
        }


    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Logger.logDebug(IndexActivity.TAG,"--- onStopTrackingTouch:");
        int progress = seekBar.getProgress();
        SharedPreferences defaultSharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(activity.getApplicationContext());
        SharedPreferences.Editor editor = defaultSharedPreferences.edit();
        // Both keys are written together, so IndexFilterConnection, which reads
        // preference_alpha_value, restores the same level the bar shows.
        editor.putInt("preference_alpha", progress);
        editor.putInt("preference_alpha_value", AlphaConverter.percentToAlpha(progress));
        editor.apply();
    }



}
