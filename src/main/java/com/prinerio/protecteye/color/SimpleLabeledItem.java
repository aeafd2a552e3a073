package com.prinerio.protecteye.color;

import com.prinerio.protecteye.alive.contract.LabeledItem;

public class SimpleLabeledItem implements LabeledItem {

    private String label;
    private int count;

    /**
     * Narrows the interface's CharSequence return type to String.
     */
    @Override
    public String getLabel() {
        return label;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public int getCount() {
        return count;
    }
}
