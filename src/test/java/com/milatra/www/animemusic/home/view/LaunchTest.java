/*
 * Launches MainActivity through AppHost with preferences and server seed set beforehand, and
 * checks where launch ends: the menu with home data, a member cleared by the device check, the
 * store dialog, or the network dialog. setUp starts the server and keeps the application context,
 * which the tests use to write PrefsHelper values before AppHost.launch and to read them
 * afterwards. Every seed change and server stop must happen before launch, because launch makes
 * its requests at once. message reads a dialog's text through its Robolectric shadow.
 */
package com.milatra.www.animemusic.home.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.milatra.www.animemusic.AppHost;
import com.milatra.www.animemusic.R;
import com.milatra.www.animemusic.database.AppDatabase;
import com.milatra.www.animemusic.helper.PrefsHelper;
import com.milatra.www.animemusic.home.HomeItem2;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

import stubserver.StandInServer;

/**
 * Launch: the logo page checks the network, loads the language packs into the database, gates on
 * the server's version, checks a stored member's device and opens the menu with the home data.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * Used for preferences, the language database and the connectivity service, all of which
     * outlive the activity.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test's seed edits and stop act on a running server.
        AppHost.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void launchLoadsTheWordsChecksTheDeviceAndOpensTheMenu() throws Exception {
        // A stored member id and wsid make launch run the device check for that member.
        PrefsHelper.putString2(app, "userMaid", "M1001");
        PrefsHelper.putString2(app, "userWsid", "S1001");
        // The word is seeded with an HTML entity; the check on Q1 below shows launch stores it
        // decoded, as a plain quote.
        AppHost.server.seed.getJSONObject("words").put("Q1", "Say &quot;hi");
        MainActivity activity = AppHost.launch();

        assertEquals("menu", activity.getContainer().getPageName());
        // The English text of S6 is read straight from the database, which proves the language
        // packs were written there.
        assertEquals("Official site", AppDatabase.getInstance(app).languageDao().findByWordId("S6").getWordEN());
        assertEquals("Quit Anime Music?", activity.getText("X3_a"));
        assertEquals("Say \"hi", activity.getText("Q1"));
        // The home data: fixed and member's tabs, goods, ad unit, the side menu's texts.
        StringBuilder tabs = new StringBuilder();
        for (HomeItem2 tab : activity.getEntries()) tabs.append(tab.getMenuId()).append(' ');
        // Five fixed X_ tabs come first, then the member's M_ tabs; the trailing space comes from
        // appending one after each id.
        assertEquals("X_XF_1 X_XD_1 X_XT_1 X_XS_1 X_XP_1 M_C_1 M_G_1 ", tabs.toString());
        assertEquals(3, activity.getBannerItems().size());
        assertEquals("stand-in-ad-unit-4", PrefsHelper.getString2(app, "adKey"));
        assertEquals("Choose up to 20 items for your tabs.",
                ((TextView) activity.findViewById(R.id.textMessageInLayoutSideMenu)).getText().toString());
        // The device is still one of the member's, so the member stays.
        assertEquals("M1001", PrefsHelper.getString2(app, "userMaid"));
    }

    @Test
    public void aDeviceSignedOutElsewhereLosesItsMember() {
        // The server records device-1, this device, as signed out for M1001, so the launch-time
        // device check fails.
        AppHost.server.user("M1001").signedOutDevices.add("device-1");
        PrefsHelper.putString2(app, "userMaid", "M1001");
        PrefsHelper.putString2(app, "userWsid", "S1001");
        PrefsHelper.putString2(app, "userEmail", "amy@example.com");
        MainActivity activity = AppHost.launch();

        assertEquals("menu", activity.getContainer().getPageName());
        // Launch still reaches the menu, but all three member preferences are cleared.
        assertEquals("", PrefsHelper.getString2(app, "userMaid"));
        assertEquals("", PrefsHelper.getString2(app, "userWsid"));
        assertEquals("", PrefsHelper.getString2(app, "userEmail"));
    }

    @Test
    public void aNewerVersionOnTheServerSendsToTheStore() throws Exception {
        // The seed is reached through reflection; the version put here makes launch stop at the
        // update dialog.
        Field seed = StandInServer.class.getDeclaredField("seed");
        seed.setAccessible(true);
        ((JSONObject) seed.get(AppHost.server)).put("a_version", 5129);
        MainActivity activity = AppHost.launch();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getText("X2_a"), message(dialog));
        // An empty page name: launch stopped before any page was shown.
        assertEquals("", activity.getContainer().getPageName());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        // The dialog's positive button opens the store page for the app's package and then
        // finishes the activity.
        assertEquals("market://details?id=com.milatra.www.animemusic",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineTheOnlyButtonEndsTheApp() {
        // With no active network the check at the very start fails.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity activity = AppHost.launch();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.check_network_message), message(dialog));
        // S6 is absent, so the network check ran before any language pack was loaded.
        assertEquals(null, AppDatabase.getInstance(app).languageDao().findByWordId("S6"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedRequestEndsAsOffline() {
        // A stopped server makes every request fail; that failure ends in the same dialog as being
        // offline.
        AppHost.server.stop();
        AppHost.launch();

        assertEquals(app.getString(R.string.check_network_message), message(ShadowAlertDialog.getLatestAlertDialog()));
    }
}
