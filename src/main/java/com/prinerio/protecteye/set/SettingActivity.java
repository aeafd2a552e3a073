/*
 * Settings screen for shake sensitivity and a daily filter schedule. It loads saved values from
 * the default shared preferences, binds the main service, and hands slider and time-picker events
 * to helper listeners, which write back into its package-private fields and preferences. Times are
 * kept as minutes after midnight. When the schedule is switched on or a time changes,
 * scheduleScreenFilter starts the filter if now falls inside the window and sets one alarm for the
 * next start or end.
 */
package com.prinerio.protecteye.set;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prinerio.protecteye.EPApplication;
import com.prinerio.protecteye.R;
import com.prinerio.protecteye.ScreenFilterService;
import com.prinerio.protecteye.receiver.FilterScheduleReceiver;
import com.prinerio.protecteye.service.MainService;
import com.prinerio.protecteye.util.ActivityUtils;
import com.prinerio.protecteye.util.Logger;
import com.prinerio.protecteye.util.ScreenUtils;
import com.renneza.view.SetItemToggleView;
import com.renneza.view.SetItemTxtView;

import java.util.Calendar;

public class SettingActivity extends Activity implements View.OnClickListener {

    static final String TAG = SettingActivity.class.getSimpleName();

    /**
     * Values stored under preference_schedule_type; TIME shows the start and end items and NONE
     * hides them.
     */
    public static final int SCHEDULE_TYPE_NONE = 0;
    public static final int SCHEDULE_TYPE_TIME = 1;
    private TextView titleView;
    private SeekBar sensitivitySeekBar;
    TextView sensitivityValueView;
    private SetItemToggleView scheduleToggle;
    SetItemTxtView startTimeItem;
    SetItemTxtView endTimeItem;
    SharedPreferences preferences;
    /**
     * Editor shared with the listeners and created by whichever code writes first; apply() saves
     * asynchronously.
     */
    SharedPreferences.Editor preferencesEditor;
    /**
     * Set and cleared by the service connection callbacks; it is null until binding completes and
     * again after onDestroy.
     */
    MainService mainService;
    ScreenFilterService screenFilterService;
    private View sensitivityLayout;
    private TextView scheduledPromptView;
    private int scheduleType = SCHEDULE_TYPE_NONE;
    /**
     * Minutes after midnight: 1080 is 18:00 and 360 is 06:00, so the default window runs
     * overnight; onCreate replaces both with the stored values.
     */
    int startTime = 1080;
    int endTime = 360;
    private TimePickerDialog startTimePicker;
    TimePickerDialog endTimePicker;
    private ServiceConnection screenFilterConnection = new ScreenFilterConnection(this);
    private ServiceConnection mainServiceConnection = new MainServiceConnection(this);
    SeekBar.OnSeekBarChangeListener sensitivityListener = new SensitivityListener(this);

    private void setItemsVisibility(int visibility) {
        startTimeItem.setVisibility(visibility);
        endTimeItem.setVisibility(visibility);
    }

    /**
     * Splits minutes after midnight into hour and minute, so 1080 becomes 18 and 0 and is shown as
     * 18:00.
     */
    private void setTimeDescriptionFromMinutes(SetItemTxtView itemView, int time) {
        int hour = time / 60;
        int minute = time % 60;
        setTimeDescription(itemView, hour, minute);
    }

    final void setTimeDescription(SetItemTxtView itemView, int hour, int minute) {
        // %02d pads each part to two digits, so 6 and 5 become 06:05.
        itemView.setDescription(String.format("%02d:%02d", hour, minute));
    }

