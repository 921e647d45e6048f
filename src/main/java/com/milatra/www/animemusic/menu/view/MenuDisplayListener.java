package com.milatra.www.animemusic.menu.view;

/**
 * Single hook for implementers to show their content.
 */
public interface MenuDisplayListener {

    void display();

}
