/*
 * Pairs a pager index with a tab-list position in one immutable value, so both travel together to
 * whatever shows the page.
 */
package com.milatra.www.animemusic.home;

/**
 * The menu page to show: its index in the menu's pager and the first visible position of the tab
 * list above it.
 */
public class MenuPage {

    private int index;
    private int position;

    public MenuPage(int index, int position) {
        this.index = index;
        this.position = position;
    }

    public int getIndex() {
        return this.index;
    }

    public int getPosition() {
        return this.position;
    }

}
