package com.belrolio.model;

/**
 * Footer row of the home offer list that opens the remaining offers.
 */
public class ViewMoreData {
    public final String title;

    public ViewMoreData(String title) {
        this.title = title;
    }
}
