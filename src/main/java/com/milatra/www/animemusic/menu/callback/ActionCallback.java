/*
 * A single-method listener told when an action has finished.
 */
package com.milatra.www.animemusic.menu.callback;

public interface ActionCallback {
    void onDone();
}
