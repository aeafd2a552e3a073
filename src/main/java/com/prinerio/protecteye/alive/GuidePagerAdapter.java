/*
 * Turns a list of labelled images into ViewPager pages, each inflated from one layout with its
 * image and text filled in. The inflated view itself is the page key: it is added in
 * instantiateItem, matched by identity in isViewFromObject and removed in destroyItem.
 */
package com.prinerio.protecteye.alive;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinerio.protecteye.R;
import com.prinerio.protecteye.alive.contract.LabeledItem;
import com.prinerio.protecteye.util.Logger;

import java.util.List;

public class GuidePagerAdapter extends PagerAdapter {

    private static final String TAG = GuidePagerAdapter.class.getSimpleName();

    /**
     * May be null, in which case getCount reports zero pages.
     */
    private List<? extends LabeledItem> items;

    public GuidePagerAdapter(List<? extends LabeledItem> list) {
        this.items = list;
    }

    @Override
    public int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int i) {
        Logger.logVerbose(TAG, "--- instantiateItem " + i);
        LabeledItem labeledImageInfo = this.items.get(i);
        // Inflated without attaching so the page can be added explicitly on the next line, since a
        // PagerAdapter must add its page to the container itself.
        View page = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.pager_guide, viewGroup, false);
        viewGroup.addView(page);
        ((ImageView) page.findViewById(R.id.img)).setImageResource(labeledImageInfo.getImageRes());
        ((TextView) page.findViewById(R.id.txt_description)).setText(labeledImageInfo.getLabel());
        return page;
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        Logger.logVerbose(TAG, "--- destroyItem " + i);
        viewGroup.removeView((View) obj);
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }
}
