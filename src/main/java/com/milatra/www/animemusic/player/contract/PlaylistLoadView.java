/*
 * Receives raw string responses from the playlist presenter, along with a context and a refresh
 * notice.
 */
package com.milatra.www.animemusic.player.contract;

import android.content.Context;

public interface PlaylistLoadView {
    void onTubeListLoaded(String data, Context context);
    void onPlaylistRefreshed();
    void onWebidListLoaded(String data, Context context);
}
