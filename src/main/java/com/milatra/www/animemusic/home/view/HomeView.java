/*
 * Declares the calls a home screen provides so a presenter can push favorite cards, menu content,
 * device sign-out choices and page navigation back into the screen.
 */
package com.milatra.www.animemusic.home.view;

import android.content.Intent;

import com.milatra.www.animemusic.home.ContentItem;
import com.milatra.www.animemusic.home.HomeItem2;
import com.milatra.www.animemusic.menu.FavoriteCard;

import java.util.ArrayList;

public interface HomeView {

    void setTubeList(ArrayList<FavoriteCard> favoriteCards);

    void showHomeContent(ArrayList<ContentItem> homeItems, ArrayList<HomeItem2> menuItems);

    /**
     * The three arrays are read by matching index, with one entry per device.
     */
    void showSignOutDialog(String[] deviceNames, String[] deviceIds, String[] tokens);

    void launchIntent(Intent pIntent);

    void setOrderAgain(boolean enabled);

    boolean getOrderAgain();

    void navigateToPlayerOrEdit();
}
