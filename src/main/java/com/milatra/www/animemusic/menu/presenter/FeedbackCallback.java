package com.milatra.www.animemusic.menu.presenter;

/**
 * Notified when feedback gets a response.
 */
public interface FeedbackCallback {
    void onFeedbackSent();
}
