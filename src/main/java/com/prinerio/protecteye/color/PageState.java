package com.prinerio.protecteye.color;

/**
 * Mutable holder for a page's title, visibility and two counters. visible starts false and both
 * counts start at 0.
 */
public class PageState {
    private String title;
    private boolean visible = false;
    private int total, count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getTitle() {
        return title;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getTotal() {
        return total;
    }

    public boolean isVisible() {
        return visible;
    }
}
