/*
 * Holds the home screen's navigation state, chiefly the current page name, and maps each page name
 * to a layout on the MenuController view. showPage records a page and sets its layout. handleBack
 * reads the current page and picks the page to show next. Most other members are plain fields that
 * callers set and read: offsets, view size, level, stage, game type, menu items and flags. The
 * player branch of the back logic needs a MainActivity context and searches its entries for two
 * menu ids.
 */
package com.milatra.www.animemusic.home.presenter;

import android.content.Context;
import android.os.Handler;

import com.milatra.www.animemusic.R;
import com.milatra.www.animemusic.home.HomeEntry;
import com.milatra.www.animemusic.home.MenuPage;
import com.milatra.www.animemusic.home.PageListener;
import com.milatra.www.animemusic.home.view.MainActivity;
import com.milatra.www.animemusic.home.view.MenuController;
import com.milatra.www.animemusic.menu.FavoriteCard;

import java.util.ArrayList;

public class PageNavigator {
    /**
     * Empty until showPage is first called; handleBack then falls to its default and returns
     * false.
     */
    private String page = "";
    /**
     * level drives the singleGame back steps in handleBack and the 30-second check in
     * scheduleAutoReturn. selectedIndex starts at -1.
     */
    private int menuIndex, level = 0, stage = 0, pageCount = 1, selectedIndex = -1, viewWidth = 0, viewHeight = 0, scrollPosition = 0, offsetX = 0, offsetY = 0;
    /**
     * The player back logic compares this position's getIndex() with the indexes that the two
     * entry searches return.
     */
    private MenuPage position = new MenuPage(0,0);
    /**
     * gameType starts empty. handleBack sets it to G1 when leaving menuStudy, and the player back
     * logic branches on G1, T1 and T2.
     */
    private String gameType = "", layoutMode = "grid", title = "", nextPage = "", previousPage = "";
    private ArrayList<FavoriteCard> menuItems;
    private HomeEntry pageConfig;
    private MenuController view;
    private PageListener listener;
    /**
     * busy has no initializer, so like any boolean field it starts false.
     */
    private boolean singleGameMode = false, fromPlayer = false, ready = false, busy, canProceed = true, showHint = false, showIntro = false;

    public PageNavigator(MenuController view) {
        this.view = view;
    }

