/*
 * Handles a tap on one colour row by making the tapped item the only selected one, both in the
 * items' flags and in the adapter's selectedItems list. It then redraws the list and recolours the
 * tapped row at once. Last, it tells the adapter's listener, if any, which position and item were
 * chosen.
 */
package com.prinerio.protecteye.colorpicker;

import android.graphics.Color;
import android.view.View;

import com.prinerio.protecteye.color.PageState;

import java.util.Iterator;

class ColorItemClickListener implements View.OnClickListener {

    final PageState colorItem;

    final ColorAdapter.ColorViewHolder holder;

    final int position;

    final ColorAdapter adapter;

    ColorItemClickListener(ColorAdapter colorAdapter, PageState pageState, ColorAdapter.ColorViewHolder colorViewHolder, int i) {
        this.adapter = colorAdapter;
        this.colorItem = pageState;
        this.holder = colorViewHolder;
        this.position = i;
    }

    @Override
    public void onClick(View view) {
        PageState item;
        this.colorItem.setSelected(true);
        if (this.colorItem.isSelected()) {
            Iterator<PageState> it = this.adapter.selectedItems.iterator();
            while (it.hasNext()) {
                item = it.next();
                // Clears the flag on every previously selected item except this one. This keeps at
                // most one selected item.
                if (item != this.colorItem) {
                    item.setSelected(false);
                }
            }
            // The list is rebuilt to hold just the tapped item, matching the flags set above.
            this.adapter.selectedItems.clear();
            this.adapter.selectedItems.add(this.colorItem);
            // Redrawing all rows lets bindView repaint white the rows whose flag was just cleared.
            this.adapter.notifyDataSetChanged();
            this.holder.layoutMain.setBackgroundColor(this.colorItem.getColor());
            // Same inverted text colour as the adapter's bindView uses for selected rows.
            this.holder.colorName.setTextColor(-1 - this.colorItem.getColor() - 16777216);
        } else {
            this.holder.layoutMain.setBackgroundColor(Color.TRANSPARENT);
            this.holder.colorName.setTextColor(Color.BLACK);
            this.holder.colorAvatar.setBackgroundColor(this.colorItem.getColor());
        }
        if (this.adapter.listener != null) {
            this.adapter.listener.onColorSelected(this.position, this.colorItem);
        }
    }
}
