/*
 * Removes the screenshot preview window when a delayed message arrives; ScreenshotTask posts one
 * five seconds after showing the preview.
 */
package com.prinerio.protecteye.screenshot;

import android.os.Handler;
import android.os.Message;

class DismissHandler extends Handler {
    final ScreenshotTask outer ;

    DismissHandler(ScreenshotTask outer){
        this.outer=outer;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // A click listener may already have removed the preview and nulled floatView, so that case
        // is skipped; nulling it here stops any later removal too.
        if(outer.windowManager!=null&&outer.floatView!=null) {
            outer.windowManager.removeViewImmediate(outer.floatView);
            outer.floatView=null;
        }
    }
}
