package com.hk1949.anycare;

import com.hk1949.anycare.url.URL;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import appserver.AppServer;

/** Shared test helpers: the server stand-in on a free port of this machine, and waiting for the main looper. */
public class AppHarness {

    public static AppServer startServer() {
        AppServer server;
        try {
            server = AppServer.start(0);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        URL.setBaseUrl(server.getBaseUrl());
        return server;
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
