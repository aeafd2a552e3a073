/*
 * Converts between an alpha value (0 to 255) and a percentage (0 to 100).
 */
package com.prinerio.protecteye.util;

public class AlphaConverter {
    /**
     * alpha[1, 255] pro [1, 100]
     *
     * @param alpha alpha
     * @return percent progress
     */
    public static final int alphaToPercent(int alpha) {
        // The ceiling means any nonzero alpha maps to at least 1: alpha 1 gives 0.39, which
        // becomes 1, and alpha 255 gives 100.
        double d = Math.ceil(alpha * 100.0 / 255.0);
        int pro = (int) d;
        Logger.logDebug(TAG, "--- alpha2Pro " + alpha + " d " + d + " pro " + pro);
        return pro;
    }
    public static final int percentToAlpha(int percent){
        // Integer division truncates: 50 gives 12750 / 100 = 127.
        return (percent * 255 / 100);
    }
    private static final String TAG = AlphaConverter.class.getSimpleName();
}
