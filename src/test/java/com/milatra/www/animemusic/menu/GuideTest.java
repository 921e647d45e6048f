/*
 * setUp opens settings, and each test opens the guide from there. The tests check the pager's five
 * pages against the row of five dots, the web page that the last page's title opens, and how the
 * guide's background and URL change with the device locale. pageTitle() searches only the pager's
 * currently attached children by title text. A page must therefore be at or beside the current one
 * to be found, so the tests move the pager to page 4 before looking for the last title. tearDown
 * puts back the locale saved when the test object was made, because the second test changes the
 * JVM default.
 */
package com.milatra.www.animemusic.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.milatra.www.animemusic.AppHost;
import com.milatra.www.animemusic.R;
import com.milatra.www.animemusic.database.AppDatabase;
import com.milatra.www.animemusic.home.view.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/** The guide: five pages with their dots, the last page's button opening the web page. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {
    /**
     * Captured when the test object is constructed, before any test changes Locale's default.
     */
    private final Locale locale = Locale.getDefault();
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        activity = AppHost.launch();
        click(activity.findViewById(R.id.imageSettingInMenu));
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    private void click(View view) {
        view.performClick();
        AppHost.settle();
    }

    /** The guide page's title (or button) now attached to the pager whose text is this. */
    private TextView pageTitle(String text) {
        ViewPager pager = activity.findViewById(R.id.viewPagerInGuide);
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView title = pager.getChildAt(i).findViewById(R.id.textTitleInItemViewPagerGuide);
            if (title.getText().toString().equals(text)) return title;
        }
        // Throws instead of returning null, so a missing page fails with its title in the message.
        throw new AssertionError("no page " + text);
    }

    private int dot(int index) {
        View dot = ((RecyclerView) activity.findViewById(R.id.recyclerViewInGuide)).getChildAt(index);
        // Returns the drawable resource that the dot's background was created from, so dot colours
        // are compared by resource id.
        return shadowOf(dot.findViewById(R.id.textPointInItemGuide).getBackground()).getCreatedFromResId();
    }

    @Test
    public void theGuidesLastPageOpensTheWebPage() {
        click(activity.findViewById(R.id.textGuideInSetting));
        assertEquals("Guide", ((TextView) activity.findViewById(R.id.textTitleInGuide)).getText().toString());
        ViewPager pager = activity.findViewById(R.id.viewPagerInGuide);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(5, ((RecyclerView) activity.findViewById(R.id.recyclerViewInGuide)).getAdapter().getItemCount());
        assertEquals(R.drawable.bg_guide_point_white, dot(0));
        // The first page's title is no button.
        click(pageTitle("Pick your moods"));
        assertEquals("guide", activity.getContainer().getPageName());

        pager.setCurrentItem(4);
        AppHost.settle();
        // After moving to page 4, the first dot turns red and the fifth turns white, so white
        // marks the page shown.
        assertEquals(R.drawable.bg_guide_point_red, dot(0));
        assertEquals(R.drawable.bg_guide_point_white, dot(4));
        click(pageTitle("Watch the guide"));
        assertEquals("webView", activity.getContainer().getPageName());
        assertEquals("Watch the guide", ((TextView) activity.findViewById(R.id.textTitleInWebView)).getText().toString());
        WebView web = activity.findViewById(R.id.webView);
        // The expected URL is the server's base URL with its mobile_switube/ segment replaced by
        // page/guide.
        assertEquals(AppHost.server.baseUrl().replace("mobile_switube/", "page/guide"), shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // The page's callJS() runs once the page has loaded, not on the blank page before.
        assertEquals(null, shadowOf(web).getLastEvaluatedJavascript());
        // Robolectric loads nothing, so the test calls the client's onPageFinished itself with the
        // loaded URL.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals("javascript:callJS()", shadowOf(web).getLastEvaluatedJavascript());

        TextView back = activity.findViewById(R.id.textLeftInWebView);
        assertEquals("Back", back.getText().toString());
        click(back);
        assertEquals("setting", activity.getContainer().getPageName());
        click(activity.findViewById(R.id.textGuideInSetting));
        // The guide's own left text also returns to settings.
        click(activity.findViewById(R.id.textLeftInGuide));
        assertEquals("setting", activity.getContainer().getPageName());
    }

    @Test
    public void theGuideFollowsTheLanguageOfTheDevice() {
        // Sets the four URL columns of the C9_b1 row to short markers, so the URL loaded shows
        // which column the locale picked.
        AppDatabase.getInstance(activity).getOpenHelper().getWritableDatabase().execSQL(
                "UPDATE language SET urlEN = ?, urlTW = ?, urlCN = ?, urlJP = ? WHERE wordId = ?",
                new Object[] {"en", "tw", "cn", "jp", "C9_b1"});
        Object[][] cases = {{Locale.JAPAN, "jp", R.drawable.bg_note01_jp_v4_2x}, {Locale.TAIWAN, "tw", R.drawable.bg_note01_tw_v4_2x},
                {Locale.CHINA, "cn", R.drawable.bg_note01_ch_v4_2x}, {Locale.US, "en", R.drawable.bg_note01_en_v4_2x}};
        for (Object[] c : cases) {
            // Each case sets the JVM default locale before the guide is opened, so the page is
            // built under that locale.
            Locale.setDefault((Locale) c[0]);
            click(activity.findViewById(R.id.textGuideInSetting));
            View first = (View) pageTitle("Pick your moods").getParent();
            // The first page's background must be the image resource for this locale; the locale's
            // name is the failure message.
            assertEquals(c[0].toString(), c[2], shadowOf(first.getBackground()).getCreatedFromResId());
            ((ViewPager) activity.findViewById(R.id.viewPagerInGuide)).setCurrentItem(4);
            AppHost.settle();
            click(pageTitle("Watch the guide"));
            assertEquals(c[0].toString(), c[1], shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
            // Back from the web view must lead to settings, so the next case can click the guide
            // row again.
            activity.onBackPressed();
            AppHost.settle();
        }
    }
}
