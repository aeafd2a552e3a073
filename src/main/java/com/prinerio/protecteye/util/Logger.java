/*
 * Static logging entry points, one per level, each taking a tag and a message. setEnabled stores a
 * flag that none of the shown methods read.
 */
package com.prinerio.protecteye.util;

/**
 * 统一的log入口，区分不同的log等级；当前版本不输出任何日志
 */
public class Logger {
    public static void logVerbose(String tag, String msg) {
    }

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    private static boolean enabled = true;

    public static void logInfo(String tag, String s) {
    }

    public static void logWarn(String tag, String s) {
    }


    public static void logDebug(String tag, String msg) {
    }

    public static void logError(String tag, String s) {
    }
}
