/*
 * Launches MainActivity on a tall 1000 by 2000 dp screen and reads pages as flat text. texts()
 * walks a view tree depth-first and lists each visible, non-empty TextView, so a channel card
 * reads as its title followed by its count. page() finds a menu page in the pager by its tag, and
 * tab() clicks a tab by title once it is bound. drag() feeds a slow touch gesture, so scroll and
 * pull stop exactly where they are let go. The Japanese test wraps every endpoint of the shared
 * server so that each _jp value in an answer gets a ja prefix, which shows which language field
 * the screens used.
 */
package com.milatra.www.animemusic.menu;

import static com.milatra.www.animemusic.AppHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import com.milatra.www.animemusic.AppHost;
import com.milatra.www.animemusic.R;
import com.milatra.www.animemusic.home.view.MainActivity;
import com.milatra.www.animemusic.player.PlayerSteps;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import stubserver.StandInServer;

/** The menu's tabs and channel pages, the grid/list switch, and paging by scroll and pull. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h2000dp")
public class MenuPagesTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
    }

    @Test
    public void tabsPagesAndPaging() throws Exception {
        activity = AppHost.launch();
        await("[My cards, Discover, Study, Search, Shop, Calm, Upbeat]", () -> texts(activity.findViewById(R.id.recyclerViewInMenu)));
        tab(activity, "Calm");
        await("Calm", () -> ((TextView) activity.findViewById(R.id.textTitleInMenu)).getText().toString());
        // Each channel reads as its title followed by its tube count, for example Quiet Night
        // Piano with 3.
        await("[Quiet Night Piano, 3, Rainy Day Lo-fi, 2]", () -> texts(page("M_C_1")));
        // The switch turns the page into a list.
        click(R.id.imageSwitchInMenu);
        await("[Quiet Night Piano, 3, Rainy Day Lo-fi, 2]", () -> texts(page("M_C_1")));
        // A linear item's title view now exists in the page, which shows that the switch changed
        // the item layout and not only the text.
        assertNotNull(page("M_C_1").findViewById(R.id.textTitleInItemViewHolderLinearNormal));

        // The search page without a keyword has every channel, four to a page: a scroll that stops
        // on the last row loads the next page, a pull the one before.
        tab(activity, "Search");
        ViewGroup search = page("X_XS_1");
        String first = "[Sunrise Openings, 4, Quiet Night Piano, 3, Battle Anthems, 5, Farewell Endings, 3]";
        await(first, () -> texts(search));
        assertNotNull(search.findViewById(R.id.textTitleInItemViewHolderLinearNormal));
        // Pulling while on the first page keeps the first page.
        pull(search);
        await(first, () -> texts(search));
        scroll(search);
        // Five channels at four a page leave only Rainy Day Lo-fi for the second page, which
        // replaces the first page instead of adding to it.
        await("[Rainy Day Lo-fi, 2]", () -> texts(search));
        pull(search);
        await(first, () -> texts(search));
        // Back to the grid, which pages in turn: the page's layout mode follows the switch.
        click(R.id.imageSwitchInMenu);
        assertNotNull(search.findViewById(R.id.textTitleInItemViewHolderGridNormal));
        await(first, () -> texts(search));
        scroll(search);
        await("[Rainy Day Lo-fi, 2]", () -> texts(search));

        // Upbeat sorts by is_sort "1": a channel opened from it plays its tubes by the length of their names.
        tab(activity, "Upbeat");
        await("[Sunrise Openings, 4]", () -> texts(page("M_C_2")));
        // Pausing the choreographer stops frame callbacks from running on their own while the
        // player starts.
        ShadowChoreographer.setPaused(true);
        ((View) PlayerSteps.find(page("M_C_2"), "Sunrise Openings").getParent()).findViewById(R.id.imagePictureInItemViewHolderGridNormal).performClick();
        PlayerSteps.until(() -> activity.getPlayerService().getPlayQueue().size() == 4);
        assertEquals("w001t1", activity.getPlayerService().getPlayQueue().get(0).getStId());
    }

    /** Under a Japanese locale ("ja"), the menu, its pages, discovery and the side menu show the Japanese titles. */
    @Test
    @Config(qualifiers = "ja-rJP-w1000dp-h2000dp")
    @SuppressWarnings("unchecked")
    public void japaneseTitles() throws Exception {
        // The server's endpoint map is private, so it is read through reflection.
        Field field = StandInServer.class.getDeclaredField("endpoints");
        field.setAccessible(true);
        for (Map.Entry<String, StandInServer.Endpoint> e : ((Map<String, StandInServer.Endpoint>) field.get(AppHost.server)).entrySet()) {
            StandInServer.Endpoint endpoint = e.getValue();
            // endpoint is captured before setValue, so the wrapper calls the original answer and
            // not itself. setValue swaps a value without changing the map's keys, which is allowed
            // during iteration.
            e.setValue((p, u) -> (JSONObject) japanese(endpoint.answer(p, u)));
        }
        activity = AppHost.launch();
        await("[ja My cards, ja Discover, ja Study, ja Search, ja Shop, ja Calm, ja Upbeat]", () -> texts(activity.findViewById(R.id.recyclerViewInMenu)));
        tab(activity, "ja Calm");
        await("ja Calm", () -> ((TextView) activity.findViewById(R.id.textTitleInMenu)).getText().toString());
        await("[ja Quiet Night Piano, 3, ja Rainy Day Lo-fi, 2]", () -> texts(page("M_C_1")));
        click(R.id.imageSwitchInMenu);
        await("[ja Quiet Night Piano, 3, ja Rainy Day Lo-fi, 2]", () -> texts(page("M_C_1")));
        tab(activity, "ja Discover");
        // Discover's page shows the Shop, Calm and Upbeat titles taken from their _jp fields.
        await("[ja Shop, ja Calm, ja Upbeat]", () -> texts(page("X_XD_1")));
        click(R.id.imageSwitchInMenu);
        await("[ja Shop, ja Calm, ja Upbeat]", () -> texts(page("X_XD_1")));
        click(R.id.imageSideMenuControllerInMenu);
        // The side menu's headings and moods also come from _jp fields.
        await("[ja Moods, ja Feelings, ja Deselect all, ja Calm, ja Upbeat, ja Genres]",
                () -> texts(activity.findViewById(R.id.recyclerViewInLayoutSideMenu)));
    }

    /** Marks each Japanese text ("..._jp") of a stand-in's answer with "ja ". */
    private static Object japanese(Object o) throws JSONException {
        if (o instanceof JSONArray) {
            // Arrays are walked element by element, and objects nested in them are changed in
            // place.
            for (int i = 0; i < ((JSONArray) o).length(); i++) japanese(((JSONArray) o).get(i));
        } else if (o instanceof JSONObject) {
            JSONObject object = (JSONObject) o;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Only the value of an existing key is replaced, so the key iterator stays valid.
                // A value such as Calm becomes ja Calm, and a non-string value is turned into text
                // by the concatenation.
                if (key.endsWith("_jp")) object.put(key, "ja " + object.get(key));
                else japanese(object.get(key));
            }
        }
        // The same object is returned already changed, so the wrapper can cast it back to
        // JSONObject.
        return o;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        AppHost.settle();
    }

    /** Clicks a tab, once the tabs are in. */
    static void tab(MainActivity activity, String title) {
        // Up to twenty passes, with settle() after each failed pass, give tabs that arrive late a
        // chance to be bound before the test gives up.
        for (int tries = 0; tries < 20; tries++, AppHost.settle()) {
            ViewGroup tabs = activity.findViewById(R.id.recyclerViewInMenu);
            for (int i = 0; i < tabs.getChildCount(); i++) {
                TextView text = tabs.getChildAt(i).findViewById(R.id.textTitleInItemViewHolderMenuTop);
                if (text.getText().toString().equals(title)) {
                    text.performClick();
                    AppHost.settle();
                    return;
                }
            }
        }
        throw new AssertionError("no tab " + title);
    }

    /**
     * Pulls the page down. Robolectric draws no frames, so the spinner's animation is ended by
     * calling its end listener, which tells the page's refresh listener.
     */
    private static void pull(View page) throws Exception {
        SwipeRefreshLayout swipe = page.findViewById(R.id.swipeRefreshInItemViewPager);
        drag(swipe, 400);
        Field end = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
        end.setAccessible(true);
        ((Animation.AnimationListener) end.get(swipe)).onAnimationEnd(null);
        AppHost.settle();
    }

    private ViewGroup page(String menuId) {
        // Pages are tagged page plus their menu id, for example pageM_C_1.
        return activity.findViewById(R.id.viewPagerInMenu).findViewWithTag("page" + menuId);
    }

    private static void scroll(View page) {
        // Moving the finger 30 pixels up scrolls the list toward its end; stopping on the last row
        // loads the next page.
        drag(page.findViewById(R.id.recyclerViewInItemViewPager), -30);
    }

    /** A vertical drag by dy pixels, slow enough to stop where it is let go. */
    private static void drag(View view, int dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        // The steps are a second apart, so the gesture is too slow to fling the list past the
        // point of release.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y + dy, 0));
        AppHost.settle();
    }

    private static String texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        // List.toString gives the bracketed, comma-separated form that the awaited strings use.
        return texts.toString();
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
