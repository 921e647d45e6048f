/*
 * Runs the player page end to end on Robolectric. Each test opens a card or channel through
 * PlayerSteps and plays the YouTube part by calling PlayerEvents' callbacks directly. It then
 * checks three sides at once: the JavaScript last sent to the web view, the player service's queue
 * and flags, and amy's records on the stub server. setUp fixes SmartData, so the queue order and
 * map type are set before any page loads. Private helpers read a drawable's resource id, tap a map
 * cell by 1-based column and row, and list the queue's tube ids.
 */
package com.milatra.www.animemusic.player;

import static com.milatra.www.animemusic.player.PlayerSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.app.AlertDialog;

import com.milatra.www.animemusic.AppHost;
import com.milatra.www.animemusic.R;
import com.milatra.www.animemusic.database.AppDatabase;
import com.milatra.www.animemusic.database.entity.ChannelEntity;
import com.milatra.www.animemusic.helper.PrefsHelper;
import com.milatra.www.animemusic.home.view.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.User;

/**
 * The player page (PlayerView, PlayerPresenter, PlayerView2, YouTubePlayerOverlay, PlayerEvents):
 * a card's tubes from the server into the database and the queue, played through PlayerEvents,
 * the float controls, the map, the modes, the related-channel grid and the heart.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Set by each test from openCard. channel, tapCell and queue read it, so they work only after
     * openCard.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        // wsort "2" plays the tubes by name; wtype "1" is the 9x9 map.
        smart("2", "1", "0");
    }

    @Test
    public void queuePlayedThroughPlayerEvents() {
        activity = openCard("Morning card");
        List<String> stids = new ArrayList<>();
        // The database holds the card's tubes in the order the queue plays them.
        for (ChannelEntity tube : AppDatabase.getInstance(activity).tubeDao().findAll()) stids.add(tube.getStId());
        assertEquals("[w001t3, w001t4, w001t1, w001t2]", stids.toString());
        assertEquals("Morning card", text(activity.getWindow().getDecorView(), R.id.textTitleInPlayer));
        RecyclerView list = activity.findViewById(R.id.recyclerViewInPlayer);
        assertEquals(4, list.getAdapter().getItemCount());
        // The adapter holds four tubes, but only two rows are laid out, and rows reads laid-out
        // children.
        assertEquals("Blue Sky Chorus, First Day of Spring", rows(list, R.id.textTitleInPlaylist));

        // The player page is loaded; once it is ready the first tube of the queue plays.
        assertEquals("https://www.youtube.com", shadowOf(events(activity)).getLastLoadDataWithBaseURL().baseUrl);
        events(activity).onReady();
        step();
        assertEquals("player.loadVideoById('w001t3',0.0)", js(activity));
        assertTrue(activity.getPlayerService().isPlayingNow());

        // A short tube is reported when it ends, and the next one plays once the server answered.
        User amy = AppHost.server.user("M1001");
        // w001t3 is short, so its end is reported, and the server records it as watched.
        endTube(activity);
        assertTrue(amy.trainOf("W001").tubes.get("w001t3").watched);
        assertEquals("player.loadVideoById('w001t4',0.0)", js(activity));

        // An HTML5 error is not one the player skips; a missing video is reported as failed and skipped.
        events(activity).onError(5);
        step();
        assertEquals("player.loadVideoById('w001t4',0.0)", js(activity));
        events(activity).onError(100);
        // until stops once w001t1 loads. By then w001t4 is recorded on the server as watched.
        until(() -> js(activity).contains("w001t1"));
        assertTrue(amy.trainOf("W001").tubes.get("w001t4").watched);
        assertEquals("player.loadVideoById('w001t1',0.0)", js(activity));

        // A long tube is reported at 60 s; its end only moves on.
        events(activity).onStateChange(1);
        // 200 s is long, and the progress at 61 s passes the 60 s mark, so the report comes before
        // the end and sets round 1.
        events(activity).onDuration(200f);
        events(activity).onProgress(61.0);
        until(() -> amy.trainOf("W001").tubes.get("w001t1") != null);
        assertEquals(1, amy.trainOf("W001").tubes.get("w001t1").round);
        events(activity).onStateChange(0);
        step();
        assertEquals("player.loadVideoById('w001t2',0.0)", js(activity));
        // Index 3 is the fourth tube of [w001t3, w001t4, w001t1, w001t2], so the index counts from
        // 0.
        assertEquals(3, activity.getPlayerService().getCurrentIndex());
    }

    @Test
    public void floatControls() throws Exception {
        activity = openCard("Morning card");
        events(activity).onReady();
        step();
        events(activity).onStateChange(1);
        events(activity).onDuration(200f);
        step();
        // The float player is a window of its own, found through the window manager.
        PlayerView2 player = window(activity, PlayerView2.class);

        tap(player.findViewById(R.id.imagePlayInYouTubePlayer));
        assertEquals("player.pauseVideo()", js(activity));
        assertFalse(activity.getPlayerService().isPlayingNow());
        // Paused, the controls stay up.
        for (int i = 0; i < 25; i++) step();
        assertEquals(View.VISIBLE, player.findViewById(R.id.layoutInYouTubePlayer).getVisibility());
        tap(player.findViewById(R.id.imagePlayInYouTubePlayer));
        assertEquals("player.playVideo()", js(activity));
        // Buffering for four seconds loads the tube again.
        events(activity).onStateChange(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(js(activity).startsWith("player.loadVideoById("));
        events(activity).onStateChange(1);
        // Right centre plays the next tube, w001t4; left centre goes back to w001t3.
        tap(player.findViewById(R.id.imageRightCenterInYouTubePlayer));
        assertEquals("player.loadVideoById('w001t4',0.0)", js(activity));
        tap(player.findViewById(R.id.imageLeftCenterInYouTubePlayer));
        assertEquals("player.loadVideoById('w001t3',0.0)", js(activity));

        // Seeking: the thumb dragged along the bar, the seek sent where it is let go.
        View bar = player.findViewById(R.id.seekBarInYouTubePlayer);
        events(activity).onDuration(200f);
        // Down at a quarter of the bar, moved to half, let go there. The seek's second depends on
        // the bar's width, so only its form is checked.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 4f, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f, bar.getHeight() / 2f);
        step();
        assertTrue(js(activity), js(activity).matches("player\\.seekTo\\(\\d+,true\\)"));

        // Full screen turns the activity from the portrait that the manifest asks for (the
        // system's part, which Robolectric leaves to its caller); share offers the tube's address.
        activity.setRequestedOrientation(activity.getPackageManager()
                .getActivityInfo(activity.getComponentName(), 0).screenOrientation);
        tap(player.findViewById(R.id.imageRightDownInYouTubePlayer));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue(activity.getPlayerService().isLeftSide());
        tap(player.findViewById(R.id.imageRightDownInYouTubePlayer));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        tap(player.findViewById(R.id.imageRightTopInYouTubePlayer));
        // Share starts a chooser whose wrapped intent carries the watch address of the tube
        // playing.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("https://www.youtube.com/watch?v=w001t3",
                share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        // The beat chooser is not offered on a card.
        tap(player.findViewById(R.id.imageLeftTopInYouTubePlayer));
        assertEquals("player", activity.getContainer().getPageName());

        // Off the player page a tap on the float brings the page back; a drag onto the drop
        // target closes it, and where it stopped is reported.
        click(activity.getWindow().getDecorView(), R.id.imageLeftTopInPlayer);
        assertEquals("menu", activity.getContainer().getPageName());
        View surface = player.findViewById(R.id.viewBarInYouTubePlayer);
        tap(surface);
        assertEquals("player", activity.getContainer().getPageName());
        click(activity.getWindow().getDecorView(), R.id.imageLeftTopInPlayer);
        FloatPlayerKillerView target = window(activity, FloatPlayerKillerView.class);
        // The progress sent here, 42 s, is what the close reports later.
        events(activity).onProgress(42.0);
        step();
        touch(surface, MotionEvent.ACTION_DOWN, 100, 300);
        assertEquals(View.VISIBLE, target.getVisibility());
        // The target's centre in screen coordinates, from its window position plus half its size.
        // The drag ends there.
        int x = params(target).x + params(target).width / 2, y = params(target).y + params(target).height / 2;
        touch(surface, MotionEvent.ACTION_MOVE, x, y);
        touch(surface, MotionEvent.ACTION_UP, x, y);
        // The close sends a report to the server; then the float hides, the target goes, the video
        // pauses, and w001t3's sec is "42".
        until(() -> AppHost.server.user("M1001").trainOf("W001") != null);
        assertEquals(View.INVISIBLE, player.getVisibility());
        assertEquals(View.GONE, target.getVisibility());
        assertEquals("player.pauseVideo()", js(activity));
        assertEquals("42", AppHost.server.user("M1001").trainOf("W001").tubes.get("w001t3").sec);

        // A channel opened afterwards (Calm, from Discover) shows the float again, and it plays: Rainy Day
        // Lo-fi has its second round to play, so its first tube by name comes first.
        click((View) find(activity.getWindow().getDecorView(), "Calm").getParent(), R.id.imagePictureInItemViewHolderGridDiscovery);
        events(activity).onStateChange(1);
        step();
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals("player.loadVideoById('w005t1',0.0)", js(activity));
    }

    @Test
    public void mapZoomAndModes() {
        activity = openCard("Morning card");
        events(activity).onReady();
        step();
        View page = activity.getWindow().getDecorView();
        View map = activity.findViewById(R.id.layoutInPlayer);
        // The map stays hidden until the view-mode button opens it.
        assertEquals(View.INVISIBLE, map.getVisibility());
        // The play mode is off at first: the button shows its image for that.
        assertEquals(R.drawable.btn_random_bt_v2_2x, image(page.findViewById(R.id.imagePlayModeInPlayer)));

        // W001's tubes lie at (2,2), (8,3), (5,5) and (3,8) on the 9x9 map. A tap looks one cell
        // around the cell tapped, in the map's first zoom.
        click(page, R.id.imageDownViewModeInPlayer);
        assertEquals(View.VISIBLE, map.getVisibility());
        // Cell (8,2) looks at columns 7–9 and rows 1–3, which hold only (8,3), w001t2. Playing it
        // closes the map.
        tapCell(map, 8, 2);
        assertEquals("[w001t2]", queue());
        assertEquals("player.loadVideoById('w001t2',0.0)", js(activity));
        assertEquals(View.INVISIBLE, map.getVisibility());

        // Pinched in, a tap takes its own cell only.
        click(page, R.id.imageDownViewModeInPlayer);
        // The fingers move from 240 to 180 px apart.
        pinch(map, 240, -60);
        assertEquals(0, activity.getContainer().getSlideMode());
        // Cell (2,2) itself holds w001t1.
        tapCell(map, 2, 2);
        assertEquals("[w001t1]", queue());
        // Nothing there: the map zooms out by itself until it finds tubes, two cells around.
        click(page, R.id.imageDownViewModeInPlayer);
        // One cell around (7,6) finds nothing. Two cells around, columns 5–9 and rows 4–8, hold
        // only (5,5), w001t3, so slide mode 2 is checked next.
        tapCell(map, 7, 6);
        assertEquals(2, activity.getContainer().getSlideMode());
        assertEquals("[w001t3]", queue());
        assertEquals("player.loadVideoById('w001t3',0.0)", js(activity));
        // In this zoom a tube on the corner two cells off is queued once.
        click(page, R.id.imageDownViewModeInPlayer);
        // Columns 5–9 and rows 5–9 around (7,7) reach w001t3 at the corner (5,5), and it is queued
        // once.
        tapCell(map, 7, 7);
        assertEquals("[w001t3]", queue());

        // The play mode reloads the whole list from its start and shows it; then a tube of the
        // list that fails to play is passed over.
        click(page, R.id.imagePlayModeInPlayer);
        // The play mode sets repeat-one, and the whole list comes back in its first order.
        assertTrue(activity.getPlayerService().isRepeatOne());
        assertEquals("[w001t3, w001t4, w001t1, w001t2]", queue());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recyclerViewInPlayer).getVisibility());
        // next moves on and error 150 fails that tube. until then waits for w001t1, the tube after
        // the one that failed.
        tap(window(activity, PlayerView2.class).findViewById(R.id.imageRightCenterInYouTubePlayer));
        events(activity).onError(150);
        until(() -> js(activity).contains("w001t1"));
        assertEquals("player.loadVideoById('w001t1',0.0)", js(activity));
        click(page, R.id.imagePlayModeInPlayer);
        assertFalse(activity.getPlayerService().isRepeatOne());
        // Each list shown keeps the one spacing between its rows.
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recyclerViewInPlayer)).getItemDecorationCount());
    }

    /** With the settings' hint switch on, the map shows its legend (type "1") and the pad its four labels. */
    @Test
    public void mapHints() throws Exception {
        activity = openCard("Morning card");
        events(activity).onReady();
        step();
        View page = activity.getWindow().getDecorView();
        ImageView legend = page.findViewById(R.id.imageHintInPlayer);
        // The switch off is stored as "showHint" true: the map opens with no hint.
        PrefsHelper.putBoolean2(activity.getApplicationContext(), "showHint", true);
        click(page, R.id.imageDownViewModeInPlayer);
        assertEquals(null, legend.getDrawable());
        assertEquals("", labels(page));

        PrefsHelper.putBoolean2(activity.getApplicationContext(), "showHint", false);
        // The first click closes the map opened above and the second opens it again, so the new
        // switch value is read.
        click(page, R.id.imageDownViewModeInPlayer);
        click(page, R.id.imageDownViewModeInPlayer);
        assertTrue(legend.isShown());
        assertEquals(R.drawable.bg_square_index_en_v2_2x, image(legend));

        // wtype "2" is the four-direction pad, its labels the seed's words.
        smart("2", "2", "0");
        // The channel is opened again after the SmartData change, so wtype "2" is read on load.
        channel("Quiet Night Piano");
        click(page, R.id.imageDownViewModeInPlayer);
        assertEquals("Bright Dark Slow Fast", labels(page));
    }

    /** The pad's labels that show, up, down, left and right. */
    private static String labels(View page) {
        // Joins the labels that show and have text, with spaces between, so an empty pad gives "".
        StringBuilder s = new StringBuilder();
        for (int id : new int[] {R.id.textUpInPlayer, R.id.textDownInPlayer, R.id.textLeftInPlayer, R.id.textRightInPlayer}) {
            TextView label = page.findViewById(id);
            if (label.isShown() && label.length() > 0) s.append(s.length() > 0 ? " " : "").append(label.getText());
        }
        return s.toString();
    }

    @Test
    public void relatedChannelsHeartAndLanguages() {
        activity = openCard("Morning card");
        events(activity).onReady();
        step();
        View page = activity.getWindow().getDecorView();
        User amy = AppHost.server.user("M1001");

        // The grid shows other channels; a picture plays that channel, whose heart shows.
        channel("Quiet Night Piano");
        // wsort "2" orders the channel's tubes by name, not by id.
        assertEquals("[w002t2, w002t1, w002t3]", queue());
        assertEquals("player.loadVideoById('w002t2',0.0)", js(activity));
        assertEquals("Quiet Night Piano", text(page, R.id.textTitleInPlayer));
        assertEquals(R.drawable.btn_love_off_2x, image(page.findViewById(R.id.imageRightTopInPlayer)));
        // amy has watched w002t1 in her study list: the next tube passes over it.
        tap(window(activity, PlayerView2.class).findViewById(R.id.imageRightCenterInYouTubePlayer));
        // next passes over w002t1, watched in amy's study list, and plays w002t3.
        assertEquals("player.loadVideoById('w002t3',0.0)", js(activity));

        // The heart puts the channel on the free card.
        click(page, R.id.imageRightTopInPlayer);
        // The heart adds W002 to C102 on the server; then the toast and the on image show.
        until(() -> amy.card("C102").webids.contains("W002"));
        assertEquals("[W002]", amy.card("C102").webids.toString());
        assertEquals("Added to your card", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.btn_love_on_2x, image(page.findViewById(R.id.imageRightTopInPlayer)));

        // No free card is left for the next channel: the dialog offers to get one.
        channel("Battle Anthems");
        click(page, R.id.imageRightTopInPlayer);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You have no free card. Would you like to get one?", shadowOf(dialog).getMessage().toString());
        // The negative button closes the offer without getting a card.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        step();

        // The grid's own heart takes W002 off its card again.
        click(page, R.id.textCenterRightInPlayer);
        View row = (View) find(page, "Quiet Night Piano").getParent();
        assertEquals(R.drawable.btn_love_on_2x, image(row.findViewById(R.id.imageRightInItemViewHolderGridNormal)));
        // The grid row's heart for Quiet Night Piano is on, and tapping it takes W002 off C102.
        click(row, R.id.imageRightInItemViewHolderGridNormal);
        until(() -> amy.card("C102").webids.isEmpty());
        assertEquals("Removed from your card", ShadowToast.getTextOfLatestToast());

        // On a channel the float offers the language pages: one opens in the web page.
        tap(window(activity, PlayerView2.class).findViewById(R.id.imageLeftTopInYouTubePlayer));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the language list opens the web page with its title and its beat90 address.
        shadowOf(dialog).clickOnItem(0);
        step();
        assertEquals("webView", activity.getContainer().getPageName());
        assertEquals("Count-in at 90 BPM", text(page, R.id.textTitleInWebView));
        assertTrue(shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("/page/beat90"));
        // Back from the web page returns to the player.
        activity.onBackPressed();
        step();
        assertEquals("player", activity.getContainer().getPageName());
    }

    /** After a request that fails, the heart takes a tap again. */
    @Test
    public void heartAfterAFailedRequest() {
        activity = openCard("Morning card");
        events(activity).onReady();
        step();
        View page = activity.getWindow().getDecorView();
        channel("Quiet Night Piano");
        // Every SendChannelToCard_v2 request now throws on the server.
        AppHost.server.on("SendChannelToCard_v2", (p, u) -> {
            throw new IllegalStateException("down");
        });
        click(page, R.id.imageRightTopInPlayer);
        // The first tap leaves the heart on, even though the request fails.
        assertEquals(R.drawable.btn_love_on_2x, image(page.findViewById(R.id.imageRightTopInPlayer)));
        click(page, R.id.imageRightTopInPlayer);
        // The second tap is accepted and turns the heart off.
        assertEquals(R.drawable.btn_love_off_2x, image(page.findViewById(R.id.imageRightTopInPlayer)));
    }

    /** Opens a channel from the related-channel grid. */
    private void channel(String title) {
        // Opens the grid, taps the picture in the row with this title, and waits until the service
        // has selected that channel.
        click(activity.getWindow().getDecorView(), R.id.textCenterRightInPlayer);
        View row = (View) find(activity.getWindow().getDecorView(), title).getParent();
        click(row, R.id.imagePictureInItemViewHolderGridNormal);
        until(() -> activity.getPlayerService().getSelectedMenu().getTitle().equals(title));
    }

    private static int image(View view) {
        // Returns the resource id the drawable was created from, to compare with R.drawable
        // values.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private void tapCell(View map, int x, int y) {
        // Cells are a ninth of the map's width and height, truncated. Example: a width of 900
        // gives 100, so cell (8,2) is tapped at its centre, (750, 150) when the height is also
        // 900.
        int cellX = activity.getContainer().getViewSize("width") / 9;
        int cellY = activity.getContainer().getViewSize("height") / 9;
        touch(map, MotionEvent.ACTION_DOWN, cellX * x - cellX / 2f, cellY * y - cellY / 2f);
        touch(map, MotionEvent.ACTION_UP, cellX * x - cellX / 2f, cellY * y - cellY / 2f);
        step();
    }

    private String queue() {
        List<String> stids = new ArrayList<>();
        // The tube ids in the service's play queue, in play order.
        for (ChannelEntity tube : activity.getPlayerService().getPlayQueue()) stids.add(tube.getStId());
        return stids.toString();
    }
}
