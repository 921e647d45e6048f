package com.milatra.www.animemusic.menu.presenter;

/**
 * Notified when a train removal gets a response.
 */
public interface TrainCallback {
    void onTrainRemoved();
}
