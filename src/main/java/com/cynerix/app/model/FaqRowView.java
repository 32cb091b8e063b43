package com.cynerix.app.model;

/**
 * One row of the FAQ list: a topic header (title only) or an article (title and body).
 */
public class FaqRowView {
    private final String title;
    private final String body;
    private final boolean header;

    public FaqRowView(String title, String body, boolean header) {
        this.title = title;
        this.body = body;
        this.header = header;
    }

    public String getTitle() { return title; }

    public String getBody() { return body; }

    public boolean isHeader() { return header; }
}
