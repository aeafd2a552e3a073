/*
 * Screen measurement and window helpers. The width and height are cached in static fields.
 * Whichever getter runs first measures both values at once, and nothing in the class clears them,
 * so later calls return that first measurement. Below API 17 the size comes from the resources'
 * display metrics. From API 17 it comes from Display.getRealSize, the full physical display size
 * including system bars. dpToPx and setStatusBarColor read the current context or activity on
 * every call.
 */
package com.prinerio.protecteye.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

public class ScreenUtils {
    private static int screenWidth, screenHeight;
    private static int[] sizeBuffer = new int[2];

    public static int getScreenWidth(Context context) {
        // A value of 0 or less means not yet measured. Both branches fill both fields, so
        // getScreenHeight needs no second measurement.
        if (screenWidth <= 0) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                screenWidth = metrics.widthPixels;
                screenHeight = metrics.heightPixels;
            } else {
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();
                Point size = new Point();
                // getRealSize was added in API 17, which is why the version check guards it.
                display.getRealSize(size);
                screenWidth = size.x;
                screenHeight = size.y;
            }

            Logger.logWarn(TAG, "屏幕尺寸2：宽度 = " + screenWidth + "高度 = " + screenHeight);
        }
        return screenWidth;
    }

    public static int getScreenHeight(Context context) {
        // Same measurement as getScreenWidth, so the first call of either getter fills the cache
        // for both.
        if (screenHeight <= 0) {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                screenWidth = metrics.widthPixels;
                screenHeight = metrics.heightPixels;
            } else {
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();
                Point size = new Point();
                display.getRealSize(size);
                screenWidth = size.x;
                screenHeight = size.y;
            }

            Logger.logWarn(TAG, "屏幕尺寸2：宽度 = " + screenWidth + "高度 = " + screenHeight);


        }
        return screenHeight;
    }

    /**
     * 将dp值转换为px值，保证尺寸大小不变
     */
    public static int dpToPx(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive results to the nearest pixel. For example,
        // 3dp at density 2.625 gives 7.875 + 0.5 = 8.375, which becomes 8.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 设置状态栏颜色
     */
    public static void setStatusBarColor(Activity activity, int colorId) {
        // Any exception, such as an unknown colour resource id, is printed and swallowed, and the
        // status bar keeps its previous colour.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                // The window must draw the system bar backgrounds for setStatusBarColor to take
                // effect. Below API 21 the method does nothing.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                // The theme-aware getColor overload exists from API 23, and older versions use the
                // single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    window.setStatusBarColor(activity.getResources().getColor(colorId, activity.getTheme()));
                } else {
                    window.setStatusBarColor(activity.getResources().getColor(colorId));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final String TAG = ScreenUtils.class.getSimpleName();
}
