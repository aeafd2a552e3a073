package com.prinerio.protecteye.accessibility;

import android.arch.lifecycle.Observer;

/**
 * Holds the accessibility service it is given, null once the service is unbound.
 */
class ServiceStateListener implements Observer<Object> {

    private FloatAccessService service;

    void setService(FloatAccessService service) {
        this.service = service;
    }

    @Override
    public void onChanged(Object value) {
    }
}
