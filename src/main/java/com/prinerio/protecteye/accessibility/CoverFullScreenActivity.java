/*
 * Shows a swipeable guide for the full-screen cover setting. onCreate pairs each string of a
 * resource array with a screenshot drawable chosen by the language tag and hands the list to a
 * pager adapter. onResume recolours the status bar and hides the navigation bar each time the
 * screen comes back to the foreground, and the back image closes the screen.
 */
package com.prinerio.protecteye.accessibility;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.prinerio.protecteye.R;
import com.prinerio.protecteye.alive.GuidePagerAdapter;
import com.prinerio.protecteye.color.SimpleLabeledItem;
import com.prinerio.protecteye.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 全屏覆盖设置引导页
 */
public class CoverFullScreenActivity extends Activity implements View.OnClickListener {

    private List<SimpleLabeledItem> guidePages = new ArrayList<>();
    private GuidePagerAdapter guideAdapter;
    private TextView titleView;
    private ViewPager guidePager;


    /**
     * Above HONEYCOMB and below KITKAT only the plain hide-navigation flag is set, and the system
     * shows the bar again on the next touch; from KITKAT the sticky immersive flag keeps it hidden
     * except for a brief reveal after an edge swipe; at HONEYCOMB or lower nothing changes.
     */
    private void hideSystemUi() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int uiOptions =  View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION ;
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keep_alive);
        findViewById(R.id.layout_title).setBackgroundColor(getResources().getColor(R.color.bgColor_title_dark));
        titleView = findViewById(R.id.txt_top_guide_title);
        titleView.setText(R.string.cover_full_screen);
        findViewById(R.id.img_back).setOnClickListener(this);
        guidePager = findViewById(R.id.vp_guide);
        final String[] guideDes = getResources().getStringArray(R.array.cover_full_screen_guides);
        final int guideNum = guideDes.length;
        // Any tag other than exactly "Eng" selects the Chinese screenshots.
        boolean isEng = "Eng".equals(getResources().getString(R.string.lang_tag));

        // Only indexes 0 to 2 get a setImageRes call, so if the string array has more than three
        // entries the extra pages carry only their label.
        for (int i = 0; i < guideNum; i++) {
            SimpleLabeledItem page = new SimpleLabeledItem();
            if (isEng) {
                if (i == 0) {
                    page.setImageRes(R.drawable.full_screen_guide_1);
                } else if (1 == i) {
                    page.setImageRes(R.drawable.full_screen_guide_2);
                } else if (2 == i) {
                    page.setImageRes(R.drawable.full_screen_guide_3);
                }
            } else {
                if (i == 0) {
                    page.setImageRes(R.drawable.full_screen_guide_zh_1);
                } else if (1 == i) {
                    page.setImageRes(R.drawable.full_screen_guide_zh_2);
                } else if (2 == i) {
                    page.setImageRes(R.drawable.full_screen_guide_zh_3);
                }
            }
            page.setLabel(guideDes[i]);
            guidePages.add(page);
        }

        guideAdapter = new GuidePagerAdapter(guidePages);
        // Keeps up to three pages on each side of the current one built, so with three guides
        // every page stays in memory while swiping.
        guidePager.setOffscreenPageLimit(3);
        guidePager.setAdapter(guideAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenUtils.setStatusBarColor(this, R.color.bgColor_title_dark);
        // Done in onResume rather than onCreate so the navigation bar is hidden again after the
        // user returns from another app.
        hideSystemUi();
    }

}
