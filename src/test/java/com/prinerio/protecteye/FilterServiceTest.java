/*
 * Robolectric tests that drive ScreenFilterService through the app's own broadcasts. They check
 * the overlay colour and alpha, the saved alpha, the main screen's seek bar, the foreground
 * notification and the AlarmManager booking of the sleep prompt. Each test launches the app
 * through AppHost, sends a broadcast scoped to the app's package and calls AppHost.settle before
 * it reads any state. AppHost.reset runs after every test.
 */
package com.prinerio.protecteye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/** Jobs 8 to 10: the overlay, the notification's buttons and the sleep prompt. */
@RunWith(RobolectricTestRunner.class)
public class FilterServiceTest {

    @After
    public void tearDown() {
        AppHost.reset();
    }

    /**
     * Notification id 1 is the id the service uses for its foreground notification, as the first
     * test checks. This returns null once that notification has been cancelled.
     */
    private static Notification notification() {
        return shadowOf(AppHost.app().getSystemService(NotificationManager.class)).getNotification(1);
    }

    /**
     * Only Integer and Boolean values become extras. A null value sends the action with no extra,
     * so the extra name is then ignored. setPackage limits delivery to the app's own receivers.
     */
    private static void broadcast(String action, String extra, Object value) {
        Intent intent = new Intent(action).setPackage(AppHost.app().getPackageName());
        if (value instanceof Integer) {
            intent.putExtra(extra, (Integer) value);
        } else if (value instanceof Boolean) {
            intent.putExtra(extra, (Boolean) value);
        }
        AppHost.app().sendBroadcast(intent);
        AppHost.settle();
    }

    /**
     * Sends a signed percentage step: a positive percent raises the alpha and a negative one
     * lowers it.
     */
    private static void alphaSpan(int percent) {
        broadcast("com.prinerio.protecteye.INTENT_ACTION_ALPHA_CONTROL", "com.prinerio.protecteye.INTENT_EXTRA_ALPHA_SPAN", percent);
    }

    @Test
    public void overlayShowsSavedColourAndAlphaWithForegroundNotification() {
        // Colour radio 3 and alpha 100 are saved before launch, so the overlay must come up with
        // these values and not with defaults.
        AppHost.prefs().edit().putInt("preference_color_radio", 3).putInt("preference_alpha_value", 100).apply();
        AppHost.clockAt(12);
        AppHost.main();

        assertEquals(Color.argb(100, 0xCF, 0x95, 0x7F), AppHost.filterColour());
        ScreenFilterService service = AppHost.service(ScreenFilterService.class);
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        assertEquals(AppHost.app().getString(R.string.eye_protector_is_protecting),
                notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(ScreenFilterService.isRunning());
    }

    @Test
    public void plusAndMinusChangeAlphaWithinBoundsSaveItAndMoveTheSeekBar() {
        AppHost.prefs().edit().putInt("preference_alpha_value", 220).apply();
        IndexActivity activity = AppHost.main();

        // From 220, a +5% step would pass the top, so alpha stops at 229, which the seek bar shows
        // as 90. A second +5% step leaves the alpha at 229.
        alphaSpan(5);
        assertEquals(229, Color.alpha(AppHost.filterColour()));
        assertEquals(229, AppHost.prefs().getInt("preference_alpha_value", 0));
        assertEquals(90, activity.lightSeekBar.getProgress());
        alphaSpan(5);
        assertEquals(229, AppHost.service(ScreenFilterService.class).getAlpha());

        // Set directly to 10, the alpha would go below zero on a -5% step, so it clamps to 0, and
        // the saved value and the seek bar both follow.
        AppHost.service(ScreenFilterService.class).setAlpha(10);
        alphaSpan(-5);
        assertEquals(0, Color.alpha(AppHost.filterColour()));
        assertEquals(0, AppHost.prefs().getInt("preference_alpha_value", -1));
        assertEquals(0, activity.lightSeekBar.getProgress());
    }

    @Test
    public void pauseRemovesTheOverlayAndResumeBringsItBack() {
        AppHost.main();
        // Pause true removes the overlay window. Pause false adds exactly one back, with alpha 76
        // when nothing was saved.
        broadcast("com.prinerio.protecteye.INTENT_ACTION_ALPHA_CONTROL", "com.prinerio.protecteye.INTENT_EXTRA_PAUSE", true);
        assertTrue(AppHost.overlays().isEmpty());
        broadcast("com.prinerio.protecteye.INTENT_ACTION_ALPHA_CONTROL", "com.prinerio.protecteye.INTENT_EXTRA_PAUSE", false);
        assertEquals(1, AppHost.overlays().size());
        assertEquals(76, Color.alpha(AppHost.filterColour()));
    }

    @Test
    public void closeBroadcastDisablesStopsAndClosesTheMainScreen() {
        IndexActivity activity = AppHost.main();
        ScreenFilterService service = AppHost.service(ScreenFilterService.class);
        // Coming from the schedule, the close marks the service to disable and stops it, but the
        // main screen stays open.
        broadcast("com.prinerio.protecteye.INTENT_ACTION_CLOSE", "is_from_schedule", true);
        assertFalse(activity.isFinishing());
        assertTrue(service.isToDisable());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(AppHost.service(ScreenFilterService.class));

        activity = AppHost.main();
        // Without that extra, the close also finishes the main screen, cancels notification 1 and
        // leaves no overlay.
        broadcast("com.prinerio.protecteye.INTENT_ACTION_CLOSE", "none", null);
        assertTrue(activity.isFinishing());
        assertNull(notification());
        assertFalse(ScreenFilterService.isRunning());
        assertTrue(AppHost.overlays().isEmpty());
    }

    @Test
    public void sleepPromptSwitchesTheTitleAndSetsTheNextAlarm() {
        AppHost.main();
        // At 23:00 the prompt swaps the notification title and books the next alarm for 05:00.
        AppHost.clockAt(23);
        broadcast("com.prinerio.protecteye.INTENT_ACTION_SLEEP_PROMPT", "none", null);
        assertEquals(AppHost.app().getString(R.string.prompt_to_sleep),
                notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(5, hourOf(nextAlarm()));
    }

    @Test
    public void sleepPromptAlarmFallsOnTheNextBoundary() {
        AppHost.main();
        ScreenFilterService service = AppHost.service(ScreenFilterService.class);
        // Hours 5, 12 and 22 all give 23:00 as the next boundary. Hours 23, 0 and 4 all give
        // 05:00.
        for (int hour : new int[] {5, 12, 22}) {
            AppHost.clockAt(hour);
            service.scheduleSleepPrompt();
            assertEquals(23, hourOf(nextAlarm()));
        }
        for (int hour : new int[] {23, 0, 4}) {
            AppHost.clockAt(hour);
            service.scheduleSleepPrompt();
            assertEquals(5, hourOf(nextAlarm()));
            // The six-hour bound shows the alarm is the coming 05:00 and not the one a day later.
            assertTrue(nextAlarm() - System.currentTimeMillis() <= 6 * 3600 * 1000);
        }
    }

    /**
     * Fails the test when no alarm is booked. It only peeks, so the alarm stays queued for later
     * calls.
     */
    private static long nextAlarm() {
        ShadowAlarmManager alarms = shadowOf(AppHost.app().getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        return alarm.getTriggerAtMs();
    }

    private static int hourOf(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        // The alarm must fall exactly on the hour, so a minute offset fails here instead of
        // passing on the hour alone.
        assertEquals(0, calendar.get(Calendar.MINUTE));
        return calendar.get(Calendar.HOUR_OF_DAY);
    }
}
