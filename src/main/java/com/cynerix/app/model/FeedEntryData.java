package com.cynerix.app.model;

/**
 * Mutable bean for one feed item: title, subtitle, numeric value, type, date and icon, all set by
 * the constructor and each replaceable later through its own setter. Getters return the stored
 * references unchanged, with no defaults.
 */
public class FeedEntryData {
    private String feedTitle;
    private String feedSubtitle;
    /**
     * Boxed Long, so it may be null; unboxing a null result of getFeedValue into a long throws
     * NullPointerException.
     */
    private Long feedValue;
    private String feedType;
    /**
     * The date is kept as text, so any parsing or ordering by date happens outside this class.
     */
    private String feedDate;
    private String feedIcon;


    public FeedEntryData( String feedTitle, String feedSubtitle, Long feedValue, String feedType,
                          String feedDate, String feedIcon ) {
        super();
        this.feedTitle = feedTitle;
        this.feedSubtitle = feedSubtitle;
        this.feedValue = feedValue;
        this.feedType  = feedType;
        this.feedDate = feedDate;
        this.feedIcon = feedIcon;
    }


    public String getFeedTitle() {
        return feedTitle;
    }

    public void setFeedTitle( String feedTitle ) {
        this.feedTitle = feedTitle;
    }

    public String getFeedSubtitle() {
        return feedSubtitle;
    }

    public void setFeedSubtitle( String feedSubtitle ) {
        this.feedSubtitle = feedSubtitle;
    }

    public Long getFeedValue() {
        return feedValue;
    }

    public void setFeedValue( Long feedValue ) {
        this.feedValue = feedValue;
    }

    public String getFeedType() {
        return feedType;
    }

    public void setFeedType( String feedType ) {
        this.feedType = feedType;
    }

    public String getFeedDate() {
        return feedDate;
    }

    public void setFeedDate( String feedDate ) {
        this.feedDate = feedDate;
    }

    public String getFeedIcon() {
        return feedIcon;
    }

    public void setFeedIcon( String feedIcon ) {
        this.feedIcon = feedIcon;
    }

}
