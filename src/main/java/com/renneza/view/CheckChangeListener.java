package com.renneza.view;

import android.widget.CompoundButton;

/**
 * Ignores every change. The checked state lives in SetItemToggleView's own field.
 */
class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    final SetItemToggleView shortcutTarget;

    CheckChangeListener(SetItemToggleView setItemToggleView) {
        this.shortcutTarget = setItemToggleView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // No reaction to check changes
    }
}
