package com.prinerio.protecteye.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import com.prinerio.protecteye.b.AppLog;
import com.prinerio.protecteye.b.b.EventBus;

public class FloatAccessService extends AccessibilityService {

    private static Context instance;

    public static Context getInstance() {
        return instance;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        AppLog.d("FloatWinAccessService", "--- onAccessibilityEvent ");
    }

    @Override
    public void onCreate() {
        AppLog.d("FloatWinAccessService", "--- onCreate ");
        super.onCreate();
        instance = null;
    }

    @Override
    public void onDestroy() {
        AppLog.d("FloatWinAccessService", "--- onDestroy ");
        super.onDestroy();
    }

    @Override
    public void onInterrupt() {
        AppLog.d("FloatWinAccessService", "--- onInterrupt ");
    }

    @Override
    protected void onServiceConnected() {
        AppLog.d("FloatWinAccessService", "--- onServiceConnected ");
        super.onServiceConnected();
        instance = this;
        ServiceStateListener accessibilityListener = new ServiceStateListener();
        accessibilityListener.setService(this);
        EventBus.getDefault().channel("channel_accessibility_open").subscribe(accessibilityListener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.d("FloatWinAccessService", "--- onStartCommand ");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        AppLog.d("FloatWinAccessService", "--- onUnbind ");
        instance = null;
        ServiceStateListener accessibilityListener = new ServiceStateListener();
        accessibilityListener.setService(null);
        EventBus.getDefault().channel("channel_accessibility_open").subscribe(accessibilityListener);
        return super.onUnbind(intent);
    }
}
