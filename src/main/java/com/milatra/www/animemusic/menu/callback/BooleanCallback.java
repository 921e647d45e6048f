package com.milatra.www.animemusic.menu.callback;

/**
 * Told, once a page of a paged list has loaded, whether it was the previous one.
 */
public interface BooleanCallback {
    void onAdjacentPageLoaded(boolean previous);
}
