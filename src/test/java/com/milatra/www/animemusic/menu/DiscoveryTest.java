/*
 * Signs a member in, opens the Discover tab, and checks its rows as a grid and as a list, after a
 * side-menu change, offline, and online. Rows are always read through list(), which looks up again
 * the pager page tagged pageX_XD_1 and its RecyclerView, because the pages are rebuilt. await
 * repeats a read until it gives the expected string, since rows and page changes arrive after
 * asynchronous work. The screen size is set through qualifiers, and rows are read by child index,
 * so only rows that are laid out count.
 */
package com.milatra.www.animemusic.menu;

import static com.milatra.www.animemusic.AppHost.await;
import static com.milatra.www.animemusic.menu.MenuPagesTest.tab;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.milatra.www.animemusic.AppHost;
import com.milatra.www.animemusic.R;
import com.milatra.www.animemusic.home.HomeEntry;
import com.milatra.www.animemusic.home.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.List;

/** Discovery: the member's tabs as a grid or list, following a saved side menu, one opened in the player. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h2000dp")
public class DiscoveryTest {
    /**
     * Set once at the start of the test.
     */
    private MainActivity activity;

    @Test
    public void discover() throws Exception {
        AppHost.startServer();
        activity = AppHost.launch();
        AppHost.signIn(activity, "amy@example.com");
        // The menu page is built again with amy's tabs.
        await("true", () -> String.valueOf(activity.getUserMenuIds().contains("M_G_1")));
        // tab from MenuPagesTest selects the pager page titled Discover.
        tab(activity, "Discover");
        // The last of the fixed tabs, drawn without its picture, then amy's own tabs.
        await("[Shop, Calm, Opening themes]", () -> titles(R.id.textTitleInItemViewHolderGridDiscovery));
        ImageView first = list().getChildAt(0).findViewById(R.id.imagePictureInItemViewHolderGridDiscovery);
        // The first row's image was created from the no-picture drawable.
        assertEquals(R.drawable.btn_nopicture_v1_2, shadowOf(first.getDrawable()).getCreatedFromResId());
        click(R.id.imageSwitchInMenu);
        await("[Shop, Calm, Opening themes]", () -> titles(R.id.textTitleInItemViewHolderLinearDiscovery));

        // A side menu saved with one more item shows it here too.
        click(R.id.imageSideMenuControllerInMenu);
        ViewGroup side = activity.findViewById(R.id.recyclerViewInLayoutSideMenu);
        // Side-menu children 4 and 7 are toggled by position; the right text then saves, and
        // Ending themes is added at the end of the list.
        side.getChildAt(4).findViewById(R.id.viewBarInItemViewHolderLinearMain).performClick();
        AppHost.settle();
        side.getChildAt(7).findViewById(R.id.viewBarInItemViewHolderLinearMain).performClick();
        AppHost.settle();
        click(R.id.textRightInLayoutSideMenu);
        await("[Shop, Calm, Opening themes, Ending themes]", () -> titles(R.id.textTitleInItemViewHolderLinearDiscovery));

        // Offline, a tap only tells so.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored after the offline part.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Child 1 is the Calm row.
        list().getChildAt(1).findViewById(R.id.textTitleInItemViewHolderLinearDiscovery).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No network connection. Please try again when you are online.",
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the alert leaves the page on the menu: nothing was opened.
        assertEquals("menu", activity.getContainer().getPageName());

        // Online, the tab opens in the player. Its spinner animates without end: frames wait.
        shadowOf(cm).setActiveNetworkInfo(network);
        // Paused before the click, so settling does not keep running the spinner's frames.
        ShadowChoreographer.setPaused(true);
        list().getChildAt(1).findViewById(R.id.textTitleInItemViewHolderLinearDiscovery).performClick();
        AppHost.settle();
        await("player", () -> activity.getContainer().getPageName());
        HomeEntry entry = activity.getContainer().getTubeListParameter();
        // The player gets the tab's web id and title, with the footer discover.
        assertEquals("M_C_1 Calm discover", entry.getCategory().getWebId() + " " + entry.getCategory().getTitle() + " " + entry.getFooter());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        AppHost.settle();
    }

    private ViewGroup list() {
        // X_XD_1 is the id of the Discover tab; it is looked up on every call so rebuilt views are
        // found.
        return activity.findViewById(R.id.viewPagerInMenu).findViewWithTag("pageX_XD_1").findViewById(R.id.recyclerViewInItemViewPager);
    }

    /**
     * The id selects the grid or list title view; the result has the List form, such as [Shop,
     * Calm, Opening themes].
     */
    private String titles(int id) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++) {
            titles.add(((TextView) list().getChildAt(i).findViewById(id)).getText().toString());
        }
        return titles.toString();
    }
}
