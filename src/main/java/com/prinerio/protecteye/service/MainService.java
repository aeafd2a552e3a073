/*
 * Keeps the screen filter on or off according to a daily schedule stored in shared preferences. On
 * creation it registers a receiver for the schedule action and runs updateScheduleAlarm. That
 * method starts and binds, or stops and unbinds, the filter service for the current minute. It
 * then sets an alarm that delivers the schedule action to the schedule receiver class at the next
 * boundary. The bound filter service instance is shared with the connection object, which sets and
 * clears it.
 */
package com.prinerio.protecteye.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.prinerio.protecteye.EPApplication;
import com.prinerio.protecteye.ScreenFilterService;
import com.prinerio.protecteye.receiver.FilterScheduleReceiver;
import com.prinerio.protecteye.util.Logger;

import java.util.Calendar;

/**
 * Service that binds the screen filter service and turns the filter on or off
 * according to the schedule.
 */
public class MainService extends Service {
    static final String TAG = "MainService";

    //服务连接器
    private ServiceConnection serviceConnection = new FilterServiceConnection(this);

    /**
     * Bound filter service, or null when not bound; bind calls are skipped while it is non-null.
     */
    ScreenFilterService screenFilterService;

    private FilterScheduleReceiver scheduleReceiver;

    /**
     * 滤镜定时模式，0：定时不起作用。
     */
    private int scheduleType = 0;

    /**
     * 开启滤镜的时刻，用一天中的分钟数表示
     */
    private int startTime = 18 * 60;

    /**
     * 关闭滤镜的时刻，用一天中的分钟数表示
     */
    private int endTime = 6 * 60;

    /**
     * Default preferences holding the schedule type, the start and end minutes and the last manual
     * close time.
     */
    private SharedPreferences preferences;

    //---------------------------------------------------------------
    //----------------------   实现 Functions --------------------
    //---------------------------------------------------------------

    private void closeScreenFilter() {
        // Both callers reach this only with a bound filter service, which unbindService needs
        // because it throws for a connection that is not bound.
        Logger.logVerbose(TAG, "---- closeScreenFilter");

        if (screenFilterService != null) {
            screenFilterService.disable();
        }
        //解绑定并且关闭滤镜服务
        unbindService(serviceConnection);
        Intent intent = new Intent(getApplicationContext(), ScreenFilterService.class);
        stopService(intent);
        // Cleared here because unbinding does not trigger onServiceDisconnected.
        screenFilterService = null;
    }


    /**
     * 注册监听滤镜定时计划的广播，收到后调用 {@link MainService#updateScheduleAlarm}。
     */
    private void registerScheduleReceiver() {
        // The callback runs updateScheduleAlarm for each broadcast, after the receiver's own
        // manager call.
        scheduleReceiver = new FilterScheduleReceiver(new ScheduleReceiverCallback(this));

        IntentFilter filter = new IntentFilter("com.prinerio.protecteye.ACTION_UPDATE_SCREEN_FILTER");
        registerReceiver(scheduleReceiver, filter);
    }

    //---------------------------------------------------------------
    //----------------------   是否和滤镜连接 --------------------
    //---------------------------------------------------------------

    /**
     * 启动并绑定滤镜服务.
     * @param isToPauseFilter 是否暂停滤镜.
     */
    public void bindScreenFilter(Boolean isToPauseFilter) {
        Logger.logVerbose(TAG, "---- startBindScreenFilterService"
                + " mScreenFilterService: " + screenFilterService
                + " isToPauseFilter: " + isToPauseFilter);

        Intent intent = new Intent(EPApplication.getInstance(), ScreenFilterService.class);
        intent.putExtra("com.prinerio.protecteye.INTENT_EXTRA_PAUSE", isToPauseFilter);
        // startService runs first so the filter service stays started after an unbind, and the
        // pause extra reaches it on every call, even when already bound.
        startService(intent);

        // Skipping the bind while an instance is held keeps repeated calls from adding bindings.
        if (screenFilterService == null) {
            bindService(intent, serviceConnection, Context.BIND_IMPORTANT);
        }
    }