    /**
     * 调度滤镜,在满足时间段时启用
     */
    final void scheduleScreenFilter() {
        Logger.logVerbose(TAG, "---- dealScreenFilterToggle");
        Calendar now = Calendar.getInstance();
        // Current time in minutes after midnight, which is compared with startTime and endTime to
        // find where now falls in the window.
        int nowTime = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        /* 设定时间 */
        Calendar triggerCalendar = Calendar.getInstance();
        /* 秒清零 */
        triggerCalendar.set(Calendar.SECOND, 0);
        /* 跨0点的情况时 startTime 大于 endTime */
        if (startTime > endTime) {
            // Overnight window, e.g. start 1080 and end 360: now 720 lies between the end and the
            // start, so the filter stays off and the alarm targets today's 18:00.
            if (nowTime < startTime && nowTime >= endTime) {
                /* 未启用时刻 - 下一次启用 */
                triggerCalendar.set(Calendar.HOUR_OF_DAY, startTime / 60);
                triggerCalendar.set(Calendar.MINUTE, startTime % 60);
            } else {
                /* 如果已经过了起始时间，下一次关闭加一天 */
                Intent resumeIntent = new Intent(EPApplication.getInstance(), ScreenFilterService.class);
                // Inside the overnight window the filter service is started with pause set to
                // false, and startBindScreenFilter is called if the main service is bound.
                resumeIntent
                        .putExtra("com.prinerio.protecteye.INTENT_EXTRA_PAUSE",
                                false);
                startService(resumeIntent);
                if (mainService != null) {
                    mainService.startBindScreenFilter();
                }

                // Now 1200 is past the start, so the end falls tomorrow and the alarm goes to
                // tomorrow's 06:00; now 180 is before the end and keeps today's date.
                if (nowTime >= startTime) {
                    triggerCalendar.add(Calendar.DAY_OF_MONTH, 1);
                }
                triggerCalendar.set(Calendar.HOUR_OF_DAY, endTime / 60);
                triggerCalendar.set(Calendar.MINUTE, endTime % 60);
            }

        } else if (startTime < endTime) {
            // Same-day window, e.g. start 480 and end 1020: now 600 is inside, so the filter
            // starts and the alarm targets 17:00 today; now 1100 is past the end and moves the
            // next start to tomorrow's 08:00.
            if (nowTime >= startTime && nowTime < endTime) {
                /* 启用时刻 - 启动滤镜服务 */
                Intent resumeIntent = new Intent(EPApplication.getInstance(), ScreenFilterService.class);
                resumeIntent
                        .putExtra("com.prinerio.protecteye.INTENT_EXTRA_PAUSE",
                                false);
                startService(resumeIntent);

                if (mainService != null) {
                    mainService.startBindScreenFilter();
                }

                /* 在开启和停止时间内 */
                triggerCalendar.set(Calendar.HOUR_OF_DAY, endTime / 60);
                triggerCalendar.set(Calendar.MINUTE, endTime % 60);
            } else {
                /* 如果已经过了结束时间，下一次启用加一天 */
                if (nowTime >= endTime) {
                    triggerCalendar.add(Calendar.DAY_OF_MONTH, 1);
                }
                triggerCalendar.set(Calendar.HOUR_OF_DAY, startTime / 60);
                triggerCalendar.set(Calendar.MINUTE, startTime % 60);
            }
        }

        // When startTime equals endTime, neither branch runs and the trigger stays at the current
        // hour and minute with seconds cleared; both time listeners refuse to make the two equal.
        final AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        final long triggerMillis = triggerCalendar.getTimeInMillis();
        Intent actionIntent = new Intent().setAction(
                "com.prinerio.protecteye.ACTION_UPDATE_SCREEN_FILTER");
        actionIntent.setPackage(EPApplication.getInstance().getPackageName());
        actionIntent.setClass(EPApplication.getInstance(),
                FilterScheduleReceiver.class);
        // Request code 20 and the explicit receiver identify this one alarm, and
        // FLAG_UPDATE_CURRENT reuses the same PendingIntent, so the cancel below removes any
        // earlier schedule before the new one is set.
        final PendingIntent scheduleIntent = PendingIntent.getBroadcast(this,
                20, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(scheduleIntent);
        // RTC fires at the wall-clock time in triggerMillis without waking a sleeping device.
        am.set(AlarmManager.RTC, triggerMillis, scheduleIntent);

        // Calendar months are zero-based, hence the + 1 in this log line.
        String message = String.format("---- triggerCalendar %d月%d日 %d:%d",
                triggerCalendar.get(Calendar.MONTH) + 1,
                triggerCalendar.get(Calendar.DAY_OF_MONTH),
                triggerCalendar.get(Calendar.HOUR_OF_DAY),
                triggerCalendar.get(Calendar.MINUTE));
        Logger.logVerbose(TAG, message);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.txt_scheduled_prompt:
                ActivityUtils.showScheduledPrompt(this);
                break;
            case R.id.setItem_schedule:
                // Toggling flips the switch, the visibility of the time items and the stored type;
                // only switching it on runs scheduleScreenFilter at once.
                if (scheduleToggle.isChecked()) {
                    setItemsVisibility(View.GONE);
                    scheduleToggle.setChecked(false);
                    scheduleType = SCHEDULE_TYPE_NONE;
                } else {
                    scheduleToggle.setChecked(true);
                    setItemsVisibility(View.VISIBLE);
                    scheduleType = SCHEDULE_TYPE_TIME;
                    /* 调度滤镜 */
                    scheduleScreenFilter();
                }
                if (preferencesEditor == null) {
                    preferencesEditor = preferences.edit();
                }
                preferencesEditor.putInt("preference_schedule_type", scheduleType);
                preferencesEditor.apply();
                break;
            case R.id.setItem_schedule_start:
                final int startHour = startTime / 60;
                final int startMinute = startTime % 60;
                // The dialog is built once with StartTimeListener and later reset with updateTime,
                // so it always opens on the current startTime.
                if (startTimePicker == null) {
                    startTimePicker = new TimePickerDialog(this, new StartTimeListener(this), startHour, startMinute, true);
                } else {
                    startTimePicker.updateTime(startHour, startMinute);
                }
                startTimePicker.show();
                break;
            case R.id.setItem_schedule_end:

                final int endHour = endTime / 60;
                final int endMinute = endTime % 60;
                // The end picker is reused the same way; EndTimeListener closes it through the
                // endTimePicker field.
                if (endTimePicker == null) {
                    endTimePicker = new TimePickerDialog(this, new EndTimeListener(this), endHour, endMinute, true);
                } else {
                    endTimePicker.updateTime(endHour, endMinute);
                }
                endTimePicker.show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        sensitivityLayout = findViewById(R.id.layout_shake_sensitivity);
        titleView = findViewById(R.id.txt_top_guide_title);
        sensitivitySeekBar = findViewById(R.id.seekBar_shake_sensitivity);
        sensitivityValueView = findViewById(R.id.txt_shake_sensitivity_value);

        findViewById(R.id.img_back).setOnClickListener(this);
        titleView.setText(R.string.setting);
        scheduledPromptView = findViewById(R.id.txt_scheduled_prompt);
        scheduleToggle = findViewById(R.id.setItem_schedule);
        startTimeItem = findViewById(R.id.setItem_schedule_start);
        endTimeItem = findViewById(R.id.setItem_schedule_end);

        ScreenUtils.setStatusBarColor(this, R.color.bean_green);

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The sensitivity row is shown only on API 21 and later; on older versions the slider is
        // hidden and gets no listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sensitivityLayout.setVisibility(View.VISIBLE);
            float sensitivity = preferences.getFloat("preference_shake_sensitivity", 17);
            sensitivityValueView.setText("" + sensitivity);
            // This inverts the listener's mapping: the default 17 gives progress (17 - 10) * 2 =
            // 14.
            int progress = (int) ((sensitivity - 10) * 2);
            sensitivitySeekBar.setProgress(progress);
            // The listener is attached after setProgress, so restoring the saved value does not
            // call back into the filter service.
            sensitivitySeekBar.setOnSeekBarChangeListener(sensitivityListener);
        } else {
            sensitivityLayout.setVisibility(View.GONE);
        }

        Intent intent = new Intent(getApplicationContext(), MainService.class);
        // Binding completes asynchronously, so mainService stays null until
        // MainServiceConnection.onServiceConnected runs; code that uses it checks for null.
        bindService(intent, mainServiceConnection, BIND_AUTO_CREATE);

        scheduleType = preferences.getInt("preference_schedule_type", SCHEDULE_TYPE_NONE);
        startTime = preferences.getInt("preference_schedule_start_time", 1080);
        endTime = preferences.getInt("preference_schedule_end_time", 360);
        // Restoring state sets the toggle and the item visibility but does not reschedule; that
        // happens only through the click handler and the time listeners.
        if (SCHEDULE_TYPE_TIME == scheduleType) {
            scheduleToggle.setChecked(true);
            setItemsVisibility(View.VISIBLE);
        } else {
            scheduleToggle.setChecked(false);
            setItemsVisibility(View.GONE);
        }
        setTimeDescriptionFromMinutes(startTimeItem, startTime);
        setTimeDescriptionFromMinutes(endTimeItem, endTime);

        scheduledPromptView.setOnClickListener(this);
        scheduleToggle.setOnClickListener(this);
        startTimeItem.setOnClickListener(this);
        endTimeItem.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        Logger.logWarn(TAG, "--- onDestroy --");
        // The connection is nulled after unbinding, so a repeated pass through here does not
        // unbind twice.
        if (mainServiceConnection != null) {
            unbindService(mainServiceConnection);
            mainServiceConnection = null;
            mainService = null;
        }
        super.onDestroy();
    }
}
