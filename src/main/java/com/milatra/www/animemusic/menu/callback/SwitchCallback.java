package com.milatra.www.animemusic.menu.callback;

/**
 * Reports index, enabled and mode changes for one switch.
 */
public interface SwitchCallback {
    void onIndexChanged(int userIndex);
    void onEnabledChanged(boolean isEnabled);
    void onModeChanged(int modeId);
    String getSwitchType();
}
