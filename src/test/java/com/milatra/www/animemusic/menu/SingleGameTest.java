/*
 * Drives the single-game page of the study menu against the stub server, using StudyTest's static
 * helpers to find rows by their shown titles and to click and settle. The first test seeds amy's
 * server records before launch: two watched tubes on T101, stage UGS1 cleared and an empty inherit
 * value. With these, the page's first load meets the inherit question. Every later step reads page
 * and server state left by the step before, so the order of steps cannot change. The second test
 * opens Level 1 and hands playback to StudyTest.playToTheEnd.
 */
package com.milatra.www.animemusic.menu;

import static com.milatra.www.animemusic.menu.StudyTest.click;
import static com.milatra.www.animemusic.AppHost.await;
import static com.milatra.www.animemusic.menu.StudyTest.page;
import static com.milatra.www.animemusic.menu.StudyTest.row;
import static com.milatra.www.animemusic.menu.StudyTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.milatra.www.animemusic.AppHost;
import com.milatra.www.animemusic.R;
import com.milatra.www.animemusic.home.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import stubserver.User;

/** Single game: games, their levels and a level's channels, the inherit choice, refresh, congratulations. */
@RunWith(RobolectricTestRunner.class)
public class SingleGameTest {
    /**
     * GRID is the title id that game rows and a level's channel rows share; LEVEL is the title id
     * of level rows. titles and row walk the page for these ids.
     */
    private static final int GRID = R.id.textTitleInItemViewHolderGridStudy, LEVEL = R.id.textTitleInItemViewHolderStudySingleGame;

    /**
     * Reads the header of the current page, which is the container's first child. The header shows
     * "Games" on the game list, the game's name on its levels and the level's name on its
     * channels.
     */
    private static String title(MainActivity activity) {
        return ((TextView) page(activity).findViewById(R.id.textTitleInMenuStudySingleGame)).getText().toString();
    }

    @Test
    public void levelsInheritRefreshAndCongratulations() throws Exception {
        AppHost.startServer();
        User amy = AppHost.server.user("M1001");
        // Level 1's two channels are fully watched; it was cleared once before the menu changed.
        StudyTest.watch(amy.trains.get("T101"), "w002t2", "w002t3");
        amy.stagesDone.add("UGS1");
        amy.inherit = "";
        MainActivity activity = AppHost.launch();
        AppHost.signIn(activity, "amy@example.com");

        StudyTest.openStudyRow(activity, "Games");
        assertEquals("singleGame", activity.getContainer().getPageName());
        assertEquals("Games", title(activity));
        await("Calm", () -> titles(page(activity), GRID));
        // getLatestAlertDialog returns the last dialog Robolectric recorded. Its negative button
        // answers the inherit question, after which the server holds "reset" as amy's inherit
        // value and her stagesDone list is empty.
        AlertDialog inherit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getText("L7_a"), shadowOf(inherit).getMessage().toString());
        click(inherit.getButton(AlertDialog.BUTTON_NEGATIVE));
        await("reset", () -> amy.inherit);
        assertTrue(amy.stagesDone.isEmpty());

        // Level 1 is at 100% again: the stage is reported cleared and congratulations show.
        click(row(page(activity), GRID, "Calm").findViewById(R.id.imagePictureInItemViewHolderGridStudy));
        // Calm's picture leads to congratulations rather than the level list, because Level 1 is
        // full again. The text counts one level, and UGS1 is back on the server's stagesDone.
        await("congratulations", () -> activity.getContainer().getPageName());
        assertEquals("You have cleared 1 levels.",
                ((TextView) page(activity).findViewById(R.id.textContentInMenuStudyCongratulations)).getText().toString());
        await("[UGS1]", () -> amy.stagesDone.toString());
        // Continue returns to the single-game page, now inside Calm, which lists its three levels.
        click(page(activity).findViewById(R.id.textContinueInMenuStudyCongratulations));
        assertEquals("singleGame", activity.getContainer().getPageName());
        assertEquals("Calm", title(activity));
        await("Level 1, Level 2, Level 3", () -> titles(page(activity), LEVEL));

