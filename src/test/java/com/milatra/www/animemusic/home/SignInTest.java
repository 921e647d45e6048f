/*
 * Drives a Facebook sign-in from the settings page into member M1001, whose server record already
 * lists two devices. It checks the device-choice dialog, then that giving up forgets the sign-in,
 * then that picking a device signs it out and registers this one instead. signInWithFacebook walks
 * the whole sign-in path and is called twice from the one test, which must set activity first.
 * serials reads the server's device list back, so every check sees what the server holds rather
 * than what the screen shows.
 */
package com.milatra.www.animemusic.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.milatra.www.animemusic.AppHost;
import com.milatra.www.animemusic.R;
import com.milatra.www.animemusic.helper.PrefsHelper;
import com.milatra.www.animemusic.home.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.User;

/**
 * Sign-in with Facebook into an account whose two device places are taken: the device list,
 * giving up (signed out again), then signing one of the devices out to take its place.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Set by the test through AppHost.launch before signInWithFacebook reads it.
     */
    private MainActivity activity;

    /** Signs in through the settings page's sign-in dialog and Facebook; returns the device list shown. */
    private AlertDialog signInWithFacebook() {
        activity.findViewById(R.id.textSignInInSetting).performClick();
        AppHost.settle();
        // Must run before the Facebook tap, so the login flow has an account (id and email) to
        // come back with.
        LoginManager.chooseAccount("f-amy", "amy@example.com");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.imageFacebookInSignIn).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // The login screen is the next activity started for result; its own request intent is
        // handed back as the RESULT_OK data, so the activity treats the login as succeeded.
        Intent request = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(request, Activity.RESULT_OK, request);
        // Lets the server round trip finish, so the latest dialog is the device list and not the
        // sign-in dialog.
        AppHost.settle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Element 0 of each device array is its serial; the list keeps server order, so equality
     * checks order as well.
     */
    private static List<String> serials(User user) {
        List<String> serials = new ArrayList<>();
        for (String[] device : user.devices) serials.add(device[0]);
        return serials;
    }

    @Test
    public void deviceListOnSignInAndADeviceSignedOut() throws Exception {
        // Two seeded devices fill the account's places; element 1 of each is what the choice
        // dialog lists.
        AppHost.startServer();
        User amy = AppHost.server.user("M1001");
        amy.devices.add(new String[] {"old-1", "Pixel_3", "K1"});
        amy.devices.add(new String[] {"old-2", "Galaxy_S9", "K2"});
        activity = AppHost.launch();
        // The sign-in link lives on the settings page, so that page is opened first.
        activity.findViewById(R.id.imageSettingInMenu).performClick();
        AppHost.settle();

        AlertDialog devices = signInWithFacebook();
        assertArrayEquals(new CharSequence[] {"Pixel_3", "Galaxy_S9"}, shadowOf(devices).getItems());
        // Cancel gives the sign-in up: the account is forgotten again.
        devices.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertEquals("", PrefsHelper.getString2(activity, "userMaid"));
        assertEquals("", PrefsHelper.getString2(activity, "signInType"));
        // The server list is untouched: giving up neither registers this device nor signs one out.
        assertEquals(List.of("old-1", "old-2"), serials(amy));

        devices = signInWithFacebook();
        // Item 1 is Galaxy_S9 (serial old-2): it is signed out and this device, recorded as
        // device-1, takes the free place after old-1.
        shadowOf(devices).clickOnItem(1);
        AppHost.settle();
        assertEquals(List.of("old-1", "device-1"), serials(amy));
        assertTrue(amy.signedOutDevices.contains("old-2"));
        assertEquals("M1001", PrefsHelper.getString2(activity, "userMaid"));
        assertEquals("facebook", PrefsHelper.getString2(activity, "signInType"));
        // A finished sign-in stores the member and type and returns to settings, which now shows
        // the account's email.
        assertEquals("setting", activity.getContainer().getPageName());
        assertEquals("amy@example.com", ((TextView) activity.findViewById(R.id.textEmailInSetting)).getText().toString());
    }
}
