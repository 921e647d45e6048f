/*
 * Static helpers that every player test calls in a fixed order. openCard, or StudyTest.play,
 * pauses the choreographer and opens the player; events(...).onReady() then starts playback.
 * endTube, tap, pinch and click each end in step, so frames and the network catch up before the
 * next read. Overlay views are found through the shadow WindowManager's list. js returns the last
 * script the PlayerEvents web view evaluated, which is how tests see what the player was told.
 * find, text and rows read the view tree.
 */
package com.milatra.www.animemusic.player;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.milatra.www.animemusic.AppHost;
import com.milatra.www.animemusic.R;
import com.milatra.www.animemusic.home.view.MainActivity;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The player tests' steps: amy opens a card from the menu page, the player's overlay windows are
 * found in the WindowManager, and the YouTube player's part is played through PlayerEvents'
 * bridge. The overlay's loading spinner animates without end, so frames are run a few at a time.
 */
public final class PlayerSteps {

    /** Sets the stand-in's SmartData: wsort picks the queue, wtype the map, wsmart its start. */
    public static void smart(String wsort, String wtype, String wsmart) throws Exception {
        // put returns its JSONObject, so the three puts chain onto the seed's "smart" object. They
        // must run before the player loads its SmartData.
        AppHost.server.seed.getJSONObject("smart").put("wsort", wsort).put("wtype", wtype).put("wsmart", wsmart);
    }

    /** Launches, signs amy in and plays her card from the menu page. */
    public static MainActivity openCard(String card) {
        MainActivity activity = AppHost.launch();
        AppHost.signIn(activity, "amy@example.com");
        // This waits at most 40 steps for the card's title to show on the menu page. If the title
        // never shows, find returns null and assertNotNull fails with the card's name as the
        // message.
        until(() -> find(activity.getWindow().getDecorView(), card) != null);
        // The choreographer is paused before the click, so the overlay's frames run only when
        // frames() moves the clock.
        ShadowChoreographer.setPaused(true);
        View row = find(activity.getWindow().getDecorView(), card);
        assertNotNull(card, row);
        ((View) row.getParent()).findViewById(R.id.imageBasePictureInItemViewHolderGridFavorite).performClick();
        frames();
        step();
        return activity;
    }

    /** Runs the main looper and the network until quiet, with the frames due meanwhile. */
    public static void step() {
        // It settles a second time because frames can post more work or start requests.
        AppHost.settle();
        frames();
        AppHost.settle();
    }

    /** Steps until done holds: on the player page frames run in steps, and settle() alone does not. */
    public static void until(BooleanSupplier done) {
        // At most 40 steps, about 4 s of main-looper time. It returns quietly if done never holds,
        // so callers assert afterwards.
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) step();
    }

    private static void frames() {
        // Moves the main looper's clock by 100 ms and runs everything due in that time, frames
        // included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    public static List<View> windows(Context activity) {
        // Shadow.extract gives the Robolectric shadow of the activity's window manager, whose
        // getViews lists the views added as windows, the player overlays among them.
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    /**
     * Returns the first window of the type, or null when there is none.
     */
    public static <T extends View> T window(Context activity, Class<T> type) {
        for (View view : windows(activity)) {
            if (type.isInstance(view)) return type.cast(view);
        }
        return null;
    }

    public static PlayerEvents events(Context activity) {
        // PlayerEvents is the first child of the PlayerView2 window.
        return (PlayerEvents) window(activity, PlayerView2.class).getChildAt(0);
    }

    public static String js(Context activity) {
        // Returns the last script evaluated on the PlayerEvents web view, such as
        // "player.loadVideoById('w001t3',0.0)".
        return shadowOf(events(activity)).getLastEvaluatedJavascript();
    }

    /** The tube playing now runs to its end, a short one: it is reported and the player goes on. */
    public static void endTube(Context activity) {
        // The script and the dialog are read before the events, since the wait below ends when
        // either changes.
        String playing = js(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // States 1 and 0 are the YouTube IFrame API's playing and ended. A 30 s duration keeps the
        // tube short, so its end is what gets reported.
        events(activity).onStateChange(1);
        events(activity).onDuration(30f);
        events(activity).onStateChange(0);
        // The wait stops on the next tube's load, on a new dialog such as the all-watched one
        // after the last tube, or after 40 steps.
        until(() -> !js(activity).equals(playing) || ShadowAlertDialog.getLatestAlertDialog() != dialog);
    }

    /** A touch on an overlay control as the YouTube overlay sees it: down, then up where it began. */
    public static void tap(View view) {
        // Down and up both fall at (0,0) of the view, so the overlay reads them as a tap, not a
        // drag.
        touch(view, MotionEvent.ACTION_DOWN, 0, 0);
        touch(view, MotionEvent.ACTION_UP, 0, 0);
        step();
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and event times are both now; the event is recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Two fingers on view, moving from span apart to span + grow apart along the x axis. */
    public static void pinch(View view, int span, int grow) {
        // Example: span 240, grow -60 gives half-spans of 120, 112.5, 105, 97.5 and 90, so the
        // fingers end 180 px apart.
        long now = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f, x = view.getWidth() / 2f;
        touch(view, MotionEvent.ACTION_DOWN, x - span / 2f, y);
        for (int step = 0; step <= 4; step++) {
            float half = (span + grow * step / 4f) / 2f;
            // The pointer index shifted into the action marks pointer 1, the second finger, as the
            // one going down; step 0 sends it at the starting span.
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : MotionEvent.ACTION_MOVE;
            fingers(view, now, action, x - half, x + half, y);
        }
        float half = (span + grow) / 2f;
        fingers(view, now, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - half, x + half, y);
        // The first finger's own gesture is ended with CANCEL where it stands, after the second
        // finger lifts.
        touch(view, MotionEvent.ACTION_CANCEL, x - half, y);
        step();
    }

    private static void fingers(View view, long down, int action, float x0, float x1, float y) {
        // Pointer ids 0 and 1 are both fingers on the same y, with pressure and size 1.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x0 : x1;
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The zeros and ones fill metaState, buttonState, x and y precision 1, deviceId,
        // edgeFlags, source and flags.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 2, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    public static void click(View root, int id) {
        // Finds the view by id under root, taps it, then steps.
        root.findViewById(id).performClick();
        step();
    }

    public static View find(View view, String text) {
        // A hidden view ends its branch, since nothing under it can show. The first TextView in
        // depth-first order whose text matches exactly is returned.
        if (!view.isShown()) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The titles of the rows a RecyclerView shows. */
    public static String rows(ViewGroup list, int titleId) {
        // Only laid-out children are read, so the rows may be fewer than the adapter's items:
        // PlayerTest sees 4 items and 2 rows.
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.append(i == 0 ? "" : ", ").append(text(list.getChildAt(i), titleId));
        }
        return rows.toString();
    }

    public static WindowManager.LayoutParams params(View window) {
        // Overlay windows carry WindowManager.LayoutParams, whose x and y place the window on
        // screen.
        return (WindowManager.LayoutParams) window.getLayoutParams();
    }
}
