package com.milatra.www.animemusic.menu;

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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The menu's tabs and channel pages, the grid/list switch, and paging by scroll and pull. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h2000dp")
public class MenuPagesTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        activity = AppHost.launch();
    }

    @Test
    public void tabsPagesAndPaging() throws Exception {
        assertEquals("[My cards, Discover, Study, Search, Shop, Calm, Upbeat]", texts(activity.findViewById(R.id.recyclerViewInMenu)));
        tab("Calm");
        assertEquals("Calm", ((TextView) activity.findViewById(R.id.textTitleInMenu)).getText().toString());
        assertEquals("[Quiet Night Piano, 3, Rainy Day Lo-fi, 2]", texts(page("M_C_1")));
        // The switch turns the page into a list.
        click(R.id.imageSwitchInMenu);
        assertEquals("[Quiet Night Piano, 3, Rainy Day Lo-fi, 2]", texts(page("M_C_1")));
        assertNotNull(page("M_C_1").findViewById(R.id.textTitleInItemViewHolderLinearNormal));

        // The search page without a keyword has every channel, four to a page: a scroll that stops
        // on the last row loads the next page, a pull the one before.
        tab("Search");
        ViewGroup search = page("X_XS_1");
        String first = "[Sunrise Openings, 4, Quiet Night Piano, 3, Battle Anthems, 5, Farewell Endings, 3]";
        assertEquals(first, texts(search));
        assertNotNull(search.findViewById(R.id.textTitleInItemViewHolderLinearNormal));
        pull(search);
        assertEquals(first, texts(search));
        scroll(search);
        assertEquals("[Rainy Day Lo-fi, 2]", texts(search));
        pull(search);
        assertEquals(first, texts(search));
        // Back to the grid, which pages in turn.
        click(R.id.imageSwitchInMenu);
        assertNotNull(search.findViewById(R.id.textTitleInItemViewHolderGridNormal));
        assertEquals(first, texts(search));
        scroll(search);
        assertEquals("[Rainy Day Lo-fi, 2]", texts(search));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        AppHost.settle();
    }

    private void tab(String title) {
        ViewGroup tabs = activity.findViewById(R.id.recyclerViewInMenu);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView text = tabs.getChildAt(i).findViewById(R.id.textTitleInItemViewHolderMenuTop);
            if (text.getText().toString().equals(title)) {
                text.performClick();
                AppHost.settle();
                return;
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
        return activity.findViewById(R.id.viewPagerInMenu).findViewWithTag("page" + menuId);
    }

    private static void scroll(View page) {
        drag(page.findViewById(R.id.recyclerViewInItemViewPager), -30);
    }

    /** A vertical drag by dy pixels, slow enough to stop where it is let go. */
    private static void drag(View view, int dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y + dy, 0));
        AppHost.settle();
    }

    private static String texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts.toString();
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
