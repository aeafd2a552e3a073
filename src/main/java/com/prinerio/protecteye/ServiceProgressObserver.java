package com.prinerio.protecteye;

import android.arch.lifecycle.Observer;

import com.prinerio.protecteye.color.PageState;

/**
 * Observer that applies each new color state to the filter service.
 */
class ServiceProgressObserver implements Observer<PageState> {

    final ScreenFilterService service;
    ServiceProgressObserver(ScreenFilterService service){
        this.service = service;
    }

    @Override
    public void onChanged(PageState pageState) {
        service.setColor(pageState);
    }


}
