package com.prinerio.protecteye.util;

import android.content.Context;
import android.provider.Settings;

/**
 * Reads and writes the system screen brightness, 0 to 255. Writing needs WRITE_SETTINGS.
 */
public class BrightnessUtil {
    public static int getBrightness(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
    }

    public static void setBrightness(Context context, int brightness) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
    }
}
