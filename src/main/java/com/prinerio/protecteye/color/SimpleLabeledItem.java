/*
 * A mutable LabeledItem holding a String label and an image resource id. getLabel narrows the
 * return type to String, and the label stays null and the id 0 until set.
 */
package com.prinerio.protecteye.color;

import com.prinerio.protecteye.alive.contract.LabeledItem;

public class SimpleLabeledItem implements LabeledItem {

    private String label;
    private int imageRes;

    @Override
    public String getLabel() {
        return label;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public int getImageRes() {
        return imageRes;
    }
}
