package com.prinerio.protecteye;

import com.prinerio.protecteye.colorpicker.ColorAdapter;
import com.prinerio.protecteye.filter.ColorManager;
import com.prinerio.protecteye.color.PageState;

/**
 * Applies the colour picked on the main screen.
 */
class IndexProgressListener implements ColorAdapter.OnColorSelectedListener {

    final IndexActivity activity;
    IndexProgressListener(IndexActivity activity){
        this.activity = activity;
    }


    @Override
    public void onColorSelected(int index, PageState pageState) {
        // Without a bound filter service, the selection only starts binding, and the color is not
        // applied.
        if (activity.screenFilterService != null){
            ColorManager.getInstance().selectColor(pageState);
            // Mode 0 sets the seek bar to 60; any other mode sets it to 25.
            int progress = pageState.getMode() == 0 ? 60:25;
            activity.lightSeekBar.setProgress(progress);
        }else {
            activity.startScreenFilterService();
        }
    }


}
