/*
 * Declares what the floating player view asks of its host: the play queue, track list and failure
 * marks, the current index and playing flag, window moves and drop handling, visibility and side
 * flags, sharing, the chooser dialog, reopening the main activity and time formatting.
 * FloatPlayerService implements it.
 */
package com.milatra.www.animemusic.service;

import android.content.Context;

import com.milatra.www.animemusic.database.entity.ChannelEntity;
import com.milatra.www.animemusic.player.MusicPlayer;

import java.util.ArrayList;

public interface FloatPlayerController {

    boolean isExitOnDrop();

    void openMainActivity(Context context, boolean createNew);

    ArrayList<MusicPlayer> getTrackList();

    String formatTime(int time);

    ArrayList<ChannelEntity> getPlayQueue();

    void setLive(boolean live);

    boolean isViewVisible();

    boolean isPlayerPageShown();

    boolean isLeftSide();

    int getCurrentIndex();

    void setCollapsedVisible(boolean visible);

    void shareVideo();

    void setCurrentIndex(int index);

    void setPlayingNow(boolean playing);

    boolean isPlayingNow();

    void moveFloatTo(int rawX, int rawY);

    void handleDropOnClose();

    ArrayList<String> getFailureMarks();

    void showBeatChooser();
}
