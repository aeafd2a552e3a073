package com.prinerio.protecteye.filter;

import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.prinerio.protecteye.EPApplication;
import com.prinerio.protecteye.R;
import com.prinerio.protecteye.color.PageState;
import com.prinerio.protecteye.util.cache.LiveDataCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 管理色块生成，选择，遍历等
 *
 */
public class ColorManager {
    private List<PageState> colorItems = new ArrayList<>();
    /**
     * loadColors makes one item per index, so the switch cases must follow this array's order.
     */
    public static int[] colorResIds = new int[]{
            R.color.black,
            R.color.bean_green,
            R.color.yellow,
            R.color.reddish,
            R.color.reddish_brown
    };
    /**
     * Index into colorItems of the current color. loadColors points it at the saved color.
     */
    private int selectedIndex = 0;

    /**
     * 单例对象
     *
     * @return 返回单例对象
     */
    public static ColorManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Holder idiom: the instance is built on the first getInstance() call, and class
     * initialization makes that thread-safe.
     */
    public static class InstanceHolder {
        private static final ColorManager instance = new ColorManager();
    }

    private ColorManager() {
        loadColors();
    }

    /**
     * Builds the five items and marks selected the one whose mode equals the saved
     * "preference_color_radio" value. It needs EPApplication to exist already.
     */
    private void loadColors() {
        int lastFilterMode = PreferenceManager.getDefaultSharedPreferences(EPApplication.getInstance())
                .getInt("preference_color_radio", 0);
        Resources resources = EPApplication.getInstance().getResources();
        PageState item;
        int colorCount = colorResIds.length;
        for (int i = 0; i < colorCount; i++) {
            item = new PageState();
            switch (i) {
                case 0:
                    // black
                    item.setTitle(resources.getString(R.string.black));
                    item.setColor(resources.getColor(R.color.black));
                    item.setMode(i);
                    break;
                case 1:
                    // green
                    item.setTitle(resources.getString(R.string.green));
                    item.setColor(resources.getColor(R.color.bean_green));
                    item.setMode(i);
                    break;
                case 2:
                    // yellow
                    item.setTitle(resources.getString(R.string.yellow));
                    item.setColor(resources.getColor(R.color.yellow));
                    item.setMode(i);
                    break;
                case 3:
                    // 赤色
                    item.setTitle(resources.getString(R.string.reddish));
                    item.setColor(resources.getColor(R.color.reddish));
                    // The last two modes are swapped. Reddish gets 3+1=4 and reddish brown gets
                    // 4-1=3, so a saved 3 marks reddish brown and a saved 4 marks reddish.
                    item.setMode(i + 1);
                    break;
                default:
                    // 褐色
                    item.setTitle(resources.getString(R.string.reddishBrown));
                    item.setColor(resources.getColor(R.color.reddish_brown));
                    item.setMode(i - 1);
                    break;
            }

            // If the saved value matches no mode, no item starts selected.
            if (item.getMode() == lastFilterMode) {
                item.setSelected(true);
                selectedIndex = i;
            }
            colorItems.add(item);
        }
    }

    public List<PageState> getColorItems() {
        // The list is read-only, but callers can still change the PageState items in it.
        return Collections.unmodifiableList(colorItems);
    }

    /**
     * Items are matched by color value (getColor), not by identity. If no item matches,
     * selectedIndex stays as it was.
     */
    public void selectColor(PageState item) {
        int totalCount=colorItems.size();
        if (colorItems.get(selectedIndex).getColor() != item.getColor()) {
            for (int i = 0; i < totalCount; i++) {
                if (item.getColor() == colorItems.get(i).getColor()) {
                    selectedIndex=i;
                    break;
                }
            }
        }
        item.setSelected(true);
        // Publishes the chosen item on the "channel_update_filter_color" channel.
        LiveDataCache.getInstance().getLiveData("channel_update_filter_color")
                .setValue(item);
    }

    /**
     * 获取下一个色块
     *
     * @return 返回要选中的色块。
     */
    public PageState nextColor() {
        // Hides the current item and steps forward with wrap-around: with five colors, index 4
        // goes back to 0. It returns null only when the list is empty.
        int totalCount=colorItems.size();
        if(selectedIndex<totalCount)
        {
            colorItems.get(selectedIndex).setSelected(false);
        }
        selectedIndex=selectedIndex+1;
        if(selectedIndex>=totalCount)
        {
            // wrap around to the first color
            selectedIndex=0;
        }
        if(selectedIndex>=0&&selectedIndex<totalCount){
            return colorItems.get(selectedIndex);
        }
        return null;
    }
}
