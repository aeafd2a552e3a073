/*
 * Callback that receivers hand each broadcast to, together with its context.
 */
package com.prinerio.protecteye.receiver;

import android.content.Context;
import android.content.Intent;

public interface ReceiverCallback {
    void handle(Context context, Intent intent);
}
