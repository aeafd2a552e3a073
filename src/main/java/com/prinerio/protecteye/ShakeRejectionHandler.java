/*
 * Serves as a thread pool's rejection policy: a rejected task is neither run nor rethrown, only
 * logged, and a ShakeTask also has its task id logged.
 */
package com.prinerio.protecteye;

import com.prinerio.protecteye.util.Logger;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/*
* 线程池拒绝任务时，只记录日志，被拒绝的摇晃任务不再执行
**/
class ShakeRejectionHandler implements RejectedExecutionHandler {

    final ScreenFilterService service;

    ShakeRejectionHandler(ScreenFilterService screenFilterService) {
        this.service = screenFilterService;
    }

    @Override
    public void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {
        Logger.logWarn(ScreenFilterService.TAG, "--- rejectedExecution ");
        // The instanceof test is false for null, and only ShakeTask exposes an id to log.
        if (runnable != null && (runnable instanceof ScreenFilterService.ShakeTask)) {
            Logger.logInfo(ScreenFilterService.TAG, "---- quit task shake num : " + ((ScreenFilterService.ShakeTask) runnable).getTaskId());
        }
    }
}
