/*
 * Tests the study rows of the menu against the stub server, and holds the static view helpers that
 * SingleGameTest reuses. setUp starts the server, gives amy two trainings, T103 on W001 with four
 * watched tubes and T104 on W003 with none, and launches the activity signed out; each test signs
 * in for itself. The helpers find shown TextViews by id in a depth-first walk, join their texts
 * into a comma list and climb from a title to its RecyclerView row. Every click or drag ends in
 * AppHost.settle so the next read sees its result. play and playToTheEnd drive the player through
 * PlayerSteps.
 */
package com.milatra.www.animemusic.menu;

import static com.milatra.www.animemusic.AppHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milatra.www.animemusic.AppHost;
import com.milatra.www.animemusic.R;
import com.milatra.www.animemusic.helper.PrefsHelper;
import com.milatra.www.animemusic.home.view.MainActivity;
import com.milatra.www.animemusic.player.PlayerSteps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import stubserver.User;

/** Study: the study rows on the menu, the training list and the clean list. */
@RunWith(RobolectricTestRunner.class)
public class StudyTest {
    /**
     * Title id of grid rows. The training list, the finished list and the clean list all use it.
     */
    private static final int TITLE = R.id.textTitleInItemViewHolderGridStudy;
    /**
     * A fresh activity is launched for each test in setUp.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        User amy = AppHost.server.user("M1001");
        // T103 is later the row offering to complete, Sunrise Openings, because all four of its
        // tubes are watched. T104 has no watched tubes.
        train(amy, "T103", "W001", "w001t1", "w001t2", "w001t3", "w001t4");
        train(amy, "T104", "W003");
        activity = AppHost.launch();
    }

    /**
     * Puts a new Train under utid, replacing any Train already there, then marks the given tubes
     * watched.
     */
    private static void train(User u, String utid, String webid, String... watched) {
        u.trains.put(utid, new User.Train(utid, webid));
        watch(u.trains.get(utid), watched);
    }

    /**
     * Each stid gets a new Tube with watched set. A Tube already under that stid is replaced,
     * along with its other fields. Given no stids, the method does nothing.
     */
    static void watch(User.Train t, String... stids) {
        for (String stid : stids) {
            t.tubes.put(stid, new User.Tube());
            t.tubes.get(stid).watched = true;
        }
    }

    /** The shown TextViews under root, in order. */
    static List<TextView> texts(View root, int id) {
        // The walk is depth-first, so the order matches the layout order of the tree. The root
        // itself is checked too. A view whose id matches is cast to TextView.
        List<TextView> found = new ArrayList<>();
        if (root.isShown() && root.getId() == id) found.add((TextView) root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(texts(((ViewGroup) root).getChildAt(i), id));
        }
        return found;
    }

    /**
     * Joins the texts with ", ". Two titles give "A, B", and none gives "".
     */
    static String titles(View root, int id) {
        StringBuilder s = new StringBuilder();
        for (TextView t : texts(root, id)) s.append(s.length() > 0 ? ", " : "").append(t.getText());
        return s.toString();
    }

    /** The row of a list that shows text. */
    static View row(View root, int id, String text) {
        // The first shown title with exactly this text wins. From it, the walk climbs parents
        // until the next parent is a RecyclerView, so the view returned is the whole item, with
        // its pictures and buttons.
        for (TextView t : texts(root, id)) {
            if (t.getText().toString().equals(text)) {
                View v = t;
                while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
                return v;
            }
        }
        // On no match, the message lists the titles that do show, to make a failure readable.
        throw new AssertionError("no row " + text + " in " + titles(root, id));
    }

    static void click(View v) {
        // Settling after the click lets the requests and posted work that the tap started finish
        // before the test reads the page.
        v.performClick();
        AppHost.settle();
    }

    /** A finger drawn down (dy > 0) or up across v. */
    static void drag(View v, int dy) {
        // The ten moves are 10 ms apart and the up comes at 200 ms. With dy = -300, each move
        // lifts y by 30 px, a finger drawn upward that scrolls the list on.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + dy, 0));
        AppHost.settle();
    }

    private View page() {
        return page(activity);
    }

