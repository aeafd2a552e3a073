/*
 * Launches the launcher activity through AppHost and checks that it is the main screen. It then
 * prints the screen's visible texts, the colour and alpha of the single overlay, and the title of
 * notification 1. Finally it draws the decor view into a PNG under target. The printed output is
 * what matters; the assertions only check that each part exists.
 */
package com.prinerio.protecteye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The app's start: `mvn -q test -Dtest=AppStartTest` runs it as Android would, prints what the
 * main screen, the overlay and the notification show, and writes target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void start() throws Exception {
        // launch also idles the main looper and settles the services, so the overlay and the
        // notification already exist when they are checked.
        Activity activity = AppHost.launch().get();
        assertTrue(activity instanceof IndexActivity);

        StringBuilder texts = new StringBuilder();
        collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("Main screen:" + texts);

        List<View> overlays = AppHost.overlays();
        assertEquals(1, overlays.size());
        int colour = ((ColorDrawable) overlays.get(0).getBackground()).getColor();
        // Masking with 0xFFFFFF drops the alpha byte, so the hex shows only RGB: 0x4C000000 prints
        // as #000000, alpha 76.
        System.out.printf("Overlay: colour #%06X, alpha %d%n", colour & 0xFFFFFF, Color.alpha(colour));

        NotificationManager manager = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1);
        assertNotNull(notification);
        System.out.println("Notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE));

        View root = activity.getWindow().getDecorView();
        // Ends any running drawable state animations, so the image shows their final state.
        root.jumpDrawablesToCurrentState();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so the listing holds only words a user would see.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
