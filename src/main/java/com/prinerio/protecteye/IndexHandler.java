/*
 * Handler for the main screen's messages: message 11 resets the activity's title click counter to
 * zero, and any other message code is ignored.
 */
package com.prinerio.protecteye;

import android.os.Handler;
import android.os.Message;

class IndexHandler extends Handler {

    final IndexActivity activity;
    IndexHandler(IndexActivity activity){
      this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 11:
                //重置点击计数
                activity.titleClickCount = 0;
                break;
        }
    }


}
