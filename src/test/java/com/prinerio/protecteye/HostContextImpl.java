/*
 * Robolectric shadow of the context implementation that reports service starts, stops, bindings
 * and unbindings to AppHost around the normal shadow behaviour.
 */
package com.prinerio.protecteye;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Robolectric's ContextImpl, telling AppHost of service starts, stops, bindings and unbindings
 * (robolectric.properties names it).
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class HostContextImpl extends ShadowContextImpl {

    @Implementation
    @Override
    protected ComponentName startService(Intent service) {
        // super runs first, so AppHost hears of the start only after Robolectric has recorded it.
        ComponentName component = super.startService(service);
        AppHost.started(service);
        return component;
    }

    @Implementation
    @Override
    protected boolean stopService(Intent service) {
        // AppHost hears of the stop before Robolectric records it.
        AppHost.stopped(service);
        return super.stopService(service);
    }

    @Implementation
    @Override
    protected boolean bindService(Intent service, ServiceConnection conn, int flags) {
        // When AppHost claims the binding, super is skipped and Robolectric never sees it.
        return AppHost.bound(service, conn, flags) || super.bindService(service, conn, flags);
    }

    @Implementation
    @Override
    protected void unbindService(ServiceConnection conn) {
        // The real unbind is passed in as a callback, so it runs only when AppHost calls it.
        AppHost.unbound(conn, () -> super.unbindService(conn));
    }
}
