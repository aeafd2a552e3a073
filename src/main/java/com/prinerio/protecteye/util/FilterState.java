package com.prinerio.protecteye.util;

/**
 * Process-wide pause state of the filter layer. While paused, ScreenFilterService.invalidate removes
 * the overlay; otherwise it rebuilds it.
 */
public class FilterState {
    private static final FilterState instance = new FilterState();

    private volatile boolean paused = false;

    public static FilterState getInstance() {
        return instance;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * The same flag: an active prompt hides the layer.
     */
    public void setActive(boolean active) {
        setPaused(active);
    }
}
