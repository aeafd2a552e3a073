package com.prinerio.protecteye.alive.contract;

/**
 * A label paired with an image resource. Implementations may return a narrower label type.
 */
public interface LabeledItem {
    public CharSequence getLabel();
    public int getImageRes();
}
