/*
 * Signs amy in, opens the fifth menu tab where the billing rows sit, and works those rows through
 * helpers shared with CardsTest. A purchase goes out as an activity started for result and comes
 * back through receiveResult. IabHelper is told beforehand whether the item was bought, and the
 * member record on the server then shows the purchase or not. A layer added to the seed before
 * launch supplies a web row and a task for the invite dialog.
 */
package com.milatra.www.animemusic.menu;

import static com.milatra.www.animemusic.menu.CardsTest.button;
import static com.milatra.www.animemusic.menu.CardsTest.click;
import static com.milatra.www.animemusic.menu.CardsTest.find;
import static com.milatra.www.animemusic.menu.CardsTest.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.IabHelper;
import com.milatra.www.animemusic.AppHost;
import com.milatra.www.animemusic.R;
import com.milatra.www.animemusic.home.view.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import stubserver.User;

/**
 * The purchase page (BillingAdapter, BillingSelectorAdapter): buying through the billing
 * stand-in, the layer rows, the invite dialog and the e-mail verification.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
    }

    @Test
    public void buyAndLayers() throws Exception {
        // The layer's page is the server's base URL with mobile_switube/ replaced by page/more.
        String page = AppHost.server.baseUrl().replace("mobile_switube/", "page/more");
        // Added to the seed before launch so the purchase page is built with it; its child 2-1 is
        // what the invite dialog lists as Follow us.
        AppHost.server.seed.getJSONArray("layers").put(new JSONObject("{layer: '2', title: 'More tasks', detail: 'Earn more.',"
                + " lttype: '0', excel: '" + page + "', data: [{layer: '2-1', title: 'Follow us', detail: 'Follow our page.', lttype: '0'}]}"));
        User amy = AppHost.server.user("M1001");
        activity = AppHost.launch();
        AppHost.signIn(activity, "amy@example.com");
        ((ViewPager) activity.findViewById(R.id.viewPagerInMenu)).setCurrentItem(4);
        AppHost.settle();

        // Unpaid, then a second tap within two seconds is ignored, then paid.
        for (boolean paid : new boolean[] {false, true}) {
            click(row("Remove ads"), R.id.viewBarInItemViewHolderBilling);
            click(row("Remove ads"), R.id.viewBarInItemViewHolderBilling);
            Intent store = shadowOf(activity).getNextStartedActivityForResult().intent;
            // The second tap raised no store request, because it came within two seconds of the
            // first.
            assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
            if (paid) IabHelper.setBought("animemv0ad");
            // The store intent is passed back as the result data with RESULT_OK in both rounds, so
            // only the setBought call decides the outcome.
            shadowOf(activity).receiveResult(store, Activity.RESULT_OK, store);
            AppHost.settle();
            assertEquals(paid, amy.purchases.contains("animemv0ad"));
            // Advancing the main looper by two seconds lets the next round's first tap count.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        // Once bought, the row's bar is drawn in this translucent colour.
        assertEquals(Color.parseColor("#66000000"),
                ((ColorDrawable) row("Remove ads").findViewById(R.id.viewBarInItemViewHolderBilling).getBackground()).getColor());

        // A web layer opens its page for this member.
        ((RecyclerView) activity.findViewById(R.id.viewPagerInMenu).findViewWithTag("pageX_XP_1")
                .findViewById(R.id.recyclerViewInItemViewPager)).scrollToPosition(4);
        AppHost.settle();
        // Cleared so that the next started activity checked is the one this click opens.
        shadowOf(activity).clearNextStartedActivities();
        click(row("More tasks"), R.id.viewBarInItemViewHolderBilling);
        // The page is opened with this member's app name and serial id appended as query
        // parameters.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith(page + "?appname=animemv&serialid="));

        // The invite dialog lists the tasks of every layer; verify the e-mail, then once more.
        click(row("Free cards"), R.id.viewBarInItemViewHolderBilling);
        for (int sent = 0; sent < 2; sent++) {
            View invite = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
            assertEquals("Visit our page", ((TextView) invite.findViewById(R.id.textTitleInItemDialogSelector)).getText().toString());
            assertTrue(find(invite, "Follow us") != null);
            TextView verify = (TextView) find(invite, "Verify your email");
            // The verify text is black before the first verification and gray after it.
            assertEquals(sent == 0 ? Color.BLACK : Color.GRAY, verify.getCurrentTextColor());
            verify.performClick();
            button(AlertDialog.BUTTON_POSITIVE);
            if (sent == 0) {
                assertEquals("We will send a verification link to your email address.\n\nEmail:amy@example.com", message());
                button(AlertDialog.BUTTON_NEGATIVE);
                assertEquals("A verification email has been sent. Please check your inbox.", message());
                button(AlertDialog.BUTTON_POSITIVE);
            }
        }
        // The second request is refused, and the server counted only one verification mail.
        assertEquals("A verification email was sent recently. Please try again tomorrow.", message());
        assertEquals(1, amy.verifyMails);
    }

    private View row(String text) {
        return CardsTest.row(activity.getWindow().getDecorView(), text);
    }
}
