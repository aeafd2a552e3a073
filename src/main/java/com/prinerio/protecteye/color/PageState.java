package com.prinerio.protecteye.color;

/**
 * One colour choice: its title, whether it is selected, its mode (the value saved as
 * preference_color_radio) and its colour. selected starts false and mode and colour start at 0.
 */
public class PageState {
    private String title;
    private boolean selected = false;
    private int mode, color;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getTitle() {
        return title;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public boolean isSelected() {
        return selected;
    }
}
