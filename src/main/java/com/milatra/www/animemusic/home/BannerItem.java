/*
 * Carries one study-page row as read-only text: a mode, a title and a count text in four languages
 * each, and one image URL. There are no setters, so nothing changes after construction.
 */
package com.milatra.www.animemusic.home;

/**
 * One study-page row from the server's idata. mode is its litype (G1, T1 or T2), counts are its
 * detail texts and imageUrl its title_img. The detail_img the server sends is not kept.
 */
public class BannerItem {

    private String mode;
    private String title;
    private String titleTw;
    private String titleCn;
    private String titleJa;
    private String counts;
    private String countsTw;
    private String countsCn;
    private String countsJa;
    private String imageUrl;

    /**
     * Titles and counts each follow the order default, Tw, Cn, Ja. Every argument is a String, so
     * a swapped pair compiles unnoticed.
     */
    public BannerItem(String mode, String title, String titleTw, String titleCn, String titleJa, String counts, String countsTw, String countsCn, String countsJa, String imageUrl, String detailImage) {
        this.mode = mode;
        this.title = title;
        this.titleTw = titleTw;
        this.titleCn = titleCn;
        this.titleJa = titleJa;
        this.counts = counts;
        this.countsTw = countsTw;
        this.countsCn = countsCn;
        this.countsJa = countsJa;
        this.imageUrl = imageUrl;
    }

    /**
     * Returned as given; nothing here checks it against the allowed modes.
     */
    public String getMode() {
        return this.mode;
    }

    public String getTitle() {
        return this.title;
    }

    public String getTitleTw() {
        return this.titleTw;
    }

    public String getTitleCn() {
        return this.titleCn;
    }

    public String getTitleJa() {
        return this.titleJa;
    }

    public String getCounts() {
        return this.counts;
    }

    public String getCountsTw() {
        return this.countsTw;
    }

    public String getCountsCn() {
        return this.countsCn;
    }

    public String getCountsJa() {
        return this.countsJa;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

}
