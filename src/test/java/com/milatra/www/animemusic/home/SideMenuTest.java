/*
 * Drives the side menu of a launched MainActivity as a user would, and checks it through its rows,
 * its count and the tabs StandInServer holds for each member. Each test starts a fresh server and
 * app. The tall h2000dp screen lets the list lay out every row, since rows and both click helpers
 * see only the views the RecyclerView has created. Both clicks settle afterwards, so each check
 * sees the app's reaction.
 */
package com.milatra.www.animemusic.home;

import static com.milatra.www.animemusic.AppHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milatra.www.animemusic.AppHost;
import com.milatra.www.animemusic.R;
import com.milatra.www.animemusic.home.view.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StandInServer;
import stubserver.User;

/** The side menu: its categories, groups and items, the cap of 20, save, clear, default and sync. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SideMenuTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
    }

    @Test
    public void chooseAndSaveTabs() {
        activity = AppHost.launch();
        open();
        // Calm and Upbeat start out chosen, so Feelings offers Deselect all and the count reads
        // 2/20.
        await("[Moods, Feelings[Deselect all], Calm*, Upbeat*, Genres, 2/20]", this::rows);
        // Save is grey while nothing is to be saved, white after a tick.
        assertEquals(R.drawable.bg_btn_side_menu_full, background(R.id.textRightInLayoutSideMenu));
        click("Genres");
        click("Opening themes");
        assertEquals(R.drawable.bg_btn_side_menu_full_white, background(R.id.textRightInLayoutSideMenu));
        // Opening themes joins the two defaults, giving 3/20; Anime songs still offers Select all
        // because Ending themes is unchosen.
        await("[Moods, Feelings[Deselect all], Calm*, Upbeat*, Genres, Anime songs[Select all],"
                + " Opening themes*, Ending themes, 3/20]", this::rows);
        // Saving needs a member: a guest gets the sign-in dialog.
        click(R.id.textRightInLayoutSideMenu);
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.textTitleInSignIn);
        assertEquals("Sign in", title.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.textNextTimeInSignIn).performClick();

        // A new member's default tabs are synced to the server on sign-in.
        AppHost.signIn(activity, "cat@example.com");
        // The server's list holds the X_ entries first and then the default tabs, M_C_1 and M_C_2.
        await("[X_XF_1, X_XD_1, X_XT_1, X_XS_1, X_XP_1, M_C_1, M_C_2]", () -> menu("cat@example.com"));
        open();
        // The left button clears every choice, giving 0/20, and saving an empty choice is refused
        // with a message.
        click(R.id.textLeftInLayoutSideMenu);
        await("[Moods, Feelings[Select all], Calm, Upbeat, Genres, 0/20]", this::rows);
        click(R.id.textRightInLayoutSideMenu);
        assertEquals("Please choose at least one item.", dialogText());

        click("Genres");
        click("Opening themes");
        click("Ending themes");
        await("[Moods, Feelings[Select all], Calm, Upbeat, Genres, Anime songs[Deselect all],"
                + " Opening themes*, Ending themes*, 2/20]", this::rows);
        // Default brings back the server's default tabs, and no group is left marked as chosen.
        click(R.id.textDefaultInLayoutSideMenu);
        await("[Moods, Feelings[Deselect all], Calm*, Upbeat*, Genres, Anime songs[Select all],"
                + " Opening themes, Ending themes, 2/20]", this::rows);

        click("Calm");
        click("Ending themes");
        click(R.id.textRightInLayoutSideMenu);
        // Calm (M_C_1) was unticked and Ending themes (M_G_2) ticked, so the server now lists
        // M_C_2 and M_G_2 after the X_ entries, and the save also closes the drawer.
        await("[X_XF_1, X_XD_1, X_XT_1, X_XS_1, X_XP_1, M_C_2, M_G_2]", () -> menu("cat@example.com"));
        await("false", () -> String.valueOf(((DrawerLayout) activity.findViewById(R.id.layoutDrawer))
                .isDrawerOpen(activity.findViewById(R.id.layoutSideMenu))));
    }

    private int background(int id) {
        // Compares the resource id that the background was created from, which tells grey from
        // white without reading pixels.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** Items are capped at 20, whether chosen one by one or a whole group at once. */
    @Test
    @SuppressWarnings("unchecked")
    public void capOfTwenty() throws Exception {
        // 20 more items in a group "More" under Genres.
        Field field = StandInServer.class.getDeclaredField("endpoints");
        field.setAccessible(true);
        StandInServer.Endpoint menu = ((Map<String, StandInServer.Endpoint>) field.get(AppHost.server)).get("GetLargeAppMenu_v1");
        AppHost.server.on("GetLargeAppMenu_v1", (p, u) -> {
            JSONObject answer = menu.answer(p, u);
            JSONArray rows = answer.getJSONArray("mdata");
            for (int i = 1; i <= 20; i++) {
                // Each extra is a copy of the fourth menu row with its own group (G2, More), item
                // id and menu id.
                rows.put(new JSONObject(rows.getJSONObject(3).toString()).put("aaid", "G2").put("aaname", "More")
                        .put("aiid", "G2" + i).put("ainame", "Extra " + i).put("menuid", "M_G_X" + i));
            }
            return answer;
        });
        activity = AppHost.launch();
        open();
        click("Genres");
        click("Extra 1");
        await("3/20", this::count);
        ViewGroup list = activity.findViewById(R.id.recyclerViewInLayoutSideMenu);
        // The last 20 children are the extras, so the child 21 places from the end is the More
        // group, and its right control selects the whole group.
        list.getChildAt(list.getChildCount() - 21).findViewById(R.id.viewRightMiddleTwoAtLayoutInItemViewHolderLinearMain).performClick();
        AppHost.settle();
        // Group selection stops at the cap: after 3 chosen, only 17 more fit, so Extra 1 through
        // Extra 18 end up chosen.
        await("20/20", this::count);
        assertEquals(0xffff5757, ((TextView) activity.findViewById(R.id.textTitleInLayoutSideMenu)).getCurrentTextColor());
        assertTrue(rows().contains("More[Select all], Extra 1*, Extra 2*,"));
        assertTrue(rows().contains("Extra 18*, Extra 19, Extra 20, 20/20"));
        // At the cap a further item is refused: Extra 20 stays unchosen and the count stays 20/20.
        click("Extra 20");
        await("20/20", this::count);
        click("Calm");
        // Unticking Calm frees one place, which Extra 20 then takes.
        click("Extra 20");
        assertTrue(rows().contains("Calm, Upbeat*,"));
        assertTrue(rows().contains("Extra 18*, Extra 19, Extra 20*, 20/20"));
    }

    private String count() {
        return ((TextView) activity.findViewById(R.id.textTitleInLayoutSideMenu)).getText().toString();
    }

    private void open() {
        click(R.id.imageSideMenuControllerInMenu);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        AppHost.settle();
    }

    /** Clicks a row's bar: a category expands, a group shows its items, an item is selected. */
    private void click(String title) {
        ViewGroup list = activity.findViewById(R.id.recyclerViewInLayoutSideMenu);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Titles must match exactly; the first match wins, and no match fails with the current
            // rows listed.
            if (((TextView) row.findViewById(R.id.textTitleInItemViewHolderLinearMain)).getText().toString().equals(title)) {
                row.findViewById(R.id.viewBarInItemViewHolderLinearMain).performClick();
                AppHost.settle();
                return;
            }
        }
        throw new AssertionError("no row " + title + " in " + rows());
    }

    /** Each row as title[group label], * marking a selected item, then the count. */
    private String rows() {
        ViewGroup list = activity.findViewById(R.id.recyclerViewInLayoutSideMenu);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView label = row.findViewById(R.id.textRightMiddleAtLayoutInItemViewHolderLinearMain);
            // The label is added in brackets only while visible, and * only while the tick image
            // is visible, e.g. Feelings[Deselect all] or Calm*.
            rows.add(((TextView) row.findViewById(R.id.textTitleInItemViewHolderLinearMain)).getText()
                    + (label.getVisibility() == View.VISIBLE ? "[" + label.getText() + "]" : "")
                    + (row.findViewById(R.id.imageRightAtLayoutInItemViewHolderLinearMain).getVisibility() == View.VISIBLE ? "*" : ""));
        }
        rows.add(((TextView) activity.findViewById(R.id.textTitleInLayoutSideMenu)).getText().toString());
        return rows.toString();
    }

    private static String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // Reading the message also closes the alert, so the next step starts with no dialog open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        return text;
    }

    /** The tabs the server holds for the member with this e-mail. */
    private static String menu(String email) {
        List<String> ids = new ArrayList<>();
        for (User user : AppHost.server.users.values()) {
            // The loop condition also filters: only users with this e-mail and a menu contribute,
            // each adding its tabs' second column, e.g. M_C_1.
            for (int i = 0; user.email.equals(email) && user.menu != null && i < user.menu.size(); i++) ids.add(user.menu.get(i)[1]);
        }
        return ids.toString();
    }
}
