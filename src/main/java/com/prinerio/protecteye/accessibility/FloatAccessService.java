/*
 * Accessibility service whose event callbacks only log. Its role is to expose the connected
 * service through a static reference and to hand itself to a ServiceStateListener observing the
 * "channel_accessibility_open" live data once the system connects it. instance is cleared in
 * onCreate and onUnbind, so getInstance returns non-null only between onServiceConnected and
 * onUnbind.
 */
package com.prinerio.protecteye.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import com.prinerio.protecteye.util.Logger;
import com.prinerio.protecteye.util.cache.LiveDataCache;

public class FloatAccessService extends AccessibilityService {

    /**
     * Static handle to the connected service, or null when not connected; read by other code
     * through getInstance.
     */
    private static Context instance;

    public static Context getInstance() {
        return instance;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        Logger.logDebug("FloatWinAccessService", "--- onAccessibilityEvent ");
    }

    @Override
    public void onCreate() {
        Logger.logDebug("FloatWinAccessService", "--- onCreate ");
        super.onCreate();
        instance = null;
    }

    @Override
    public void onDestroy() {
        Logger.logDebug("FloatWinAccessService", "--- onDestroy ");
        super.onDestroy();
    }

    @Override
    public void onInterrupt() {
        Logger.logDebug("FloatWinAccessService", "--- onInterrupt ");
    }

    @Override
    protected void onServiceConnected() {
        Logger.logDebug("FloatWinAccessService", "--- onServiceConnected ");
        super.onServiceConnected();
        // Set only here, after the system has connected the service, so callers never receive an
        // instance that is merely created.
        instance = this;
        ServiceStateListener accessibilityListener = new ServiceStateListener();
        accessibilityListener.setService(this);
        LiveDataCache.getInstance().getLiveData("channel_accessibility_open").observeForever(accessibilityListener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.logDebug("FloatWinAccessService", "--- onStartCommand ");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.logDebug("FloatWinAccessService", "--- onUnbind ");
        instance = null;
        // On unbind a listener carrying a null service is registered on the same channel, so later
        // updates there reach a listener without a service.
        ServiceStateListener accessibilityListener = new ServiceStateListener();
        accessibilityListener.setService(null);
        LiveDataCache.getInstance().getLiveData("channel_accessibility_open").observeForever(accessibilityListener);
        return super.onUnbind(intent);
    }
}
