/*
 * Robolectric tests of IndexActivity as AppHost launches it. They cover the strength seek bar and
 * how it maps to overlay alpha, the colour tags, and the close and done buttons together with the
 * overlay permission. They also cover the brightness toggle with the write-settings permission,
 * the rate, share, source, title and help targets, and AlphaConverter's rounding. Most tests open
 * the screen with AppHost.main, click views or call the seek bar's listener, settle, and then read
 * the filter colour, the preferences, notification 1 and the activities or services Robolectric
 * recorded.
 */
package com.prinerio.protecteye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prinerio.protecteye.util.AlphaConverter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 to 7: the main screen, as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @After
    public void tearDown() {
        AppHost.reset();
    }

    @Test
    public void startShowsSavedStrengthHintAndPermissionDialog() {
        // Alpha 127 shows as 50% because the percent rounds up: 127 of 255 is 49.8%.
        AppHost.prefs().edit().putInt("preference_alpha_value", 127).apply();
        // At 23:00 the sleep prompt row is visible. At 05:00 it is gone, as the next test shows.
        AppHost.clockAt(23);
        IndexActivity activity = AppHost.main();

        assertEquals(50, activity.lightSeekBar.getProgress());
        assertEquals("50%", activity.alphaView.getText().toString());
        TextView hint = activity.findViewById(R.id.txt_help);
        assertEquals(activity.getString(R.string.need_alert_permission), hint.getText().toString());
        assertEquals(Color.RED, hint.getCurrentTextColor());
        // Without overlay permission, the start raises this dialog, and its positive button leads
        // to the overlay permission screen.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.need_alert_permission_or_not), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tlt_sleep_prompt).getVisibility());
        // On a first launch, the shortcut request is the first broadcast sent, and the
        // first-launch flag is cleared.
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shadowOf(AppHost.app()).getBroadcastIntents().get(0).getAction());
        assertFalse(AppHost.prefs().getBoolean("preference_is_first_launch", true));
    }

    @Test
    public void sleepPromptHiddenInDaytimeAndShortcutAskedOnlyOnce() {
        // Once the first launch is done, no shortcut broadcast may appear at all.
        AppHost.prefs().edit().putBoolean("preference_is_first_launch", false).apply();
        AppHost.clockAt(5);
        IndexActivity activity = AppHost.main();
        assertEquals(View.GONE, activity.findViewById(R.id.tlt_sleep_prompt).getVisibility());
        for (Intent intent : shadowOf(AppHost.app()).getBroadcastIntents()) {
            assertFalse("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction()));
        }
    }

    /** Drags the strength seek bar as far towards the given progress as it goes. */
    private static void drag(IndexActivity activity, int progress) {
        SeekBar seekBar = activity.lightSeekBar;
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(seekBar);
        // setProgress clamps to the bar's maximum, so the listener gets the clamped value; a drag
        // to 100 yields 90.
        seekBar.setProgress(progress);
        // The listener is called by hand with fromUser true, as a user drag would do, because
        // setProgress alone reports fromUser false.
        listener.onProgressChanged(seekBar, seekBar.getProgress(), true);
        listener.onStopTrackingTouch(seekBar);
        AppHost.settle();
    }

    @Test
    public void strengthDragReachesTheFilterAndIsSaved() {
        IndexActivity activity = AppHost.main();
        // 40% gives alpha 102 (40 × 255 / 100 = 102), and both the alpha and the percent are
        // saved.
        drag(activity, 40);
        assertEquals("40%", activity.alphaView.getText().toString());
        assertEquals(102, Color.alpha(AppHost.filterColour()));
        assertEquals(102, AppHost.prefs().getInt("preference_alpha_value", 0));
        assertEquals(40, AppHost.prefs().getInt("preference_alpha", 0));

        // 100 is past the bar's top, so the strength stops at 90%, which is alpha 229.
        drag(activity, 100);
        assertEquals("90%", activity.alphaView.getText().toString());
        assertEquals(229, AppHost.prefs().getInt("preference_alpha_value", 0));
    }

    @Test
    public void newFilterKeepsTheSavedStrengthAndAClosedOneIgnoresPicks() {
        IndexActivity activity = AppHost.main();
        ScreenFilterService closed = AppHost.service(ScreenFilterService.class);
        // Tag 2 and a drag to 55% (alpha 140) are saved before the close, so the next filter opens
        // with that colour and strength.
        activity.colorTags.getChildAt(2).findViewById(R.id.layout_main).performClick();
        drag(activity, 55);
        activity.findViewById(R.id.tlt_cross).performClick();
        AppHost.settle();

        activity = AppHost.main();
        assertEquals(Color.argb(140, 0xFF, 0xFF, 0), AppHost.filterColour());
        assertEquals(140, AppHost.prefs().getInt("preference_alpha_value", 0));
        // A pick on the new screen must not reach the closed service, whose alpha stays 0.
        activity.colorTags.getChildAt(1).findViewById(R.id.layout_main).performClick();
        AppHost.settle();
        assertEquals(0, closed.getAlpha());
    }

    @Test
    public void colourTagAppliesColourMarksItAndSaves() {
        IndexActivity activity = AppHost.main();
        View green = activity.colorTags.getChildAt(1);
        // The green tag brings its own strength: alpha 63, which shows as 25% because 24.7 rounds
        // up.
        green.findViewById(R.id.layout_main).performClick();
        AppHost.settle();

        assertEquals(Color.argb(63, 0xA3, 0xD5, 0x74), AppHost.filterColour());
        assertTrue(activity.colorItems.get(1).isSelected());
        assertFalse(activity.colorItems.get(0).isSelected());
        assertEquals(25, activity.lightSeekBar.getProgress());
        assertEquals(1, AppHost.prefs().getInt("preference_color_radio", 0));

        // Tag 0 sets black at alpha 153, which is exactly 60%.
        activity.colorTags.getChildAt(0).findViewById(R.id.layout_main).performClick();
        AppHost.settle();
        assertEquals(Color.argb(153, 0, 0, 0), AppHost.filterColour());
        assertEquals(60, activity.lightSeekBar.getProgress());
    }

    @Test
    public void closeTurnsTheFilterOffStopsItAndCloses() {
        IndexActivity activity = AppHost.main();
        activity.findViewById(R.id.tlt_cross).performClick();
        AppHost.settle();

        assertTrue(activity.isFinishing());
        assertNull(AppHost.service(ScreenFilterService.class));
        assertTrue(AppHost.overlays().isEmpty());
        assertNull(notification());
        // The close stamps the manual close time, which ScheduleTest shows keeps a scheduled start
        // from opening the filter.
        assertTrue(AppHost.prefs().getLong("preference_manual_close_screen_filter_time", 0) > 0);
        // The stop goes through stopService, so Robolectric records it as a stopped service.
        assertEquals(ScreenFilterService.class.getName(), shadowOf(AppHost.app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void closedFilterOpensAgainFromTheLauncher() {
        AppHost.prefs().edit().putInt("preference_alpha_value", 127).apply();
        IndexActivity activity = AppHost.main();
        ScreenFilterService closed = AppHost.service(ScreenFilterService.class);
        activity.findViewById(R.id.tlt_cross).performClick();
        AppHost.settle();

        // A launch after a close builds a new service, which brings back the saved alpha 127 and
        // posts notification 1 again.
        AppHost.main();
        assertNotSame(closed, AppHost.service(ScreenFilterService.class));
        assertEquals(127, Color.alpha(AppHost.filterColour()));
        assertNotNull(notification());
    }

    private static android.app.Notification notification() {
        return shadowOf(AppHost.app().getSystemService(android.app.NotificationManager.class)).getNotification(1);
    }

    @Test
    public void doneAsksForOverlayPermissionThenCloses() {
        IndexActivity activity = AppHost.main();
        // Without overlay permission, done only shows a toast and asks for the permission with
        // request code 201.
        activity.findViewById(R.id.img_done).performClick();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.need_alert_permission), ShadowToast.getTextOfLatestToast());
        assertEquals(201, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        // Once overlays are allowed, done finishes the screen.
        ShadowSettings.setCanDrawOverlays(true);
        activity.findViewById(R.id.img_done).performClick();
        assertTrue(activity.isFinishing());

        // A new main screen gets the grant before its binding connects.
        IndexActivity fresh = Robolectric.buildActivity(IndexActivity.class).create().start().get();
        // This screen was built directly and not through AppHost.main, so the result for request
        // 201 is the only thing that can give it its service.
        fresh.onActivityResult(201, Activity.RESULT_OK, null);
        AppHost.settle();
        assertNotNull(fresh.screenFilterService);
    }

    @Test
    public void lightButtonTogglesBrightnessOrAsksForPermission() {
        // Brightness 120 is the value the toggle must restore after setting it to 0.
        Settings.System.putInt(AppHost.app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 120);
        // Write settings is denied first, so the click shows the grant dialog and leaves the
        // brightness unchanged.
        writeSettings(AppOpsManager.MODE_ERRORED);
        IndexActivity activity = AppHost.main();
        activity.lightView.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.please_grant_write_settings_permission), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        writeSettings(AppOpsManager.MODE_ALLOWED);
        // With the grant, one click sets brightness 0 and shows the open icon. A second click
        // restores 120 and the closed icon.
        activity.lightView.performClick();
        assertEquals(0, Settings.System.getInt(AppHost.app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(R.mipmap.ic_light_open, shadowOf(activity.lightView.getDrawable()).getCreatedFromResId());
        activity.lightView.performClick();
        assertEquals(120, Settings.System.getInt(AppHost.app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(R.mipmap.ic_light_close, shadowOf(activity.lightView.getDrawable()).getCreatedFromResId());
    }

    private static void writeSettings(int mode) {
        // Sets the write-settings app op for this app's uid and package.
        shadowOf(AppHost.app().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), AppHost.app().getPackageName(), mode);
    }

    @Test
    public void rateSharePowerTitleAndHelpReachTheirTargets() throws Exception {
        IndexActivity activity = AppHost.main();
        activity.findViewById(R.id.img_rate).performClick();
        // Rate opens the store page through the market URI that carries this package's id.
        assertEquals("market://details?id=com.prinerio.protecteye", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.findViewById(R.id.img_share).performClick();
        Intent chooser = null;
        // The share chooser does not start at once, so this polls up to 50 times, 20 ms apart, and
        // settles each time.
        for (int i = 0; i < 50 && chooser == null; i++) {
            Thread.sleep(20);
            AppHost.settle();
            chooser = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(chooser);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("market://details?id=com.prinerio.protecteye"));

        activity.findViewById(R.id.txt_power).performClick();
        // With nothing able to open the source URL, the button only shows a toast. After
        // AppHost.resolvable, the same click starts the view.
        assertEquals(activity.getString(R.string.no_app_can_open_web_url), ShadowToast.getTextOfLatestToast());
        AppHost.resolvable(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://source.example/")));
        activity.findViewById(R.id.txt_power).performClick();
        assertEquals("https://source.example/", shadowOf(activity).getNextStartedActivity().getDataString());

        int toasts = ShadowToast.shownToastCount();
        // The first title click shows nothing, and the second shows the version toast.
        activity.findViewById(R.id.txtView_title).performClick();
        assertEquals(toasts, ShadowToast.shownToastCount());
        activity.findViewById(R.id.txtView_title).performClick();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("Version 1.0", ShadowToast.getTextOfLatestToast());

        View help = activity.findViewById(R.id.txt_help);
        // The first two help clicks each ask for overlay permission with code 201. The third opens
        // a dialog whose button leads to the app details settings.
        help.performClick();
        help.performClick();
        assertEquals(201, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertEquals(201, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        help.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.help_set_permission_content), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void alphaConversionRoundsPercentUpAndAlphaDown() {
        // Percent rounds up: 128 is 50.2% and gives 51, and 1 gives 1. Alpha rounds down: 50% is
        // 127.5 and gives 127, and 100% gives 255.
        assertEquals(51, AlphaConverter.alphaToPercent(128));
        assertEquals(1, AlphaConverter.alphaToPercent(1));
        assertEquals(127, AlphaConverter.percentToAlpha(50));
        assertEquals(255, AlphaConverter.percentToAlpha(100));
    }
}
