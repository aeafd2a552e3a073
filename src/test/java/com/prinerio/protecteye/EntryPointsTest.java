/*
 * Drives the app's other entry points through AppHost: shortcut intents to ShortcutActivity, the
 * quick-settings tile, the accessibility service's connect and unbind, the cover-full-screen
 * guide, and StealthActivity. Each test checks an effect the user would see: whether
 * ScreenFilterService runs, the overlay colour, saved preferences, the tile state, or the next
 * activity started.
 */
package com.prinerio.protecteye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.service.quicksettings.Tile;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinerio.protecteye.accessibility.CoverFullScreenActivity;
import com.prinerio.protecteye.accessibility.FloatAccessService;
import com.prinerio.protecteye.action.BroadcastCloseAction;
import com.prinerio.protecteye.color.PageState;
import com.prinerio.protecteye.filter.ColorManager;
import com.prinerio.protecteye.service.SwitchTileService;
import com.prinerio.protecteye.shortcut.ShortcutActivity;
import com.prinerio.protecteye.stealth.StealthActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Jobs 21 to 24: launcher shortcuts, the tile, the accessibility service and the other screens. */
@RunWith(RobolectricTestRunner.class)
public class EntryPointsTest {

    @After
    public void tearDown() {
        // Without this reset, the service flags, the colour list and the service records would
        // carry over into the next test.
        AppHost.reset();
    }

    private static Activity shortcut(String action) {
        // The action suffix picks the shortcut (ON_OFF, PALETTE or screenshot), and launch settles
        // the looper, so any service that was started is running before the caller checks it.
        return AppHost.launch(new Intent("com.prinerio.protecteye.shortcut." + action)
                .setClass(AppHost.app(), ShortcutActivity.class)).get();
    }

    @Test
    public void shortcutsToggleTheFilterAndStepItsColour() {
        // The shortcut screen finishes at once; with no saved colour, the filter shows black at
        // alpha 76.
        assertTrue(shortcut("ON_OFF").isFinishing());
        assertTrue(ScreenFilterService.isRunning());
        assertEquals(Color.argb(76, 0, 0, 0), AppHost.filterColour());

        // One PALETTE step moves the saved index from 0 to 1 and shows colour A3D574 at alpha 63.
        shortcut("PALETTE");
        assertEquals(Color.argb(63, 0xA3, 0xD5, 0x74), AppHost.filterColour());
        assertEquals(1, AppHost.prefs().getInt("preference_color_radio", 0));

        // A screenshot is taken while the filter runs; the next ON_OFF still turns the filter off
        // and removes its service record.
        shortcut("screenshot");
        shortcut("ON_OFF");
        assertFalse(ScreenFilterService.isRunning());
        assertNull(AppHost.service(ScreenFilterService.class));

        // With the filter off, the screenshot shortcut leaves it running afterwards.
        shortcut("screenshot");
        assertTrue(ScreenFilterService.isRunning());
    }

    @Test
    public void onOffShortcutTurnsOffAndOnAgainAfterTheMainScreen() {
        ShadowSettings.setCanDrawOverlays(true);
        // Here the filter is first turned on from the main screen, so the shortcut must find that
        // running service and toggle it off and back on.
        AppHost.main().findViewById(R.id.img_done).performClick();
        shortcut("ON_OFF");
        assertFalse(ScreenFilterService.isRunning());
        // Off also means no overlay is left on the window manager, not just a cleared running
        // flag.
        assertTrue(AppHost.overlays().isEmpty());
        shortcut("ON_OFF");
        assertTrue(ScreenFilterService.isRunning());
        assertEquals(Color.argb(76, 0, 0, 0), AppHost.filterColour());
    }

    @Test
    public void paletteAfterARestartStepsOnFromTheSavedColour() {
        // With index 4 saved before any start, one PALETTE step must leave index 4 selected and
        // show reddish_brown at alpha 63.
        AppHost.prefs().edit().putInt("preference_color_radio", 4).apply();
        shortcut("ON_OFF");
        shortcut("PALETTE");
        int brown = AppHost.app().getColor(R.color.reddish_brown);
        assertEquals(Color.argb(63, Color.red(brown), Color.green(brown), Color.blue(brown)), AppHost.filterColour());
        List<PageState> colours = ColorManager.getInstance().getColorItems();
        assertFalse(colours.get(3).isSelected());
        assertTrue(colours.get(4).isSelected());
    }

