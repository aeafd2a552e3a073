/*
 * Moves the filter to the color the shared color manager reports as next, then selects it through
 * that same manager.
 */
package com.prinerio.protecteye.action;

import com.prinerio.protecteye.filter.ColorManager;
import com.prinerio.protecteye.color.PageState;

/**
 * 这个动作选择下一个颜色。
 *
 */
    public class FilterStateAction implements ScreenFilterAction {

        @Override
        public void execute() {
            PageState nextColor = ColorManager.getInstance().nextColor();
            ColorManager.getInstance().selectColor(nextColor);
        }
    }
