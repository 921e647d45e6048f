/*
 * Signs amy in while the server pages search results two at a time, opens the search view and
 * submits queries through it. rows() reads each bound result row as title, tube count and on or
 * off for its heart, comparing the heart drawable's resource id with btn_love_on_2x. scroll()
 * drags the list so that a stop on the last row asks for the next page. A short query must raise
 * the alert, while a single Chinese character must search without one.
 */
package com.milatra.www.animemusic.menu;

import static com.milatra.www.animemusic.AppHost.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.milatra.www.animemusic.AppHost;
import com.milatra.www.animemusic.R;
import com.milatra.www.animemusic.home.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Search: the keyword checked, the results from the server with the member's hearts, paging. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SearchTest {
    private MainActivity activity;

    @Test
    public void searchByKeyword() throws Exception {
        AppHost.startServer();
        // Two results per page, so the three matches for ings split over two pages.
        AppHost.server.seed.put("pageSize", 2);
        activity = AppHost.launch();
        AppHost.signIn(activity, "amy@example.com");
        // The menu page is built again with amy's tabs.
        await("true", () -> String.valueOf(activity.getUserMenuIds().contains("M_G_1")));
        activity.findViewById(R.id.imageSearchInMenu).performClick();
        AppHost.settle();
        SearchView searchView = activity.findViewById(R.id.searchViewInMenu);
        assertEquals(View.VISIBLE, searchView.getVisibility());

        // Up to three letters are too short; one Chinese character is enough.
        searchView.setQuery("ab", true);
        AppHost.settle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please type at least four letters, or one Chinese character.",
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // The alert is dismissed so the next query starts without it.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        searchView.setQuery("ings", true);
        AppHost.settle();
        // Hearts reflect amy's saved channels: Sunrise Openings and Farewell Endings are on,
        // Battle Anthems is off.
        await("[Sunrise Openings 4 on, Battle Anthems 5 off]", this::rows);
        scroll();
        await("[Farewell Endings 3 on]", this::rows);
        // The last page has none after it.
        scroll();
        await("[Farewell Endings 3 on]", this::rows);

        // Clearing the shadow's dialog record lets the null check below prove that this query
        // raised no alert.
        ShadowAlertDialog.reset();
        searchView.setQuery("雨", true);
        AppHost.settle();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        // The query is accepted but matches no channel, so the list is empty.
        await("[]", this::rows);
    }

    private ViewGroup list() {
        // Search results live in the page tagged pageX_XS_1 of the menu pager.
        return activity.findViewById(R.id.viewPagerInMenu).findViewWithTag("pageX_XS_1").findViewById(R.id.recyclerViewInItemViewPager);
    }

    /** Each result as title, tube count and its heart. */
    private String rows() {
        List<String> rows = new ArrayList<>();
        // Only attached rows are read; the class's 2000 dp height keeps a whole page of results on
        // screen.
        for (int i = 0; i < list().getChildCount(); i++) {
            View row = list().getChildAt(i);
            int heart = shadowOf(((ImageView) row.findViewById(R.id.imageRightInItemViewHolderGridNormal)).getDrawable()).getCreatedFromResId();
            rows.add(((TextView) row.findViewById(R.id.textTitleInItemViewHolderGridNormal)).getText() + " "
                    + ((TextView) row.findViewById(R.id.textCountsInItemViewHolderGridNormal)).getText() + " "
                    + (heart == R.drawable.btn_love_on_2x ? "on" : "off"));
        }
        return rows.toString();
    }

    /** A slow drag that stops on the last row, as a finger would let go. */
    private void scroll() {
        View list = list();
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f, y = list.getHeight() / 2f;
        // One 30 pixel move upward over a second, then the release a second later, is too slow to
        // fling, so the list stops where it is let go.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, y - 30, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y - 30, 0));
        AppHost.settle();
    }
}
