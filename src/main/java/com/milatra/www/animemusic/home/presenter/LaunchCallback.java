package com.milatra.www.animemusic.home.presenter;

import android.content.Context;

/**
 * Callbacks through which the launch-time data load reports back.
 */
public interface LaunchCallback {
    /** The stored user's device check has answered. */
    void onUserChecked();
    /** The request itself failed, as with no network. */
    void onLoadFailed();
    /**
     * string is the raw JSON response body.
     */
    void onDataLoaded(Context context, String string);
}
