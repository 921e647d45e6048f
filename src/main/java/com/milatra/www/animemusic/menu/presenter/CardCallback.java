/*
 * Told by CardApi once the card request gets a reply.
 */
package com.milatra.www.animemusic.menu.presenter;

public interface CardCallback {
    void onCardSent();
}
