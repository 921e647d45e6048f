/*
 * Declares the operations the player screen offers other code: slide background, position and
 * visibility, list display, title and heart icon, gating flags and a confirmation dialog.
 */
package com.milatra.www.animemusic.player.view;

public interface PlayerViewContract {

    void setSlideBackgroundRes(int drawableRes);
    void updateSlideBackground(int positionX, int positionY);
    void setTitle(String channelName);
    void setFavorite(boolean favorite);
    void resetPanelColors();
    void setSlideMode(boolean enabled);
    void setSlidePosition(int x, int y);
    void placeSlideForSmart();
    void setSlideVisible(boolean enabled);
    void showHintImage();
    void setRecyclerVisible(boolean enabled);
    void showLinearList();
    void setDirectionsVisible(boolean enabled);
    /**
     * enableTap and markReady set the flags PlayerView checks before handling taps.
     */
    void enableTap();
    void setMapModeEnabled(boolean enabled);
    void markReady();
    void showConfirmDialog();

}
