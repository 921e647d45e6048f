/*
 * Moves MainActivity's container between pages by clicking links, calling showPage and pressing
 * Back, and asserts after each step which page is shown. page() joins the container's page name
 * with the class name of its only child and asserts that there is exactly one child, so a page
 * left behind by a switch fails the test. click settles after each tap, so the page change has
 * happened before the next check. The quit dialog is tried both ways: its negative button keeps
 * the activity, its positive button finishes it.
 */
package com.milatra.www.animemusic.home.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;

import com.milatra.www.animemusic.AppHost;
import com.milatra.www.animemusic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Pages through the container: each name shows its page in the container's one child, and Back
 * goes to the parent page until the menu, where it asks before ending the app.
 */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    /**
     * Launched fresh in setUp for each test, so every test starts on the menu.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        activity = AppHost.launch();
    }

    /** The page shown: the container's name for it and the class of its one child. */
    private String page() {
        ViewGroup container = (ViewGroup) activity.getContainer();
        // More than one child would mean the old page was not removed on the switch.
        assertEquals(1, container.getChildCount());
        // Gives, for example, "setting:MenuSettingView".
        return activity.getContainer().getPageName() + ":" + container.getChildAt(0).getClass().getSimpleName();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        AppHost.settle();
    }

    @Test
    public void pagesOpenAndBackReturnsToTheMenuThenAsksToQuit() {
        assertEquals("menu:MenuView", page());
        click(R.id.imageSettingInMenu);
        assertEquals("setting:MenuSettingView", page());
        click(R.id.textGuideInSetting);
        assertEquals("guide:MenuGuideView", page());
        // No settle is needed here: Back from the guide shows settings at once.
        activity.onBackPressed();
        assertEquals("setting:MenuSettingView", page());
        click(R.id.textFeedbackInSetting);
        assertEquals("feedback:MenuFeedbackView", page());
        click(R.id.textBackInFeedback);
        assertEquals("setting:MenuSettingView", page());
        // The left text on settings is its own back link, leading to the menu.
        click(R.id.textLeftInSetting);
        assertEquals("menu:MenuView", page());

        // On the menu, Back asks; Cancel keeps the app, Quit ends it.
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Quit Anime Music?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.settle();
        assertFalse(activity.isFinishing());
        assertEquals("menu:MenuView", page());
        // A second Back opens a new dialog, read again as the latest one.
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backFromEachOtherPageGoesToItsParent() {
        // Study mode is left through the menu: its game type goes back to G1.
        activity.getContainer().setStudyMode("G3");
        activity.getContainer().showPage("cleanStudy");
        AppHost.settle();
        assertEquals("cleanStudy:MenuStudyCleanView", page());
        // The parent of cleanStudy is menuStudy, so two Backs are needed to reach the menu.
        activity.onBackPressed();
        AppHost.settle();
        assertEquals("menuStudy:MenuStudyView", page());
        activity.onBackPressed();
        AppHost.settle();
        assertEquals("menu:MenuView", page());
        assertEquals("G1", activity.getContainer().getStudyMode());

        // The parent of invite is the menu itself.
        activity.getContainer().showPage("invite");
        AppHost.settle();
        assertEquals("invite:MenuInviteView", page());
        activity.onBackPressed();
        AppHost.settle();
        assertEquals("menu:MenuView", page());

        // Like the menu, the sign-in page is a root: Back asks to quit and the page stays.
        activity.getContainer().showPage("signIn");
        AppHost.settle();
        // No settle after Back: the dialog appears at once and the page name is still signIn.
        activity.onBackPressed();
        assertEquals("Quit Anime Music?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("signIn", activity.getContainer().getPageName());
    }
}
