/*
 * Holds one channel read from the server as a fixed value: the constructor sets every field once,
 * and only getters follow, so changing a card's contents means building a new WebItem.
 */
package com.milatra.www.animemusic.menu;

/**
 * One channel held on a card (webid, wtitle*, path_img, total). counts is the channel's total,
 * which takes that much of the card's room.
 */
public class WebItem {

    private String webId;
    private String title;
    private String titleTw;
    private String titleCn;
    private String titleJa;
    private String imagePath;
    /**
     * counts stays as the server's text; anything that sizes a card by it has to parse it first.
     */
    private String counts;

    public WebItem(String webId, String title, String titleTw, String titleCn, String titleJa, String imagePath, String counts) {
        this.webId = webId;
        this.title = title;
        this.titleTw = titleTw;
        this.titleCn = titleCn;
        this.titleJa = titleJa;
        this.imagePath = imagePath;
        this.counts = counts;
    }

    public String getWebId() {
        return this.webId;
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

    public String getImagePath() {
        return this.imagePath;
    }

    public String getCounts() {
        return this.counts;
    }

}
