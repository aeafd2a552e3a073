package com.prinerio.protecteye.alive.contract;

/**
 * A label paired with a count. Implementations may return a narrower label type.
 */
public interface LabeledItem {
    public CharSequence getLabel();
    public int getCount();
}
