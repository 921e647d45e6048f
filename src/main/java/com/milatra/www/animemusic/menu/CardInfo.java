/*
 * Carries one channel's id, four titles, image, love flag and count as text. love is the only
 * field that can change after construction, through setLove.
 */
package com.milatra.www.animemusic.menu;

/**
 * One channel from the server (webid, wtitle*, path_img, love, count, renew). count is the
 * channel's size, which a card must have room for; love is "1" while the channel sits on a card.
 * The renew flag the server sends is not kept.
 */
public class CardInfo {

    private String webId;
    private String title;
    private String titleTw;
    private String titleCn;
    private String titleJp;
    private String imagePath;
    private String love;
    /**
     * Stored as text, so checking whether a channel fits on a card means parsing it along with the
     * card's capacity and use count.
     */
    private String count;

    public CardInfo(String webId, String title, String titleTw, String titleCn, String titleJp, String imagePath, String love, String count, String renew) {
        this.webId = webId;
        this.title = title;
        this.titleTw = titleTw;
        this.titleCn = titleCn;
        this.titleJp = titleJp;
        this.imagePath = imagePath;
        this.love = love;
        this.count = count;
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

    public String getTitleJp() {
        return this.titleJp;
    }

    public String getImagePath() {
        return this.imagePath;
    }

    /**
     * Stores the flag as given; nothing here checks that it is "1" or any other value.
     */
    public void setLove(String love) {
        this.love = love;
    }

    public String getCount() {
        return this.count;
    }

}
