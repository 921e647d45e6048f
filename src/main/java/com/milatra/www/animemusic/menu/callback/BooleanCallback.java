package com.milatra.www.animemusic.menu.callback;

/**
 * Receives the new on/off state of a menu toggle.
 */
public interface BooleanCallback {
    void onToggle(boolean isEnabled);
}