    /**
     * 根据定时模式和当前时刻开启或关闭滤镜，并设定下一次触发的Alarm.
     */
    public void updateScheduleAlarm() {
        Logger.logVerbose(TAG, "---- dealScreenFilterToggle"
                + " mScreenFilterService: " + screenFilterService);

        // The schedule type is re-read on every call, so a preference change applies at the next
        // update; any nonzero value enables the schedule.
        scheduleType = preferences.getInt("preference_schedule_type", 0);

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        Intent timerIntent = new Intent()
                .setAction("com.prinerio.protecteye.ACTION_UPDATE_SCREEN_FILTER");
        timerIntent.setPackage(EPApplication.getInstance().getPackageName());
        timerIntent.setClass(EPApplication.getInstance(), FilterScheduleReceiver.class);
        // Request code 20 with FLAG_UPDATE_CURRENT yields the same PendingIntent on each call, so
        // the cancel and set below replace the previous alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 20,
                timerIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        //定时模式关闭时取消AlarmManager Alarm.
        if (scheduleType == 0) {
            // With the schedule off, the alarm is cancelled and the filter is left as it is.
            alarmManager.cancel(pendingIntent);
            return;
        }

        //对于选择定制开启定时模式
        startTime = preferences.getInt("preference_schedule_start_time", 18 * 60);
        // Both times are minutes of the day; the defaults are 1080 (18:00) for on and 360 (06:00)
        // for off.
        endTime = preferences.getInt("preference_schedule_end_time", 6 * 60);

        Calendar curCalendar = Calendar.getInstance();
        // For example, 21:30 gives 21*60+30 = 1290.
        int curHourMin = curCalendar.get(Calendar.HOUR_OF_DAY) * 60 + curCalendar.get(Calendar.MINUTE);

        Calendar triggerCalendar = Calendar.getInstance();
        // The trigger starts as now with seconds zeroed; the branches below set its hour and
        // minute and shift its day.
        triggerCalendar.set(Calendar.SECOND, 0);

        // start > end means the on period crosses midnight; for example, 1080 to 360 covers 18:00
        // through 05:59.
        if (startTime > endTime) {
            //情况1，当前时刻早于开启时刻，并且晚于关闭时刻
            if (curHourMin < startTime && curHourMin >= endTime) {
                // Closes only a bound filter that is not already marked to disable.
                if (screenFilterService != null && !screenFilterService.isToDisable()) {
                    closeScreenFilter();
                }

                // In the off period, e.g. 12:00 (720) with 1080 to 360, the next alarm is today at
                // 18:00.
                triggerCalendar.set(Calendar.HOUR_OF_DAY, startTime / 60);
                triggerCalendar.set(Calendar.MINUTE, startTime % 60);

            } else {
                //情况二：当前时刻处于开启时段内
                long manualCloseTime = preferences.getLong(
                        "preference_manual_close_screen_filter_time", 0);

                // With no stored close time the value is 0, which is below any trigger, so the
                // filter resumes. The trigger is first set to the start of the current on period.
                triggerCalendar.set(Calendar.HOUR_OF_DAY, startTime / 60);
                triggerCalendar.set(Calendar.MINUTE, startTime % 60);

                // 如果当前时刻早于关闭时刻，本次开启时刻在前一天.
                if (curHourMin < endTime) {
                    // Before the off time, e.g. at 02:00 (120), the current on period began at
                    // 18:00 yesterday.
                    triggerCalendar.add(Calendar.DAY_OF_MONTH, -1);
                }

                //如果 上一次关闭滤镜时刻 < 本次开启时刻, 启动滤镜
                if (manualCloseTime < triggerCalendar.getTimeInMillis()) {

                    // A manual close after the period began suppresses this resume, so a manual
                    // close holds until the next period.
                    Intent resumeIntent = new Intent(EPApplication.getInstance(),
                            ScreenFilterService.class);
                    resumeIntent.putExtra("com.prinerio.protecteye.INTENT_EXTRA_PAUSE", false);

                    startService(resumeIntent);
                    if (screenFilterService == null) {
                        bindService(resumeIntent, serviceConnection, Context.BIND_IMPORTANT);
                    }
                }

                // 将日历设置为关闭滤镜的时刻.
                if (curHourMin < endTime) {
                    // This undoes the step back, so at 02:00 the off alarm is today at 06:00. At
                    // most one of these two shifts applies, because with start > end a minute
                    // cannot be both before end and at or after start.
                    triggerCalendar.add(Calendar.DAY_OF_MONTH, 1);
                }

                if (curHourMin >= startTime) {
                    // At or after the start, e.g. 20:00 (1200), the off alarm is tomorrow at
                    // 06:00.
                    triggerCalendar.add(Calendar.DAY_OF_MONTH, 1);

                }
                triggerCalendar.set(Calendar.HOUR_OF_DAY, endTime / 60);
                triggerCalendar.set(Calendar.MINUTE, endTime % 60);
            }

        } else if (startTime < endTime) {
            //情况一：当前时刻早于开启时刻或晚于结束时刻
            if (curHourMin < startTime || curHourMin >= endTime) {
                // Same-day schedule, e.g. 480 to 1020 (08:00 to 17:00). Outside that window, a
                // bound filter that is not marked to disable is closed.
                if (screenFilterService != null && !screenFilterService.isToDisable()) {
                    closeScreenFilter();
                }

                if (curHourMin >= endTime) {
                    // After the end, e.g. 18:00, the next start is tomorrow at 08:00; before the
                    // start it is today.
                    triggerCalendar.add(Calendar.DAY_OF_MONTH, 1);
                }

                triggerCalendar.set(Calendar.HOUR_OF_DAY, startTime / 60);
                triggerCalendar.set(Calendar.MINUTE, startTime % 60);
            } else {
                //情况二：当前时刻晚于开始时刻并且早于结束时刻
                long manualCloseTime = preferences.getLong(
                        "preference_manual_close_screen_filter_time", 0);

                triggerCalendar.set(Calendar.HOUR_OF_DAY, startTime / 60);
                triggerCalendar.set(Calendar.MINUTE, startTime % 60);

                //如果 上一次关闭的时刻比开启的时刻早 
                //即认为，这期间没有手动关闭过滤镜
                if (manualCloseTime < triggerCalendar.getTimeInMillis()) {

                    Intent resumeIntent = new Intent(EPApplication.getInstance(),
                            ScreenFilterService.class);
                    resumeIntent.putExtra("com.prinerio.protecteye.INTENT_EXTRA_PAUSE", false);

                    startService(resumeIntent);
                    bindService(resumeIntent, serviceConnection, Context.BIND_IMPORTANT);
                }

                triggerCalendar.set(Calendar.HOUR_OF_DAY, endTime / 60);
                triggerCalendar.set(Calendar.MINUTE, endTime % 60);
            }

        }


        // When start equals end neither branch runs, the filter is left unchanged and the alarm is
        // set for the current minute with seconds zeroed.
        long triggerTime = triggerCalendar.getTimeInMillis();
        // RTC fires at wall-clock time and does not wake a sleeping device.
        alarmManager.cancel(pendingIntent);
        alarmManager.set(AlarmManager.RTC, triggerTime, pendingIntent);

        // Calendar months are zero-based, hence the +1 in the log text.
        String text = String.format("---- triggerCalendar %d月%d日 %d:%d",
                triggerCalendar.get(Calendar.MONTH) + 1,
                triggerCalendar.get(Calendar.DAY_OF_MONTH),
                triggerCalendar.get(Calendar.HOUR_OF_DAY),
                triggerCalendar.get(Calendar.MINUTE));

        Logger.logVerbose(TAG, text);
    }

