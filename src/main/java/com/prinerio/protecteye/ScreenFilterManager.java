/*
 * Singleton that switches ScreenFilterService on and off by a daily schedule kept in default
 * preferences as minutes after midnight. start registers a schedule-update receiver and runs
 * dealScreenFilterToggle once; each later update broadcast, through ScheduleUpdateListener, runs
 * it again. Each run decides from the current minute whether the filter should be off or on, acts
 * on that, and sets one alarm for the next boundary. FilterServiceConnection sets and clears the
 * shared service reference; onDestroy undoes the registration and binding.
 */
package com.prinerio.protecteye;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.prinerio.protecteye.receiver.FilterScheduleReceiver;
import com.prinerio.protecteye.util.Logger;

import java.util.Calendar;

/**
 * description : manager EPApplication 中管理启动，关闭定时滤镜
 * */
public class ScreenFilterManager {

    static final String TAG = ScreenFilterManager.class.getSimpleName();

    /** manager 单例*/
    private static ScreenFilterManager instance = null;
    /**
     * Created in registerScheduleReceiver, so null until start runs; onDestroy only unregisters it
     * when set.
     */
    private FilterScheduleReceiver scheduleReceiver;
    /**
     * Package-visible so FilterServiceConnection can set and clear it; null means no bound filter
     * service.
     */
    ScreenFilterService screenFilterService;

    /** 定时类型，0 表示不定时 */
    private  int scheduleType = 0;

    /** 定时开启时间 默认18点 */
    private  int startTime = 1080;

    /** 定时关闭时间 默认6点 */
    private  int endTime = 360;

    /**
     * One connection object is used for every bind and unbind, so each unbindService call names
     * the same connection that bindService used.
     */
    private ServiceConnection serviceConnection = new FilterServiceConnection(this);
    private Context context;
    private  SharedPreferences preferences;


    /**
     * Private: instances come only from getInstance, which passes the application object as
     * context.
     */
    private ScreenFilterManager(Context context){
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    /**
     * On O and later the foreground variant is used, because the platform limits plain service
     * starts while the app is in the background.
     */
    private void startFilterService(Intent intent){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
             context.startForegroundService(intent);
        }else {
             context.startService(intent);
        }

    }

