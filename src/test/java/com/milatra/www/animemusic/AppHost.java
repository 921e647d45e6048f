package com.milatra.www.animemusic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.milatra.www.animemusic.home.view.MainActivity;
import com.milatra.www.animemusic.service.FloatPlayerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;

import stubserver.StandInServer;

/**
 * The host's part that Robolectric leaves to its caller: the stand-in server with the base URL
 * setting pointing at it, FloatPlayerService created and its binder handed to bindService, and
 * MainActivity started through the manifest's launcher intent.
 */
public final class AppHost {
    public static StandInServer server;
    private static int port;

    /** A fresh stand-in server, on the same port each time so that ApiClient's base URL holds. */
    public static StandInServer startServer() throws IOException {
        if (server != null) server.stop();
        server = StandInServer.start(port);
        port = server.port();
        System.setProperty("animemusic.baseUrl", server.baseUrl());
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), "android_id", "device-1");
        return server;
    }

    public static FloatPlayerService bindPlayerService() {
        Application app = RuntimeEnvironment.getApplication();
        FloatPlayerService service = Robolectric.setupService(FloatPlayerService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FloatPlayerService.class), service.onBind(null));
        return service;
    }

    /** Starts the app as the launcher does and runs it until the server's answers are in. */
    public static MainActivity launch() {
        bindPlayerService();
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        settle();
        return controller.get();
    }

    /** Runs the main looper until it and the network have been quiet for a while. */
    public static void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 15000;
        while (System.currentTimeMillis() < end) {
            if (!main.isIdle()) {
                main.idle();
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 300) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
