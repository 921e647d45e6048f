package com.milatra.www.animemusic.home.view;

import android.content.Context;

import com.milatra.www.animemusic.home.HomeEntry;
import com.milatra.www.animemusic.home.MenuPage;
import com.milatra.www.animemusic.home.PageListener;
import com.milatra.www.animemusic.menu.FavoriteCard;

import java.util.ArrayList;

/**
 * Adapters reach this through the activity's getContainer(). The discovery grid uses it to hide
 * progress, hand over a chosen entry and switch to the "player" page, in that order.
 */
public interface MenuController {

    void setWebViewParameter(PageListener listener);

    String getPageName();

    void setTabIndex(int index);

    int indexOfMenu(String menuId);

    void setGridSize(int row, int column);

    void setSearchEnabled(boolean enabled);

    String getNextPage();

    String getPreviousPage();

    void showPage(String page);

    void showPageWithMode(String page, String mode);

    void reloadData();

    /**
     * Callers set the entry here before calling showPage("player"); keep that order.
     */
    void setTubeListParameter(HomeEntry entry);

    void refreshList();

    void setRefreshEnabled(boolean enabled);

    void showToast(final String content);

    void stopPlayback();

    void startPlayback();

    PageListener getWebViewParameter();

    void setKeyword(String keyword);

    String getKeyword();

    int getColumnCount(final Context context);

    void setScrollPosition(int index, int distance);

    void setFavoriteContent(ArrayList<FavoriteCard> arrayListMyFavoriteContent, int i);

    String getMenuSwitchMode();

    void setMenuSwitchMode(String menuSwitchMode);

    void setMenuDefaultPage(MenuPage menuDefaultPage);

    void setIsPlayerInitialized(boolean isPlayerInitialized);

    boolean getIsPlayerInitialized();

    boolean getCheckSearched();

    void setCheckSearched(boolean isSearched);

    void setLoading(boolean isLoading);

    MenuPage getMenuDefaultPage();

    void setProgressVisible(boolean visible);

    void setPlayerVisible(boolean visible);

    void showLoading();

    void hideLoading();

    void resetPlayer();

    void releasePlayer();

    /**
     * May return null; callers check for null before reading the entry's title.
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

    boolean isPlaying();

    int getSlideMode();

    void setSlideMode(int slideMode);

    int indexOfPage(String pageCode);

    void goBack();
}
