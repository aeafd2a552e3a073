/*
 * Click handler that finishes the web activity it was built with, which closes the page.
 */
package com.prinerio.protecteye.help;

import android.view.View;

class CloseClickListener implements View.OnClickListener
{
    final WebActivity activity;

    CloseClickListener(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        activity.finish();
    }
}
