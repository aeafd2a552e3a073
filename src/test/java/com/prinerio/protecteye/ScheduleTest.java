/*
 * Robolectric tests of the settings screen and the timed filter. They cover the shake sensitivity
 * bar, the schedule switch and time pickers, and FilterScheduleReceiver opening and closing the
 * filter inside and outside its window. They also cover the next trigger across midnight and the
 * boot broadcast below API 26. Schedules are written straight into preferences as minutes after
 * midnight, and an alarm is fired by sending its broadcast to the receiver. The schedule's alarm
 * is then read back from AlarmManager as a day offset and a minute of the day.
 */
package com.prinerio.protecteye;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prinerio.protecteye.receiver.FilterScheduleReceiver;
import com.prinerio.protecteye.service.MainService;
import com.prinerio.protecteye.set.SettingActivity;
import com.renneza.view.SetItemToggleView;
import com.renneza.view.SetItemTxtView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

/** Jobs 14 to 17: shake sensitivity, the schedule settings, the schedule runs and boot. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    @After
    public void tearDown() {
        AppHost.reset();
    }

    private static SettingActivity settings() {
        // Settings opens from a row on the main screen, and AppHost.next returns the activity that
        // click started.
        AppHost.main().findViewById(R.id.setItem_setting).performClick();
        return (SettingActivity) AppHost.next();
    }

    /** The schedule's alarm, not the sleep prompt's. */
    private static ShadowAlarmManager.ScheduledAlarm alarm() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(AppHost.app().getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // The schedule's alarm is told apart from the sleep prompt's by the explicit component
            // on its PendingIntent's intent.
            if (shadowOf(alarm.operation).getSavedIntent().getComponent() != null) {
                return alarm;
            }
        }
        throw new AssertionError("no schedule alarm");
    }

    /** The alarm's day from today (0 or 1) and its time in minutes. */
    private static int[] when(ShadowAlarmManager.ScheduledAlarm alarm) {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        Calendar today = Calendar.getInstance();
        // The DAY_OF_YEAR difference turns negative across a new year, which is why callers
        // expecting tomorrow wrap it with floorMod.
        return new int[] {at.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR),
                at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE)};
    }

    private static void schedule(int start, int end) {
        // Type 1 turns the schedule on, and start and end are minutes after midnight.
        AppHost.prefs().edit().putInt("preference_schedule_type", 1)
                .putInt("preference_schedule_start_time", start).putInt("preference_schedule_end_time", end).apply();
    }

    /** The alarm goes off: its broadcast reaches FilterScheduleReceiver. */
    private static void alarmFires() {
        // Sent explicitly to the receiver's class, as the schedule alarm's own intent is.
        AppHost.app().sendBroadcast(new Intent("com.prinerio.protecteye.ACTION_UPDATE_SCREEN_FILTER")
                .setClass(AppHost.app(), FilterScheduleReceiver.class));
        AppHost.settle();
    }

    @Test
    public void sensitivityDragShowsReachesTheFilterAndIsSaved() throws Exception {
        SettingActivity activity = settings();
        SeekBar seekBar = activity.findViewById(R.id.seekBar_shake_sensitivity);
        // With nothing saved, the bar starts at progress 14. Progress 21 shows 20.5, and that
        // value reaches both the running service's field and the preferences.
        assertEquals(14, seekBar.getProgress());
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        seekBar.setProgress(21);
        listener.onProgressChanged(seekBar, 21, true);
        listener.onStopTrackingTouch(seekBar);

        assertEquals("20.5", ((TextView) activity.findViewById(R.id.txt_shake_sensitivity_value)).getText().toString());
        assertEquals(20.5f, (float) AppHost.field(AppHost.service(ScreenFilterService.class), "shakeSensitivity"), 0f);
        assertEquals(20.5f, AppHost.prefs().getFloat("preference_shake_sensitivity", 0), 0f);
    }

    @Test
    public void scheduleSwitchTimesAndPrompt() {
        AppHost.clockAt(12);
        SettingActivity activity = settings();
        // Switching on at 12:00 saves type 1 and books the receiver's alarm for 18:00, the next
        // start.
        activity.findViewById(R.id.setItem_schedule).performClick();
        assertEquals(1, AppHost.prefs().getInt("preference_schedule_type", 0));
        assertEquals(FilterScheduleReceiver.class.getName(),
                shadowOf(alarm().operation).getSavedIntent().getComponent().getClassName());
        assertEquals(18 * 60, when(alarm())[1]);

        activity.findViewById(R.id.setItem_schedule_start).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 06:00 is refused with the one-minute toast. 13:15 is then saved and becomes the alarm
        // time, because noon comes before it.
        picker.updateTime(6, 0);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertEquals(activity.getString(R.string.schedule_interval_at_least_1_min), ShadowToast.getTextOfLatestToast());
        picker.updateTime(13, 15);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertEquals(13 * 60 + 15, AppHost.prefs().getInt("preference_schedule_start_time", 0));
        assertEquals(13 * 60 + 15, when(alarm())[1]);

        // A second click on the row switches the schedule off again.
        activity.findViewById(R.id.setItem_schedule).performClick();
        assertEquals(0, AppHost.prefs().getInt("preference_schedule_type", 1));

        activity.findViewById(R.id.txt_scheduled_prompt).performClick();
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.scheduled_prompt_content), shadowOf(prompt).getMessage().toString());

        // The rows keep what a layout sets.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.toggle, "false")
                .addAttribute(R.attr.description, "07:45").build();
        // Built from attributes, each row keeps the toggle state or description it was given.
        assertFalse(new SetItemToggleView(activity, attrs).isChecked());
        assertEquals("07:45", new SetItemTxtView(activity, attrs).getDescription());
    }

    @Test
    public void scheduleOpensInsideTheWindowClosesOutsideAndRespectsAManualClose() {
        AppHost.clockAt(12);
        schedule(11 * 60, 14 * 60);
        // At 12:00 inside an 11:00–14:00 window, the alarm starts the filter and books the
        // window's end.
        alarmFires();
        assertTrue(ScreenFilterService.isRunning());
        assertEquals(14 * 60, when(alarm())[1]);

        IndexActivity activity = AppHost.main();
        schedule(13 * 60, 14 * 60);
        // Outside a 13:00–14:00 window, the filter service is gone but the main screen stays open,
        // and the next alarm is the window's start.
        alarmFires();
        assertNull(AppHost.service(ScreenFilterService.class));
        assertFalse(activity.isFinishing());
        assertEquals(13 * 60, when(alarm())[1]);

        // A manual close stamped now keeps the alarm from starting the filter even inside the
        // window.
        AppHost.prefs().edit().putLong("preference_manual_close_screen_filter_time", System.currentTimeMillis()).apply();
        schedule(11 * 60, 14 * 60);
        // The started-service list is cleared first, so anything peeked afterwards could only come
        // from this alarm.
        shadowOf(AppHost.app()).clearStartedServices();
        alarmFires();
        assertNull(shadowOf(AppHost.app()).peekNextStartedService());
    }

    @Test
    public void windowWrapsPastMidnightAndNextTriggerDay() {
        schedule(22 * 60, 6 * 60);
        // In a 22:00–06:00 window: at 02:00 the next trigger is today 06:00, at 23:00 it is
        // tomorrow 06:00, and at 12:00 it is today 22:00.
        AppHost.clockAt(2);
        ScreenFilterManager.getInstance().dealScreenFilterToggle();
        assertEquals(6 * 60, when(alarm())[1]);
        assertEquals(0, when(alarm())[0]);
        AppHost.clockAt(23);
        ScreenFilterManager.getInstance().dealScreenFilterToggle();
        assertEquals(1, Math.floorMod(when(alarm())[0], 365));
        assertEquals(6 * 60, when(alarm())[1]);
        AppHost.clockAt(12);
        ScreenFilterManager.getInstance().dealScreenFilterToggle();
        assertEquals(22 * 60, when(alarm())[1]);
        assertEquals(0, when(alarm())[0]);

        schedule(9 * 60, 11 * 60);
        // At 15:00, past a 09:00–11:00 window, the next start is 09:00 tomorrow.
        AppHost.clockAt(15);
        ScreenFilterManager.getInstance().dealScreenFilterToggle();
        assertEquals(9 * 60, when(alarm())[1]);
        assertEquals(1, Math.floorMod(when(alarm())[0], 365));

        // Inside the window after midnight on the first of a month, the end is this morning.
        schedule(22 * 60, 6 * 60);
        AppHost.firstOfMonthAt(2);
        ScreenFilterManager.getInstance().dealScreenFilterToggle();
        assertArrayEquals(new int[] {0, 6 * 60}, when(alarm()));
        // After the alarm is cancelled, launching the app runs MainService, and the same 06:00
        // alarm is booked again.
        AppHost.app().getSystemService(AlarmManager.class).cancel(alarm().operation);
        AppHost.main();
        assertNotNull(AppHost.service(MainService.class));
        assertArrayEquals(new int[] {0, 6 * 60}, when(alarm()));
    }

    @Test
    public void bootBelowApi26StartsMainService() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is set to 25 for the boot broadcast and restored in finally, so later tests see
        // the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            AppHost.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            AppHost.settle();
            assertNotNull(AppHost.service(MainService.class));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
