package com.milatra.www.animemusic.menu.callback;

/**
 * Lets the menu's lists open another page of the menu, report an adjacent search page loaded
 * and read the layout mode.
 */
public interface SwitchCallback {
    void onIndexChanged(int userIndex);
    void onAdjacentPageLoaded(boolean previous);
    void openPage(int pageIndex);
    String getSwitchType();
}
