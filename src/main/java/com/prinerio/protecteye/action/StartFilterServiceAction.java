/*
 * Starts the screen filter service from the application context with an explicit component intent.
 * The package is also set, so the intent stays inside this app.
 */
package com.prinerio.protecteye.action;

import android.content.ContextWrapper;
import android.content.Intent;

import com.prinerio.protecteye.EPApplication;
import com.prinerio.protecteye.ScreenFilterService;

/**
 * 实现一个启动滤镜服务Service的动作.
 */
public class StartFilterServiceAction implements ScreenFilterAction {

    @Override
    public void execute() {
        ContextWrapper context = EPApplication.getInstance();
        Intent intent = new Intent(context, ScreenFilterService.class);
        intent.setPackage(context.getPackageName());
        context.startService(intent);
    }
}
