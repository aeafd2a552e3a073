package com.prinerio.protecteye;

import android.arch.lifecycle.Observer;

import com.prinerio.protecteye.color.PageState;

/**
 * Observer that applies each new color state to the filter service.
 */
class ServiceProgressObserver implements Observer<PageState> {

    final ScreenFilterService service;
    /** Set once registered: the pick that the channel hands on at registration is not new. */
    boolean observing;
    ServiceProgressObserver(ScreenFilterService service){
        this.service = service;
    }

    @Override
    public void onChanged(PageState pageState) {
        if (observing) {
            service.setColor(pageState);
        }
    }


}
