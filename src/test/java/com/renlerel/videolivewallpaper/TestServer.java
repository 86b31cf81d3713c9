package com.renlerel.videolivewallpaper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import appserver.AppServer;

import java.io.File;
import java.net.URI;
import java.util.function.BooleanSupplier;

/** Starts the server stand-in once, at the address the build gave App.url(), and waits on the app. */
public final class TestServer {

    public static com.sun.net.httpserver.HttpServer server;

    public static void start() throws Exception {
        if (server == null) {
            server = AppServer.start(URI.create(App.url()).getPort(), new File("stubs/server/data"));
        }
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
