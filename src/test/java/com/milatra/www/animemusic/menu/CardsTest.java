/*
 * Exercises the member's cards on the menu and on the edit page. Each test changes the server's
 * User and User.Card objects (end dates, channel ids, extra cards) before signing in, acts only
 * through the UI, then reads the same objects back to see what the app asked the server to change.
 * start launches and signs in; row finds the RecyclerView row that shows a title, so that row's
 * buttons can be clicked by id. click and button settle after every tap, so server answers and new
 * dialogs are in place before message() reads the latest dialog. A card's count is the sum of its
 * channels' amounts over its room: Spare card holds only W005 and shows 2/20.
 */
package com.milatra.www.animemusic.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.IabHelper;
import com.milatra.www.animemusic.AppHost;
import com.milatra.www.animemusic.R;
import com.milatra.www.animemusic.home.view.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;

import stubserver.User;

/**
 * My cards (FavoriteGridAdapter, FavoriteAdapter), the heart on channels (ChannelListAdapter,
 * ChannelAdapter) and the edit page (MenuEditView, EditAdapter, CardPresenter), against the cards
 * that the stand-in server holds.
 */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {
    /**
     * Set by start; each test seeds the server before calling it.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // No activity is launched here, so a test's server changes come before the app's first
        // request.
        AppHost.startServer();
    }

    @Test
    public void myCards() {
        User amy = AppHost.server.user("M1001");
        // C101 ends in seven days and C102 ends today; the dialogs later in the test are chosen
        // from these dates.
        amy.card("C101").end = LocalDate.now().plusDays(7);
        amy.card("C102").end = LocalDate.now();
        // The arguments are id, product, title, room (the number after the slash) and end date.
        User.Card spare = new User.Card("C104", "animemv_card20", "Spare card", 20, LocalDate.now().plusDays(20));
        spare.webids.add("W005");
        amy.cards.add(spare);
        start("amy@example.com");
        assertEquals("4/20", text(row("Morning card"), R.id.textCountsInItemViewHolderGridFavorite));
        assertEquals("0/40", text(row("Study card"), R.id.textCountsInItemViewHolderGridFavorite));
        assertEquals("3/20", text(row("Old card"), R.id.textCountsInItemViewHolderGridFavorite));
        // The bar shows on Old card, which the later dialog reports as expired.
        assertEquals(View.VISIBLE, row("Old card").findViewById(R.id.viewBarInItemViewHolderGridFavorite).getVisibility());

        // The empty card ends today: its dialog, then Continue edits it.
        click(row("Study card"), R.id.imageEmptyPictureInItemViewHolderGridFavorite);
        assertEquals("This card ends today.", message());
        // Study card has no channels, so Continue opens its edit page instead of the player; Back
        // returns to the menu.
        button(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("menuEdit", activity.getContainer().getPageName());
        activity.onBackPressed();
        AppHost.settle();

        // The expired card: Continue plays nothing, and it can't be emptied.
        click(row("Old card"), R.id.imageBasePictureInItemViewHolderGridFavorite);
        assertEquals("This card has expired. Renew it to use it again.", message());
        button(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("menu", activity.getContainer().getPageName());
        click(row("Old card"), R.id.imageRightInItemViewHolderGridFavorite);
        // The right button on an expired card leaves its single channel in place.
        assertEquals("[W004]", amy.card("C103").webids.toString());

        // The list: empty a card there.
        activity.findViewById(R.id.imageSwitchInMenu).performClick();
        AppHost.settle();
        assertEquals("2/20", text(row("Spare card"), R.id.textCountsInItemViewHolderLinearFavorite));
        // In the list, the right button empties the card on the server, and the row's count is
        // redrawn.
        click(row("Spare card"), R.id.imageRightInItemViewHolderLinearFavorite);
        assertEquals("[]", spare.webids.toString());
        assertEquals("0/20", text(row("Spare card"), R.id.textCountsInItemViewHolderLinearFavorite));

        // Seven days before the end: the warning, then Continue opens the player on the card
        // (only the button's task runs: the player's own work is another job's).
        click(row("Morning card"), R.id.textTitleInItemViewHolderLinearFavorite);
        assertEquals("This card ends in 7 days.", message());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("player", activity.getContainer().getPageName());
        // The player receives the card's web id and the footer mycard, which marks a start from my
        // cards.
        assertEquals("C101", activity.getContainer().getTubeListParameter().getCategory().getWebId());
        assertEquals("mycard", activity.getContainer().getTubeListParameter().getFooter());
    }

    /** An error answer to the card list leaves the list empty. */
    @Test
    public void cardListErrorAnswer() {
        start("amy@example.com");
        // The handler throws for the card-list request, so the list gets an error answer; the page
        // stays on the menu with nothing opened.
        AppHost.server.on("GetLargeAppWebidList_v1", (p, u) -> {
            throw new IllegalStateException("down");
        });
        activity.findViewById(R.id.imageSwitchInMenu).performClick();
        AppHost.settle();
        assertEquals("menu", activity.getContainer().getPageName());
    }

    /** Renew from the expiry dialog: unpaid changes nothing, paid moves the card's end on. */
    @Test
    public void renewLeadsToPurchase() {
        User amy = AppHost.server.user("M1001");
        amy.card("C102").end = LocalDate.now();
        start("amy@example.com");
        // The same card is used both rounds, because the unpaid round leaves its end at today and
        // the same dialog opens again.
        for (boolean paid : new boolean[] {false, true}) {
            click(row("Study card"), R.id.imageEmptyPictureInItemViewHolderGridFavorite);
            assertEquals("This card ends today.", message());
            button(AlertDialog.BUTTON_POSITIVE);
            // Renew starts the store for result, with the card's product in the sku extra.
            Intent store = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals("animemv_card40", store.getStringExtra("sku"));
            // The purchase is marked before the result comes back, so the check that follows finds
            // it.
            if (paid) IabHelper.setBought("animemv_card40");
            shadowOf(activity).receiveResult(store, Activity.RESULT_OK, store);
            AppHost.settle();
            // Paid: the end moves 30 days past today; unpaid: it stays today.
            assertEquals(LocalDate.now().plusDays(paid ? 30 : 0), amy.card("C102").end);
            assertEquals(paid ? "menuEdit" : "menu", activity.getContainer().getPageName());
        }
    }

    /** The heart: no room, on a free card, no free card, then off again from the list. */
    @Test
    public void heart() {
        User amy = AppHost.server.user("M1001");
        // The second card becomes C102 with room 2, five days left and no channels.
        amy.cards.set(1, new User.Card("C102", "animemv_card40", "Small card", 2, LocalDate.now().plusDays(5)));
        start("amy@example.com");
        ViewPager pager = activity.findViewById(R.id.viewPagerInMenu);
        pager.setCurrentItem(5);
        AppHost.settle();
        // Quiet Night Piano does not fit room 2; Rainy Day Lo-fi does and lands on the server as
        // W005.
        click(row("Quiet Night Piano"), R.id.imageRightInItemViewHolderGridNormal);
        assertEquals("This card has no room for this channel. Please choose a larger card.", message());
        button(AlertDialog.BUTTON_POSITIVE);
        click(row("Rainy Day Lo-fi"), R.id.imageRightInItemViewHolderGridNormal);
        assertEquals("[W005]", amy.card("C102").webids.toString());
        // Once C102 holds W005, no card is offered for Quiet Night Piano.
        click(row("Quiet Night Piano"), R.id.imageRightInItemViewHolderGridNormal);
        assertEquals("You have no free card. Would you like to get one?", message());
        button(AlertDialog.BUTTON_POSITIVE);
        // The positive button moves the pager to page 4.
        assertEquals(4, pager.getCurrentItem());

        pager.setCurrentItem(5);
        activity.findViewById(R.id.imageSwitchInMenu).performClick();
        AppHost.settle();
        // In the list the left button clears the heart: W005 leaves C102, and C101 still holds
        // only W001.
        click(row("Rainy Day Lo-fi"), R.id.imageLeftInItemViewHolderLinearNormal);
        assertEquals("[]", amy.card("C102").webids.toString());
        assertEquals("[W001]", amy.card("C101").webids.toString());
    }

    /** A member without cards gets the no-free-card dialog too. */
    @Test
    public void heartWithoutCards() {
        // This member has no cards at all.
        start("ben@example.com");
        ((ViewPager) activity.findViewById(R.id.viewPagerInMenu)).setCurrentItem(5);
        AppHost.settle();
        click(row("Quiet Night Piano"), R.id.imageRightInItemViewHolderGridNormal);
        assertEquals("You have no free card. Would you like to get one?", message());
        button(AlertDialog.BUTTON_NEGATIVE);
        // The list row's left button gives the same dialog as the grid's heart.
        activity.findViewById(R.id.imageSwitchInMenu).performClick();
        AppHost.settle();
        click(row("Quiet Night Piano"), R.id.imageLeftInItemViewHolderLinearNormal);
        assertEquals("You have no free card. Would you like to get one?", message());
    }

    /** The edit page merges channels of other cards into one, within its room (CardPresenter). */
    @Test
    public void mergeIntoCard() {
        User amy = AppHost.server.user("M1001");
        // W003 on C102 gives the edit page another card's channel to offer.
        amy.card("C102").webids.add("W003");
        amy.cards.add(new User.Card("C104", "animemv_card20", "Mix card", 10, LocalDate.now().plusDays(10)));
        User.Card other = new User.Card("C105", "animemv_card20", "Piano card", 20, LocalDate.now().plusDays(10));
        other.webids.add("W002");
        amy.cards.add(other);
        start("amy@example.com");
        // The left button of a grid row opens that card's edit page.
        click(row("Mix card"), R.id.imageLeftInItemViewHolderGridFavorite);
        assertEquals("menuEdit", activity.getContainer().getPageName());
        assertEquals("0/10", ((TextView) activity.findViewById(R.id.textCountsInMenuEdit)).getText().toString());
        // find skips views that are not shown, so this channel is not on the edit page.
        assertTrue(find(activity.getWindow().getDecorView(), "Farewell Endings") == null);
        click(row("Sunrise Openings"), R.id.imageRightInItemViewHolderEdit);
        click(row("Battle Anthems"), R.id.imageRightInItemViewHolderEdit);
        // Two channels took 9 of the room of 10, so the third does not fit and the count stays
        // 9/10.
        click(row("Quiet Night Piano"), R.id.imageRightInItemViewHolderEdit);
        assertEquals("This card has no room for this channel. Please choose a larger card.", message());
        button(AlertDialog.BUTTON_POSITIVE);
        assertEquals("9/10", ((TextView) activity.findViewById(R.id.textCountsInMenuEdit)).getText().toString());
        ((EditText) activity.findViewById(R.id.editTitleInMenuEdit)).setText("Merged card");
        // Merge saves the title and the chosen channels to the server, then returns to the menu.
        activity.findViewById(R.id.textMergeInMenuEdit).performClick();
        AppHost.settle();

        assertEquals("menu", activity.getContainer().getPageName());
        assertEquals("[W001, W003]", amy.card("C104").webids.toString());
        assertEquals("9/10", text(row("Merged card"), R.id.textCountsInItemViewHolderGridFavorite));
        // Two channels: the card shows its small pictures (the server's ctype), not one large one.
        assertEquals(View.VISIBLE, row("Merged card").findViewById(R.id.imageSmallOneInItemViewHolderGridFavorite).getVisibility());
    }

    /**
     * The menu shows the cards that the server holds for the member with this email.
     */
    private void start(String email) {
        activity = AppHost.launch();
        AppHost.signIn(activity, email);
    }

    private View row(String title) {
        // The search starts at the decor view, so rows inside dialogs are not searched.
        return row(activity.getWindow().getDecorView(), title);
    }

    /** The list row (a RecyclerView's child) under root that shows text. */
    static View row(View root, String text) {
        View found = find(root, text);
        assertTrue("no row " + text, found != null);
        while (!(found.getParent() instanceof RecyclerView)) found = (View) found.getParent();
        return found;
    }

    /**
     * Depth-first search in child order; a subtree that is not shown is skipped whole. Returns the
     * first TextView whose text matches exactly, or null.
     */
    static View find(View view, String text) {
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

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void click(View row, int id) {
        row.findViewById(id).performClick();
        // Settles because the tap may send a request or open a page.
        AppHost.settle();
    }

    static String message() {
        // Only the latest dialog is read, so it must follow the tap that opened it.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static void button(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        AppHost.settle();
    }
}
