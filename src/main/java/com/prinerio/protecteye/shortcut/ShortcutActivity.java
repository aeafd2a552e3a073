/*
 * Turns a launcher-shortcut intent into one filter action, chosen by its action string and by
 * whether ScreenFilterService is running, then closes. Each recognised branch picks a
 * ScreenFilterAction and calls execute() once, and every branch, including an unknown or null
 * action, calls finish() inside onCreate.
 */
package com.prinerio.protecteye.shortcut;

import android.app.Activity;
import android.os.Bundle;

import com.prinerio.protecteye.ScreenFilterService;
import com.prinerio.protecteye.util.Logger;
import com.prinerio.protecteye.action.BroadcastCloseAction;
import com.prinerio.protecteye.action.ScreenFilterAction;
import com.prinerio.protecteye.action.FilterStateAction;
import com.prinerio.protecteye.action.StartFilterServiceAction;

public class ShortcutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logWarn("ShortcutActivity", "---- onCreate");
        // The action may be null; putting the constant on the left of equals sends a null action
        // to the final else.
        String action = getIntent().getAction();
        if ("com.prinerio.protecteye.shortcut.ON_OFF".equals(action)) { //快捷方式: 开启或关闭护眼
            // Toggle rule: a running service gets the close broadcast, and a stopped one gets
            // started.
            ScreenFilterAction filterAction = ScreenFilterService.isRunning() ? new BroadcastCloseAction() : new StartFilterServiceAction();
            filterAction.execute();
            finish();
        } else if ("com.prinerio.protecteye.shortcut.PALETTE".equals(action)) { //快捷方式: 选择颜色
            // Picks the next colour only while the service runs; otherwise it only starts the
            // service.
            ScreenFilterAction filterAction = ScreenFilterService.isRunning() ? new FilterStateAction() : new StartFilterServiceAction();
            filterAction.execute();
            finish();
        } else if ("com.prinerio.protecteye.shortcut.screenshot".equals(action)) { //快捷方式: 截屏
            // No action runs when the service is already running; only a stopped service gets
            // started here.
            if (ScreenFilterService.isRunning()) {
                finish();
            } else {
                ScreenFilterAction filterAction = new StartFilterServiceAction();
                filterAction.execute();
                finish();
            }
        } else {
            finish();
        }
    }
}