        // A locked level takes no tap; an open one lists its channels.
        click(row(page(activity), LEVEL, "Level 3").findViewById(R.id.viewBarInItemViewHolderStudySingleGame));
        // After the tap on the locked Level 3, the mode is still the value 2 that the level list
        // had, so no channels opened.
        assertEquals(2, activity.getContainer().getSingleGameMode());
        click(row(page(activity), LEVEL, "Level 2").findViewById(R.id.viewBarInItemViewHolderStudySingleGame));
        assertEquals("Level 2", title(activity));
        await("Farewell Endings, Sunrise Openings", () -> titles(page(activity), GRID));

        // Refresh swaps the unwatched channels, then rests for 30 seconds.
        click(page(activity).findViewById(R.id.imageRightInMenuStudySingleGame));
        await("Battle Anthems, Farewell Endings", () -> titles(page(activity), GRID));
        // A refresh clears the container's flag, so the next tap on refresh is refused. The order
        // stored for UGS2 is checked right after that second tap.
        assertFalse(activity.getContainer().getCheckCanRefreshSingleGame());
        click(page(activity).findViewById(R.id.imageRightInMenuStudySingleGame));
        assertEquals("[W003, W004, W001]", amy.stageOrder.get("UGS2").toString());
        // idleFor moves the main looper's clock forward. At 29 s the flag is still false and at 30
        // s it is true, which fixes the rest at exactly 30 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertFalse(activity.getContainer().getCheckCanRefreshSingleGame());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.getContainer().getCheckCanRefreshSingleGame());
        click(page(activity).findViewById(R.id.imageRightInMenuStudySingleGame));
        // The refresh after the rest swaps the channels again.
        await("Sunrise Openings, Battle Anthems", () -> titles(page(activity), GRID));

        // Back steps down the levels; a game's bar shows its share of cleared levels.
        click(page(activity).findViewById(R.id.textLeftInMenuStudySingleGame));
        await("Level 1, Level 2, Level 3", () -> titles(page(activity), LEVEL));
        click(page(activity).findViewById(R.id.textLeftInMenuStudySingleGame));
        await("Calm", () -> titles(page(activity), GRID));
        ProgressBar bar = row(page(activity), GRID, "Calm").findViewById(R.id.progressBarInItemViewHolderGridStudy);
        // One of Calm's three levels is cleared, which shows as 33 in whole percent; the secondary
        // progress stays 0.
        await(33, () -> bar.getProgress());
        assertEquals(0, bar.getSecondaryProgress());
        click(page(activity).findViewById(R.id.textLeftInMenuStudySingleGame));
        assertEquals("menu", activity.getContainer().getPageName());
    }

    /** G1: a level's partly watched channel, played to its end, goes on to the all-watched dialog. */
    @Test
    public void levelChannelPlayedToItsEnd() throws Exception {
        // This test seeds nothing, so amy's default records apply and Quiet Night Piano is partly
        // watched.
        AppHost.startServer();
        MainActivity activity = AppHost.launch();
        AppHost.signIn(activity, "amy@example.com");
        StudyTest.openStudyRow(activity, "Games");
        await("Calm", () -> titles(page(activity), GRID));
        click(row(page(activity), GRID, "Calm").findViewById(R.id.imagePictureInItemViewHolderGridStudy));
        click(row(page(activity), LEVEL, "Level 1").findViewById(R.id.viewBarInItemViewHolderStudySingleGame));
        // A double tap opens the player with the member's cards once.
        View channel = row(page(activity), GRID, "Quiet Night Piano");
        // This bare performClick is not settled. It is the first of two taps; the one inside
        // StudyTest.play is the second.
        channel.findViewById(R.id.imagePictureInItemViewHolderGridStudy).performClick();
        StudyTest.playToTheEnd(activity, channel);
        // The player's list parameter holds as many items as amy has cards on the server, and the
        // study mode is "G1".
        assertEquals(AppHost.server.user("M1001").cards.size(), activity.getContainer().getTubeListParameter().getItems().size());
        assertEquals("G1", activity.getContainer().getStudyMode());
    }
}
