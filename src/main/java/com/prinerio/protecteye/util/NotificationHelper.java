/*
 * Finds out whether the system draws notification text dark or light, and registers notification
 * channels. getNotificationTextColor builds an empty notification, inflates its layout and reads
 * the text colour of the title view, or falls back to a breadth-first search of the layout.
 * isNotificationDark then measures that colour's RGB distance from black. createChannel is
 * independent of the colour helpers: it registers a silent, badge-less channel through the
 * application's NotificationManager.
 */
package com.prinerio.protecteye.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.prinerio.protecteye.EPApplication;

import java.util.LinkedList;

public class NotificationHelper {
    public static int getNotificationTextColor(Context context) {
        Notification notification = new NotificationCompat.Builder(context).build();
        RemoteViews contentView = notification.contentView;
        // Falls back to the expanded layout when the notification has no standard content view.
        if (contentView == null) {
            contentView = notification.bigContentView;
        }

        if (contentView != null) {
            int layoutId = contentView.getLayoutId();

            ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, null, false);

            // The title view is preferred because it carries the template's primary text colour.
            if (viewGroup.findViewById(android.R.id.title) != null) {
                return ((TextView) viewGroup.findViewById(android.R.id.title)).getCurrentTextColor();
            }

            return findTextColor(viewGroup);
        }
        // 0 is transparent black. isSimilarColor forces alpha to 255, which turns it into pure
        // black at distance 0, so isNotificationDark then returns false.
        return 0;
    }

    /**
     * Breadth-first walk over nested groups. It keeps the colour of the last TextView visited
     * whose colour is not opaque white, and returns 0 if none qualify.
     */
    private static int findTextColor(ViewGroup viewGroup) {
        LinkedList<ViewGroup> groups = new LinkedList<>();
        groups.add(viewGroup);

        int foundColorRecent = 0;
        while (groups.size() > 0) {
            ViewGroup group = groups.getFirst();
            for (int j = 0; j < group.getChildCount(); j++) {
                if (group.getChildAt(j) instanceof ViewGroup) {
                    // Nested groups go to the tail of the queue, so deeper levels are scanned
                    // after the current level.
                    groups.add((ViewGroup) group.getChildAt(j));
                } else if (group.getChildAt(j) instanceof TextView) {
                    // The comparison is exact, so only opaque white (0xFFFFFFFF) is skipped.
                    // Near-white or translucent white colours are still recorded.
                    if (((TextView) group.getChildAt(j)).getCurrentTextColor() != Color.WHITE) {
                        foundColorRecent = ((TextView) group.getChildAt(j)).getCurrentTextColor();
                    }
                }
            }

            // remove(Object) drops the first matching element, which is the head just processed.
            // This shrinks the queue until the loop ends.
            groups.remove(group);
        }
        return foundColorRecent;
    }

    @TargetApi(26)
    public static void createChannel(String channelId, CharSequence name, int importance, String description) {
        NotificationChannel channel = new NotificationChannel(
                channelId,
                name,
                importance);
        channel.setDescription(description);
        // A null sound URI makes notifications posted to this channel silent.
        channel.setSound(null, null);
        channel.setShowBadge(false);
        NotificationManager notificationManager = (NotificationManager) EPApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }

    private static boolean isSimilarColor(int baseColor, int color) {
        // Setting the alpha byte to 0xFF makes only red, green and blue count in the distance.
        int simpleBaseColor = baseColor | 0xff000000;
        int simpleColor = color | 0xff000000;
        int baseRed = Color.red(simpleBaseColor) - Color.red(simpleColor);
        int baseGreen = Color.green(simpleBaseColor) - Color.green(simpleColor);
        int baseBlue = Color.blue(simpleBaseColor) - Color.blue(simpleColor);
        // This is the Euclidean distance in RGB space, from 0 up to about 441.7. For example, grey
        // 0x808080 against black gives sqrt(3 × 128²) ≈ 221.7, which is not below 180, so the
        // colours are not similar.
        double value = Math.sqrt(baseRed * baseRed + baseGreen * baseGreen + baseBlue * baseBlue);
        if (value < 180.0) {
            return true;
        }
        return false;
    }

    public static boolean isNotificationDark(Context context) {
        // Returns true when the text colour is at least 180 away from black, that is, when the
        // text is light.
        return !isSimilarColor(Color.BLACK, getNotificationTextColor(context));
    }
}
