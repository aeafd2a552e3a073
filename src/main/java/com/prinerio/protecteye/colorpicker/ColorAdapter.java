/*
 * Fills a list with colour rows, reusing each row's view holder through the view tag, and draws
 * the selected row filled with its colour and the others white. Selection is kept in two places
 * that must agree: each PageState's own flag, which bindView reads, and selectedItems, which the
 * per-row ColorItemClickListener clears and refills on a tap. After that refill the listener calls
 * notifyDataSetChanged and then the optional OnColorSelectedListener.
 */
package com.prinerio.protecteye.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinerio.protecteye.R;
import com.prinerio.protecteye.color.PageState;

import common.ui.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for colour choices. Each item's getColor() value is drawn as its colour, and
 * isSelected() marks it as selected.
 */
public class ColorAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<PageState> items;

    OnColorSelectedListener listener;

    /**
     * Package-visible so ColorItemClickListener can reset it; seeded in the constructor with the
     * items already flagged.
     */
    List<PageState> selectedItems = new ArrayList<>();

    /**
     * Screen density, used to turn the corner radii below from dp into pixels.
     */
    private float density;

    public interface OnColorSelectedListener {
        void onColorSelected(int position, PageState item);
    }

    public class ColorViewHolder {

        View layoutMain;

        View colorAvatar;

        TextView colorName;

        ImageView checkIcon;

        public ColorViewHolder(View view) {
            this.layoutMain = view.findViewById(R.id.layout_main);
            this.colorAvatar = view.findViewById(R.id.view_color_avatar);
            this.colorName = view.findViewById(R.id.txt_color_name);
            this.checkIcon = view.findViewById(R.id.img_check);
        }
    }

    /**
     * Items already marked selected when the adapter is built start out in the selection.
     */
    public ColorAdapter(Context context, List<PageState> list) {
        this.inflater = LayoutInflater.from(context);
        this.items = list;
        this.density = DisplayUtils.getDensity(context);

        for (PageState item : this.items) {
            if (item.isSelected()) {
                selectedItems.add(item);
            }
        }
    }

    private void bindView(PageState item, ColorViewHolder holder) {

        GradientDrawable rowBackground = new GradientDrawable();
        // Example: at density 2.0 the row corners get an 8 px radius and the swatch corners 6 px.
        rowBackground.setCornerRadius(this.density * 4.0f);
        GradientDrawable avatarBackground = new GradientDrawable();
        avatarBackground.setCornerRadius(this.density * 3.0f);
        avatarBackground.setColor(item.getColor());
        if (item.isSelected()) {
            rowBackground.setColor(item.getColor());
            // -1 - c is the bitwise NOT of c, and subtracting 0x01000000 restores full alpha for
            // an opaque colour: red 0xFFFF0000 becomes 0x0000FFFF, then 0xFF00FFFF, so the text is
            // drawn in the inverse colour, cyan.
            holder.colorName.setTextColor(-1 - item.getColor() - 16777216);
        } else {
            rowBackground.setColor(Color.WHITE);
            holder.colorName.setTextColor(Color.BLACK);
        }
        // setBackground exists from API 16; older versions fall back to setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            holder.layoutMain.setBackground(rowBackground);
            holder.colorAvatar.setBackground(avatarBackground);
            return;
        }
        holder.layoutMain.setBackgroundDrawable(rowBackground);
        holder.colorAvatar.setBackgroundDrawable(avatarBackground);
    }


    public void setOnColorSelectedListener(OnColorSelectedListener onColorSelectedListener) {
        this.listener = onColorSelectedListener;
    }

    @Override
    public int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public PageState getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids follow positions rather than items.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ColorViewHolder colorViewHolder;
        PageState item = getItem(i);
        if (view == null) {
            view = this.inflater.inflate(R.layout.item_select_color, null);
            colorViewHolder = new ColorViewHolder(view);
            view.setTag(colorViewHolder);
        } else {
            colorViewHolder = (ColorViewHolder) view.getTag();
        }
        colorViewHolder.colorName.setText(item.getTitle());
        colorViewHolder.colorAvatar.setBackgroundColor(item.getColor());
        bindView(item, colorViewHolder);
        // A new listener is made on every bind because a recycled row must act on the item and
        // position it now shows, not the ones it showed before.
        colorViewHolder.layoutMain.setOnClickListener(new ColorItemClickListener(this, item, colorViewHolder, i));
        return view;
    }
}
