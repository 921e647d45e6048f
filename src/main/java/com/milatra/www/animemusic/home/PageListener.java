/*
 * Holds a web page's title and url as an immutable pair; it has no callback methods and only
 * carries the two strings.
 */
package com.milatra.www.animemusic.home;

/**
 * The web page for the web view page to open: its title and url. Not to be confused with the
 * page callbacks in home.view.PageListener.
 */
public class PageListener {

    private String title;
    private String url;

    public PageListener(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return this.title;
    }

    public String getUrl() {
        return this.url;
    }

}
