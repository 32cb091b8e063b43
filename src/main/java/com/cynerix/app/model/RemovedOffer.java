package com.cynerix.app.model;

/**
 * One row of the removedOffer table: an offer the user removed from the lists, kept so that it
 * stays hidden when the lists are fetched again.
 */
public class RemovedOffer {
    private String offerId;
    private String title;
    private String pkg;
    private String source;
    private boolean reported;
    private String date;

    public RemovedOffer() {
    }

    public RemovedOffer(String offerId, String title, String pkg, String source, boolean reported, String date) {
        this.offerId = offerId;
        this.title = title;
        this.pkg = pkg;
        this.source = source;
        this.reported = reported;
        this.date = date;
    }

    public String getOfferId() { return offerId; }
    public void setOfferId(String offerId) { this.offerId = offerId; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getPkg() { return pkg; }
    public void setPkg(String pkg) { this.pkg = pkg; }

    public String getSource() { return source; }
    public void setSource(String source) { this.source = source; }

    public boolean isReported() { return reported; }
    public void setReported(boolean reported) { this.reported = reported; }

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
}
