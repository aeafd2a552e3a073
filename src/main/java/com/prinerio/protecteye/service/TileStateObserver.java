package com.prinerio.protecteye.service;

import android.arch.lifecycle.Observer;

/**
 * Shows the filter's running state on the tile.
 */
class TileStateObserver implements Observer<Boolean> {

    final SwitchTileService service;

    TileStateObserver(SwitchTileService service) {
        this.service = service;
    }

    @Override
    public void onChanged(Boolean running) {
        service.updateTileState(running);
    }
}
