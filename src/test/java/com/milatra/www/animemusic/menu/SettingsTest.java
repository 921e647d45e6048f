/*
 * setUp launches MainActivity, and the tests walk the settings page. They cover rows that open
 * other pages, rows that open web pages, the share row, the hint switch, the upgrade row, sign-in
 * with Google and sign-out. webPage() opens one web row, checks its title, returns the URL the web
 * view loaded and goes back, so each call starts and ends on the settings page. The second test
 * rewrites one language row in the database so that the loaded URL names the column chosen for
 * each device locale.
 */
package com.milatra.www.animemusic.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.milatra.www.animemusic.AppHost;
import com.milatra.www.animemusic.R;
import com.milatra.www.animemusic.database.AppDatabase;
import com.milatra.www.animemusic.helper.PrefsHelper;
import com.milatra.www.animemusic.home.view.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;

/** The settings page: each row, the hint switch, the banner, sign-in and sign-out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        activity = AppHost.launch();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        AppHost.settle();
    }

    private String page() {
        return activity.getContainer().getPageName();
    }

    /** Opens a web page row and returns the URL its page loaded, then goes back. */
    private String webPage(int row, String title) {
        click(row);
        assertEquals("webView", page());
        assertEquals(title, ((TextView) activity.findViewById(R.id.textTitleInWebView)).getText().toString());
        String url = shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
        click(R.id.textLeftInWebView);
        assertEquals("setting", page());
        return url;
    }

    @Test
    public void eachRowOfTheSettingsPage() {
        // The server's base URL without its trailing /mobile_switube/ is the host that every web
        // row's page sits under.
        String host = AppHost.server.baseUrl().replace("/mobile_switube/", "");
        click(R.id.imageSettingInMenu);
        assertEquals("setting", page());
        // A guest has not bought ad removal: the banner shows.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.adViewInSetting)).getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.textSignOutInSetting).getVisibility());

        click(R.id.textGuideInSetting);
        assertEquals("guide", page());
        // The guide is left through the container's back handling, not through a button on the
        // page.
        activity.getContainer().handleBack();
        AppHost.settle();
        click(R.id.textFeedbackInSetting);
        assertEquals("feedback", page());
        click(R.id.textBackInFeedback);
        assertEquals("setting", page());
        assertEquals(host + "/page/official", webPage(R.id.textOfficialInSetting, "Official site"));
        assertEquals(host + "/page/terms", webPage(R.id.textUseInSetting, "Terms of use"));
        assertEquals(host + "/page/privacy", webPage(R.id.textPolicyInSetting, "Privacy policy"));

        click(R.id.textInviteInSetting);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends with the app's store id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.milatra.www.animemusic"));

        // Switched off, the hints stay off when the page opens again.
        assertTrue(((Switch) activity.findViewById(R.id.switchInSetting)).isChecked());
        click(R.id.switchInSetting);
        assertTrue(PrefsHelper.getBoolean2(activity, "showHint"));

        click(R.id.textUpgradeInSetting);
        // The upgrade row leads back to the menu, on the tab whose menu id is X_XP_1.
        assertEquals("menu", page());
        int tab = ((ViewPager) activity.findViewById(R.id.viewPagerInMenu)).getCurrentItem();
        assertEquals("X_XP_1", activity.getEntries().get(tab).getMenuId());
        click(R.id.imageSettingInMenu);
        // Opening settings again shows the switch as off.
        assertFalse(((Switch) activity.findViewById(R.id.switchInSetting)).isChecked());

        // Sign in from the sign-in row as a member who bought ad removal: the page comes back
        // with the e-mail and without the banner.
        AppHost.server.user("M1001").purchases.add("animemv0ad");
        click(R.id.textSignInInSetting);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The account is chosen before the Google image is clicked, so the sign-in request that
        // the click starts returns this account.
        GoogleSignInApi.chooseAccount("g-amy", "amy@example.com", null);
        dialog.findViewById(R.id.imageGoogleInSignIn).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent request = shadow.getNextStartedActivityForResult().intent;
        // The request intent comes back as its own result with RESULT_OK.
        shadow.receiveResult(request, Activity.RESULT_OK, request);
        AppHost.settle();
        assertEquals("setting", page());
        // A completed sign-in closes the dialog and returns to settings.
        assertFalse(dialog.isShowing());
        assertEquals("amy@example.com", ((TextView) activity.findViewById(R.id.textEmailInSetting)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.textSignInInSetting).getVisibility());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.adViewInSetting)).getChildCount());

        click(R.id.textSignOutInSetting);
        // Sign-out empties the stored member id and e-mail.
        assertEquals("", PrefsHelper.getString2(activity, "userMaid"));
        assertEquals("", PrefsHelper.getString2(activity, "userEmail"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textSignInInSetting).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.textEmailInSetting).getVisibility());
    }

    @Test
    public void webPagesFollowTheLanguageOfTheDevice() {
        AppDatabase.getInstance(activity).getOpenHelper().getWritableDatabase().execSQL(
                "UPDATE language SET urlEN = ?, urlTW = ?, urlCN = ?, urlJP = ? WHERE wordId = ?",
                new Object[] {"en", "tw", "cn", "jp", "S6"});
        click(R.id.imageSettingInMenu);
        Locale before = Locale.getDefault();
        try {
            // Each case is language, country and the expected marker; Hong Kong Chinese matches
            // neither tw nor cn and gets the English column.
            String[][] cases = {{"ja", "JP", "jp"}, {"zh", "TW", "tw"}, {"zh", "CN", "cn"}, {"zh", "HK", "en"}, {"en", "US", "en"}};
            for (String[] c : cases) {
                Locale.setDefault(new Locale(c[0], c[1]));
                assertEquals(c[0] + "_" + c[1], c[2], webPage(R.id.textOfficialInSetting, "Official site"));
            }
        } finally {
            // Restoring the default locale in finally keeps a failed case from leaving it changed
            // for later tests.
            Locale.setDefault(before);
        }
    }
}
