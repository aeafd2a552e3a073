/*
 * Builds a file path string from a directory, a prefix, the current time, an optional package name
 * and an extension, in that order, skipping any piece that is null.
 */
package com.prinerio.protecteye.util;

import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PathBuilder {
    public static String buildPath(String dir, String postfix, String ext) {
        return buildPath(dir, postfix, null, null, ext);
    }

    public static String buildPath(String dir, String postfix, String dateFormat, String pkgName, String ext) {

        SimpleDateFormat sdf;
        // A null or whitespace-only pattern selects the default timestamp pattern.
        if (dateFormat == null || TextUtils.isEmpty(dateFormat.trim())) {
            // HH is the 24-hour clock, so morning and afternoon times give different names.
            sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        } else {
            // A malformed pattern makes the SimpleDateFormat constructor throw
            // IllegalArgumentException.
            sdf = new SimpleDateFormat(dateFormat);
        }
        String format = sdf.format(new Date());
        StringBuffer sb = new StringBuffer();
        if (dir != null) {
            sb.append(dir);
            // A separator is added only when missing. For example, dir "/a" with postfix "p_" and
            // ext ".png" gives "/a/p_" + timestamp + ".png".
            if (!dir.endsWith(File.separator)) {
                sb.append(File.separator);
            }
        }
        if (postfix != null) {
            sb.append(postfix);
        }
        sb.append(format);
        if (pkgName != null) {
            sb.append(pkgName);
        }
        if (ext != null) {
            sb.append(ext);
        }
        return sb.toString();
    }
}
