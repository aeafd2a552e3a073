/*
 * Handles the end-time picker result for the filter schedule. It turns the chosen hour and minute
 * into minutes after midnight and rejects a value equal to the start time; any other value updates
 * the end label, is saved, reschedules the filter alarm and closes the dialog.
 */
package com.prinerio.protecteye.set;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.prinerio.protecteye.R;
import com.prinerio.protecteye.util.Logger;
import com.prinerio.protecteye.ui.ToastUtils;

class EndTimeListener implements TimePickerDialog.OnTimeSetListener {

    private final SettingActivity activity;

    EndTimeListener(final SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // A result that arrives while the activity is closing is dropped, so nothing is saved or
        // scheduled.
        boolean isFinishing = activity.isFinishing();
        Logger.logVerbose(SettingActivity.TAG, "--- onTimeSet isFinishing: " + isFinishing);

        if (isFinishing) {
            return;
        }

        // For example 06:30 gives 6 * 60 + 30 = 390.
        int newEndTime = hourOfDay * 60 + minute;
        if (newEndTime == activity.startTime) {
            ToastUtils.showToast(activity, R.string.schedule_interval_at_least_1_min);
        } else {
            activity.setTimeDescription(activity.endTimeItem, hourOfDay, minute);
            activity.endTime = newEndTime;
            if (activity.preferencesEditor == null) {
                activity.preferencesEditor = activity.preferences.edit();
            }
            activity.preferencesEditor.putInt("preference_schedule_end_time", activity.endTime);
            activity.preferencesEditor.apply();
            activity.scheduleScreenFilter();
            activity.endTimePicker.dismiss();
        }
    }
}