    public ScreenFilterService getScreenFilterService() {
        return screenFilterService;
    }

    /**
     * 启动并绑定滤镜服务，不暂停滤镜.
     */
    public void startBindScreenFilter() {
        Logger.logVerbose(TAG, "---- startBindScreenFilterService"
                + " mScreenFilterService: " + screenFilterService);
        bindScreenFilter(false);
    }

    //---------------------------------------------------------------
    //----------------------    服务生命周期  --------------------
    //---------------------------------------------------------------

    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public MainService getService() {
            // Return this instance of MainService so clients can call public methods
            return MainService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.logWarn(TAG, "--- onBind");
        return binder;
    }

    @Override
    public void onCreate() {
        Logger.logWarn(TAG, "--- onCreate");
        super.onCreate();
        // Loaded before updateScheduleAlarm runs below, since that method reads these preferences
        // at once.
        preferences = PreferenceManager.getDefaultSharedPreferences(EPApplication.getInstance());

        registerScheduleReceiver();
        updateScheduleAlarm();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.logWarn(TAG, "--- onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Logger.logWarn(TAG, "--- onDestroy ---");

        if (scheduleReceiver != null) {
            // A service has to unregister its receivers before it is destroyed, or Android reports
            // a leaked receiver.
            unregisterReceiver(scheduleReceiver);
        }

        if (serviceConnection != null && screenFilterService != null) {
            // Unbinds only when an instance is held, so unbindService is never called on an
            // unbound connection.
            unbindService(serviceConnection);
            screenFilterService = null;
        }

        super.onDestroy();
    }

}
