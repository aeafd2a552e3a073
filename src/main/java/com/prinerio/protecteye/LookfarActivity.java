/*
 * Shows the look-into-the-distance screen: onCreate sets the layout, the top title and a green
 * status bar, and registers the activity as the back image's click listener, so that onClick can
 * close the screen.
 */
package com.prinerio.protecteye;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prinerio.protecteye.util.ScreenUtils;

/**
 * Asks the user to rest the eyes by looking into the distance.
 */
public class LookfarActivity extends Activity implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        // Because of the id check, a click from any other view does nothing.
        if (view.getId() == R.id.img_back) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_look_far);
        ((TextView) findViewById(R.id.txt_top_guide_title)).setText(R.string.look_far);
        findViewById(R.id.img_back).setOnClickListener(this);
        ScreenUtils.setStatusBarColor(this, R.color.bean_green);
    }
}
