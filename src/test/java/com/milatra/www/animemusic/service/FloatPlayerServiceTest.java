/*
 * One Robolectric test drives the floating player service through a session: it opens Morning
 * card, reports the player ready and state 1, then reads the service's foreground notification,
 * its two overlay windows and the player window's layout params as pages and screen state change.
 * assertWide and assertSmall derive every expected size and position from the display metrics read
 * once into screen, so they hold only after getMetrics has filled it. screen() sends a broadcast
 * and steps, so the service has handled it before the next assertion.
 */
package com.milatra.www.animemusic.service;

import static com.milatra.www.animemusic.player.PlayerSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.milatra.www.animemusic.AppHost;
import com.milatra.www.animemusic.R;
import com.milatra.www.animemusic.home.view.MainActivity;
import com.milatra.www.animemusic.player.FloatPlayerKillerView;
import com.milatra.www.animemusic.player.PlayerView2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The floating player service: its notification, its two overlay windows, and the player window
 * snapped to a small float and restored as the pages change and the screen goes off and on.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatPlayerServiceTest {
    private MainActivity activity;
    /**
     * A fresh DisplayMetrics has density and sizes 0, so any expected value computed before
     * getMetrics would be 0.
     */
    private DisplayMetrics screen = new DisplayMetrics();

    @Test
    public void windowsFollowPagesAndScreen() throws Exception {
        AppHost.startServer();
        smart("2", "1", "0");
        activity = openCard("Morning card");
        events(activity).onReady();
        step();
        events(activity).onStateChange(1);
        step();
        // The cast makes the test fail with a ClassCastException if the activity's player service
        // is not a FloatPlayerService.
        FloatPlayerService service = (FloatPlayerService) activity.getPlayerService();
        activity.getWindowManager().getDefaultDisplay().getMetrics(screen);

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(activity.getString(R.string.notification_message), notification.extras.getString(Notification.EXTRA_TITLE));
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's channel is looked up by its id and must have IMPORTANCE_NONE.
        assertEquals(NotificationManager.IMPORTANCE_NONE, notifications.getNotificationChannel(notification.getChannelId()).getImportance());

        // The player page shows the player in a wide window at the top, the drop target hidden.
        PlayerView2 player = window(activity, PlayerView2.class);
        FloatPlayerKillerView target = window(activity, FloatPlayerKillerView.class);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params(player).type);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params(target).type);
        // On the player page the drop target exists as an overlay window but is GONE.
        assertEquals(View.GONE, target.getVisibility());
        assertWide(player);

        // Another page snaps it to a small float; back on the player page it is wide again.
        click(activity.getWindow().getDecorView(), R.id.textTitleInPlayer);
        assertEquals("playlist", activity.getContainer().getPageName());
        assertSmall(player);
        click(activity.getWindow().getDecorView(), R.id.textBackInLargePlaylist);
        assertWide(player);

        // The screen going off pauses and snaps it; coming on again plays and restores it.
        screen(Intent.ACTION_SCREEN_OFF);
        assertEquals("player.pauseVideo()", js(activity));
        assertFalse(service.isPlayingNow());
        assertSmall(player);
        // ACTION_USER_PRESENT, not a screen-on action, is what resumes playback and widens the
        // window again.
        screen(Intent.ACTION_USER_PRESENT);
        assertEquals("player.playVideo()", js(activity));
        assertWide(player);

        // Off the player page the float stays small when the screen comes on.
        click(activity.getWindow().getDecorView(), R.id.imageLeftTopInPlayer);
        assertEquals("menu", activity.getContainer().getPageName());
        screen(Intent.ACTION_SCREEN_OFF);
        screen(Intent.ACTION_USER_PRESENT);
        // Playback resumes on any page; only the window size depends on being on the player page.
        assertEquals("player.playVideo()", js(activity));
        assertSmall(player);

        // Removed, no window stays, the hidden drop target included.
        service.removeViews();
        // Windows are compared by identity, so the hidden target must be removed too, not just
        // left GONE.
        for (View window : windows(activity)) assertFalse(window == player || window == target);

        // The home key after the service has gone leaves the activity running.
        shadowOf(activity.getApplication()).getBoundServiceConnections().get(0).onServiceDisconnected(null);
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        step();
        assertEquals("menu", activity.getContainer().getPageName());
    }

    private void screen(String action) {
        activity.sendBroadcast(new Intent(action));
        step();
    }

    private void assertWide(View player) {
        float dp = screen.density;
        // Casts truncate each dp product: with density 2.625 on a 1080x1920 screen, width is 1080
        // - 42 = 1038 and height is 960 - 273 = 687, with x 21 and y 183.
        assertEquals(screen.widthPixels - (int) (16 * dp), params(player).width);
        assertEquals(screen.heightPixels / 2 - (int) (104 * dp), params(player).height);
        assertEquals((int) (8 * dp), params(player).x);
        assertEquals((int) (70 * dp), params(player).y);
    }

    private void assertSmall(View player) {
        float dp = screen.density;
        // With density 2 on a 1080x1920 screen the float is 400x220, at x 1080 - 410 = 670 and y
        // 960, half the screen height.
        assertEquals((int) (200 * dp), params(player).width);
        assertEquals((int) (110 * dp), params(player).height);
        assertEquals(screen.widthPixels - (int) (205 * dp), params(player).x);
        assertEquals(screen.heightPixels / 2, params(player).y);
    }
}
