/*
 * Pairs label text with an int icon; toString yields the text, and a null icon argument throws
 * NullPointerException when it is unboxed.
 */
package com.cynerix.app.model;

public class ImageItem {
    public final String text;
    public final int    icon;

    public ImageItem( String text, Integer icon ) {
        this.text = text;
        this.icon = icon;
    }

    @Override
    public String toString() {
        return( text );
    }
}