    @Test
    public void tileClickTogglesTheFilterAndTheTile() {
        // The tile service is built directly, so settle runs after each click to carry out the
        // filter service's posted start or stop.
        SwitchTileService tile = Robolectric.buildService(SwitchTileService.class).create().get();
        tile.onStartListening();
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
        tile.onClick();
        AppHost.settle();
        assertTrue(ScreenFilterService.isRunning());
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
        tile.onClick();
        AppHost.settle();
        assertFalse(ScreenFilterService.isRunning());
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());

        tile.onClick();
        AppHost.settle();
        // The filter turned on by the third click is closed by the broadcast action, not by the
        // tile, and the tile must still end up inactive.
        new BroadcastCloseAction().execute();
        AppHost.settle();
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
        tile.onStopListening();
    }

    @Test
    public void accessibilityServiceExposesItselfWhileConnected() {
        FloatAccessService service = Robolectric.buildService(FloatAccessService.class).create().get();
        assertNull(FloatAccessService.getInstance());
        // onServiceConnected is protected, so it is called by reflection; getInstance returns the
        // service only between connect and unbind.
        ReflectionHelpers.callInstanceMethod(service, "onServiceConnected");
        assertSame(service, FloatAccessService.getInstance());
        service.onUnbind(new Intent());
        assertNull(FloatAccessService.getInstance());
    }

    @Test
    public void coverFullScreenGuideShowsThreePages() {
        Activity activity = AppHost.launch(new Intent(AppHost.app(), CoverFullScreenActivity.class)).get();
        ViewPager pager = activity.findViewById(R.id.vp_guide);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(activity.getString(R.string.cover_full_screen),
                ((TextView) activity.findViewById(R.id.txt_top_guide_title)).getText().toString());
        assertEquals(activity.getResources().getStringArray(R.array.cover_full_screen_guides)[0],
                ((TextView) pager.getChildAt(0).findViewById(R.id.txt_description)).getText().toString());
        assertEquals(R.drawable.full_screen_guide_1, guideImage(pager));

        // The zh qualifier switches the guide to its Chinese images, so a new launch must show
        // full_screen_guide_zh_1.
        RuntimeEnvironment.setQualifiers("zh");
        activity = AppHost.launch(new Intent(AppHost.app(), CoverFullScreenActivity.class)).get();
        assertEquals(R.drawable.full_screen_guide_zh_1, guideImage(activity.findViewById(R.id.vp_guide)));
    }

    private static int guideImage(ViewPager pager) {
        return shadowOf(((ImageView) pager.getChildAt(0).findViewById(R.id.img)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void stealthStartsTheGivenIntentAndSharesWhatComesBack() {
        // StealthActivity gets the intent to run in the realIntent extra and starts it for a
        // result with request code 1.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        Activity activity = AppHost.launch(new Intent(AppHost.app(), StealthActivity.class).putExtra("realIntent", pick)).get();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        Uri picked = Uri.parse("content://media/picked/1");
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // When no app can handle a chooser, the picked content is not shared: a toast says so and
        // the activity finishes.
        assertEquals(AppHost.app().getString(R.string.no_app_can_be_shared_to), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // Once a chooser handler is registered, the second run shares: the chooser's EXTRA_INTENT
        // carries the picked uri as EXTRA_STREAM.
        AppHost.resolvable(new Intent(Intent.ACTION_CHOOSER));
        activity = AppHost.launch(new Intent(AppHost.app(), StealthActivity.class).putExtra("realIntent", pick)).get();
        started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(picked));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(picked, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));

        // Cleared so that the null check below sees only what this launch starts.
        shadowOf(AppHost.app()).clearNextStartedActivities();
        // An intent that names one of the app's own activities is not started; the screen just
        // finishes.
        Intent own = new Intent().setClassName(AppHost.app(), "com.prinerio.protecteye.set.SettingActivity");
        activity = AppHost.launch(new Intent(AppHost.app(), StealthActivity.class).putExtra("realIntent", own)).get();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Without a realIntent extra, the activity also finishes at once.
        activity = AppHost.launch(new Intent(AppHost.app(), StealthActivity.class)).get();
        assertTrue(activity.isFinishing());
    }
}
