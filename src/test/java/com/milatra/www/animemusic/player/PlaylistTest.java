/*
 * Robolectric tests of the large playlist page reached from the player. setUp starts the app's
 * server host, opens "Morning card", reports the player ready, steps, and clicks the player title,
 * so every test begins on the playlist page with activity and the window's decor view kept in
 * fields. The tests search the list, choose rows to play or pause, and click the right-hand mark,
 * checking both the server's record for user M1001's card C101 and the row title's colour. The
 * player's own list and the same card opened again must agree with the server.
 */
package com.milatra.www.animemusic.player;

import static com.milatra.www.animemusic.player.PlayerSteps.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.milatra.www.animemusic.AppHost;
import com.milatra.www.animemusic.R;
import com.milatra.www.animemusic.home.view.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.User;

/**
 * The large playlist page (PlayerPlaylistView, PlaylistAdapter): search, select, and a tube
 * switched off and on again on the card that plays.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    /**
     * Title-text colours that color() reads to tell rows apart: OFF for a tube hidden on the card,
     * ON for one shown.
     */
    private static final int OFF = Color.parseColor("#5f5f5f"), ON = Color.parseColor("#fbfbfb");
    private MainActivity activity;
    private View page;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        smart("2", "1", "0");
        activity = openCard("Morning card");
        events(activity).onReady();
        step();
        // The decor view holds the player, playlist and menu pages alike, so click(page, id)
        // reaches whichever page is showing.
        page = activity.getWindow().getDecorView();
        click(page, R.id.textTitleInPlayer);
    }

    @Test
    public void searchSelectAndMark() {
        assertEquals("playlist", activity.getContainer().getPageName());
        assertEquals("Morning card", text(page, R.id.textTitleInLargePlaylist));
        RecyclerView list = activity.findViewById(R.id.recyclerViewInLargePlaylist);
        // Four rows are the card's tubes before any search.
        assertEquals(4, list.getAdapter().getItemCount());

        // One letter is not searched; a word puts its tubes first.
        search("a");
        // Row 0 is still Blue Sky Chorus after "a", the same first row the player's list shows
        // later, so one letter leaves the order unchanged.
        assertEquals("Blue Sky Chorus", text(list.getChildAt(0), R.id.textTitleInPlaylist));
        search("spring");
        assertEquals("First Day of Spring", text(list.getChildAt(0), R.id.textTitleInPlaylist));

        // A tube chosen plays; the one playing pauses when chosen again.
        click(list.getChildAt(0), R.id.textTitleInPlaylist);
        // A tube that is not playing is loaded by its id from second 0.0, and the service's queue
        // is rebuilt with it at index 0.
        assertEquals("player.loadVideoById('w001t4',0.0)", js(activity));
        assertEquals("w001t4", activity.getPlayerService().getPlayQueue().get(0).getStId());
        // Row 1 of the searched list is queue index 1; choosing it plays without a new
        // loadVideoById.
        click(list.getChildAt(1), R.id.textTitleInPlaylist);
        assertEquals(1, activity.getPlayerService().getCurrentIndex());
        assertEquals("player.playVideo()", js(activity));
        click(list.getChildAt(1), R.id.textTitleInPlaylist);
        assertEquals("player.pauseVideo()", js(activity));

        // The mark switches the tube off on the card, and on again.
        User amy = AppHost.server.user("M1001");
        click(list.getChildAt(0), R.id.imageRightInPlaylist);
        // Both the server record and the row colour are polled with until instead of being read
        // once right after the click.
        until(() -> amy.card("C101").hiddenTubes.contains("w001t4"));
        until(() -> color(list, 0) == OFF);
        assertEquals("Tube hidden on this card", ShadowToast.getTextOfLatestToast());
        click(list.getChildAt(0), R.id.imageRightInPlaylist);
        until(() -> color(list, 0) == ON);
        // Shown again, the card's hidden list is empty and prints as "[]".
        assertEquals("[]", amy.card("C101").hiddenTubes.toString());
        assertEquals("Tube shown again on this card", ShadowToast.getTextOfLatestToast());

        click(page, R.id.textBackInLargePlaylist);
        assertEquals("player", activity.getContainer().getPageName());
    }

    @Test
    public void markAfterSearchIsTheTubeMarked() {
        search("spring");
        RecyclerView list = activity.findViewById(R.id.recyclerViewInLargePlaylist);
        // The tube playing keeps its icon in its own row, not in the first result's.
        assertEquals(R.drawable.ic_list_music_bt_v1_2x, shadowOf(((ImageView) list.getChildAt(0).findViewById(R.id.imageLeftInPlaylist)).getDrawable()).getCreatedFromResId());
        // The mark is clicked on row 0 of the searched list, so the tube that must turn OFF is the
        // one shown there, not row 0 of the unsearched list.
        click(list.getChildAt(0), R.id.imageRightInPlaylist);
        until(() -> color(list, 0) == OFF);

        // The player's own list marks the same tube, not the one first in its queue.
        click(page, R.id.textBackInLargePlaylist);
        RecyclerView player = activity.findViewById(R.id.recyclerViewInPlayer);
        // In the player's list the hidden tube sits at row 1, so row 0 stays ON and row 1 goes
        // OFF.
        assertEquals("Blue Sky Chorus", text(player.getChildAt(0), R.id.textTitleInPlaylist));
        assertEquals(ON, color(player, 0));
        assertEquals(OFF, color(player, 1));

        // Played again, the card still has it switched off, as the server keeps it.
        click(page, R.id.imageLeftTopInPlayer);
        activity = openCardAgain();
        RecyclerView again = activity.findViewById(R.id.recyclerViewInPlayer);
        // The rows are bound only after the card reopens, so the test waits for a second row
        // before color reads row 1.
        until(() -> again.getChildCount() > 1);
        assertEquals(OFF, color(again, 1));
        assertEquals(ON, color(again, 0));
    }

    /**
     * Waits until a view with the card's title exists, then clicks the picture in that title's
     * parent row; it returns the same activity field, since no new activity is started.
     */
    private MainActivity openCardAgain() {
        until(() -> find(page, "Morning card") != null);
        View row = (View) find(page, "Morning card").getParent();
        click(row, R.id.imageBasePictureInItemViewHolderGridFavorite);
        return activity;
    }

    /**
     * Passing true submits the query, and the step lets the list redraw before any row is read.
     */
    private void search(String words) {
        ((SearchView) activity.findViewById(R.id.searchViewInLargePlaylist)).setQuery(words, true);
        step();
    }

    /**
     * row indexes the RecyclerView's attached children, so it is a visible position, not an
     * adapter position.
     */
    private static int color(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.textTitleInPlaylist)).getCurrentTextColor();
    }
}
