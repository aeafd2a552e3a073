/*
 * Stand-in for the display helper of the common.ui library, which no registry serves.
 * Only the member this app calls.
 */
package common.ui.util;

import android.content.Context;

public class DisplayUtils {
    /** The display's logical density, 1.0 at 160 dpi. */
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
