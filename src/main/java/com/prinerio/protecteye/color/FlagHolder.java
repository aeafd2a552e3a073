/*
 * Holds one mutable boolean flag that is false until setEnabled(true) is called.
 */
package com.prinerio.protecteye.color;

public class FlagHolder {
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    boolean enabled = false;
}
