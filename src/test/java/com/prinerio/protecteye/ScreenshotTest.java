/*
 * Robolectric tests of the screenshot feature: turning the switch on through the
 * storage-permission dialog and the screen-capture request, shaking the device to capture, and the
 * notification's share and delete actions. The CaptureStandIn shadows named in @Config take over
 * the Manager, Projection, Display and Reader classes. The static frames flag and LIVE list of
 * CaptureStandIn let a test choose whether frames arrive and count the live displays, and tearDown
 * restores both. Capture finishes over time, so the helpers poll with waitWhile and settle the app
 * between short sleeps.
 */
package com.prinerio.protecteye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/** Jobs 11 to 13: the screenshot switch, the shake capture and the screenshot notification. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CaptureStandIn.Manager.class, CaptureStandIn.Projection.class, CaptureStandIn.Display.class,
        CaptureStandIn.Reader.class})
public class ScreenshotTest {

    private SensorManager sensors;

    @Before
    public void setUp() {
        sensors = AppHost.app().getSystemService(SensorManager.class);
        // Registers an accelerometer so that getDefaultSensor in sendShake finds one and the
        // service has a sensor for its shake listener.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    @After
    public void tearDown() {
        // These CaptureStandIn fields are static and outlive each test, so they are put back here
        // for the next test.
        CaptureStandIn.frames = true;
        CaptureStandIn.LIVE.clear();
        AppHost.reset();
    }

    /** Turns the switch on as a user does: storage permission, then the capture prompt. */
    private static IndexActivity switchOn() {
        IndexActivity activity = AppHost.main();
        activity.screenShotItem.performClick();
        // The first click is expected to open the storage rationale dialog before any permission
        // is requested.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.please_grant_storage_screenshot_permission), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // 202 is the storage request code. Robolectric only records the request, so the test
        // grants the permissions on the shadow app and then delivers the result to the activity by
        // hand.
        assertEquals(202, request.requestCode);
        shadowOf(AppHost.app()).grantPermissions(request.requestedPermissions);
        // Two grant results, to match the two permissions the request is expected to carry.
        activity.onRequestPermissionsResult(202, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        AppHost.settle();
        // No overlay exists yet: the layer is only added after the capture grant further down.
        assertTrue(AppHost.overlays().isEmpty());
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        // 108 is the capture request code. The result is fed back as RESULT_OK with an Intent
        // whose action is made up, and the service is later expected to hold it.
        assertEquals(108, capture.requestCode);
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent("granted"));
        AppHost.settle();
        return activity;
    }

    private static boolean capturing() {
        // Reads ScreenFilterService's private static sIsCapturingScreen flag by reflection.
        return ReflectionHelpers.getStaticField(ScreenFilterService.class, "sIsCapturingScreen");
    }

    /** Settles the app while the condition holds, for six seconds at most. */
    private static void waitWhile(BooleanSupplier condition) throws InterruptedException {
        // The loop stops quietly when the rounds run out, so the caller's own asserts are what
        // report a timeout.
        for (int i = 0; i < 300 && condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            AppHost.settle();
        }
    }

    private void sendShake() {
        Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // A single event with 25 on the x axis and 0 on the other axes is expected to count as a
        // shake.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {25f, 0f, 0f}).build());
    }

    private void shake() throws InterruptedException {
        // Waiting first for the capture flag to clear keeps a new shake from landing while the
        // previous capture is still running. Notification 11 then marks that this shake's capture
        // is done.
        waitWhile(ScreenshotTest::capturing);
        sendShake();
        waitWhile(() -> shadowOf(AppHost.app().getSystemService(NotificationManager.class)).getNotification(11) == null);
    }

    @Test
    public void switchAsksForStorageThenCaptureAndTurnsShakeOn() {
        IndexActivity activity = switchOn();
        ScreenFilterService service = AppHost.service(ScreenFilterService.class);
        assertTrue(service.hasProjectionIntent());
        assertTrue(activity.screenShotItem.isChecked());
        // Turning the switch on must register service.shakeListener with the SensorManager.
        assertTrue(shadowOf(sensors).hasListener(service.shakeListener));
        // Exactly one window overlay is present once the switch is on.
        assertEquals(1, AppHost.overlays().size());
        assertEquals(activity.getString(R.string.turn_on_screenshot_prompt), ShadowToast.getTextOfLatestToast());

        // Keeping the listener in a local lets the check below look for the same object after
        // switching off, whatever the field holds by then.
        ScreenFilterService.ShakeSensorListener listener = service.shakeListener;
        activity.screenShotItem.performClick();
        assertFalse(activity.screenShotItem.isChecked());
        assertFalse(shadowOf(sensors).hasListener(listener));
        assertFalse(service.isScreenshotEnabled());
    }

    @Test
    public void captureGrantThatComesBeforeTheBindingIsKept() {
        AppHost.main();
        // This second IndexActivity is built directly, so it receives the capture result before it
        // is bound to the service. The later click must still find that grant.
        IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).create().start().get();
        activity.onActivityResult(108, Activity.RESULT_OK, new Intent("granted"));
        AppHost.settle();
        // Storage is granted up front so the click is expected to turn the switch on without the
        // rationale dialog.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.screenShotItem.performClick();
        assertTrue(activity.screenShotItem.isChecked());
        // No new capture request is made, which shows the earlier grant was kept and reused.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void notificationButtonWithoutCaptureResultOpensThePermissionFlow() {
        // The extra is the one the notification button sends. With no capture result stored, the
        // activity must open the storage rationale dialog.
        IndexActivity activity = (IndexActivity) AppHost.launch(new Intent(AppHost.app(), IndexActivity.class)
                .putExtra("intent_extra_request_permission", true)).get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.please_grant_storage_screenshot_permission), shadowOf(dialog).getMessage().toString());
        // Because the default is true, this assert passes only if the activity actually set the
        // extra to false. That keeps the same intent from asking again.
        assertFalse(activity.getIntent().getBooleanExtra("intent_extra_request_permission", true));
    }

    @Test
    public void shakeSavesAJpegNotifiesAndShowsAPreview() throws Exception {
        // Overlay permission lets the preview window be shown, and the two-overlay check below
        // depends on it.
        ShadowSettings.setCanDrawOverlays(true);
        switchOn();
        shake();
        // Saving and notifying finish some time after the shake is noticed, and 1200 ms plus a
        // settle gives them time.
        Thread.sleep(1200);
        AppHost.settle();
        NotificationManager manager = AppHost.app().getSystemService(NotificationManager.class);
        assertNotNull(shadowOf(manager).getNotification(11));
        // After one shake, exactly one file must exist in EyeProtector/screenshot under
        // ScreenshotTask's directory.
        java.io.File[] shots = new java.io.File(com.prinerio.protecteye.screenshot.ScreenshotTask.getScreenshotDir(AppHost.app()), "EyeProtector/screenshot").listFiles();
        assertEquals(1, shots.length);
        // The name is Screenshot_ followed by the date and time, with hyphens inside each part and
        // an underscore between them, and ends in .jpg.
        assertTrue(shots[0].getName().matches("Screenshot_\\d{4}-\\d{2}-\\d{2}_\\d{2}-\\d{2}-\\d{2}\\.jpg"));
        android.graphics.Bitmap saved = android.graphics.BitmapFactory.decodeFile(shots[0].getPath());
        int width = AppHost.app().getResources().getDisplayMetrics().widthPixels;
        assertEquals(width + CaptureStandIn.ROW_PADDING, saved.getWidth());
        // Blue above green above red at pixel (5, 5) checks that the colour channels keep their
        // order from the captured frame to the saved JPEG.
        int pixel = saved.getPixel(5, 5);
        assertTrue(android.graphics.Color.blue(pixel) > android.graphics.Color.green(pixel));
        assertTrue(android.graphics.Color.green(pixel) > android.graphics.Color.red(pixel));
        // Two overlays are present: the layer and the screenshot preview.
        assertEquals(2, AppHost.overlays().size());
        // Running the main looper five seconds ahead lets the preview's timed removal fire, which
        // leaves only the layer.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(1, AppHost.overlays().size());

        // The next shake replaces the mirrored display, and the preview's close button removes it.
        manager.cancel(11);
        shake();
        Thread.sleep(1200);
        AppHost.settle();
        // After two shakes only one display is live, so the first one must have been released when
        // the next was made.
        assertEquals(1, CaptureStandIn.LIVE.size());
        // Overlay index 1 is the preview, since it was added after the layer.
        AppHost.overlays().get(1).findViewById(R.id.img_delete).performClick();
        assertEquals(1, AppHost.overlays().size());
    }

    @Test
    public void shakeWithoutAFrameGivesUpBringsTheLayerBackAndCapturesLater() throws Exception {
        // With frames off, the capture never receives an image and has to give up.
        CaptureStandIn.frames = false;
        switchOn();
        String failed = AppHost.app().getString(R.string.screenshot_fail_try_reopen);
        sendShake();
        // Waits until both the capture has stopped and the failure toast is the latest one, since
        // the toast is shown after the flag changes.
        waitWhile(() -> capturing() || !failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertFalse(capturing());
        // The layer is back as the only overlay, and one display stays live for the next try.
        assertEquals(1, AppHost.overlays().size());
        assertEquals(1, CaptureStandIn.LIVE.size());

        CaptureStandIn.frames = true;
        shake();
        assertNotNull(shadowOf(AppHost.app().getSystemService(NotificationManager.class)).getNotification(11));
    }

    @Test
    public void shakeWithoutCapturePermissionVibratesLongAndToasts() throws Exception {
        AppHost.main();
        // This broadcast turns shake capture on without any capture grant, so the shake has no
        // projection to use.
        Intent on = new Intent("com.prinerio.protecteye.INTENT_ACTION_PROJECTION_CONTROL")
                .setPackage(AppHost.app().getPackageName())
                .putExtra("com.prinerio.protecteye.INTENT_EXTRA_IS_TO_SCREENSHOT", true);
        AppHost.app().sendBroadcast(on);
        AppHost.settle();
        shake();
        // The failure is signalled by a 1000 ms vibration together with the retry toast.
        assertEquals(1000, shadowOf(AppHost.app().getSystemService(Vibrator.class)).getMilliseconds());
        assertEquals(AppHost.app().getString(R.string.screenshot_fail_try_reopen), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationSharesThroughTheFileProviderAndDeletes() throws Exception {
        switchOn();
        shake();
        java.io.File shot = new java.io.File(com.prinerio.protecteye.screenshot.ScreenshotTask.getScreenshotDir(AppHost.app()),
                "EyeProtector/screenshot").listFiles()[0];
        Intent share = new Intent("com.prinerio.protecteye.ACTION_SHARE_IMAGE").setPackage(AppHost.app().getPackageName())
                .putExtra("file_path", shot.getAbsolutePath());
        AppHost.app().sendBroadcast(share);
        AppHost.settle();
        // No app can handle the chooser yet, so the share is expected to toast instead of starting
        // one.
        assertEquals(AppHost.app().getString(R.string.no_app_can_be_shared_to), ShadowToast.getTextOfLatestToast());

        AppHost.resolvable(new Intent(Intent.ACTION_CHOOSER));
        AppHost.app().sendBroadcast(share);
        AppHost.settle();
        Intent chooser = shadowOf(AppHost.app()).getNextStartedActivity();
        // The chooser wraps the share intent in EXTRA_INTENT, and that intent's EXTRA_STREAM holds
        // the image URI.
        android.net.Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.prinerio.protecteye.fileprovider/" , uri.toString().substring(0, 47));
        // Sharing is expected to cancel notification 11.
        assertNull(shadowOf(AppHost.app().getSystemService(NotificationManager.class)).getNotification(11));

        // A fresh shake brings notification 11 back, so the test can see the delete action cancel
        // it.
        shake();
        Intent delete = new Intent("com.prinerio.protecteye.ACTION_DELETE_FILE").setPackage(AppHost.app().getPackageName())
                .putExtra("file_path", shot.getAbsolutePath());
        AppHost.app().sendBroadcast(delete);
        AppHost.settle();
        // The delete action must remove the file named in file_path as well as the notification.
        assertFalse(shot.exists());
        assertNull(shadowOf(AppHost.app().getSystemService(NotificationManager.class)).getNotification(11));
    }
}