    /**
     * Lazily created under the class lock; the context comes from EPApplication.getInstance(), so
     * this must not run before EPApplication.onCreate has set it.
     */
    public static ScreenFilterManager getInstance() {
        if (instance == null) {
            synchronized (ScreenFilterManager.class){
                if (instance == null){
                    instance = new ScreenFilterManager(EPApplication.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * Reached only while screenFilterService is non-null, which keeps unbindService paired with an
     * earlier bind; the steps run as disable, unbind, stop, then clear the field.
     */
    private void closeScreenFilter() {
        Logger.logVerbose(TAG, "---- closeScreenFilter");
        if (screenFilterService != null) {
            screenFilterService.disable();
        }
        context.unbindService(serviceConnection);
        Intent intent = new Intent(context, ScreenFilterService.class);
        context.stopService(intent);
        screenFilterService = null;
    }

    /**
     * Listens for the same action the schedule alarm carries, with ScheduleUpdateListener as
     * callback, which runs dealScreenFilterToggle.
     */
    private void registerScheduleReceiver() {
        scheduleReceiver = new FilterScheduleReceiver(
           new ScheduleUpdateListener(this)
        );
        final String ACTION = "com.prinerio.protecteye.ACTION_UPDATE_SCREEN_FILTER";
        IntentFilter filter = new IntentFilter(ACTION);
        context.registerReceiver(scheduleReceiver, filter);
    }


    /** 开启服务之后，触发观察是否定时触发，调整状态 */
    public void dealScreenFilterToggle() {
        Logger.logVerbose(TAG, "---- dealScreenFilterToggle mScreenFilterService: " + screenFilterService);
        // The type is re-read on every run, so a schedule saved in preferences takes effect on the
        // next broadcast; type 0 cancels any pending alarm and leaves the filter as it is.
        scheduleType = preferences.getInt("preference_schedule_type", 0);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Explicit to FilterScheduleReceiver in this package; with request code 20 and
        // FLAG_UPDATE_CURRENT every run gets a matching PendingIntent, so cancel and set act on
        // the same alarm.
        Intent intent = new Intent()
                .setAction("com.prinerio.protecteye.ACTION_UPDATE_SCREEN_FILTER")
                .setPackage(EPApplication.getInstance().getPackageName())
                .setClass(EPApplication.getInstance(), FilterScheduleReceiver.class);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 20, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (scheduleType == 0) {
            am.cancel(pendingIntent);
            return;
        }

        // If start equals end, neither branch below runs and the alarm is set for the current
        // minute with seconds zeroed.
        startTime = preferences.getInt("preference_schedule_start_time", 18 * 60);
        endTime = preferences.getInt("preference_schedule_end_time", 6 * 60);

        Calendar today = Calendar.getInstance();
        // Current time in minutes after midnight, e.g. 20:30 gives 1230, in the same unit as
        // startTime and endTime.
        int todayMinute = today.get(Calendar.HOUR_OF_DAY) * 60 + today.get(Calendar.MINUTE);

        Calendar triggerCalendar = Calendar.getInstance();
        triggerCalendar.set(Calendar.SECOND, 0);
        // Start after end means the on-period crosses midnight, e.g. 1080 to 360 is 18:00 to 06:00
        // the next day.
        if (startTime > endTime) {
            if(todayMinute < startTime && todayMinute >= endTime){//如下午8点，早上6点
                // A bound service not yet marked to disable is closed directly; otherwise a close
                // broadcast flagged is_from_schedule goes out, which CloseReceiver listeners
                // handle and IndexCloseListener skips.
                if (screenFilterService != null && !screenFilterService.isToDisable()) {
                    closeScreenFilter();
                }else {
                    //广播关闭滤镜
                    Intent sIntent = new Intent()
                            .setAction("com.prinerio.protecteye.INTENT_ACTION_CLOSE")
                            .putExtra("is_from_schedule", true)
                            .setPackage(EPApplication.getInstance().getPackageName());
                    context.sendBroadcast(sIntent);
                }
                // Next alarm is today's startTime, which is still ahead because todayMinute <
                // startTime in this branch.
                triggerCalendar.set(Calendar.HOUR_OF_DAY, startTime / 60);
                triggerCalendar.set(Calendar.MINUTE, startTime % 60);

            }else {//不是上次手动关闭servcie的那天就自动开启
                // Time of the last manual close in milliseconds, 0 if none; the filter is reopened
                // only when that close came before the start of the current on-period.
                long manualCloseTriggerTime = preferences.getLong("preference_manual_close_screen_filter_time", 0);

                triggerCalendar.set(Calendar.HOUR_OF_DAY, startTime / 60);
                triggerCalendar.set(Calendar.MINUTE, startTime % 60);
                // Before endTime the current on-period began yesterday, e.g. at 02:00 with
                // 18:00–06:00 the reference point is yesterday 18:00.
                if (todayMinute < endTime) {
                    triggerCalendar.add(Calendar.DAY_OF_MONTH, -1);
                }
                if (manualCloseTriggerTime < triggerCalendar.getTimeInMillis()) {

                    Intent sIntent = new Intent(EPApplication.getInstance(), ScreenFilterService.class);
                    sIntent.putExtra("com.prinerio.protecteye.INTENT_EXTRA_PAUSE", false);
                    startFilterService(sIntent);

                    // Binds only when no service is held, so a repeated run during the on-period
                    // does not bind again.
                    if (screenFilterService == null) {
                        context.bindService(sIntent, serviceConnection, Context.BIND_IMPORTANT);
                    }
                }

                // The alarm goes to the end of this on-period: after the -1 day above, +1 brings
                // it back to today's endTime; at or after startTime it moves to tomorrow's
                // endTime. Both cannot apply, since endTime < startTime.
                if (todayMinute < endTime) {
                    triggerCalendar.add(Calendar.DAY_OF_MONTH, 1);
                }
                if (todayMinute >= startTime) {
                    triggerCalendar.add(Calendar.DAY_OF_MONTH, 1);
                }
                triggerCalendar.set(Calendar.HOUR_OF_DAY, endTime / 60);
                triggerCalendar.set(Calendar.MINUTE, endTime % 60);

            }

        } else if (startTime < endTime) {
            // Start before end: the on-period lies within one day, e.g. 480 to 1200 is 08:00 to
            // 20:00, and outside it the filter is closed.
            if(todayMinute < startTime || todayMinute >= endTime){//如下午2点，下午6点
                if (screenFilterService != null && !screenFilterService.isToDisable()) {
                    closeScreenFilter();
                }else {
                    //广播关闭滤镜
                    Intent sIntent = new Intent()
                            .setAction("com.prinerio.protecteye.INTENT_ACTION_CLOSE")
                            .putExtra("is_from_schedule", true)
                            .setPackage(EPApplication.getInstance().getPackageName());
                    context.sendBroadcast(sIntent);
                }


                // At or after endTime the next start is tomorrow; before startTime it is later
                // today.
                if (todayMinute >= endTime) {
                    triggerCalendar.add(Calendar.DAY_OF_MONTH, 1);
                }
                triggerCalendar.set(Calendar.HOUR_OF_DAY, startTime / 60);
                triggerCalendar.set(Calendar.MINUTE, startTime % 60);

            }else {
                long manualCloseTriggerTime = preferences.getLong("preference_manual_close_screen_filter_time", 0);

                triggerCalendar.set(Calendar.HOUR_OF_DAY, startTime / 60);
                triggerCalendar.set(Calendar.MINUTE, startTime % 60);
                // Here the on-period started today at startTime, so no day shift is needed before
                // comparing with the manual close time.
                if (manualCloseTriggerTime < triggerCalendar.getTimeInMillis()) {
                    Intent sIntent = new Intent(EPApplication.getInstance(), ScreenFilterService.class);
                    sIntent.putExtra("com.prinerio.protecteye.INTENT_EXTRA_PAUSE", false);
                    startFilterService(sIntent);
                    context.bindService(sIntent, serviceConnection, Context.BIND_IMPORTANT);
                }
                // The alarm goes to today's endTime, still ahead because todayMinute < endTime in
                // this branch.
                triggerCalendar.set(Calendar.HOUR_OF_DAY, endTime / 60);
                triggerCalendar.set(Calendar.MINUTE, endTime % 60);

            }

        }

        long triggerTime = triggerCalendar.getTimeInMillis();
        // cancel before set keeps a single pending alarm; RTC does not wake a sleeping device, and
        // set is inexact on newer versions, so delivery can come later than triggerTime.
        am.cancel(pendingIntent);
        am.set(AlarmManager.RTC,triggerTime,pendingIntent);
        String calendarLog = String.format("---- triggerCalendar %d月%d日 %d:%d",
                triggerCalendar.get(Calendar.MONTH) + 1,
                triggerCalendar.get(Calendar.DATE),
                triggerCalendar.get(Calendar.HOUR_OF_DAY),
                triggerCalendar.get(Calendar.MINUTE));
        Logger.logVerbose(TAG, calendarLog);
    }


    /**
     * Unregisters the receiver if start ran and unbinds only while a service reference is held;
     * the singleton instance itself stays in place.
     */
    public void onDestroy() {
        Logger.logWarn(TAG, "--- onDestroy ---");
        if (scheduleReceiver != null) {
            context.unregisterReceiver(scheduleReceiver);
        }
        if (serviceConnection != null && screenFilterService != null) {
            context.unbindService(serviceConnection);
            screenFilterService  = null;
        }

    }

    /**
     * 注册定时广播并按当前定时设置调整滤镜
     * */
    public void start(){
        // Each call registers another receiver and replaces scheduleReceiver, so onDestroy can
        // only unregister the one from the last call.
        registerScheduleReceiver();
        dealScreenFilterToggle();
    }

}
