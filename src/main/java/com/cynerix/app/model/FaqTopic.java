/*
 * FAQ topic with a name, an article link and a list of subject/body articles; unlike the nested
 * ArticleInfo, the topic's fields are public and non-final, so callers fill them directly.
 */
package com.cynerix.app.model;

import java.util.ArrayList;

public class FaqTopic {
    public String                     name;
    public String                     articleLink;
    /**
     * Not initialised here, so it stays null until a caller assigns a list.
     */
    public ArrayList<ArticleInfo>     articleInfos;

    public static class ArticleInfo {
        public final String subject;
        public final String body;

        public ArticleInfo( String subject, String body ) {
            this.subject = subject;
            this.body    = body;
        }
    } // ArticleInfo

} // FaqTopic
