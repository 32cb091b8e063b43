/*
 * Immutable holder for one category title, which HomeEntry can wrap as one list entry.
 */
package com.cynerix.app.model;

public class CategoryEntry {

    public final String categoryTitle;

    public CategoryEntry( String categoryTitle ) {
        this.categoryTitle = categoryTitle;
    }

} // CategoryEntry
