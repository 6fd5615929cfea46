package com.galrevo.app.link;

import java.util.ArrayList;
import java.util.List;

/**
 * What TextCrawler read from a page. Every text is empty, and the image list empty, when the page
 * could not be read or lacks that piece.
 */
public class SourceContent {

    /** The address the page was finally served from, after following redirects. */
    private String finalUrl = "";
    /** og:title, else the page's title element. */
    private String title = "";
    /** og:description. */
    private String description = "";
    /** og:image addresses, at most the quantity asked of TextCrawler. */
    private final List<String> images = new ArrayList<>();

    public String getFinalUrl() {
        return finalUrl;
    }

    /**
     * Holds response.url() as given by jsoup, so a redirected link gives the target's address
     * rather than the one asked for.
     */
    public void setFinalUrl(String finalUrl) {
        this.finalUrl = finalUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The list itself is returned, not a copy: TextCrawler adds images through it, and every
     * caller shares the same list.
     */
    public List<String> getImages() {
        return images;
    }
}
