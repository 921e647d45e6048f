package com.milatra.www.animemusic.player.contract;

import android.content.Context;

public interface PlaylistLoadView {
    /**
     * data is null when the server answered with an error status.
     */
    void onTubeListLoaded(String data, Context context);
    void onPlaylistRefreshed();
    void onWebidListLoaded(String data, Context context);
}
