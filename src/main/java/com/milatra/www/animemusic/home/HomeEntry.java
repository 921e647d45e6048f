/*
 * Holds one section's data for display: a CardInfo category, its FavoriteCard list, and title,
 * subtitle and footer text. The constructor sets all five; only the subtitle can change
 * afterwards.
 */
package com.milatra.www.animemusic.home;

import com.milatra.www.animemusic.menu.CardInfo;
import com.milatra.www.animemusic.menu.FavoriteCard;

import java.util.ArrayList;

public class HomeEntry {

    private String title;
    private CardInfo category;
    private ArrayList<FavoriteCard> items;
    private String subtitle;
    private String footer;

    /**
     * Parameter order differs from field order: category and items come first, then the three
     * strings.
     */
    public HomeEntry(CardInfo category, ArrayList<FavoriteCard> items, String title, String subtitle, String footer) {
        this.title = title;
        this.category = category;
        this.items = items;
        this.subtitle = subtitle;
        this.footer = footer;
    }

    public String getTitle() {
        return this.title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public CardInfo getCategory() {
        return this.category;
    }

    /**
     * Returns the stored list itself, so a caller's changes alter this entry.
     */
    public ArrayList<FavoriteCard> getItems() {
        return this.items;
    }

    public String getSubtitle() { return this.subtitle; }

    public String getFooter() { return this.footer; }

}
