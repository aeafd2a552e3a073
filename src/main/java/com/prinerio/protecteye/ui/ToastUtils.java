/*
 * Shows toasts from either a string resource or plain text; both resource overloads resolve the
 * text first and delegate to the String overload.
 */
package com.prinerio.protecteye.ui;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    /**
     * Uses Toast.LENGTH_SHORT when no duration is given.
     */
    public static void showToast(Context context, int resId) {
        String text= context.getResources().getString(resId);
        showToast(context,text,Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int resId, int duration) {
        String text= context.getResources().getString(resId);
        showToast(context,text,duration);
    }

    public static void showToast(Context context,String text,int duration){
         if(context==null&&text!=null)
            return;
        Toast toast =Toast.makeText(context,text,duration);
        toast.setText(text);
        toast.show();
    }
}
