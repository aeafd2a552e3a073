/*
 * Application object that keeps a static reference to itself and starts the screen filter when the
 * process starts. On Android O and later it starts ScreenFilterManager, which switches the filter
 * by schedule; earlier versions start MainService directly. onTerminate releases the manager on O
 * and later only.
 */
package com.prinerio.protecteye;

import android.app.Application;
import android.content.Intent;
import android.os.Build;

import com.prinerio.protecteye.service.MainService;
import com.prinerio.protecteye.util.Logger;

public class EPApplication extends Application {


    private static EPApplication instance = null;


    private static final String TAG = EPApplication.class.getSimpleName();

    public static EPApplication getInstance() {
        return instance;
    }


    private ScreenFilterManager screenFilterManager;


    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before the branch below, since ScreenFilterManager.getInstance and the
        // MainService intent both read getInstance(), which is null until this line.
        instance = this;
        Logger.setEnabled(false);
        //初始化屏幕滤镜Manager，里面管理屏幕滤镜相关
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            screenFilterManager = ScreenFilterManager.getInstance();
            screenFilterManager.start();
        }else {
            Intent intent = new Intent(EPApplication.getInstance(), MainService.class);
            startService(intent);
        }

    }


    @Override
    public void onTerminate() {
        Logger.logWarn(TAG, "--- onTerminate");
        //停止管理滤镜任务，释放系统资源
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (screenFilterManager != null) {
                screenFilterManager.onDestroy();
            }
        }
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        Logger.logWarn(TAG, "--- onTrimMemory: " + level);
        super.onTrimMemory(level);
    }

}
