/*
 * Handles the start-time picker result. A time equal to endTime is refused with a toast; any other
 * value updates the start label, is saved as minutes after midnight and triggers
 * scheduleScreenFilter.
 */
package com.prinerio.protecteye.set;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.prinerio.protecteye.R;
import com.prinerio.protecteye.ui.ToastUtils;

class StartTimeListener implements TimePickerDialog.OnTimeSetListener {

    private final SettingActivity activity;

    StartTimeListener(final SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // For example 18:00 gives 18 * 60 + 0 = 1080, the default start.
        int newStartTime = hourOfDay * 60 + minute;
        if (newStartTime == activity.endTime) {
            ToastUtils.showToast(activity, R.string.schedule_interval_at_least_1_min);
            // Returning here keeps the previous startTime, label and saved value.
            return;
        }
        activity.setTimeDescription(activity.startTimeItem, hourOfDay, minute);
        activity.startTime = newStartTime;
        if (activity.preferencesEditor == null) {
            activity.preferencesEditor = activity.preferences.edit();
        }
        activity.preferencesEditor.putInt("preference_schedule_start_time", activity.startTime);
        activity.preferencesEditor.apply();
        activity.scheduleScreenFilter();
    }
}
