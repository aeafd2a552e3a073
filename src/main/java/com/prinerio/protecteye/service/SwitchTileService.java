package com.prinerio.protecteye.service;

import android.content.Intent;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import androidx.lifecycle.Observer;

import com.prinerio.protecteye.ScreenFilterService;
import com.prinerio.protecteye.b.AppLog;
import com.prinerio.protecteye.b.b.EventBus;
import com.prinerio.protecteye.i.FilterDisabler;
import com.prinerio.protecteye.i.FilterEnabler;

public class SwitchTileService extends TileService {

    private final String tag = "MyTileService";
    private Observer<Boolean> stateObserver = new TileStateObserver(this);

    final void updateTileState(Boolean on) {
        getQsTile().setState(on ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
        getQsTile().updateTile();
    }

    @Override
    public void onClick() {
        AppLog.d(tag, "--- onClick");
        Boolean filterRunning = ScreenFilterService.isRunning();
        if (filterRunning) {
            new FilterDisabler().disable();
        } else {
            new FilterEnabler().enable();
        }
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
        AppLog.d(tag, "--- onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onStartListening() {
        AppLog.d(tag, "--- onStartListening");

        EventBus.getDefault()
                .channel("channel_screen_filter_running", boolean.class)
                .subscribe(stateObserver);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        updateTileState(ScreenFilterService.isRunning());
    }

    @Override
    public void onStopListening() {
        AppLog.d(tag, "--- onStopListening");
        EventBus.getDefault()
                .channel("channel_screen_filter_running", boolean.class)
                .unsubscribe(stateObserver);
    }

    @Override
    public void onTileAdded() {
        AppLog.d(tag, "--- onTileAdded");
    }

    @Override
    public void onTileRemoved() {
        AppLog.d(tag, "--- onTileRemoved");
    }

}
