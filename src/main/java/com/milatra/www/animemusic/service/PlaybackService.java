/*
 * Declares the contract between the activity, its pages and the floating player service, and holds
 * no logic of its own. Setup has an order: attachToWindow adds the player window and makes the
 * service ready, and attachCollapsedView must come after it; isServiceReady reports whether that
 * point has been reached. The remaining members either read or replace shared playback state, such
 * as titles, queue lists, the menu list and its selected card, repeat and slide modes and window
 * position, or start loading a queue from one source (a tube, a genre, a category or the
 * favourites). Every loader takes a Context.
 */
package com.milatra.www.animemusic.service;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.milatra.www.animemusic.menu.CardInfo;
import com.milatra.www.animemusic.player.BeatEntry;
import com.milatra.www.animemusic.player.MusicPlayer;

import java.util.ArrayList;
import java.util.Map;

/**
 * The floating player service as the activity and the pages see it, implemented by
 * FloatPlayerService: queue loading, playback, the shared player state and the overlay windows.
 */
public interface PlaybackService extends FloatPlayerController {

    String getAltTitle();

    String getAltSubtitle();

    int getSlideX();

    int getSlideY();

    void reportGuestUsage();

    boolean isShowAll();

    void stopChecker();

    boolean isLiveMode();

    void hideControls();

    void snapToEdge();

    void loadQueueFromTube(int x, int y, Context context);

    /**
     * Adds the player window; the service is ready from then on. context must be a MainActivity.
     */
    void attachToWindow(Context context);

    void setSelectedMenu(CardInfo selectedMenu);

    void playWithOffset(String playlistId, float offset);

    void playWithOffsetFlag(String playlistId, float offset, boolean setNext);

    void loadByGenre(String amount, Context context);

    void setTitles(String title, String subtitle);

    void setItemList(ArrayList<BeatEntry> itemList);

    void setExtraParams(Map<String, String> extraParams);

    void restoreFullSize();

    void saveSlidePosition(int x, int y);

    /**
     * Adds the drop target window; call after attachToWindow.
     */
    void attachCollapsedView(Context context);

    void loadByCategory(String category, Context context);

    void setAltTitles(String title, String subtitle);

    void setTrackList(ArrayList<MusicPlayer> trackList);

    void setLeftSide(boolean left);

    void stopPlayback();

    void loadFavorites(Context context);

    ArrayList<CardInfo> getMenuList();

    void setMenuList(ArrayList<CardInfo> menuList);

    CardInfo getSelectedMenu();

    void setFullscreen(boolean portrait);

    void togglePlayback();

    void setViewVisible(boolean visible);

    Map<String, String> getExtraParams();

    boolean isRepeatOne();

    String getTitle();

    String getSubtitle();

    /**
     * Set before the player page opens on a new entry; the page then loads its play data.
     */
    void setFirstLaunch(boolean firstLaunch);

    void setExitOnDrop(boolean exit);

    void setRepeatOne(boolean repeatOne);

    boolean isServiceReady();

    boolean playFirst();

    void setShowAll(boolean showAll);

    void setSignInShowing(boolean showing);

    boolean isFirstLaunch();

    boolean isSlideMode();

    void setSlideMode(boolean slideMode);

    RecyclerView.ItemDecoration getItemDecoration();

    /**
     * Marks every queue entry as not failed again.
     */
    void clearFailureMarks();

    void removeViews();

    boolean isFloatShown();
}
