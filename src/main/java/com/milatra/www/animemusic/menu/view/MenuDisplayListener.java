package com.milatra.www.animemusic.menu.view;

/**
 * Lets a presenter close its view once the request is answered.
 */
public interface MenuDisplayListener {

    void close();

}