    static View page(MainActivity activity) {
        // The container holds the current page as its first child.
        return ((ViewGroup) activity.getContainer()).getChildAt(0);
    }

    /** Taps a row of the menu's study tab. */
    static void openStudyRow(MainActivity activity, String title) {
        // Opens the menu's Study tab by its title, then finds the tab's list by tag and taps the
        // named row's bar.
        click(row(page(activity), R.id.textTitleInItemViewHolderMenuTop, "Study").findViewById(R.id.textTitleInItemViewHolderMenuTop));
        View tab = page(activity).findViewWithTag("pageX_XT_1");
        click(row(tab, R.id.textTitleInItemViewHolderLinearStudy, title).findViewById(R.id.viewBarInItemViewHolderLinearStudy));
    }

    @Test
    public void trainingListPagesCompletesAndPlays() throws Exception {
        // With two rows a page, amy's three trainings span two pages: Quiet Night Piano and
        // Sunrise Openings first, Battle Anthems next.
        AppHost.server.seed.put("pageSize", 2);

        // Signed out, a study row only asks to sign in.
        openStudyRow(activity, "Now studying");
        assertEquals("menu", activity.getContainer().getPageName());
        // Signed out, the page stays "menu" and a dialog shows. It is dismissed so it does not
        // stay the latest dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        AppHost.signIn(activity, "amy@example.com");
        openStudyRow(activity, "Now studying");
        assertEquals("menuStudy", activity.getContainer().getPageName());
        await("Quiet Night Piano, Sunrise Openings", () -> titles(page(), TITLE));
        // A scroll that stops at the last row loads the next page; a pull, the one before.
        drag(page().findViewById(R.id.recyclerViewInMenuStudy), -300);
        await("Battle Anthems", () -> titles(page(), TITLE));
        SwipeRefreshLayout pull = page().findViewById(R.id.swipeRefreshInMenuStudy);
        drag(pull, 600);
        // The spinner's animation ends in a drawn frame, which Robolectric does not draw here.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(pull.getChildAt(1));
        AppHost.settle();
        await("Quiet Night Piano, Sunrise Openings", () -> titles(page(), TITLE));

        // Only a fully watched channel offers to complete; completed, it moves to the finished list.
        View piano = row(page(), TITLE, "Quiet Night Piano");
        // Quiet Night Piano still has an unwatched tube, so its complete button is hidden.
        assertEquals(View.GONE, piano.findViewById(R.id.imageRightInItemViewHolderGridStudy).getVisibility());
        click(row(page(), TITLE, "Sunrise Openings").findViewById(R.id.imageRightInItemViewHolderGridStudy));
        // Completing Sunrise Openings sets T103's collectid to "T2" on the server and stores the
        // hint flag. The list then drops the row and pulls Battle Anthems up.
        await("T2", () -> AppHost.server.user("M1001").trains.get("T103").collectid);
        assertTrue(PrefsHelper.getBoolean2(activity, "hintPoint"));
        await("Quiet Night Piano, Battle Anthems", () -> titles(page(), TITLE));

        // Left unsettled: the player page is another job's.
        row(page(), TITLE, "Quiet Night Piano").findViewById(R.id.imagePictureInItemViewHolderGridStudy).performClick();
        assertEquals("player", activity.getContainer().getPageName());
        // The player receives W002's web id and the tab's title X_XT_1.
        assertEquals("W002", activity.getContainer().getTubeListParameter().getCategory().getWebId());
        assertEquals("X_XT_1", activity.getContainer().getTubeListParameter().getTitle());
    }

    /** T1: a partly watched channel of the list, played to its end, goes on to the all-watched dialog. */
    @Test
    public void studiedChannelPlayedToItsEnd() {
        AppHost.signIn(activity, "amy@example.com");
        openStudyRow(activity, "Now studying");
        // Without the pageSize seed, all three trainings come on one page.
        await("Quiet Night Piano, Sunrise Openings, Battle Anthems", () -> titles(page(), TITLE));
        playToTheEnd(activity, row(page(), TITLE, "Quiet Night Piano"));
        assertEquals("T1", activity.getContainer().getStudyMode());
    }

