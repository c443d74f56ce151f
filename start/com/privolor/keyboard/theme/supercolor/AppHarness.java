package com.privolor.keyboard.theme.supercolor;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.facebook.internal.FacebookInitProvider;
import com.privolor.keyboard.theme.supercolor.prefs.AssetPaths;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric as a device would: the content server on this machine (the
 * AssetPaths setting points at it) and the library providers that a device starts by itself.
 * Used as a JUnit rule; after the run it ends Main and forgets Picasso's singleton, which holds
 * the old application.
 */
public final class AppHarness extends ExternalResource {

    private static final String APP = "com.privolor.keyboard.theme.kittyloveanimatedkeyboard";
    /**
     * Started once per JVM and shared by every test.
     */
    private static ContentServer server;

    public Context context;
    private ActivityController<Main> controller;

    @Override
    protected void before() throws Throwable {
        if (server == null) {
            server = ContentServer.start(Paths.get("stubs/content"), 0);
        }
        context = RuntimeEnvironment.getApplication();
        // commit writes at once, so Main reads this server's address on start.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(AssetPaths.KEY_BASE_URL, server.baseUrl()).commit();
        // Each test gets a new application, so the providers are set up again.
        Robolectric.setupContentProvider(FacebookInitProvider.class, APP + ".FacebookInitProvider");
        Robolectric.setupContentProvider(PicassoProvider.class, APP + ".com.squareup.picasso");
    }

    @Override
    protected void after() {
        // Null when a test never called startMain.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        try {
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public Main startMain() {
        // A second call replaces the controller, and after() then destroys only the latest Main.
        controller = Robolectric.buildActivity(Main.class).setup();
        idle();
        return controller.get();
    }

    public ActivityController<Main> controller() {
        return controller;
    }

    public static void idle() {
        // Runs only tasks already due; the clock does not move and other threads are not waited
        // for.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, with its clock, until the condition holds: for what other threads post. */
    public static void idleUntil(BooleanSupplier condition) {
        // Each round moves the looper clock 20 ms and sleeps 20 ms real time for worker threads;
        // the 10 s limit is wall time, so at most about 500 rounds.
        long wallEnd = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > wallEnd) throw new AssertionError("condition not met in time");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
