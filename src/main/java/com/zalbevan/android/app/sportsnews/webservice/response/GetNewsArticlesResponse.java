package com.zalbevan.android.app.sportsnews.webservice.response;

import com.google.gson.annotations.SerializedName;
import com.zalbevan.android.app.sportsnews.model.Article;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Answer to get_news_articles: the articles, and the timestamp to send as from_ts on the next poll.
 */
public class GetNewsArticlesResponse implements ISmashResponse {

    @SerializedName("articles")
    private List<Article> articles;

    @SerializedName("next_poll_ts")
    private String nextPollTimestamp;

    public List<Article> getArticles() {
        return articles;
    }

    public String getNextPollTimestamp() {
        return nextPollTimestamp;
    }

    /**
     * Oldest first, so that newer articles are stored with higher ids.
     */
    public void sort() {
        // A response without an articles list is left as it is.
        if (articles != null) {
            Collections.sort(articles, new Comparator<Article>() {
                @Override
                public int compare(Article a, Article b) {
                    // Text order matches time order only because every field is zero-padded to a
                    // fixed width; an unpadded "9" would sort after "10". Collections.sort is
                    // stable, so equal timestamps keep the server's order.
                    return a.getCreatedOn().compareTo(b.getCreatedOn());
                }
            });
        }
    }
}