    /**
     * scheduleAutoReturn's delayed check calls this when it finds singleGame at level 3.
     */
    public void refresh() {
        view.enableRefresh();
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public void setPosition(MenuPage position) {
        this.position = position;
    }

    public void setPageConfig(HomeEntry pageConfig) {
        this.pageConfig = pageConfig;
    }

    public void setListener(PageListener listener) {this.listener = listener;}

    /**
     * A name not in the switch is still stored as the current page but leaves the layout
     * unchanged, since there is no default case.
     */
    public void showPage(String page) {
        this.page = page;
        switch (page) {
            case "signIn":
                view.setLayoutRes(R.layout.layout_sign_in_view);
                break;
            case "menu":
                view.setLayoutRes(R.layout.layout_menu_view);
                break;
            case "player":
                view.setLayoutRes(R.layout.layout_player_view);
                break;
            case "playlist":
                view.setLayoutRes(R.layout.layout_player_playlist_view);
                break;
            case "menuEdit":
                view.setLayoutRes(R.layout.layout_menu_edit_view);
                break;
            case "feedback":
                view.setLayoutRes(R.layout.layout_menu_feedback_view);
                break;
            case "setting":
                view.setLayoutRes(R.layout.layout_menu_setting_view);
                break;
            case "invite":
                view.setLayoutRes(R.layout.layout_menu_invite_view);
                break;
            case "webView":
                view.setLayoutRes(R.layout.layout_menu_web_view);
                break;
            case "menuStudy":
                view.setLayoutRes(R.layout.layout_menu_study_view);
                break;
            case "cleanStudy":
                view.setLayoutRes(R.layout.layout_menu_study_clean_view);
                break;
            case "singleGame":
                view.setLayoutRes(R.layout.layout_menu_study_single_game_view);
                break;
            case "guide":
                view.setLayoutRes(R.layout.layout_menu_guide_view);
                break;
            case "congratulations":
                view.setLayoutRes(R.layout.layout_menu_study_congratulations);
                break;
        }
    }

    public void setPages(String nextPage, String previousPage) {
        this.nextPage = nextPage;
        this.previousPage = previousPage;
    }

    public void setMenuItems(ArrayList<FavoriteCard> menuItems, int menuIndex) {
        this.menuItems = menuItems;
        this.menuIndex = menuIndex;
    }

    public void setSingleGameMode(boolean singleGameMode) {
        this.singleGameMode = singleGameMode;
    }

    /**
     * signIn and menu return true and leave the page unchanged. Every other listed page switches
     * to its parent through showPage and returns false. An unknown or empty page returns false
     * with no change.
     */
    public boolean handleBack(Context context) {
        switch(page) {
            case "signIn":
                return true;
            case "menu":
                return true;
            case "menuEdit":
                showPage("menu");
                break;
            case "webView":
                // Goes back to player only if setFromPlayer(true) was called earlier, otherwise to
                // setting. The flag is cleared so the next back from webView goes to setting.
                showPage(fromPlayer?"player":"setting");
                fromPlayer = false;
                break;
            case "feedback":
            case "guide":
                showPage("setting");
                break;
            case "setting":
                showPage("menu");
                break;
            case "invite":
                showPage("menu");
                break;
            case "menuStudy":
                setGameType("G1");
                showPage("menu");
                break;
            case "cleanStudy":
                showPage("menuStudy");
                break;
            case "playlist":
                showPage("player");
                break;
            case "singleGame":
                // Each back press in singleGame drops one level and redraws the page: 3 goes to 2,
                // and 2 goes to 1. Any other level, such as 1 or 0, leaves single-game mode and
                // shows menu. For example, starting at level 3, the third press reaches menu.
                switch (getLevel()) {
                    case 3:
                        setLevel(2);
                        showPage("singleGame");
                        break;
                    case 2:
                        setLevel(1);
                        showPage("singleGame");
                        break;
                    default:
                        singleGameMode = false;
                        showPage("menu");
                        break;
                }
                break;
            case "player":
                // The context must be a MainActivity. The drawer is unlocked on every back press
                // from the player.
                MainActivity mainActivity = (MainActivity) context;
                mainActivity.unlockDrawer();
                // When the player service is on its left side, back turns that off, switches to
                // fullscreen and toggles orientation. The page stays player in that case.
                if (mainActivity.getPlayerService().isLeftSide()) {
                    mainActivity.getPlayerService().setLeftSide(false);
                    mainActivity.getPlayerService().setFullscreen(true);
                    mainActivity.toggleOrientation();
                } else {
                    // getPageConfig() must already be set here. A config titled X_XT_1 and a
                    // position at the X_XT_1 entry follow nearly the same rules. The difference is
                    // that this branch sends every game type other than G1 to menuStudy.
                    if (getPageConfig().getTitle().equals("X_XT_1")) {
                        // A position at the X_XP_1 entry returns to menu whatever the game type.
                        if (getPosition().getIndex() == findPurchasePageIndex(context))
                            showPage("menu");
                        else {
                            if (!singleGameMode) {
                                if (getGameType().equals("G1"))
                                    showPage("menu");
                                else
                                    showPage("menuStudy");
                            } else {
                                showPage("singleGame");
                            }
                        }
                    } else if (getPosition().getIndex() == findStudyPageIndex(context)) {
                        // This branch is taken when the position equals the index of the X_XT_1
                        // entry even though the config title differs.
                        if (getPosition().getIndex() == findPurchasePageIndex(context))
                            showPage("menu");
                        else {
                            if (!singleGameMode) {
                                // Only G1, T1 and T2 are matched here. Any other game type,
                                // including the empty default, returns to menu.
                                if (getGameType().equals("G1"))
                                    showPage("menu");
                                else if (getGameType().equals("T1") || getGameType().equals("T2"))
                                    showPage("menuStudy");
                                else
                                    showPage("menu");
                            } else {
                                showPage("singleGame");
                            }
                        }
                    } else
                        showPage("menu");
                }
                break;
            default:
                return false;
        }
        return false;
    }

    /**
     * Linear search of MainActivity's entries for menu id X_XT_1. The do-while reads entry 0
     * before testing the count, so the list must hold at least one entry. With no match, the loop
     * stops with i equal to the list size. For example, [A, X_XT_1, B] gives 1 and [A, B] gives 2.
     */
    private int findStudyPageIndex(Context context) {
        MainActivity mainActivity = (MainActivity) context;
        int count = mainActivity.getEntries().size();
        int i = 0;
        boolean searching = true;
        do {
            if (mainActivity.getEntries().get(i).getMenuId().equals("X_XT_1")) {
                searching = false;
            } else {
                i++;
            }
        } while (searching && i < count);
        return i;
    }

    /**
     * Same search as findStudyPageIndex but for X_XP_1. It has the same non-empty requirement and
     * returns the list size when nothing matches.
     */
    public int findPurchasePageIndex(Context context) {
        MainActivity mainActivity = (MainActivity) context;
        int count = mainActivity.getEntries().size();
        int i = 0;
        boolean searching = true;
        do {
            if (mainActivity.getEntries().get(i).getMenuId().equals("X_XP_1")) {
                searching = false;
            } else {
                i++;
            }
        } while (searching && i < count);
        return i;
    }

    public String getPage() {
        return page;
    }

    public void setLayoutMode(String layoutMode) {
        this.layoutMode = layoutMode;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public void setViewSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
    }

    public void setGameType(String gameType) {
        this.gameType = gameType;
    }

    public void setFromPlayer(boolean fromPlayer) {
        this.fromPlayer = fromPlayer;
    }

    /**
     * Keys are case-sensitive. Any key other than "x" or "y" returns -1, which a caller cannot
     * tell apart from a stored offset of -1.
     */
    public int getOffset(String key) {
        switch (key) {
            case "x":
                return offsetX;
            case "y":
                return offsetY;
            default:
                return -1;
        }
    }

    public HomeEntry getPageConfig() {
        return pageConfig;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * Same lookup scheme as getOffset, with keys "width" and "height"; any other key gives -1.
     */
    public int getViewSize(String key) {
        switch (key) {
            case "width":
                return viewWidth;
            case "height":
                return viewHeight;
            default:
                return -1;
        }
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setCanProceed(boolean canProceed) {
        this.canProceed = canProceed;
    }

    public boolean isReady() {
        return ready;
    }

    public ArrayList<FavoriteCard> getMenuItems() { return menuItems; }

    public void setScrollPosition(int scrollPosition) {
        this.scrollPosition = scrollPosition;
    }

    public void setShowHint(boolean showHint) {
        this.showHint = showHint;
    }

    public int getMenuIndex() {
        return menuIndex;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShowIntro(boolean showIntro) {
        this.showIntro = showIntro;
    }

    public String getGameType() {
        return gameType;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public int getLevel() {
        return level;
    }

    public boolean isCanProceed() {
        return canProceed;
    }

    public int getStage() {
        return stage;
    }

    /**
     * After 30000 ms the check reads the page and level as they are at that moment, not when it
     * was scheduled. If the page is singleGame at level 3, it enables refresh; otherwise it sets
     * canProceed to true. Each call posts its own runnable, and none is ever cancelled.
     */
    public void scheduleAutoReturn() {
        // A Handler built with no arguments binds to the calling thread's Looper. The caller must
        // therefore be on a looper thread, such as the main thread, and the runnable runs there.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (getPage().equals("singleGame") && level == 3)
                    refresh();
                else
                    canProceed = true;
            }
        }, 30000);
    }

    public int getPageCount() {
        return pageCount;
    }

    public boolean isShowHint() {
        return showHint;
    }

    public boolean isShowIntro() {
        return showIntro;
    }

    public PageListener getListener() {
        return listener;
    }

    public MenuPage getPosition() {
        return position;
    }

    public String getLayoutMode() {
        return layoutMode;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public String getTitle() {
        return title;
    }

    public int getScrollPosition() {
        return scrollPosition;
    }

    public String getNextPage() {
        return nextPage;
    }

    public String getPreviousPage() {
        return previousPage;
    }

    public boolean isBusy() {
        return busy;
    }
}
