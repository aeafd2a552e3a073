/*
 * Shows a full-screen guide on keeping the app running: a dark title bar with a back button that
 * closes the activity, and a pager of image-and-text pages built from a string array. The number
 * of strings decides both how many pages there are and which set of images they use. On each
 * resume the status bar is recoloured and the system bars are hidden again.
 */
package com.prinerio.protecteye.alive;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.prinerio.protecteye.R;
import com.prinerio.protecteye.color.SimpleLabeledItem;
import com.prinerio.protecteye.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class KeepAliveActivity extends Activity implements View.OnClickListener {

    private ViewPager guidePager;

    private TextView titleView;

    private GuidePagerAdapter pagerAdapter;

    /**
     * Built once in onCreate and handed to the adapter as its page list.
     */
    private List<SimpleLabeledItem> guides = new ArrayList<>();


    /**
     * API 12 to 18 get flag 8. From KitKat it is immersive sticky with a hidden navigation bar.
     */
    private void hideSystemUi() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(8);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.img_back) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_keep_alive);
        // The title bar colour matches the status bar colour set in onResume.
        findViewById(R.id.layout_title).setBackgroundColor(getResources().getColor(R.color.bgColor_title_dark));
        this.titleView = findViewById(R.id.txt_top_guide_title);
        this.titleView.setText(R.string.keep_alive);
        findViewById(R.id.img_back).setOnClickListener(this);
        this.guidePager = findViewById(R.id.vp_guide);
        String[] guideArray = getResources().getStringArray(R.array.keep_alive_guides);
        // Example: three strings give the launcher, smart manager and auto-run images; four give
        // the four gd_mi images; with any count other than three, pages past index 3 get no image
        // set, only their label.
        int length = guideArray.length;

        // 三条说明时使用桌面/智能管理器的引导图，否则使用另一组四张引导图
        boolean useLauncherGuides = length == 3;

        for (int i = 0; i < length; i++) {
            SimpleLabeledItem labeledImageInfo = new SimpleLabeledItem();
            if (useLauncherGuides) {
                if (i == 0) {
                    labeledImageInfo.setImageRes(R.drawable.guide_1_launcher);
                } else if (1 == i) {
                    labeledImageInfo.setImageRes(R.drawable.guide_2_smart_manager);
                } else if (2 == i) {
                    labeledImageInfo.setImageRes(R.drawable.guide_3_auto_run_apps);
                }
            }
            else if (i == 0) {
                labeledImageInfo.setImageRes(R.drawable.gd_mi_1_safe);
            } else if (1 == i) {
                labeledImageInfo.setImageRes(R.drawable.gd_mi_2_app_manager);
            } else if (2 == i) {
                labeledImageInfo.setImageRes(R.drawable.gd_mi_3_permission);
            } else if (3 == i) {
                labeledImageInfo.setImageRes(R.drawable.gd_mi_4_auto_run);
            }

            labeledImageInfo.setLabel(guideArray[i]);
            this.guides.add(labeledImageInfo);
        }
        this.pagerAdapter = new GuidePagerAdapter(guides);
        // Keeps up to three pages on each side alive, so with three or four guide pages every page
        // stays instantiated while swiping.
        this.guidePager.setOffscreenPageLimit(3);
        this.guidePager.setAdapter(this.pagerAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenUtils.setStatusBarColor(this, R.color.bgColor_title_dark);
        // Called on each resume so the hidden-bar flags are applied again whenever the activity
        // returns to the foreground.
        hideSystemUi();
    }
}
