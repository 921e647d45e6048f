/*
 * Declares the page operations a home presenter offers: loading state, cached-page lookup,
 * navigation, page display, word lists, reset and sign-out.
 */
package com.milatra.www.animemusic.home.presenter;

import android.content.Context;

public interface PageController {

    boolean isLoaded();

    boolean hasCachedPage(Context context, String page);

    void navigateTo(String page, Context context);

    void openPage(String page, Context context);

    void reset();

    void setLoading(boolean loading);

    void setWordLists(String[] firstList, String[] secondList, String[] thirdList);

    void showPage(Context context, String page);

    void signOut(Context context);
}
