package com.belrolio.model;

/**
 * One row of an icon list menu. entryType tells the click handler which row was picked, and the
 * list adapter shows text.
 */
public class ImageItem {
    public final String entryType;
    public final String text;
    public final int icon;

    public ImageItem(String entryType, String text, int icon) {
        this.entryType = entryType;
        this.text = text;
        this.icon = icon;
    }

    @Override
    public String toString() {
        return text;
    }
}
