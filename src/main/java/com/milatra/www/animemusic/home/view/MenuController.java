/*
 * Declares the calls that adapters use to read and change the home container's menu state and to
 * move between its pages. Paired getters and setters hold the page names, the keyword, the
 * favorite cards, the single-game values, the slide values and a few flags. The other methods
 * trigger refreshes, layout and offset changes, and back handling. The discovery grid relies on a
 * null check of getTubeListParameter, then on the boolean setSingleGameMode, setPageConfig and
 * showPage.
 */
package com.milatra.www.animemusic.home.view;

import android.content.Context;

import com.milatra.www.animemusic.home.HomeEntry;
import com.milatra.www.animemusic.home.MenuPage;
import com.milatra.www.animemusic.home.PageListener;
import com.milatra.www.animemusic.menu.FavoriteCard;

import java.util.ArrayList;

/**
 * Adapters reach this through the activity's getContainer(). The discovery grid uses it to leave
 * single-game mode, hand over a chosen entry and switch to the "player" page, in that order.
 */
public interface MenuController {

    void setListener(PageListener listener);

    String getPageName();

    String getNextPage();

    String getPreviousPage();

    /**
     * The discovery grid calls this with "player" as the last step after a tap, once the entry has
     * been handed over through setPageConfig.
     */
    void showPage(String page);

    /**
     * The discovery grid passes a HomeEntry built from the tapped CardInfo, its whole parsed card
     * list, the menu id "X_XD_1", an empty string and "discover".
     */
    void setPageConfig(HomeEntry entry);

    void refreshList();

    PageListener getWebViewParameter();

    void setKeyword(String keyword);

    String getKeyword();

    void setMenuItems(ArrayList<FavoriteCard> arrayListMyFavoriteContent, int i);

    String getMenuSwitchMode();

    void setMenuSwitchMode(String menuSwitchMode);

    void setMenuDefaultPage(MenuPage menuDefaultPage);

    void setIsPlayerInitialized(boolean isPlayerInitialized);

    boolean getIsPlayerInitialized();

    boolean getCheckSearched();

    void setCheckSearched(boolean isSearched);

    MenuPage getMenuDefaultPage();

    /**
     * The discovery grid null-checks this result before it reads getTitle(). It stops playback
     * only when that title equals "X_XT_1".
     */
    com.milatra.www.animemusic.home.HomeEntry getTubeListParameter();

    void setStudyMode(String studyMode);

    String getStudyMode();

    void setOrderAgain(boolean orderAgain);

    boolean getOrderAgain();

    ArrayList<FavoriteCard> getArrayListMyFavoriteContent();

    void setSingleGameMode(int singleGameMode);

    int getSingleGameMode();

    void setSingleGameCounts(int singleGameCounts);

    int getSingleGameCounts();

    void setCheckCanRefreshSingleGame(boolean canRefreshSingleGame);

    boolean getCheckCanRefreshSingleGame();

    boolean getNeedToPlay();

    void setMissionNumber(int MissionNumber);

    int getMissionNumber();

    int getSlideSize();

    void setSlideSize(int slideSize);

    boolean getIsSlideAll();

    int getSelectedCard();

    int getSlideMode();

    void setSlideMode(int slideMode);

    boolean handleBack();

    void enableRefresh();

    int findPurchasePageIndex(Context context);

    void refreshDetailPage();

    void refreshPlaylist();

    void refreshPurchasePage();

    void placeSlideRandomly();

    void scheduleAutoReturn();

    void setLayoutRes(int resId);

    void setBusy(boolean busy);

    void updatePlayModeIcon();

    void onIndexChanged();

    void setOffset(int offsetX, int offsetY);

    void setReady(boolean ready);

    /**
     * This overloads the int form of setSingleGameMode. The discovery grid passes false here
     * before it calls setPageConfig.
     */
    void setSingleGameMode(boolean singleGameMode);

    void zoomSlide(String zoomLevel);

    void setSlideLayoutMode(boolean isSlideAll);

    void setSlideMarkerVisible(boolean visible);

    void setPages(String nextPage, String previousPage);

    void setViewSize(int width, int height);

    int getOffset(String type);

    int getViewSize(String type);

    void setFromPlayer(boolean fromPlayer);
}