    /** T2: a finished channel plays its next round; played through, its round goes up and the counter with it. */
    @Test
    public void finishedChannelPlaysItsRound() {
        AppHost.signIn(activity, "amy@example.com");
        openStudyRow(activity, "Finished");
        await("Rainy Day Lo-fi", () -> titles(page(), TITLE));
        // The times label stays hidden until the channel has played a round.
        assertEquals(View.GONE, row(page(), TITLE, "Rainy Day Lo-fi").findViewById(R.id.textTimesInItemViewHolderGridStudy).getVisibility());
        play(activity, row(page(), TITLE, "Rainy Day Lo-fi"));
        // loadVideoById takes the tube id and a start second, here 0.0.
        assertEquals("player.loadVideoById('w005t1',0.0)", PlayerSteps.js(activity));
        PlayerSteps.endTube(activity);
        assertEquals("player.loadVideoById('w005t2',0.0)", PlayerSteps.js(activity));
        PlayerSteps.endTube(activity);
        assertEquals(activity.getText("Q8_a"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        User.Train rainy = AppHost.server.user("M1001").trains.get("T102");
        // The three values are joined so one assertion shows them all: T102's amount goes to 3 and
        // both tubes' rounds to 2.
        assertEquals("3 2 2", rainy.amount + " " + rainy.tubes.get("w005t1").round + " " + rainy.tubes.get("w005t2").round);

        activity.onBackPressed();
        // PlayerSteps.until runs frames as well as the looper; back on the list, the label then
        // reads "2".
        PlayerSteps.until(() -> titles(page(), TITLE).equals("Rainy Day Lo-fi"));
        await("2", () -> ((TextView) row(page(), TITLE, "Rainy Day Lo-fi").findViewById(R.id.textTimesInItemViewHolderGridStudy)).getText().toString());
    }

    /**
     * Plays Quiet Night Piano from its row, on whose three tubes amy has watched one: the other two
     * run to their ends, and then the player shows that all are watched.
     */
    static void playToTheEnd(MainActivity activity, View row) {
        // Of Quiet Night Piano's three tubes one is watched, so two endTube calls reach the
        // all-watched dialog.
        play(activity, row);
        PlayerSteps.endTube(activity);
        PlayerSteps.endTube(activity);
        assertEquals(activity.getText("Q8_a"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The last tube, w002t3, is recorded as watched on the server.
        assertTrue(AppHost.server.user("M1001").trainOf("W002").tubes.get("w002t3").watched);
    }

    /** Opens the player from a row's picture; once the player is ready, its first tube plays. */
    static void play(MainActivity activity, View row) {
        // Pausing the choreographer means frames come only as step or idleFor moves the clock; the
        // click opens the player page.
        ShadowChoreographer.setPaused(true);
        row.findViewById(R.id.imagePictureInItemViewHolderGridStudy).performClick();
        PlayerSteps.step();
        // onReady takes the place of the web page's ready call. The step after it lets the first
        // loadVideoById go out.
        PlayerSteps.events(activity).onReady();
        PlayerSteps.step();
    }

    @Test
    public void cleanListRemovesTheChosenTrains() throws Exception {
        // The clean list shows all three trainings even with two rows a page.
        AppHost.server.seed.put("pageSize", 2);
        AppHost.signIn(activity, "amy@example.com");
        openStudyRow(activity, "Now studying");
        click(page().findViewById(R.id.imageRightInMenuStudy));
        assertEquals("cleanStudy", activity.getContainer().getPageName());
        await("Quiet Night Piano, Sunrise Openings, Battle Anthems", () -> titles(page(), TITLE));
        // A second tap takes a choice back.
        for (String title : new String[] {"Quiet Night Piano", "Battle Anthems", "Sunrise Openings", "Sunrise Openings"}) {
            click(row(page(), TITLE, title).findViewById(R.id.imageRightInItemViewHolderGridStudy));
        }
        click(page().findViewById(R.id.textCleanInMenuStudyClean));
        // T102 belongs to the finished list and is kept, as is T103.
        await("[T102, T103]", () -> AppHost.server.user("M1001").trains.keySet().toString());
        await("menuStudy", () -> activity.getContainer().getPageName());
        // Back on menuStudy, the list shows only the training that is left.
        await("Sunrise Openings", () -> titles(page(), TITLE));
    }
}
