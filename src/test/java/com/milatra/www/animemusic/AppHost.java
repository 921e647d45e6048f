/*
 * Brings the app up under Robolectric against StandInServer for tests. Calls have an order:
 * startServer resets static state and points the app's base URL at a fresh server; launch binds
 * FloatPlayerService and starts MainActivity; signIn and await come after that. All of these lean
 * on settle, which drives the main looper and watches OkHttp's dispatcher to tell when the
 * server's answers have been handled. server and port are static, so they carry over between tests
 * that share the class loader.
 */
package com.milatra.www.animemusic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.milatra.www.animemusic.database.AppDatabase;
import com.milatra.www.animemusic.helper.ApiClient;
import com.milatra.www.animemusic.helper.DialogHelper;
import com.milatra.www.animemusic.helper.PrefsHelper;
import com.milatra.www.animemusic.home.view.MainActivity;
import com.milatra.www.animemusic.service.FloatPlayerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.function.Supplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

import stubserver.StandInServer;

/**
 * The host's part that Robolectric leaves to its caller: the stand-in server with the base URL
 * setting pointing at it, FloatPlayerService created and its binder handed to bindService, and
 * MainActivity started through the manifest's launcher intent.
 */
public final class AppHost {
    public static StandInServer server;
    /**
     * Holds 0 before the first start and afterwards the last server's port, which is passed to the
     * next start so the port never changes.
     */
    private static int port;

    /**
     * A fresh stand-in server, on the same port each time so that ApiClient's base URL holds, and a
     * new process for the app: its static caches (preferences, database, dialog) and the sign-in
     * stand-ins start empty, as Robolectric keeps one class loader for all tests.
     */
    public static StandInServer startServer() throws Exception {
        for (Class<?> c : new Class<?>[]{PrefsHelper.class, AppDatabase.class, DialogHelper.class,
                GoogleSignInApi.class, LoginManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                // Final fields are skipped because Field.set cannot write a static final field.
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // As on a device, where Retrofit hands its answers to the main looper only under Dalvik.
        System.setProperty("java.vm.name", "Dalvik");
        // The previous server is stopped first so that its port is free again.
        if (server != null) server.stop();
        server = StandInServer.start(port);
        port = server.port();
        System.setProperty("animemusic.baseUrl", server.baseUrl());
        // A fixed android_id gives the app the same device identity in every test.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), "android_id", "device-1");
        return server;
    }

    public static FloatPlayerService bindPlayerService() {
        Application app = RuntimeEnvironment.getApplication();
        FloatPlayerService service = Robolectric.setupService(FloatPlayerService.class);
        // Registers this instance's binder, so the app's bindService for FloatPlayerService
        // connects to it without a real service start.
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

    /** Signs in with Google through the stand-in, as the account that the picker returns. */
    public static void signIn(MainActivity activity, String email) {
        GoogleSignInApi.chooseAccount("g-" + email, email, null);
        activity.startLogin("google");
        ShadowActivity shadow = shadowOf(activity);
        Intent request = shadow.getNextStartedActivityForResult().intent;
        // The request intent is handed back as the result data with RESULT_OK, as the picker
        // returns it.
        shadow.receiveResult(request, Activity.RESULT_OK, request);
        settle();
    }

    /**
     * Asserts what the app shows or holds once it has caught up: an answer may start more work (a
     * further call, a list laid out) after one settle, so this settles again, 20 times at most.
     */
    public static void await(Object expected, Supplier<?> actual) {
        // Each failed check settles once more, up to 20 times; the final assert then reports the
        // last value seen.
        for (int i = 0; i < 20 && !expected.equals(actual.get()); i++) settle();
        assertEquals(expected, actual.get());
    }

    /**
     * Runs the main looper until it is idle and no call to the server is under way (OkHttp counts a
     * call as running until its answer is handed to the main looper), and stays so for a while.
     */
    public static void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        Dispatcher network = dispatcher();
        long quietSince = System.currentTimeMillis();
        // 30 seconds is the hard cap; the loop returns sooner once the looper and the network have
        // both been quiet for over 300 ms.
        long end = quietSince + 30000;
        while (System.currentTimeMillis() < end) {
            if (!main.isIdle() || network.runningCallsCount() > 0) {
                main.idle();
                // Any work resets the quiet timer, so an answer that triggers another call
                // restarts the 300 ms wait.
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

    /** The dispatcher of the OkHttp client behind ApiClient's Retrofit service. */
    private static Dispatcher dispatcher() {
        try {
            // The service is a Retrofit proxy whose handler is an inner class of Retrofit; this$0
            // is that outer Retrofit, and its call factory is the OkHttpClient.
            Object handler = Proxy.getInvocationHandler(ApiClient.getInstance().getService());
            Field retrofit = handler.getClass().getDeclaredField("this$0");
            retrofit.setAccessible(true);
            return ((OkHttpClient) ((Retrofit) retrofit.get(handler)).callFactory()).dispatcher();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
