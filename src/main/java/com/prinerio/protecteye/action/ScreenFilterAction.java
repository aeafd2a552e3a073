package com.prinerio.protecteye.action;

/**
 * 执行一个动作
 */
public interface ScreenFilterAction {

    /**
     * 触发这个动作
     */
    void execute();
}
