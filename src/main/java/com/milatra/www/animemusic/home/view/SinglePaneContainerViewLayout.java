/*
 * A RelativeLayout that shows one page view at child index 0 and implements MenuController by
 * forwarding nearly all page state to a PageNavigator created with this layout. Page-specific
 * actions first compare the navigator's current page name, then cast child 0 to the matching view
 * type, so they do nothing while another page is shown. The logo layout is inflated as the first
 * child, and setLayoutRes swaps child 0 for a new layout. Back handling snaps a shown floating
 * player to the edge and then lets the navigator decide.
 */
package com.milatra.www.animemusic.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.milatra.www.animemusic.R;
import com.milatra.www.animemusic.home.HomeEntry;
import com.milatra.www.animemusic.home.MenuPage;
import com.milatra.www.animemusic.home.PageListener;
import com.milatra.www.animemusic.home.presenter.PageNavigator;
import com.milatra.www.animemusic.menu.FavoriteCard;
import com.milatra.www.animemusic.menu.view.MenuStudySingleGameView;
import com.milatra.www.animemusic.menu.view.MenuView;
import com.milatra.www.animemusic.player.view.PlayerPlaylistView;
import com.milatra.www.animemusic.player.view.PlayerView;

import java.util.ArrayList;

public class SinglePaneContainerViewLayout
        extends RelativeLayout
        implements MenuController {

    /**
     * Holds almost all page state; this layout keeps only isSlideAll itself.
     */
    private PageNavigator presenter;
    /**
     * Kept here instead of in the navigator, and setSlideLayoutMode updates it on every page, even
     * when no player view is shown.
     */
    private boolean isSlideAll = true;

    /** getters */
    @Override
    public ArrayList<FavoriteCard> getArrayListMyFavoriteContent() {
        // Each getter returns a navigator value, often under another name: for example,
        // getNeedToPlay reads isBusy, getOrderAgain reads isReady and getPageName reads getPage.
        return presenter.getMenuItems();
    }
    @Override
    public boolean getCheckCanRefreshSingleGame() {
        return presenter.isCanProceed();
    }
    @Override
    public boolean getCheckSearched() {
        return presenter.isShowHint();
    }
    @Override
    public boolean getIsPlayerInitialized() {
        return presenter.isShowIntro();
    }
    @Override
    public boolean getIsSlideAll() {
        return isSlideAll;
    }
    @Override
    public String getKeyword() {
        return presenter.getTitle();
    }
    @Override
    public MenuPage getMenuDefaultPage() {
        return presenter.getPosition();
    }
    @Override
    public String getMenuSwitchMode() {
        return presenter.getLayoutMode();
    }
    @Override
    public int getMissionNumber() {
        return presenter.getSelectedIndex();
    }
    @Override
    public boolean getNeedToPlay() {
        return presenter.isBusy();
    }
    @Override
    public String getNextPage() {
        return presenter.getNextPage();
    }
    @Override
    public boolean getOrderAgain() {
        return presenter.isReady();
    }
    @Override
    public String getPageName() {
        return presenter.getPage();
    }
    @Override
    public String getPreviousPage() {
        return presenter.getPreviousPage();
    }
    @Override
    public int getSelectedCard() {
        return presenter.getMenuIndex();
    }
    @Override
    public int getSingleGameCounts() {
        return presenter.getStage();
    }
    @Override
    public int getSingleGameMode() {
        return presenter.getLevel();
    }
    @Override
    public int getSlideMode() {
        return presenter.getPageCount();
    }
    @Override
    public int getSlideSize() {
        return presenter.getScrollPosition();
    }
    @Override
    public String getStudyMode() {
        return presenter.getGameType();
    }
    @Override
    public HomeEntry getTubeListParameter() {
        return presenter.getPageConfig();
    }
    @Override
    public PageListener getWebViewParameter() {
        return presenter.getListener();
    }
    /** setters */
    @Override
    public void setCheckCanRefreshSingleGame(boolean mode) {
        // Setters write straight through to the navigator; setOrderAgain and setReady both set the
        // same ready flag.
        presenter.setCanProceed(mode);
    }
    @Override
    public void setCheckSearched(boolean mode) {
        presenter.setShowHint(mode);
    }
    @Override
    public void setIsPlayerInitialized(boolean mode) {
        presenter.setShowIntro(mode);
    }
    @Override
    public void setKeyword(String mode) {
        presenter.setTitle(mode);
    }
    @Override
    public void setMenuDefaultPage(MenuPage mode) {
        presenter.setPosition(mode);
    }
    @Override
    public void setMenuSwitchMode(String mode) {
        presenter.setLayoutMode(mode);
    }
    @Override
    public void setMissionNumber(int mode) {
        presenter.setSelectedIndex(mode);
    }
    @Override
    public void setOrderAgain(boolean mode) {
        presenter.setReady(mode);
    }
    @Override
    public void setSingleGameCounts(int mode) {
        presenter.setStage(mode);
    }
    @Override
    public void setSingleGameMode(int mode) {
        presenter.setLevel(mode);
    }
    @Override
    public void setSlideMode(int mode) {
        presenter.setPageCount(mode);
    }
    @Override
    public void setSlideSize(int mode) {
        presenter.setScrollPosition(mode);
    }
    @Override
    public void setStudyMode(String mode) {
        presenter.setGameType(mode);
    }

    public SinglePaneContainerViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The navigator is created here with this layout, before inflation, so it exists for any
        // call made once the view is built.
        presenter = new PageNavigator(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The logo layout becomes the first child, which setLayoutRes later removes at index 0.
        inflate(getContext(), R.layout.layout_logo_view, this);
    }

    @Override
    public void enableRefresh() {
        // Like each page-specific call here, this checks the page name before casting child 0, so
        // on any other page it does nothing; "singleGame" pairs with MenuStudySingleGameView.
        if (presenter.getPage().equals("singleGame")) {
            (((MenuStudySingleGameView) getChildAt(0))).enableRefresh();
        }
    }

    @Override
    public int findPurchasePageIndex(Context context) {
        return presenter.findPurchasePageIndex(context);
    }

    @Override
    public void refreshDetailPage() {
        // "menu" pairs with MenuView, as in refreshPurchasePage and onIndexChanged.
        if (presenter.getPage().equals("menu")) {
            ((MenuView) getChildAt(0)).refreshDetailPage();
        }
    }

    @Override
    public void refreshList() {
        // "player" pairs with PlayerView in this call and the other slide and icon calls.
        if (presenter.getPage().equals("player")) {
            (((PlayerView) getChildAt(0))).refreshList();
        }
    }

    @Override
    public void refreshPlaylist() {
        // "playlist" pairs with PlayerPlaylistView.
        if (presenter.getPage().equals("playlist")) {
            (((PlayerPlaylistView) getChildAt(0))).refreshPlaylist();
        }
    }

    @Override
    public void refreshPurchasePage() {
        if (presenter.getPage().equals("menu")) {
            ((MenuView) getChildAt(0)).refreshPurchasePage();
        }
    }

    @Override
    public void placeSlideRandomly() {
        if (presenter.getPage().equals("player")) {
            (((PlayerView) getChildAt(0))).placeSlideRandomly();
        }
    }

    @Override
    public void scheduleAutoReturn() {
        presenter.scheduleAutoReturn();
    }

    @Override
    public void setLayoutRes(int resId) {
        // Removes the current child 0 and appends the new layout. The new view lands at index 0
        // only when the removed one was the only child, and the page-specific calls read
        // getChildAt(0).
        removeViewAt(0);
        inflate(getContext(), resId, this);
    }

    @Override
    public void showPage(String page) {
        presenter.showPage(page);
    }

    @Override
    public void setBusy(boolean pIsCallback) {
        presenter.setBusy(pIsCallback);
    }

    @Override
    public void setListener(PageListener mListener) {
        presenter.setListener(mListener);
    }

    @Override
    public void setMenuItems(ArrayList<FavoriteCard> menuItems, int offset) {
        presenter.setMenuItems(menuItems, offset);
    }

    @Override
    public void updatePlayModeIcon() {
        if (presenter.getPage().equals("player")) {
            (((PlayerView) getChildAt(0))).updatePlayModeIcon();
        }
    }

    @Override
    public void onIndexChanged() {
        if (presenter.getPage().equals("menu")) {
            // Resets the menu to index 0 only when the stored default page position is not already
            // 0; showHomeContent sets it to MenuPage(0, 0).
            if (getMenuDefaultPage().getPosition() != 0) {
                (((MenuView) getChildAt(0))).onIndexChanged(0);
            }
        }
    }

    @Override
    public void setOffset(int offsetX, int offsetY) {
        presenter.setOffset(offsetX, offsetY);
    }

    @Override
    public void setPageConfig(HomeEntry pConfig) {
        presenter.setPageConfig(pConfig);
    }

    @Override
    public void setReady(boolean ready) {
        presenter.setReady(ready);
    }

    /**
     * This boolean overload goes to the navigator's setSingleGameMode, while the int overload sets
     * its level.
     */
    @Override
    public void setSingleGameMode(boolean order) {
        presenter.setSingleGameMode(order);
    }

    @Override
    public void zoomSlide(String zoomLevel) {
        if (presenter.getPage().equals("player")) {
            (((PlayerView) getChildAt(0))).zoomSlide(zoomLevel);
        }
    }

    @Override
    public void setSlideLayoutMode(boolean isSlideAll) {
        this.isSlideAll = isSlideAll;
        if (presenter.getPage().equals("player")) {
            (((PlayerView) getChildAt(0))).setSlideLayoutMode(isSlideAll);
        }
    }

    @Override
    public void setSlideMarkerVisible(boolean visible) {
        if (presenter.getPage().equals("player")) {
            (((PlayerView) getChildAt(0))).setSlideMarkerVisible(visible);
        }
    }

    @Override
    public void setPages(String nextPage, String previousPage) {
        presenter.setPages(nextPage, previousPage);
    }

    @Override
    public void setFromPlayer(boolean fromPlayer) {
        presenter.setFromPlayer(fromPlayer);
    }

    @Override
    public void setViewSize(int width, int height) {
        presenter.setViewSize(width, height);
    }

    @Override
    public boolean handleBack() {
        // The host context must be a MainActivity with a connected player service. A shown
        // floating player is snapped to the edge before the navigator decides, and a true result
        // makes MainActivity ask whether to exit.
        if (((MainActivity) getContext()).getPlayerService().isServiceReady()
                && ((MainActivity) getContext()).getPlayerService().isFloatShown()) {
            ((MainActivity) getContext()).getPlayerService().snapToEdge();
        }
        return presenter.handleBack(getContext());
    }

    @Override
    public int getOffset(String type) {
        return presenter.getOffset(type);
    }

    @Override
    public int getViewSize(String type) {
        return presenter.getViewSize(type);
    }
}
