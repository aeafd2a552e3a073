/*
 * Quick Settings tile that switches the screen filter. A click closes or starts the filter based
 * on ScreenFilterService.isRunning() and flips the tile at once. While the tile is listening,
 * stateObserver follows "channel_screen_filter_running", so changes made elsewhere also update the
 * tile; it is added in onStartListening and removed in onStopListening, and those two must stay
 * paired.
 */
package com.prinerio.protecteye.service;

import android.content.Intent;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import android.arch.lifecycle.Observer;

import com.prinerio.protecteye.ScreenFilterService;
import com.prinerio.protecteye.util.Logger;
import com.prinerio.protecteye.util.cache.LiveDataCache;
import com.prinerio.protecteye.action.BroadcastCloseAction;
import com.prinerio.protecteye.action.StartFilterServiceAction;

public class SwitchTileService extends TileService {

    private final String tag = "MyTileService";
    /**
     * One observer per service instance, reused so that removeObserver removes the very object
     * observeForever added.
     */
    private Observer<Boolean> stateObserver = new TileStateObserver(this);

    /**
     * true maps to STATE_ACTIVE and false to STATE_INACTIVE; a null Boolean would throw on
     * unboxing, and updateTile is needed for the new state to be shown.
     */
    final void updateTileState(Boolean on) {
        getQsTile().setState(on ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
        getQsTile().updateTile();
    }

    @Override
    public void onClick() {
        Logger.logDebug(tag, "--- onClick");
        boolean filterRunning = ScreenFilterService.isRunning();
        if (filterRunning) {
            new BroadcastCloseAction().execute();
        } else {
            new StartFilterServiceAction().execute();
        }
        // Uses the negated pre-click value instead of asking again, so the tile shows the expected
        // state right away: running true closes the filter and shows the tile inactive.
        updateTileState(!filterRunning);
    }

    public SwitchTileService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.logDebug(tag, "--- onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onStartListening() {
        Logger.logDebug(tag, "--- onStartListening");

        LiveDataCache.getInstance()
                .getLiveData("channel_screen_filter_running", Boolean.class)
                .observeForever(stateObserver);

        // Below N this returns before the initial sync, although the observer has already been
        // registered above.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        updateTileState(ScreenFilterService.isRunning());
    }

    @Override
    public void onStopListening() {
        Logger.logDebug(tag, "--- onStopListening");
        LiveDataCache.getInstance()
                .getLiveData("channel_screen_filter_running", Boolean.class)
                .removeObserver(stateObserver);
    }

    @Override
    public void onTileAdded() {
        Logger.logDebug(tag, "--- onTileAdded");
    }

    @Override
    public void onTileRemoved() {
        Logger.logDebug(tag, "--- onTileRemoved");
    }

}
