/*
 * Holds its SetItemToggleView and ignores every check change, so calling setChecked on the box
 * starts no further work.
 */
package com.renneza.view;

import android.widget.CompoundButton;

class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    final SetItemToggleView toggleView;

    CheckChangeListener(SetItemToggleView setItemToggleView) {
        this.toggleView = setItemToggleView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // No reaction to check changes
    }
}
