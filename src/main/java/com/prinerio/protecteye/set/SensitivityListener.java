/*
 * Drives the shake sensitivity slider, where each progress step maps to 10 + progress / 2. The
 * value is shown at once and, during user drags, pushed live to the screen filter service. It is
 * written to preferences only when the drag ends, so a whole drag produces one save.
 */
package com.prinerio.protecteye.set;

import android.widget.SeekBar;

import com.prinerio.protecteye.util.Logger;

class SensitivityListener implements SeekBar.OnSeekBarChangeListener {

    private final SettingActivity activity;

    public SensitivityListener(final SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Logger.logDebug(SettingActivity.TAG, "--- onProgressChanged :" + progress + " fromUser " + fromUser);
        // Progress 0 gives 10.0 and progress 14 gives 17.0, the stored default; the float division
        // keeps the half steps.
        float sensitivity = 10 + progress / 2f;
        activity.sensitivityValueView.setText("" + sensitivity);

        if (fromUser) {
            // With no direct binding, the filter service is borrowed from the main service if it
            // has one; otherwise the change is only displayed.
            if (activity.screenFilterService == null && activity.mainService != null) {
                if (activity.mainService.getScreenFilterService() != null) {
                    activity.screenFilterService = activity.mainService.getScreenFilterService();
                }
            }
            if (activity.screenFilterService != null) {
                activity.screenFilterService.setShakeSensitivity(sensitivity);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        float sensitivity = 10 + progress / 2f;
        Logger.logDebug(SettingActivity.TAG, "--- onStopTrackingTouch progress :" + progress + " sensitivity : " + sensitivity);

        if (activity.preferencesEditor == null) {
            activity.preferencesEditor = activity.preferences.edit();
        }
        activity.preferencesEditor.putFloat("preference_shake_sensitivity", sensitivity);
        activity.preferencesEditor.apply();
    }
}
