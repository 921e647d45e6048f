/*
 * Declares one callback for a listener that reacts when a channel is selected.
 */
package com.milatra.www.animemusic.player.callback;

public interface PlayerCallback {
    void onChannelSelected();
}
