/*
 * On a tap, removes the screenshot task's floating view from that task's window manager and clears
 * the task's reference to the view.
 */
package com.prinerio.protecteye.screenshot;

import android.view.View;

/**
 * Removes the floating preview when its close button is tapped.
 */
class ClosePreviewListener implements View.OnClickListener {

    final ScreenshotTask outer ;

    ClosePreviewListener(ScreenshotTask outer) {
        this.outer=outer;
    }

    @Override
    public void onClick(View view) {
        if(outer.windowManager!=null&&outer.floatView!=null) {
            outer.windowManager.removeViewImmediate(outer.floatView);
            // Clearing floatView turns a second tap into a no-op, so the view is not removed
            // twice.
            outer.floatView=null;
        }
    }
}
