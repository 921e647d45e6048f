package com.milatra.www.animemusic.menu.view;

/**
 * Receives menu page resets, page selections and search keyword changes.
 */
public interface MenuEventListener {

    void onPageReset();

    void onPageSelected(int position);

    void onSearchChanged(String keyword);

}
