/*
 * Holds one entry of the player's chooser as a fixed value: a title and a subtitle, each in four
 * language variants, all set by the constructor and read back only through getters, so the caller
 * picks the variant for the current language.
 */
package com.milatra.www.animemusic.player;

/**
 * One page for the player's chooser from the server's BeatData: its name (asname*) as title and
 * its url (asurl*) as subtitle, each in four languages.
 */
public class BeatEntry {

    private String title;
    private String titleTw;
    private String titleCn;
    private String titleJp;
    /**
     * The subtitle fields follow the title fields' pattern, the base text and then Tw, Cn and Jp,
     * in the same order in the constructor.
     */
    private String subtitle;
    private String subtitleTw;
    private String subtitleCn;
    private String subtitleJp;

    public BeatEntry(String title, String titleTw, String titleCn, String titleJp, String subtitle, String subtitleTw, String subtitleCn, String subtitleJp) {
        this.title = title;
        this.titleTw = titleTw;
        this.titleCn = titleCn;
        this.titleJp = titleJp;
        this.subtitle = subtitle;
        this.subtitleTw = subtitleTw;
        this.subtitleCn = subtitleCn;
        this.subtitleJp = subtitleJp;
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

    public String getSubtitle() {
        return this.subtitle;
    }

    public String getSubtitleTw() {
        return this.subtitleTw;
    }

    public String getSubtitleCn() {
        return this.subtitleCn;
    }

    public String getSubtitleJp() {
        return this.subtitleJp;
    }

}
